/*
 * Runs a looper thread whose DecodeHandler does the decoding work for the activity. getHandler
 * blocks callers until run has created that handler, so it should be called only after start.
 */
package dalravex.cardrec;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

  private final CaptureActivity activity;
  private Handler handler;
  /**
   * Counted down once in run, right after the handler is created, which releases every getHandler
   * waiter.
   */
  private final CountDownLatch handlerLatch;

  DecodeThread(CaptureActivity activity) {
    super("\u200bexocr.cardrec.DecodeThread");
    this.activity = activity;
    handlerLatch = new CountDownLatch(1);
  }

  Handler getHandler() {
    try {
      handlerLatch.await();
    } catch (InterruptedException ie) {
      // Ignored
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new DecodeHandler(activity);
    handlerLatch.countDown();
    Looper.loop();
  }

}
