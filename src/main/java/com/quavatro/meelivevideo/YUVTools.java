package com.quavatro.meelivevideo;

/**
 * Pixel format conversion for frames read back from GL.
 */
public final class YUVTools {
    private YUVTools() {
    }

    /**
     * RGBA bytes (as glReadPixels gives them, 4 per pixel) to YUV 4:2:0 in NV21 layout (the Y
     * plane, then interleaved V and U for each 2x2 block), BT.601 limited range. yuv must hold
     * width * height * 3 / 2 bytes.
     */
    public static void ARGBToYUV420(byte[] rgba, byte[] yuv, int width, int height) {
        int frameSize = width * height;
        int uvIndex = frameSize;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int p = (j * width + i) * 4;
                int r = rgba[p] & 0xff;
                int g = rgba[p + 1] & 0xff;
                int b = rgba[p + 2] & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[j * width + i] = (byte) clamp(y);
                if ((j & 1) == 0 && (i & 1) == 0 && uvIndex + 1 < yuv.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) clamp(v);
                    yuv[uvIndex++] = (byte) clamp(u);
                }
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
