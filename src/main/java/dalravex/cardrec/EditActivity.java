/*
 * Lets the user adjust the detected card corners over the scanned bitmap turned 90 degrees, rotate
 * in quarter turns, then re-crop with the native transform and store the result in RecCardManager.
 * It shares three pieces of state across its methods: its own copy of the corners, baseRect (the
 * first rect reported to onRectChanged) and the running rotation. Each quarter turn rotates
 * baseRect first, then remaps the view's corners and the stored copy in place against baseRect's
 * new size. The checkbox and onComplete decide whether the detected corners or a full-image quad
 * are shown.
 */
package dalravex.cardrec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import dalravex.exocrengine.DALRAVEXEngine;

public class EditActivity extends AppCompatActivity implements CompletionCallback {

    /**
     * Private copy of the manager's corners, in the same pair order; it is turned in place on each
     * quarter turn, so the checkbox restores corners that match the current orientation.
     */
    private double[] vertexData;

    private Bitmap displayBitmap; //图片展示数据
    private Bitmap sourceBitmap; //图片原始数据

    private CropImageView cropView; //图片剪切控件
    private CheckBox editCheckBox;
    private RectF currentRect = new RectF();
    /**
     * Copied from the first reported rect only, then turned by rotateRect; its width and height
     * feed the full-image quad and the vertex rotations.
     */
    private RectF baseRect = new RectF();

    private Matrix rotateMatrix = new Matrix(); //用作辅助计算矩阵

    private ImageView rollLeftButton;
    private ImageView rollRightButton;
    private ImageView editedLabel;

    /**
     * Angle in degrees: +90 per right turn and -90 per left turn; only -360 is folded back to 0,
     * after the animation range has already been taken.
     */
    private float rotation = 0;

    private boolean firstRectPending = true; //等待加载rect

    private boolean autoEditEnabled = true; // 初始化是否可以进行自动矫正，如果手动编辑过，则不可以再自动矫正


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();

            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        RecCardManager.getInstance().addActivity(this);
        // 设置页面布局
        setContentView(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "layout", "activity_edit"));

        cropView = (CropImageView) findViewById(ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "crop_id"));

        int rollLeftId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "roll_left_id");
        int rollRightId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "roll_right_id");
        int editedId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "edited_tv_id");
        int editedCbId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "id", "edt_cb_id");

        rollLeftButton = (ImageView) findViewById(rollLeftId);
        rollRightButton = (ImageView) findViewById(rollRightId);
        editedLabel = (ImageView) findViewById(editedId);
        editCheckBox = (CheckBox) findViewById(editedCbId);

        // Set by DetectTask before this page opens; a null or shorter array makes arraycopy throw.
        // The copy keeps the in-place rotations below off the manager's array.
        double[] vertices = RecCardManager.getInstance().getVertexData();

        vertexData = new double[8];

        System.arraycopy(vertices, 0, vertexData, 0, 8);

        sourceBitmap = rotateBitmap(RecCardManager.getInstance().getScannedBitmap(), 90);
        // This may return sourceBitmap itself, which is why onDestroy checks isRecycled before
        // each recycle.
        displayBitmap = Bitmap.createBitmap(sourceBitmap);

        cropView.setData(EditActivity.this, displayBitmap, vertexData);
        editCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked restores the stored corners. Unchecked shows a full-image quad unless a
                // manual edit has finished since. The quad uses height for x and width for y: a
                // baseRect 400 wide and 600 high gives (0,0), (600,0), (0,400), (600,400).
                if (isChecked) {
                    cropView.setVertexData(vertexData);
                    autoEditEnabled = true;

                } else {
                    if (autoEditEnabled) {
                        double[] vertex = {
                                0D, 0D,
                                baseRect.height(), 0D,
                                0D, baseRect.width(),
                                baseRect.height(), baseRect.width()
                        };
                        cropView.setVertexData(vertex);
                    }
                }
            }
        });

        // Registers this activity as the CompletionCallback whose onComplete is below.
        cropView.setListener(this);
    }

    /**
     * 矩形rect改变的监听函数
     *
     * @param newRect 改变后的矩形
     */
    public void onRectChanged(RectF newRect) {
        currentRect = newRect;
        if (firstRectPending) {
            baseRect.set(newRect);
            firstRectPending = false;
        }
    }

    /**
     * 放回图片旋转的图片
     *
     * @param bitmap 原始图片
     * @param angle  旋转的角度
     * @return 旋转后的图片
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        // createBitmap sizes the output to the rotated bounds, so a turn of 90 or -90 degrees
        // swaps width and height.
        Matrix m = new Matrix();
        m.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * 向右旋转图片
     *
     * @param v
     */
    public void rollRight(final View v) {

        // rotateRect must run first, because rotateVerticesRight reads baseRect's height after the
        // swap: 400 once a rect 400 wide and 600 high becomes 600 by 400.
        rotateRect(90);

        float scale = cropView.getLastScale();

        // The view's corners are divided by its last scale to bring them back to image units
        // before they are rotated and handed back.
        double[] pixList = cropView.getmDrawableFloat();

        pixList[0] /= scale;
        pixList[1] /= scale;
        pixList[2] /= scale;
        pixList[3] /= scale;
        pixList[4] /= scale;
        pixList[5] /= scale;
        pixList[6] /= scale;
        pixList[7] /= scale;

        rotateVerticesRight(pixList);
        rotateVerticesRight(vertexData);

        cropView.setVertexData(pixList);
        rotation = rotation + 90;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(rotation - 90, rotation);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                Log.i("width", "width:" + animation.getAnimatedValue("width") + "value:" + value);
                cropView.setRotateAngle((int) value);
            }
        });
        if (rotation == -360) {
            rotation = 0;
        }
        Log.i("TAG", "rotate:" + rotation);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setClickable(true);
                rollLeftButton.setClickable(true);
                editedLabel.setClickable(true);
                cropView.setRotated(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Both turn buttons and the confirm label stay unclickable during the animation,
                // so a second turn cannot start against a half-updated view.
                v.setClickable(false);
                rollLeftButton.setClickable(false);
                editedLabel.setClickable(false);
                cropView.setRotated(false);
            }
        });

        valueAnimator.start();
    }


    public void rollLeft(final View v) {
        // Mirror of rollRight; rotateRect again goes first, so rotateVerticesLeft reads the
        // swapped width.
        rotateRect(-90);

        float scale = cropView.getLastScale();
        double[] pixList = cropView.getmDrawableFloat();
        pixList[0] /= scale;
        pixList[1] /= scale;
        pixList[2] /= scale;
        pixList[3] /= scale;
        pixList[4] /= scale;
        pixList[5] /= scale;
        pixList[6] /= scale;
        pixList[7] /= scale;

        rotateVerticesLeft(pixList);
        rotateVerticesLeft(vertexData);

        cropView.setVertexData(pixList);

        rotation = rotation - 90;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(rotation + 90, rotation);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                cropView.setRotateAngle((int) value);
            }
        });
        if (rotation == -360) rotation = 0;
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                v.setClickable(true);
                rollRightButton.setClickable(true);
                editedLabel.setClickable(true);
                cropView.setRotated(true);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                v.setClickable(false);
                rollRightButton.setClickable(false);
                editedLabel.setClickable(false);
                cropView.setRotated(false);
            }
        });
        valueAnimator.start();
    }

    /**
     * Turns baseRect about its int-truncated centre; mapRect stores the bounding box, so width and
     * height swap. For example, (0,0,400,600) turned 90 degrees about (200,300) becomes
     * (-100,100,500,500).
     */
    public void rotateRect(float rotate) {
        rotateMatrix.reset();
        int cx = (int) baseRect.centerX();
        int cy = (int) baseRect.centerY();
        rotateMatrix.postRotate(rotate, cx, cy);
        rotateMatrix.mapRect(baseRect);

    }


    /**
     * Maps each corner (a,b) to (height - b, a) and moves it one slot: old bottom-left becomes
     * top-left, top-left becomes top-right, bottom-right becomes bottom-left and top-right becomes
     * bottom-right. With height 400, (0,0),(600,0),(0,400),(600,400) becomes
     * (0,0),(400,0),(0,600),(400,600).
     */
    public void rotateVerticesRight(double[] vertices) {
        double x = vertices[0],
                y = vertices[1],
                rx = vertices[2],
                ry = vertices[3],
                ly = vertices[5],
                rbx = vertices[7];

        vertices[0] = baseRect.height() - ly;
        // Index 4 is read here before it is overwritten below, and index 6 is likewise read before
        // its own write.
        vertices[1] = vertices[4];//lx

        vertices[2] = baseRect.height() - y;
        vertices[3] = x;

        vertices[4] = baseRect.height() - rbx;
        vertices[5] = vertices[6];//lby

        vertices[6] = baseRect.height() - ry;
        vertices[7] = rx;

    }

    /**
     * Maps each corner (a,b) to (b, width - a): old top-right becomes top-left, bottom-right
     * becomes top-right, top-left becomes bottom-left and bottom-left becomes bottom-right. With
     * width 600, (0,0),(600,0),(0,400),(600,400) becomes (0,0),(400,0),(0,600),(400,600). All
     * eight values are read before any write.
     */
    public void rotateVerticesLeft(double[] vertices) {
        double x = vertices[0],
                y = vertices[1],
                rx = vertices[2],
                ry = vertices[3],
                lx = vertices[4],
                ly = vertices[5],
                rby = vertices[6],
                rbx = vertices[7];

        vertices[0] = ry;
        vertices[1] = baseRect.width() - rx;

        vertices[2] = rbx;
        vertices[3] = baseRect.width() - rby;

        vertices[4] = y;
        vertices[5] = baseRect.width() - x;

        vertices[6] = ly;
        vertices[7] = baseRect.width() - lx;
    }

    public void editBack(View v) {
        finish();
    }

    public void edited(final View v) {

        // Disabled first so that a second tap cannot start another transform; the activity
        // finishes whether or not the crop succeeds.
        v.setClickable(false);
        float scale = cropView.getLastScale();
        double[] vertex = cropView.getmDrawableFloat();

        vertex[0] /= scale;
        vertex[1] /= scale;
        vertex[2] /= scale;
        vertex[3] /= scale;
        vertex[4] /= scale;
        vertex[5] /= scale;
        vertex[6] /= scale;
        vertex[7] /= scale;

        // Subtracting 90 undoes the turn made in onCreate. At rotation 0 the display copy turns
        // -90, back to the scan's orientation; after one right turn it turns 0.
        int rotateAngle = (int)(rotation) - 90;
        Bitmap rotateBitmap = rotateBitmap(displayBitmap, rotateAngle);

        Bitmap bmp = DALRAVEXEngine.nativeTransformImageStill(rotateBitmap, 1000, vertex);

        // On a null result the manager's previous crop stays.
        if (null != bmp) {
            Bitmap bm = rotateBitmap(bmp, 90);
            RecCardManager.getInstance().setCroppedBitmap(bm);
        }
        finish();
    }


    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != displayBitmap && !displayBitmap.isRecycled()) {
            displayBitmap.recycle();
            displayBitmap = null;
        }

        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        System.gc();
    }

    @Override
    public void onComplete() {
        // 手动编辑完成
        autoEditEnabled = false;
        // The flag is cleared first, so the listener this call may trigger skips the full-image
        // quad and keeps the manual corners.
        editCheckBox.setChecked(false);
    }
}
