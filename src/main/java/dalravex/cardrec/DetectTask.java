/*
 * Detects a card's four corners in a still bitmap and crops the bitmap to them. It stores the
 * source bitmap, the corner array and the crop in the RecCardManager singleton before it notifies
 * the callback. The bitmap, callback and activity fields are all dereferenced, so each must be set
 * before run. The crop then either opens ShowAcitivity or goes to onResultReady.
 */
package dalravex.cardrec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import dalravex.exocrengine.DALRAVEXEngine;

class DetectTask implements Runnable {

    Bitmap bitmap;
    RecCardManager.ScanCallback callback;
    Activity activity;


    @Override
    public void run() {
        RecCardManager.getInstance().setScannedBitmap(bitmap);

        // Four x,y corner pairs; the fallback below shows their order: top-left, top-right,
        // bottom-left, bottom-right.
        double[] vertexData = new double[8];
        DALRAVEXEngine.nativeDetectCardQuadStill(bitmap, vertexData, 1000);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // All-zero output means no card was found. The whole image is used as the quad instead,
        // and the manager's vertex data is set to it.
        if (vertexData[0]==0. &&vertexData[1]==0 && vertexData[2]==0
                && vertexData[3]==0 && vertexData[4]==0 && vertexData[5]==0
                && vertexData[6]==0 && vertexData[7]==0) {
            //如果未识别出卡片，则设定初始坐标系为图片本身的坐标系
            vertexData = new double[8];
            vertexData[0] = 0;
            vertexData[1] = 0;
            vertexData[2] = width;
            vertexData[3] = 0;
            vertexData[4] = 0;
            vertexData[5] = height;
            vertexData[6] = width;
            vertexData[7] = height;
        }
        // Stored here because EditActivity copies this array when it opens.
        RecCardManager.getInstance().setVertexData(vertexData);

        Bitmap cropped = DALRAVEXEngine.nativeTransformImageStill(bitmap, 1000, vertexData);

        RecCardManager.getInstance().setCroppedBitmap(cropped);

        // Fires before either result path below.
        callback.onDetectionDone();

        if(RecCardManager.getInstance().getShowResultPage()) {
            Intent intent = new Intent(activity, ShowAcitivity.class);
            activity.startActivity(intent);
        } else {
            callback.onResultReady(cropped);
        }
    }
}
