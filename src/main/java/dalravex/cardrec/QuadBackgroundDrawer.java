/*
 * Draws a bitmap, looked up by name as the "quadback" drawable, scaled into a width×height box
 * centered on the canvas origin. Callers first translate the canvas to where the center should
 * land, and the canvas state is restored afterwards.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws the quad background drawable centered at the canvas origin.
 */
class QuadBackgroundDrawer {

    private static final String logTag = QuadBackgroundDrawer.class
            .getSimpleName();

    private float width;
    private float height;

    public QuadBackgroundDrawer(float widthPixels, float heightPixels) {
        width = widthPixels;
        height = heightPixels;
    }

    public void drawBackground(Canvas canvas, Context context) {

        // Saving here and restoring at the end keeps the translate below from shifting the
        // caller's later drawing.
        canvas.save();

        int drawableId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),"drawable","quadback");
        Bitmap bmp =  BitmapFactory.decodeResource(context.getResources(), drawableId);

        // This shift centers the box on the origin, e.g. width 60 puts it from -30 to 30.
        canvas.translate(-width / 2, -height / 2);
        drawBitmapRegion(canvas,bmp,0,0,(int) width,(int) height,0,0);


        canvas.restore();
    }
    public void drawBitmapRegion(Canvas canvas,Bitmap bmp,int bmpx,int bmpy,int bmpwidth,int bmpheight,int rectx,int recty){
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();
        rect1.left = rectx;
        rect1.top = recty;
        rect1.right = rectx + bmpwidth;
        rect1.bottom = recty + bmpheight;
        rect2.left = bmpx;
        rect2.top = bmpy;
        rect2.right = bmpx + bmpwidth;
        rect2.bottom = bmpy + bmpheight;
        // A null source rectangle scales the whole bitmap into rect2, which spans
        // bmpx..bmpx+bmpwidth by bmpy..bmpy+bmpheight.
        canvas.drawBitmap(bmp,null,rect2,null);
    }

}
