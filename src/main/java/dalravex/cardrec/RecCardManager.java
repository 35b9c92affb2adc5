package dalravex.cardrec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import dalravex.callback.ScanListener;

/**
 * Process-wide state shared by the scan screens. The holder class creates the single instance on
 * the first getInstance call, and class initialisation makes that thread-safe.
 */
public class RecCardManager {

    private static class InstanceHolder {
        private static RecCardManager instance = new RecCardManager();
    }

    private boolean cropEnabled = true;

    private cardType scanCardType = cardType.DALRAVEXCardTypeIDCARD;

    private boolean showPreview = true;

    // whether to show the result page
    private boolean showResultPage = true;

    private boolean closeAfterScan = true;

    private ScanCallback callback;

    /**
     * notify caller, the result has been prepared.
     * @param result
     */
    protected void notifyCallback(Bitmap result) {
        if (callback != null) {
            callback.onResultReady(result);
        } else {
            notifyScanResult(result);
        }
    }

    /**
     * The callback object for caller
     *
     */
    public interface ScanCallback {
        /**
         * called when automatic recognition thread is done
         */
        public void onDetectionDone();
        /**
         * called when the result is prepared
         * @param result
         */
        public void onResultReady(Bitmap result);
    }

    public static enum cardType {
        DALRAVEXCardTypeIDCARD,
        DALRAVEXCardTypeVECARD,
        DALRAVEXCardTypeDRCARD,

        DALRAVEXCardTypeIDCARD_TMP,
        
    	DALRAVEXCardTypeGAJMLWNDTXZ00,
    	DALRAVEXCardTypeGAJMLWNDTXZ13,
    	DALRAVEXCardTypeTWJMLWNDTXZ15,
    	DALRAVEXCardTypePASSPORT,
    	DALRAVEXCardTypeVECARD_2RDPAGE,
    	DALRAVEXCardTypeQYYYZZ3IN1,
    	DALRAVEXCardTypeHKIDCARD,
    	DALRAVEXCardTypeBEIJINGTONG
    }

    List<Activity> activities =  new ArrayList<Activity>();
    private Bitmap scannedBitmap = null;
    private Bitmap croppedBitmap = null;
    private double[] vertexData = null;
    /**
     * This field is static, so all callers share it. The constructor and setCardInfo replace it.
     */
    private static CardInfo cardInfo;
    private Status scanStatus = Status.SCAN_SUCCESS;

    private String ocrText = null; // 为了将字符串传递给子页面

    private boolean scanning = false;
    private int retryCount = 10;

    /**
     * whether user can crop the image before recognition
     * @return
     */
    boolean getCropEnabled(){
        return cropEnabled;
    }

    public void setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
    }

    /**
     * type of card
     * @return
     */
    cardType getCardType(){
        return scanCardType;
    }

    /**
     * whether to show the preview page
     * @return
     */
    boolean getShowPreview(){
        return showPreview;
    }

    /**
     * whether to show the result page
     * @return
     */
    boolean getShowResultPage(){
        return showResultPage;
    }

    /**
     * the callback object of the caller
     */
    private ScanListener listener;
    /**
     * notify the caller of the result
     * @param result
     */
    void notifyScanResult(Bitmap result){
        listener.onImageCaptured(result);
    }

    // whether to close the Camera activity after recognition
    boolean getCloseAfterScan(){
        return closeAfterScan;
    }

    void setCloseAfterScan(boolean value){
        closeAfterScan = value;
    }

    /**
     * notify the caller scan failed
     */
    void failScan(){
        // The listener receives the status as it stood before this call. SCAN_FAILED is stored
        // only afterwards.
        listener.onScanStatus(scanStatus);
        cardInfo = null;
        setScanStatus(Status.SCAN_FAILED);
    }

    void addActivity(Activity activity){
        activities.add(activity);
    }

    void finishActivities(){
        for(Activity activity : activities){
            activity.finish();
        }
        activities.clear();
    }

    Bitmap getScannedBitmap() {
        return scannedBitmap;
    }

    void setScannedBitmap(Bitmap bitmap){
        scannedBitmap = bitmap;
    }

    Bitmap getCroppedBitmap(){
        return croppedBitmap;
    }

    void setCroppedBitmap(Bitmap bitmap){
        croppedBitmap = bitmap;
    }

    double[] getVertexData() {
        return vertexData;
    }

    void setVertexData(double[] data) {
        vertexData = data;
    }

    void setScanStatus(Status status) {
        scanStatus = status;
    }

    String getOcrText() {
        return ocrText;
    }

    public void setOcrText(String ocrText) {
        this.ocrText = ocrText;
    }

    private RecCardManager() {
        cardInfo = new CardInfo();
    }

    public static RecCardManager getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * call up the scan function
     * @param listener the callback object of the caller
     * @param context the context used to start the scan page
     * @param type type of card
     */

    public void startScan(ScanListener listener, Context context, cardType type){
        // Each scan resets closeAfterScan to false, whatever the caller set before.
        scanCardType = type;
        setCloseAfterScan(false);
        this.listener = listener;
        // If no camera can be opened, no screen starts and the listener gets onScanStart instead.
        if(isCameraAvailable()) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
        } else {
            listener.onScanStart();
        }
    }

    void setCardInfo(CardInfo info) {
        cardInfo = info;
    }


    /**
     * Probes the default camera by opening it and writing its own parameters back. Any exception
     * gives false. A null from Camera.open also gives false, which happens on a device without a
     * back-facing camera.
     */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        boolean res = true;
        try {
            camera = Camera.open();
            Camera.Parameters p = camera.getParameters();
            camera.setParameters(p);
        } catch (Exception e) {
            res = false;
        }
        if (camera == null) {
            return false;
        }

        camera.release();
        return res;
    }

    private boolean paused = false;

    protected void setPaused(boolean pause){
        paused = pause;
    }

    protected boolean getPaused(){
        return paused;
    }
}
