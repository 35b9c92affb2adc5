/*
 * Shows the cropped bitmap held by RecCardManager, and lets the user turn it in 90° animated
 * steps, save it to DCIM as a JPEG, open EditActivity, or confirm. The view-bound methods (back,
 * change, save, roll, getOk) take a View parameter. Confirming rotates the bitmap by the
 * accumulated angle and hands it back to the manager, either as a callback result or as a scan
 * result, depending on the manager's paused flag. The activity registers with the manager so that
 * finishActivities can close it along with the others.
 */
package dalravex.cardrec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.c.a.a.l;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShowAcitivity extends AppCompatActivity {

    private Bitmap sourceBitmap = null;
    private float rotation = 0.0f;
    private RotateImageView rotateImageView;
    private ImageView okView;
    private ImageView rollView;
    private ImageView saveView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Registration lets the manager's finishActivities, called from getOk, close this screen.
        RecCardManager.getInstance().addActivity(this);

        // The layout and each view id are resolved by name at runtime through ResourceLookup.
        setContentView(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),"layout","activity_show"));

        rotateImageView = (RotateImageView) findViewById(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),"id","rotate_iv_id"));
        int savedId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),"id","save_tv_id");
        int rolledId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),"id","roll_tv_id");
        int okId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),"id","ok_tv_id");
        saveView = (ImageView) findViewById(savedId);
        rollView = (ImageView) findViewById(rolledId);
        okView = (ImageView) findViewById(okId);

        // When preview is disabled in the manager, the save button is hidden and only the other
        // actions remain.
        if(RecCardManager.getInstance().getShowPreview() == false){
            saveView.setVisibility(View.GONE);

        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the crop and resets the angle to 0, so coming back from EditActivity
        // starts an unrotated image.
        sourceBitmap =  RecCardManager.getInstance().getCroppedBitmap();

        rotateImageView.setBitmap(sourceBitmap);
        rotation = 0.0f;
    }
    public void back(View v){
        finish();
    }
    public void change(View v){

        startActivity(new Intent(this, EditActivity.class));
    }
    public void save(View v){

        // A rotated copy is saved, so sourceBitmap itself keeps its original orientation.
        boolean result = saveBitmap(rotateBitmap(sourceBitmap, (int)rotation));
        if(result){
            l.a(Toast.makeText(this,"已保存到系统DCIM目录",Toast.LENGTH_SHORT));

        }else{
            l.a(Toast.makeText(this,"保存失败",Toast.LENGTH_SHORT));
        }

    }
    public boolean saveBitmap(Bitmap bm) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String date = sDateFormat.format(new Date());
        // The name is stamped only to the second, so two saves in the same second share a path,
        // and the delete below lets the later save replace the earlier one.
        String newName = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "save_image_" + date + ".jpg";
        File f = new File(newName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // JPEG at quality 90. The return value of compress is not checked, so true means only
            // that the stream opened and closed without an exception.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    public void roll(View v){

        // Each tap subtracts 90: 0 → -90 → -180 → -270 → -360. The animator gets its end value
        // before the reset below, so the last step still animates from -270 to -360 while the
        // stored angle becomes 0, which is the same orientation.
        float angle1 = rotation;
        rotation = rotation - 90.0f;
        float angle2 = rotation;

        ValueAnimator animator = ValueAnimator.ofFloat(angle1,angle2);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                Log.i("width","width:"+animation.getAnimatedValue("width")+"value:"+value);
                // The cast truncates the animated float to whole degrees.
                rotateImageView.setRotateAngle((int) value);
            }
        });
        // Wrapping at -360 keeps the stored angle within 0..-270, and rotateBitmap receives that
        // value.
        if(rotation == -360){
            rotation = 0.0f;

        }
        Log.i("TAG","rotate:"+rotation);
        // OK is unclickable while the turn plays, so a result cannot be confirmed mid-animation.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                okView.setClickable(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {

                okView.setClickable(false);
            }
        });
        animator.start();

    }
    /**
     * Negative angles such as -90 turn the image opposite to positive ones, and a quarter turn
     * swaps the result's width and height. The true flag enables filtering.
     */
    private Bitmap rotateBitmap(Bitmap origin, int angle){
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(origin,0,0,origin.getWidth(),origin.getHeight(),matrix,true);
    }
    public void getOk(View v){
        // Disabling roll stops new turns once confirmation starts. finishActivities then closes
        // the registered screens.
        rollView.setClickable(false);
        RecCardManager.getInstance().finishActivities();
        // The paused flag chooses between the two delivery paths, and it is cleared after a
        // callback so that the next confirmation goes to notifyScanResult.
        if(RecCardManager.getInstance().getPaused()) {
            RecCardManager.getInstance().notifyCallback(rotateBitmap(sourceBitmap, (int) rotation));
            RecCardManager.getInstance().setPaused(false);
        }else{
            RecCardManager.getInstance().notifyScanResult(rotateBitmap(sourceBitmap, (int) rotation));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the field is cleared. The bitmap is not recycled here.
        if(sourceBitmap != null) {
            sourceBitmap = null;
        }
    }
}
