package com.quavatro.cyvozo.fresco;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Test shadow of the native part of Fresco 1.13's NativeMemoryChunk (libimagepipeline, a device library that no
 * registry serves and that doesn't load under Robolectric): the chunk that Fresco downloads a picture into before it
 * decodes it. The native calls are done in Java on this machine: a chunk is a byte array, and its "address" is its
 * number in the upper 32 bits with the offset in the lower ones, so the Java side's address arithmetic (address +
 * offset) and its copies between chunks work as on a phone. The picture is then decoded by the platform's
 * BitmapFactory (Robolectric's native graphics, or its legacy shadow). It lives outside Fresco's package, so that it
 * is not instrumented.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final Map<Long, byte[]> CHUNKS = new ConcurrentHashMap<>();
    private static final AtomicLong COUNT = new AtomicLong();

    @Implementation
    protected static long nativeAllocate(int size) {
        long address = COUNT.incrementAndGet() << 32;
        CHUNKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static void nativeFree(long address) {
        CHUNKS.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(chunk(address), (int) address, array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, chunk(address), (int) address, count);
    }

    @Implementation
    protected static void nativeMemcpy(long dest, long src, int count) {
        System.arraycopy(chunk(src), (int) src, chunk(dest), (int) dest, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return chunk(address)[(int) address];
    }

    private static byte[] chunk(long address) {
        return CHUNKS.get(address & 0xFFFFFFFF00000000L);
    }
}
