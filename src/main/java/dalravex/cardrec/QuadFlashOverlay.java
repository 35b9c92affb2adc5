/*
 * Draws the quad-flash drawable, looked up by name through the OCR text resource, centred on the
 * canvas's current origin and scaled to the given width and height.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

class QuadFlashOverlay {

  private static final String TAG = QuadFlashOverlay.class.getSimpleName();

  private boolean mirrored = false;
  private float height;
  private float width;

  public QuadFlashOverlay(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public void drawFlashIcon(Canvas canvas, Context context) {
    // Saved and restored around the translation so the caller's canvas transform is unchanged
    // afterwards.
    canvas.save();
    
    Bitmap bmp = null;
    int quadFlashResIndex = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(), "drawable", "quadflash");
    
    bmp = BitmapFactory.decodeResource(context.getResources(), quadFlashResIndex);
    // Shifting by half the size centres the drawn rectangle (0,0)-(width,height) on the origin;
    // for example, 80x40 spans -40..40 by -20..20.
    canvas.translate(-width / 2, -height / 2);
    drawBitmapRegion(canvas,
                     bmp,
                     0,
                     0,
                     (int)width,
                     (int)height,
                     0,
                     0);

    canvas.restore();
  }

  public void drawBitmapRegion(
      Canvas canvas,
      Bitmap bitmap,
      int startX,
      int startY,
      int width,
      int height,
      int finishX,
      int finishY) {
    Rect to = new Rect();
    Rect from = new Rect();
    to.left = finishX;
    to.top = finishY;
    to.right = finishX + width;
    to.bottom = finishY + height;
    from.left = startX;
    from.top = startY;
    from.right = startX + width;
    from.bottom = startY + height;
    // With a null source rectangle the whole bitmap is scaled into the from rectangle, so startX
    // and startY set where it lands.
    canvas.drawBitmap(
        bitmap,
        null,
        from,
        null);
  }
}
