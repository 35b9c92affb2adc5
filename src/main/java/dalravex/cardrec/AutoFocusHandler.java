package dalravex.cardrec;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

/**
 * Forwards an auto-focus result to a handler as a delayed message, once per
 * {@link #setHandler(Handler, int)} call.
 */
final class AutoFocusHandler implements Camera.AutoFocusCallback {

  private static final String logTag = AutoFocusHandler.class
      .getSimpleName();

  private Handler handler;
  private int messageId;
  private boolean autoFocusing = false;

  public AutoFocusHandler() {

  }
  void setHandler(Handler autoFocusHandler, int autoFocusMessageId) {
    this.handler = autoFocusHandler;
    this.messageId = autoFocusMessageId;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    // The handler is cleared after one message, so later callbacks are dropped until setHandler is
    // called again. The message arrives after 1 s with success as its obj.
    if (handler != null) {
      Message msg = handler.obtainMessage(messageId, success);
      handler.sendMessageDelayed(msg, 1000L);
      handler = null;
    }
  }

}
