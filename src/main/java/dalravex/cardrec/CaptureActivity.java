/*
 * Landscape camera activity that previews frames, draws a detected quadrilateral over them and
 * sends captured card images to the native engine. onCreate chooses one of two layouts from
 * RecCardManager's close-after-scan flag, probes the camera, checks the engine and sets up an
 * orientation listener. onResume opens the camera once the preview surface exists, creating a
 * CaptureActivityHandler, and onPause stops that handler and closes the camera driver. The public
 * methods update the viewfinder and deliver results, and results leave through the RecCardManager
 * singleton, which also receives the scan status on the success, failure and cancel paths.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import dalravex.core.EngineManager;
import dalravex.exocrengine.DALRAVEXEngine;
import dalravex.exocrengine.EngineLoader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private final static String TAG = CaptureActivity.class.getSimpleName();

    private static int retryCount = 10;
    /**
     * The post-increment gives MAX_RETRY the old value, 10, and leaves retryCount at 11.
     */
    private static final int MAX_RETRY = retryCount++;

    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    private boolean surfaceReady;
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean cameraAvailable;
    private OrientationEventListener orientationListener;
    private int orientation;
    public int requestCode = 102;
    private boolean paused;
    private boolean scanning;
    private PopupWindow popupWindow;
    private boolean flashOn;
    private ProgressBar progressBar;
    private RecCardManager cardManager;
    private Timer timer;
    private TimerTask timerTask;
    private boolean resumed;
    /**
     * Uses the looper of the thread that constructs the activity. Message 1001 inflates a popup
     * whose OK button marks the scan failed and finishes the activity. onCreate posts that message
     * when no camera is available.
     */
    private Handler popupHandler = new Handler() {
        @SuppressWarnings("ResourceType")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                // Every resource is resolved by name against the package stored as OCR text in
                // RecCardManager, instead of through a compiled R class.
                int popupwindowId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                        "layout",
                        "popupview");
                View contentView = getLayoutInflater().inflate(popupwindowId, null);
                Button okButton = (Button) contentView.findViewById(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                        "id",
                        "okButton"));
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        cardManager.setScanStatus(Status.SCAN_FAILED);
                        finish();
                    }
                });
                popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                // The popup is anchored to the preview surface of whichever layout onCreate chose,
                // so the id must match that layout.
                if (cardManager.getCloseAfterScan()) {
                    int id = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                            "id",
                            "native_IDpreview_view");
                    popupWindow.showAtLocation((View) findViewById(id), Gravity.CENTER, 0, 0);
                } else {
                    int id = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                            "id",
                            "IDpreview_view");
                    popupWindow.showAtLocation((View) findViewById(id), Gravity.CENTER, 0, 0);
                }
            }
        }
    };

    @SuppressWarnings("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity registers with the manager first. handleDecode later calls finishActivities
        // on the same manager.
        RecCardManager.getInstance().addActivity(this);
        //自动判断package
        if (RecCardManager.getInstance().getOcrText() == null) {
            // Falls back to this app's own package name, which every later ResourceLookup call
            // uses.
            RecCardManager.getInstance().setOcrText(getApplicationContext().getPackageName());
        }
        cardManager = RecCardManager.getInstance();
        // The probe opens and releases the camera here, before CameraManager opens it again in
        // onResume.
        cameraAvailable = isCameraAvailable();
        CameraManager.initialize(getApplication());
        // Landscape is forced. The orientation listener below then maps device tilt to one of four
        // viewfinder orientations.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The close-after-scan flag selects the native layout and its native_ ids; otherwise the
        // client layout and ids are used. Later lookups in onCreate, onResume, the popup and
        // checkLicenseExpiry all branch on the same flag.
        if (cardManager.getCloseAfterScan()) {
            setContentView(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                    "layout",
                    "nativepreview"));
            RotateTextView rotateTextView =
                    (RotateTextView) findViewById(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                            "id",
                            "native_logo_rtv_id"));
            if (!RecCardManager.getInstance().getCropEnabled()) {
                rotateTextView.setVisibility(View.GONE);
            }
            checkLicenseExpiry();
        } else {
            setContentView(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                    "layout",
                    "clientpreview"));
            RotateTextView rotateTextView =
                    (RotateTextView) findViewById(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                            "id",
                            "client_logo_rtv_id"));
            if (!RecCardManager.getInstance().getCropEnabled()) {
                rotateTextView.setVisibility(View.GONE);
            }
            checkLicenseExpiry();
        }
        if (cameraAvailable) {
            if (RecCardManager.getInstance().getCloseAfterScan()) {
                viewfinderView = (ViewfinderView) findViewById(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                        "id",
                        "native_viewfinder_viewID"));
            } else {
                viewfinderView = (ViewfinderView) findViewById(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                        "id",
                        "viewfinder_viewID"));
            }
            viewfinderView.setActivity(this);
            surfaceReady = false;
            paused = false;
            progressBar = (ProgressBar) findViewById(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                    "id",
                    "pb_id"));
            //初始化
            flashOn = false;
            // 方向监听
            orientationListener = new OrientationEventListener(this, 2) {

                // Degrees are -1 when the device lies flat, and the first check skips that value.
                // The display rotation is added, values above 360 wrap down, and only ±15° windows
                // around 0, 90, 180 and 270 map to 1, 4, 2 and 3. For example, 80 with rotation 0
                // gives 4, while 40 matches no window and keeps the previous orientation.
                public void onOrientationChanged(int degrees) {
                    if (degrees >= 0 && viewfinderView != null) {
                        int transferDegrees = (degrees + getDisplayRotation());
                        while (transferDegrees > 360) {
                            transferDegrees -= 360;
                        }
                        if (transferDegrees < 15 || transferDegrees > 345) {
                            orientation = 1;
                        } else if (transferDegrees > 75 && transferDegrees < 105) {
                            orientation = 4;
                        } else if (transferDegrees > 165 && transferDegrees < 195) {
                            orientation = 2;
                        } else if (transferDegrees > 255 && transferDegrees < 285) {
                            orientation = 3;
                        }
                        viewfinderView.setOrientation(orientation);
                    }
                }
            };
            // The camera setup above has already run; only the dialog's button finishes the
            // activity with a failed status.
            boolean result = EngineLoader.isInitialized();
            if (!result) {
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("识别核心初始化失败，请检查授权并重试")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                cardManager.setScanStatus(Status.SCAN_FAILED);
                                finish();
                            }
                        })
                        .create()
                        .show();
            }
        } else {
            // Without a camera, the popup is shown by posting message 1001 after a 100 ms delay
            // instead of directly from onCreate.
            Runnable runnable = new Runnable() {
                public void run() {
                    popupHandler.obtainMessage(1001).sendToTarget();
                }

            };
            popupHandler.postDelayed(runnable, 100);
        }
    }

    /**
     * Derives an expiry date from the engine version string: the second ';'-separated field,
     * characters 5 to 14, parsed as yyyy-MM-dd. If that date lies at least the fixed interval
     * ahead of now, the version text is hidden. Otherwise, a notice dialog appears when the
     * earlier of that date and a second parsed date falls after now and within the second
     * threshold. If parsing the second date throws, the engine date alone is used.
     */
    private void checkLicenseExpiry() {
        int id_version = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                "id",
                "native_version_tv_id");
        int id = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                "id",
                "client_version_tv_id");
        // Picks the version view from whichever layout onCreate chose.
        TextView version_tv = RecCardManager.getInstance().getCloseAfterScan() ?
                (TextView) findViewById(id_version) :
                (TextView) findViewById(id);
        String version = EngineManager.getInstance().getVersion();
        Log.i("version", "version:" +version.split(";")[1].substring(5, 15));
        String date = version.split(";")[1].substring(5, 15);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");    //格式化到年月日
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf.parse(date);
            d2 = new Date();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long interval = 47304000000L;
        // The engine date minus now, in milliseconds. It is negative once that date has passed,
        // and then the else branch runs.
        long valid = d1.getTime() - d2.getTime();
        if (valid >= interval) {
            version_tv.setVisibility(View.GONE);
        } else {
            try {
                Date from = sdf.parse("");
                long baseTime = Math.min(d1.getTime(), from.getTime());
                Date base = new Date(baseTime);
                String toDate = sdf.format(base);
                long temp = 604800000L;
                // Both bounds are needed: the notice shows only for a base time strictly after now
                // and at most temp milliseconds ahead of it.
                if (baseTime - d2.getTime() <= temp && baseTime - d2.getTime() > 0) {
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
                    alt_bld.setTitle("提示：" + '\n');
                    alt_bld.setMessage("ExQuadSDK将于" + toDate + "过期");
                    alt_bld.setCancelable(true);
                    alt_bld.create().show();
                }
            } catch (ParseException e) {
                long baseTime = d1.getTime();
                Date base = new Date(baseTime);
                String toDate = sdf.format(base);
                long temp = 604800000L;
                if (baseTime - d2.getTime() <= temp && baseTime - d2.getTime() > 0) {
                    AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
                    alt_bld.setTitle("提示：" + '\n');
                    alt_bld.setMessage("ExQuadSDK将于" + toDate + "过期");
                    alt_bld.setCancelable(true);
                    alt_bld.create().show();
                }
            }
        }
    }

    /**
     * Converts the Surface rotation constant to degrees so it can be added to the sensor angle;
     * unknown values count as 0.
     */
    private int getDisplayRotation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

    /**
     * Probes by opening the default camera and writing its own parameters back to it. A null
     * camera or any exception counts as unavailable. A camera that was opened is released before
     * returning, so CameraManager can open it later.
     */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        boolean isCameraAvailable = true;
        try {
            camera = Camera.open();
            if (camera != null) {
                Camera.Parameters param;
                param = camera.getParameters();
                camera.setParameters(param);
            } else {
                isCameraAvailable = false;
            }
        } catch (Exception e) {
            isCameraAvailable = false;
        }
        if (camera == null) return false;
        camera.release();
        return isCameraAvailable;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a camera, or while paused, nothing is set up: no listener, no surface callback
        // and no beep.
        if (!cameraAvailable || paused) return;
        OrientationEventListener tmpListener = orientationListener;
        if (tmpListener != null) {
            tmpListener.enable();
        }
        SurfaceHolder surfaceHolder = null;
        if (RecCardManager.getInstance().getCloseAfterScan()) {
            surfaceHolder = ((SurfaceView) findViewById(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                    "id",
                    "native_IDpreview_view"))).getHolder();
        } else {
            surfaceHolder = ((SurfaceView) findViewById(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                    "id",
                    "IDpreview_view"))).getHolder();
        }
        // If the surface already exists, the camera opens now; otherwise surfaceCreated opens it
        // once the surface is ready.
        if (surfaceReady) {
            startCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // The beep is prepared only in normal ringer mode. Silent or vibrate mode leaves playBeep
        // false, so initBeepSound creates no new player.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        OrientationEventListener tmpListener = orientationListener;
        if (tmpListener != null) {
            tmpListener.disable();
        }
        // The handler is stopped and cleared before the driver closes, and startCamera creates a
        // new one on the next successful open.
        if (captureHandler != null) {
            captureHandler.stop();
            captureHandler = null;
        }
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player and timers are released here rather than in onPause, so they outlive pause
        // and resume cycles.
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Creates the player at most once. It plays on the music stream at 0.1 volume, and
     * completionListener rewinds it after each play. An IOException sets the player back to null,
     * so the next onResume tries again.
     */
    private void initBeepSound() {
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            int idbeep = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),
                    "raw",
                    "beep");
            AssetFileDescriptor file = getResources().openRawResourceFd(idbeep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void startCamera(SurfaceHolder surfaceHolder) {
        try {
            // An IOException or a RuntimeException shows a retry dialog. In both cases no handler
            // is created, so no scanning runs.
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            new AlertDialog.Builder(this).setTitle("摄像头获取失败")
                    .setMessage("请重试")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            cardManager.setScanStatus(Status.SCAN_FAILED);
                            finish();
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();

            return;
        }
        // Only one handler exists at a time. It is created after a successful open and cleared in
        // onPause.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceReady stops onResume and this callback from both opening the camera for the same
        // surface. surfaceDestroyed clears it, so a new surface reopens the camera.
        if (!surfaceReady && !paused) {
            surfaceReady = true;
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * @return Handler of this activity
     */
    public Handler getCaptureHandler() {
        // Null before the camera opens, after a failed open, and after onPause.
        return captureHandler;
    }

    public void startScanLine() {

        viewfinderView.redraw();
    }

    /**
     * Handles a captured still. It stores the image, warps it through the engine using the stored
     * vertex data, and rotates the result 90 degrees to become the cropped image. It then either
     * opens the result page, or finishes all registered activities and notifies the manager with
     * the unrotated image. A null bitmap returns at once, and missing vertex data finishes this
     * activity without storing a result.
     */
    public void handleDecode(final Bitmap importRawImg) {
        if (importRawImg == null) {
            return;
        }
        if (RecCardManager.getInstance().getVertexData() == null) {

            finish();
            Log.e("handleDecode", "getVertex==null");
            return;
        } else {
            scanning = false;
        }
        if (importRawImg != null) {
            RecCardManager.getInstance().setScannedBitmap(importRawImg);
            // The array holds x,y pairs. The fallback lists the image corners in the order
            // top-left, top-right, bottom-left, bottom-right.
            double[] vertex = RecCardManager.getInstance().getVertexData() != null ?
                    RecCardManager.getInstance().getVertexData() :
                    new double[]{0, 0,
                            importRawImg.getWidth(), 0,
                            0, importRawImg.getHeight(),
                            importRawImg.getWidth(), importRawImg.getHeight()};
            Bitmap decImage = DALRAVEXEngine.nativeTransformImageStill(importRawImg, 1000, vertex);
            Bitmap rotaImage = rotateBitmap(decImage, 90);
            RecCardManager.getInstance().setCroppedBitmap(rotaImage);
            if (RecCardManager.getInstance().getShowResultPage()) {
                Intent intent = new Intent(CaptureActivity.this, ShowAcitivity.class);
                startActivity(intent);
            } else {
                RecCardManager.getInstance().finishActivities();
                RecCardManager.getInstance().notifyScanResult(decImage);
            }
        }
    }

    /**
     * Rotates about the origin and lets createBitmap recompute the bounds, so turning a w×h image
     * by 90 degrees yields an h×w bitmap, with filtering on.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A non-null CardInfo records a success status and stores the info on the manager before the
     * activity finishes. A null CardInfo is ignored, and the scanning flag is left as it was.
     */
    public void handleResult(CardInfo info) {
        if (info == null) {
            return;
        } else {
            scanning = false;
        }
        CardInfo ci = info;
        if (ci != null) {
            cardManager.setScanStatus(Status.SCAN_SUCCESS);
            cardManager.setCardInfo(ci);
        }
        finish();
        cardManager.failScan();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key records a cancel status together with an empty CardInfo, then passes the
        // key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CardInfo ci = new CardInfo();
            cardManager.setScanStatus(Status.SCAN_CANCEL);
            cardManager.setCardInfo(ci);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * Asks the audio manager to play a sound effect when a camera shutter fires.
     */
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
        }
    };

    /**
     * Only ACTION_UP (1) is handled. A tap outside the top-right zone, which is x above 8/10 and y
     * below 1/4 of the camera resolution, asks the handler for a new scan. For example, at
     * 1920x1080 the zone is x > 1536 with y < 270. A missing camera or a NullPointerException
     * returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            Point screenResolution;
            if (Build.VERSION.SDK_INT < 14) {
                return false;
            }
            if (!cameraAvailable) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            screenResolution = CameraManager.getInstance().getCameraResolution();
            switch (event.getAction()) {
                case 1:
                    if (x > screenResolution.x * 8 / 10 && y < screenResolution.y / 4) {
                        return false;
                    }
                    handleDecode(null);
                    if (captureHandler != null) {
                        captureHandler.requestScan();
                    }
                    return true;
                default:
                    break;
            }
        } catch (NullPointerException e) {
            return false;
        }
        return false;
    }

    /**
     * Shows the progress bar through runOnUiThread, so this method can be called from another
     * thread, then asks the handler to capture a still. captureHandler must be non-null when this
     * runs.
     */
    public void onRecognitionFailed(double[] vertex) {
        handleDecode(null);
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        captureHandler.requestCapture();
    }

    /**
     * Without a usable scan, the quad is stored and the viewfinder is reset with the focus frame
     * shown, redrawing after 2000 ms. Otherwise the quad is stored and redrawn at once. The
     * postInvalidate variants let this be called off the UI thread.
     */
    public void drawQuad(final double[] vertex, boolean scanAvailable) {
        if (!scanAvailable) {
            Log.i("TAG", "扫描结果为空");
            viewfinderView.setQuad(vertex);
            viewfinderView.reset();
            viewfinderView.showFocusFrame();
            viewfinderView.postInvalidateDelayed(2000);
        } else {
            viewfinderView.setQuad(vertex);
            viewfinderView.postInvalidate();
        }
    }

    public void stopScanLine() {
        viewfinderView.stopScanLine();
        viewfinderView.postInvalidate();
    }

    public void showFocusFrame() {
        viewfinderView.showFocusFrame();
        viewfinderView.postInvalidate();
    }

    public void hideFocusFrame() {
        viewfinderView.hideFocusFrame();
        viewfinderView.postInvalidate();
    }

    public void resetViewfinder() {
        viewfinderView.reset();
        viewfinderView.postInvalidate();
    }

    /**
     * Marks the scan cancelled and finishes. Unlike onKeyUp, it stores no CardInfo.
     */
    public void back(View view) {
        RecCardManager.getInstance().setScanStatus(Status.SCAN_CANCEL);
        finish();
    }

    /**
     * flashOn tracks the torch state set here. It starts false in onCreate, so the first call
     * turns the torch on.
     */
    public void flash(View view) {
        if (flashOn) {
            CameraManager.getInstance().turnOffTorch();
            flashOn = false;
        } else {
            CameraManager.getInstance().turnOnTorch();
            flashOn = true;
        }
    }

    /**
     * Changes the view directly, so unlike the postInvalidate helpers around it, it must run on
     * the UI thread.
     */
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    public void showQuadOutline() {
        viewfinderView.showQuadOutline();
        viewfinderView.postInvalidate();
    }

    public void hideQuadOutline() {
        viewfinderView.hideQuadOutline();
        viewfinderView.postInvalidate();
    }

}
