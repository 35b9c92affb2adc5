/*
 * Stand-in for the native card-recognition engine (dalravex.exocrengine, a .so that no registry
 * serves). Detection and recognition find nothing; the pixel work a stand-in can do in Java is
 * done: NV21 to RGB888 and the perspective crop of a quad (corner order: top-left, top-right,
 * bottom-left, bottom-right).
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public final class DALRAVEXEngine {
    private static final byte[] VERSION = "DALRAVEX engine stand-in 1.0".getBytes();

    private DALRAVEXEngine() {
    }

    /** Copies the version text into buffer (zero-terminated when it fits); 0 on success. */
    public static int nativeGetVersion(byte[] buffer) {
        int n = Math.min(buffer.length, VERSION.length);
        System.arraycopy(VERSION, 0, buffer, 0, n);
        if (n < buffer.length) {
            buffer[n] = 0;
        }
        return 0;
    }

    /** NV21 (Y plane, then interleaved V/U) to packed RGB888. */
    public static int nativeNV21toRGB888(byte[] nv21, int width, int height, byte[] rgb) {
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = (0xff & nv21[j * width + i]) - 16;
                if (y < 0) {
                    y = 0;
                }
                if ((i & 1) == 0 && uvp + 1 < nv21.length) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                int p = (j * width + i) * 3;
                rgb[p] = (byte) r;
                rgb[p + 1] = (byte) g;
                rgb[p + 2] = (byte) b;
            }
        }
        return 0;
    }

    private static int clamp(int value) {
        value >>= 10;
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /** Finds no card: the quad stays all zero. */
    public static int nativeDetectCardQuad(byte[] rgb, int width, int height, double[] quad, int mode) {
        return 0;
    }

    /** Finds no card: the quad stays all zero. */
    public static int nativeDetectCardQuadStill(Bitmap bitmap, double[] quad, int param) {
        return 0;
    }

    /** No focus measure without the engine. */
    public static float nativeGetFocusScore(byte[] nv21, int width, int height, int left, int top, int right, int bottom) {
        return 0f;
    }

    /** Recognises nothing: null bitmap, empty text. */
    public static Bitmap nativeRecoCardQuad(byte[] rgb, int width, int height, double[] quad, byte[] text, int textLength, int mode, int param) {
        if (text != null && text.length > 0) {
            text[0] = 0;
        }
        return null;
    }

    /**
     * The quad of the bitmap mapped onto an upright rectangle (its mean side lengths), e.g. the
     * card straightened out of a photo.
     */
    public static Bitmap nativeTransformImageStill(Bitmap bitmap, int param, double[] quad) {
        if (bitmap == null || quad == null || quad.length < 8) {
            return bitmap;
        }
        float[] src = new float[8];
        for (int i = 0; i < 8; i++) {
            src[i] = (float) quad[i];
        }
        int width = (int) Math.round((dist(src, 0, 2) + dist(src, 4, 6)) / 2);
        int height = (int) Math.round((dist(src, 0, 4) + dist(src, 2, 6)) / 2);
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        float[] dst = {0, 0, width, 0, 0, height, width, height};
        Matrix matrix = new Matrix();
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 4)) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private static double dist(float[] p, int a, int b) {
        return Math.hypot(p[b] - p[a], p[b + 1] - p[a + 1]);
    }
}
