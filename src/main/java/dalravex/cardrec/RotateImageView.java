/*
 * Draws a bitmap centred at its own pixel size and turned by rotateAngle about the view centre. It
 * scales the result so the rotated bounds take 90% of the tighter view dimension, and frames those
 * bounds in white. Every draw recomputes the unrotated rect, the rotated rect and the scale, and
 * getScale reports that scale.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class RotateImageView extends View {

    private int rotateAngle;

    // 设置图片显示的范围，以及旋转后图片显示的范围
    private Rect viewRect;
    private RectF displayRect = new RectF();
    private RectF imageRect;

    private Drawable drawable;

    // 用作图片旋转之后的矩形信息
    private RectF rotatedRect;

    //用作存放旋转的角度
    private Matrix rotateMatrix = new Matrix();

    private Paint borderPaint;
    private Bitmap bitmap;
    /**
     * Last scale computed in draw; it stays 0 until the first draw that has a bitmap.
     */
    private float scale;
    private Rect tempRect;

    public RotateImageView(Context context) {
        super(context);
        initViews(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private boolean bitmapSet;

    private void initViews(Context context){
        tempRect = new Rect();
        imageRect = new RectF();
        viewRect = new Rect();
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3);

        rotatedRect = new RectF();
    }

    /**
     * 设置图片，并初始化矩形信息
     * @param bitmap 要显示的图片
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapSet = true;
        // A new bitmap always starts unrotated.
        rotateAngle = 0;
        invalidate();
    }


    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    /**
     * 旋转图片，并将旋转数据保存在rect中
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(bitmap == null){
            return;
        }

        updateBounds();

        viewRect.set(0, 0, getWidth(), getHeight());
        computeRotatedDisplay();

        scale = 1f;
        // Example: a view 1000 by 800 and a bitmap 600 by 400 at 90 degrees give a rotated rect
        // 400 by 600, so min(2.5, 1.33) times 0.9 is 1.2.
        scale = Math.min(getWidth() / displayRect.width(), getHeight() / displayRect.height()) * 0.9f;

        canvas.save();
        canvas.scale(scale, scale, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
        // The frame is drawn before the canvas rotates, so it outlines the axis-aligned rotated
        // bounds rather than turning with the image.
        canvas.drawRect(displayRect, borderPaint);
        canvas.rotate(rotateAngle, canvas.getWidth() / 2, canvas.getHeight() / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 在旋转前的按照原比例页面显示图片的矩形坐标信息的计算
     */
    private void updateBounds(){
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();

        // Integer halves centre the bitmap; a bitmap larger than the view gets a negative left or
        // top, and the scale in draw shrinks it back into view.
        int left = (getWidth() - bitmapW) / 2;
        int top = (getHeight() - bitmapH) / 2;
        int right = left + bitmapW;
        int bottom = top + bitmapH;

        Log.i("ROTATEIMAGE", "getwidth:" + getWidth() + "getheight:" + getHeight() + "width:"+ bitmapW + "height:" + bitmapH + "left:" + left + "top:" + top + "right:" + right + "bottom:" + bottom);

        Rect bounds = new Rect(left, top, right, bottom);

        imageRect.set(left, top, right, bottom);

        // A fresh drawable is built on each draw, with bounds equal to imageRect.
        drawable = new BitmapDrawable(bitmap);
        drawable.setBounds(left,top,right,bottom);
    }

    /**
     * 图片旋转之后矩形坐标点的读取
     */
    private void computeRotatedDisplay() {

        displayRect.set(imageRect);

        rotateMatrix.reset();

        // Pivots on the view centre, where updateBounds also centred the bitmap, so the rotated
        // rect stays centred up to integer rounding.
        int cx = getWidth() >> 1;
        int cy = getHeight() >> 1;
        rotateMatrix.postRotate(rotateAngle, cx, cy);

        rotateMatrix.mapRect(displayRect);
    }
    /*
     *设置图片旋转后的矩形数据，该数据是包裹在图片四周的矩形
     */
    public RectF getImageNewRect(){

        // Turns rotatedRect in place about its own centre and returns that same field, so each
        // call rotates the previous result again.
        Matrix m = new Matrix();
        float rotateX = rotatedRect.centerX();
        float rotateY = rotatedRect.centerY();
        m.postRotate(rotateAngle, rotateX, rotateY);
        m.mapRect(rotatedRect);
        return rotatedRect;
    }

    /*
    * 获取矩形的伸缩系数
    * */
    public synchronized float getScale(){
        return this.scale;
    }
    public synchronized int getRotateAngle(){
        return this.rotateAngle;
    }
}
