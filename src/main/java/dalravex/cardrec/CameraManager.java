package dalravex.cardrec;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one talking to it. The
 * implementation encapsulates the steps needed to take preview-sized images, which are used for
 * both preview and decoding.
 */
final class CameraManager {

  /**
   * Tag for torch failure warnings.
   */
  private static final String TAG = CameraManager.class.getSimpleName();

  /**
   * API level of the running platform. If Build.VERSION.SDK cannot be parsed, it stays 10000, so
   * any comparison against a real API level treats the platform as newer.
   */
  static final int sdkVersion;
  static {
    // Attempt to get the Sdk Version.
    int sdkVersionl = 10000;
    try {
      sdkVersionl = Integer.parseInt(Build.VERSION.SDK);
    } catch (NumberFormatException nfe) {
      // Ignored
    }
    sdkVersion = sdkVersionl;
  }

  /**
   * Created by initialize(); getInstance() returns null before that.
   */
  private static CameraManager instance;

  private final CameraConfigurationManager configManager;
  private final boolean oneShotPreview;
  private final PreviewFrameCallback previewCallback;
  private final AutoFocusHandler autoFocusCallback;
  private final PictureTakenCallback pictureCallback; 
  private Camera camera;
  private boolean parametersSet;
  private boolean previewing;
  
  /**
   * Initializes this static object with the Context of the calling Activity.
   * 
   * @param context The Activity which wants to use the camera.
   */
  public static void initialize(Context context) {
    // Only the first call creates the instance. Later calls keep the first Context and ignore
    // their own.
    if (instance == null) {
      instance = new CameraManager(context);
    }
  }

  /**
   * Gets the CameraManager singleton instance.
   *
   * @return A reference to the CameraManager singleton.
   */
  public static CameraManager getInstance() {
    return instance;
  }

  private CameraManager(Context context) {
    this.configManager = new CameraConfigurationManager(context);
    // Chooses between one-shot callbacks and a persistent callback that PreviewFrameCallback
    // clears after each frame.
    this.oneShotPreview = 
        Integer.parseInt(Build.VERSION.SDK) > 3; // API level 4 or later
    previewCallback = new PreviewFrameCallback(configManager, oneShotPreview);
    autoFocusCallback = new AutoFocusHandler();
    pictureCallback = new PictureTakenCallback();
  }

  /**
   * Opens the camera driver and initializes the hardware parameters.
   * 
   * @param holder The surface object which the camera will draw preview frames into.
   * @throws IOException Indicates the camera driver failed to open.
   */
  public void openDriver(SurfaceHolder holder) throws IOException {
    // Does nothing while a camera is already open. Parameters are applied only when a new camera
    // is opened.
    if (camera == null) {
      try {
        camera = Camera.open();
        camera.setPreviewDisplay(holder);
      }
      catch (Exception e) {
        // Any failure to open the camera or attach the surface reaches the caller as a plain
        // IOException.
        throw new IOException();
      }
      if (camera == null) {
        throw new IOException();
      }

      // Reads the hardware's capabilities once per open/close cycle. closeDriver() clears the flag
      // so the next open reads them again.
      if (!parametersSet) {
        parametersSet = true;
        configManager.initFromCameraParameters(camera);
      }

      configManager.setDesiredCameraParameters(camera);
    }
  }

  /**
   * Closes the camera driver if still in use.
   */
  public void closeDriver() {
    // Reset even when no camera is open, so the next open always reinitializes from parameters.
    parametersSet = false;

    if (camera != null) {
      camera.release();
      camera = null;
    }
  }

  public void turnOnTorch() {
    // With no open camera this does nothing. Drivers that reject torch mode only produce a
    // warning.
    if (camera != null) {
      try {
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(params);
      } catch (RuntimeException e) {
        Log.w(TAG, "Could not set quadflash mode: " + e);
      }
    }
  }
  
  public void turnOffTorch() {
    if (camera != null) {
      try {
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(params);
      } catch (RuntimeException e) {
        Log.w(TAG, "Could not set quadflash mode: " + e);
      }
    }
  }
  
  /**
   * Asks the camera hardware to begin drawing preview frames to the screen.
   */
  public void startPreview() {
    // The previewing flag makes repeated calls do nothing.
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  /**
   * Tells the camera to stop drawing preview frames.
   */
  public void stopPreview() {

    if (camera != null && previewing) {
      // The persistent callback must be detached before stopping. A one-shot callback clears
      // itself.
      if (!oneShotPreview) {
        camera.setPreviewCallback(null);
      }
      camera.stopPreview();
      // Drops the registered handlers so a late frame or focus result after stopping is not
      // delivered to an old handler.
      previewCallback.setHandler(null, 0);
      autoFocusCallback.setHandler(null, 0);
      previewing = false;

    }
  }

  /**
   * Asks for the next preview frame to be delivered to the given handler.
   */
  public void requestPreviewFrame(Handler handler, int message) {
    if (camera != null && previewing) {
      // The handler is set before the callback is registered, so the frame finds it.
      previewCallback.setHandler(handler, message);
      if (oneShotPreview) {
        camera.setOneShotPreviewCallback(previewCallback);
      } else {
        camera.setPreviewCallback(previewCallback);
      }
    }
  }

  /**
   * Asks the camera hardware to perform an autofocus.
   * 
   * @param handler The Handler to notify when the autofocus completes.
   * @param message The message to deliver.
   */
  public void requestAutoFocus(Handler handler, int message) {
    if (camera != null && previewing) {
      autoFocusCallback.setHandler(handler, message);
      try {
        // Autofocus failures are swallowed. The handler stays registered but may never be
        // notified.
        camera.autoFocus(autoFocusCallback);
      } catch (Exception e) {
        // Ignored
      }
    }
  }

  /**
   * A convenience method to call {@link CameraConfigurationManager#getCameraResolution()}.
   */
  public Point getCameraResolution() {
    return configManager.getCameraResolution();
  }
  
  public void takePicture(CaptureActivity activity) {
    // Cleared first, so preview, focus and stop requests do nothing while the capture runs.
    this.previewing = false;
    pictureCallback.setActivity(activity);
    try {
      camera.takePicture(null, null, pictureCallback);
    } catch (RuntimeException e) {
      Log.w(TAG, "Could not take picture: " + e);
      // No picture will arrive, so the scan restarts.
      activity.runOnUiThread(activity::hideProgressBar);
      CaptureActivityHandler handler = (CaptureActivityHandler) activity.getCaptureHandler();
      handler.post(handler::requestScan);
      return;
    }
    try {
      double[] quad = new double[8];
      // An all-zero quad is drawn. PictureTakenCallback treats all zeros as no detected border.
      activity.drawQuad(quad, true);
    } catch(Exception e) {}
  }

  public CameraConfigurationManager getConfigManager() {
    return configManager;
  }
  
}
