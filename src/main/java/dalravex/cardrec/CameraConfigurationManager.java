package dalravex.cardrec;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

/**
 * Picks the camera's preview size for the (landscape) screen and applies the camera parameters:
 * the supported preview size closest to the screen's aspect and size, a picture size of about the
 * same shape, continuous or auto focus.
 */
final class CameraConfigurationManager {
    private static final String TAG = CameraConfigurationManager.class.getSimpleName();
    private static final int MAX_PICTURE_PIXELS = 1920 * 1080 * 2;

    private final Context context;
    private Point screenResolution;
    private Point cameraResolution;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    void initFromCameraParameters(Camera camera) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        // The scan screen is landscape: the long side is x.
        screenResolution = new Point(Math.max(size.x, size.y), Math.min(size.x, size.y));
        cameraResolution = findBestSize(camera.getParameters().getSupportedPreviewSizes(), screenResolution, Integer.MAX_VALUE);
        Log.i(TAG, "screen " + screenResolution + ", camera " + cameraResolution);
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        Point picture = findBestSize(parameters.getSupportedPictureSizes(), cameraResolution, MAX_PICTURE_PIXELS);
        parameters.setPictureSize(picture.x, picture.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "camera rejected the parameters", e);
        }
    }

    /**
     * The size of the same aspect as the target that differs least in shape, then in area; at most
     * maxPixels pixels. The target itself when the camera lists no sizes.
     */
    private static Point findBestSize(List<Camera.Size> sizes, Point target, int maxPixels) {
        if (sizes == null || sizes.isEmpty()) {
            return new Point(target.x, target.y);
        }
        double targetRatio = (double) target.x / target.y;
        Camera.Size best = null;
        double bestScore = Double.MAX_VALUE;
        for (Camera.Size s : sizes) {
            int w = Math.max(s.width, s.height);
            int h = Math.min(s.width, s.height);
            if ((long) w * h > maxPixels) {
                continue;
            }
            double ratioDiff = Math.abs((double) w / h - targetRatio);
            double areaDiff = Math.abs((double) w * h - (double) target.x * target.y) / ((double) target.x * target.y);
            double score = ratioDiff * 10 + areaDiff;
            if (score < bestScore) {
                bestScore = score;
                best = s;
            }
        }
        if (best == null) {
            best = sizes.get(0);
        }
        return new Point(Math.max(best.width, best.height), Math.min(best.width, best.height));
    }

    Point getScreenResolution() {
        return screenResolution;
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * The size of the frames the preview delivers (the preview size that was set).
     */
    Point getPreviewResolution() {
        return cameraResolution;
    }
}
