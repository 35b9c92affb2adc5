package com.quavatro.cyvozo.mechanism.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quavatro.cyvozo.atom.DeviceInfoManager;
import com.quavatro.cyvozo.atom.HttpParams;
import com.quavatro.cyvozo.mechanism.config.ChannelConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device report that every request's common parameters come from: the licence goes out as lc
 * and the channel code as cc, and the OAID reported later lands in oaid without touching lc.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void deviceReportFillsCommonParamsAndOaidKeepsLicence() {
        DeviceInfoManager.getInstance().init(RuntimeEnvironment.getApplication());
        HttpClient.getInstance().reportDeviceInfo();
        HttpClient.getInstance().reportChannel("oaid-1");

        HttpParams params = HttpClient.getInstance().getCommonParams();
        String lc = (String) params.get("lc");
        assertFalse(lc.isEmpty());
        assertEquals(ChannelConfig.getLicenceId(), lc);
        assertEquals(ChannelConfig.getChannelCode(), params.get("cc"));
        assertEquals(ChannelConfig.getClientVersion(), params.get("cv"));
        assertEquals("8", params.get("proto"));
        assertEquals("oaid-1", params.get("oaid"));
        assertEquals("oaid-1", HttpClient.getInstance().getOaid());
        assertEquals("oaid-1", HttpClient.getInstance().getCommonHeaders().get("oaid"));

        // a new device report clears the OAID until the OAID listener reports it again
        HttpClient.getInstance().reportDeviceInfo();
        assertEquals("", HttpClient.getInstance().getOaid());
        assertEquals(lc, HttpClient.getInstance().getCommonParams().get("lc"));
    }
}
