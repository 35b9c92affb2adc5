package dalravex.cardrec;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * The scan screen's state: the preview frames go one at a time to the DecodeThread; a recognised
 * card (CardInfo) or a taken picture (Bitmap) arrives as decode_succeeded, a frame without a
 * result as decode_failed, which asks for the next frame. requestCapture takes a picture instead.
 */
final class CaptureActivityHandler extends Handler {

    private enum State {
        PREVIEW,
        CAPTURE,
        DONE
    }

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private State state;
    private final int decodeId;
    private final int succeededId;
    private final int failedId;
    private final int quitId;
    private final int autoFocusId;

    CaptureActivityHandler(CaptureActivity activity) {
        this.activity = activity;
        String pkg = RecCardManager.getInstance().getOcrText();
        decodeId = ResourceLookup.getResourceId(pkg, "id", "decode");
        succeededId = ResourceLookup.getResourceId(pkg, "id", "decode_succeeded");
        failedId = ResourceLookup.getResourceId(pkg, "id", "decode_failed");
        quitId = ResourceLookup.getResourceId(pkg, "id", "quit");
        autoFocusId = ResourceLookup.getResourceId(pkg, "id", "auto_focus");
        decodeThread = new DecodeThread(activity);
        decodeThread.start();
        CameraManager.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        int what = message.what;
        if (what == autoFocusId) {
            // Keeps focusing while previewing; the camera answers after each focus.
            if (state == State.PREVIEW) {
                CameraManager.getInstance().requestAutoFocus(this, autoFocusId);
            }
        } else if (what == succeededId) {
            if (message.obj instanceof CardInfo) {
                state = State.DONE;
                activity.handleResult((CardInfo) message.obj);
            } else if (message.obj instanceof Bitmap) {
                state = State.DONE;
                activity.handleDecode((Bitmap) message.obj);
            }
        } else if (what == failedId) {
            if (state == State.PREVIEW) {
                restartPreviewAndDecode();
            }
        }
    }

    /**
     * Scan the preview again (e.g. after a tap).
     */
    void requestScan() {
        restartPreviewAndDecode();
    }

    /**
     * Take a picture; PictureTakenCallback answers with the bitmap.
     */
    void requestCapture() {
        state = State.CAPTURE;
        CameraManager.getInstance().takePicture(activity);
    }

    void stop() {
        state = State.DONE;
        CameraManager.getInstance().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), quitId);
        quit.sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(succeededId);
        removeMessages(failedId);
    }

    private void restartPreviewAndDecode() {
        state = State.PREVIEW;
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), decodeId);
        CameraManager.getInstance().requestAutoFocus(this, autoFocusId);
    }
}
