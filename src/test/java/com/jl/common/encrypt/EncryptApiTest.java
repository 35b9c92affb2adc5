package com.jl.common.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Report data is AES/CBC encrypted with the app key and comes back unchanged after decryption; a wrong key gives "". */
@RunWith(RobolectricTestRunner.class)
public class EncryptApiTest {

    @After
    public void clearKey() {
        EncryptApi.setKey(null, null);
    }

    @Test
    public void encryptsAndDecryptsWithTheAppKey() {
        EncryptApi.setKey("0123456789abcdef", "fedcba9876543210");
        String cipher = EncryptApi.aesEncrypt(null, "{\"is_callback\":1}");
        assertNotEquals("{\"is_callback\":1}", cipher);
        assertEquals("{\"is_callback\":1}", EncryptApi.aesDecrypt(null, cipher));

        EncryptApi.setKey("abcdef0123456789", "fedcba9876543210");
        assertEquals("", EncryptApi.aesDecrypt(null, cipher));
    }
}
