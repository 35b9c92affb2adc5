/*
 * Handles a still capture by decoding the JPEG bytes to an ARGB bitmap and asking the native
 * engine for a card quadrilateral. A found quad is stored as vertex data, and the bitmap is sent
 * to the capture handler as a decode-succeeded message. The activity must be set before each
 * capture and is cleared after one picture, so a later callback without a new setActivity is
 * ignored.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Message;
import android.util.Log;

import dalravex.exocrengine.DALRAVEXEngine;

final class PictureTakenCallback implements Camera.PictureCallback {

  private static final String TAG = 
      PreviewFrameCallback.class.getSimpleName();
  
  private CaptureActivity activity = null;
  
  void setActivity(CaptureActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
    if (activity == null)
      return;
    
    if(data==null)
    	return;
    
    activity.hideProgressBar();
    BitmapFactory.Options option=new BitmapFactory.Options();
    option.inPreferredConfig=Bitmap.Config.ARGB_8888;
    Bitmap rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length,option);
    Log.i("PIC","pic-width:"+rawBitmap.getWidth()+"pic-height:"+rawBitmap.getHeight());
    // Eight values filled in by the native call; they stay zero unless the engine writes them.
    double[] quad = new double[8];
    DALRAVEXEngine.nativeDetectCardQuadStill(rawBitmap, quad, 1000);
    Log.i("PIC:","a[0]:"+quad[0]+"\na[1]:"+quad[1]+"\na[2]:"+quad[2]+"\na[3]:"+quad[3]+"\na[4]:"+quad[4]+"\na[5]:"
    +quad[5]+"\na[6]:"+quad[6]+"\na[7]:"+quad[7]);
    
    //如果相机检测到边框
    if (!(quad[0] == 0 && quad[1] == 0 &&
        quad[2] == 0 && quad[3] == 0 &&
        quad[4] == 0 && quad[5] == 0 &&
        quad[6] == 0 && quad[7] == 0) ) {
		// Any nonzero coordinate counts as a detected quad; an all-zero result leaves the stored
		// vertices unchanged.
		RecCardManager.getInstance().setVertexData(quad);
	}

    if(data!=null) {
    	Message message = Message.obtain(activity.getCaptureHandler(),
    			ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "decode_succeeded"), rawBitmap);
    	message.sendToTarget();
    } else {
    	Message message = Message.obtain(activity.getCaptureHandler(),
    			ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "decode_failed"));
    	message.sendToTarget();
    }
    activity = null;
  }

}
