package dalravex.cardrec;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Passes each requested preview frame, together with the resolution from the
 * configuration manager, to the registered handler. Without one-shot callbacks
 * the preview callback is cleared after every frame.
 */

final class PreviewFrameCallback implements Camera.PreviewCallback {

  private static final String TAG =
      PreviewFrameCallback.class.getSimpleName();

  private final CameraConfigurationManager configManager;
  private final boolean oneShot;
  private Handler handler;
  private int messageWhat;

  PreviewFrameCallback(CameraConfigurationManager configManager, boolean oneShot) {
    this.configManager = configManager;
    this.oneShot = oneShot;
  }

  void setHandler(Handler handler, int messageWhat) {
    this.handler = handler;
    this.messageWhat = messageWhat;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // The preview resolution goes out as arg1 (width) and arg2 (height) alongside the raw frame
    // bytes.
    Point cameraResolution = configManager.getPreviewResolution();
    if (!oneShot) {
      // Limits a persistent callback to one frame per requestPreviewFrame().
      camera.setPreviewCallback(null);
    }
    // Copied to a local so a concurrent setHandler(null) cannot null it between check and use.
    Handler thePreviewHandler = handler;
    if (thePreviewHandler != null) {
      Message message = thePreviewHandler.obtainMessage(messageWhat, cameraResolution.x, cameraResolution.y, data);
      message.sendToTarget();
      // Each request yields at most one message.
      handler = null;
    } else {
      Log.d(TAG, "Got preview callback, but no handler for it");
    }
  }

}
