/*
 * Draws the overlay above the camera preview. Around a detected quad it shades the area outside
 * and outlines the quad, white normally and red while a hint is active. When closeAfterScan is set
 * it also draws a torch icon and a close icon, and it shows a tip box rotated by the orientation
 * code and a focus square. Callers push state through setQuad, the show/hide hint methods,
 * setOrientation and reset, and that state appears on the next redraw(). Touches toggle the torch
 * through CameraManager, cancel the scan and finish the CaptureActivity given to setActivity, or
 * place a focus square.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class ViewfinderView extends View {
    private static final String logTag = ViewfinderView.class.getSimpleName();

    /**
     * When closeAfterScan is set it extends past the screen by a margin on every side; otherwise
     * it equals the screen.
     */
    private final Rect frameRect;

    private float textSize = 24;
    private float density = 1.0f;
    private boolean torchOn = false;
    private boolean torchEnabled = true;

    private Context context;
    private Point screenSize = null;
    private Rect torchRect;
    private Rect quadRect;
    private boolean showTooFar = false;
    private boolean showCornerMissing = false;
    private boolean showDistorted = false;
    private int orientation;

    private CaptureActivity activity;
    private Rect focusRect = null;
    private double[] quad = null;

    private final Drawable tipsDrawable;


    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenSize = getRealScreenSize();
        // camera preview frame(with margin)
        if(RecCardManager.getInstance().getCloseAfterScan()){

            // The margin is one twentieth of the width, e.g. a width of 1080 gives 54 and a frame
            // of (-54, -54, 1134, height + 54).
            int margin = screenSize.x / 20;
            frameRect = new Rect(-margin, -margin, screenSize.x + margin, screenSize.y + margin);
        }else{

            frameRect = new Rect(0, 0, screenSize.x , screenSize.y);
        }

        // Density is divided by 1.5, e.g. density 3.0 gives 2.0, making both icons 120 px square.
        float amp = getResources().getDisplayMetrics().density / 1.5f;
        density = amp;
        // draw torch indicator
        torchIcon = new QuadFlashOverlay(60 * amp, 60 * amp);
        quadBackground = new QuadBackgroundDrawer(60 * density,60 * density);

        // These are the touch areas for the two icons. onDraw draws each icon 30 px off its area's
        // center: the torch lower and the close icon higher.
        torchRect = ResourceLookup.getCenteredRect(new Point(120, 60), 60, 60);
        quadRect = ResourceLookup.getCenteredRect(new Point(120, screenSize.y - 60), 60, 60);
        torchOn = false;
        int drawableId = ResourceLookup.getResourceId(RecCardManager.getInstance().getOcrText(),"drawable","tipsbackground");

        tipsDrawable = this.getResources().getDrawable(drawableId);


    }

    @Override
    public void onDraw(Canvas canvas) {

        // Shading and outline need both a quad from setQuad and the outline flag, which defaults
        // to shown.
        if (quad != null && quadOutlineShown) {
            Paint quadpaint = new Paint();
            quadpaint.setColor(Color.BLACK);
            quadpaint.setAlpha(160);
            quadpaint.setAntiAlias(true);
            quadpaint.setStyle(Paint.Style.FILL);
            drawQuad(canvas, quad, quadpaint);
        }
        if (torchIcon != null) {
            // The icons are drawn only in closeAfterScan mode, matching onTouchEvent, which
            // answers icon touches only in that mode.
            if(RecCardManager.getInstance().getCloseAfterScan() == true){
                canvas.save();

                canvas.translate(torchRect.exactCenterX(), torchRect.exactCenterY() + 30);
                torchIcon.drawFlashIcon(canvas, context);
                canvas.restore();
            }

        }
        if (quadBackground != null) {
            if(RecCardManager.getInstance().getCloseAfterScan() == true) {
                canvas.save();

                canvas.translate(quadRect.exactCenterX(), quadRect.exactCenterY() - 30);
                quadBackground.drawBackground(canvas, context);
                canvas.restore();
            }

        }
        // The three hint flags are cleared against each other by the show methods, so when those
        // are used only one tip box is drawn, centered on the view.
        if(showTooFar == true){
            Paint hintPaint = new Paint();
            hintPaint.setColor(Color.RED);
            hintPaint.setTextSize(40);
            hintPaint.setTextAlign(Paint.Align.CENTER);
            Rect rt = new Rect();
            String tooFar = "距离太远，请靠近屏幕一些";
            // 12 is the full length of this string, so its bounds cover the whole text.
            hintPaint.getTextBounds(tooFar,0,12,rt);


            // The shift centers the bounds on x = 0 to match Align.CENTER. The box is then padded
            // by 80 px on each side and 20 px above and below; its top is negative because text is
            // drawn above the baseline at y = 0.
            rt.offset(-rt.width()/2,0);
            rt.set(rt.left - 80, rt.top - 20, rt.right + 80, rt.bottom + 20);

            canvas.save();
            canvas.translate(getWidth()/2, getHeight()/2);
            // Code 1 leaves the text upright, 2 turns it upside down, and both 3 and 4 turn it by
            // -90°. Any other value leaves it unrotated.
            switch (orientation){
                case 1:
                    canvas.rotate(0);
                    break;
                case 2:
                    canvas.rotate(-180);
                    break;
                case 3:
                    canvas.rotate(-90);
                    break;
                case 4:
                    canvas.rotate(-90);
                    break;
            }
            tipsDrawable.setBounds(rt);
            tipsDrawable.draw(canvas);
            canvas.drawText("距离太远，请靠近屏幕一些", 0,0, hintPaint);
            canvas.restore();
        }
        if(showCornerMissing == true){
            Paint hintPaint = new Paint();
            hintPaint.setColor(Color.RED);
            hintPaint.setTextSize(40);
            hintPaint.setTextAlign(Paint.Align.CENTER);
            Rect rt = new Rect();
            String cornerMissing = "缺角，请放置到屏幕中间";
            hintPaint.getTextBounds(cornerMissing,0,cornerMissing.length(),rt);
            rt.offset(-rt.width()/2,0);
            rt.set(rt.left - 80, rt.top - 20, rt.right + 80, rt.bottom + 20);
            canvas.save();
            canvas.translate(getWidth()/2, getHeight()/2);
            switch (orientation){
                case 1:
                    canvas.rotate(0);
                    break;
                case 2:
                    canvas.rotate(-180);
                    break;
                case 3:
                    canvas.rotate(-90);
                    break;
                case 4:
                    canvas.rotate(-90);
                    break;
            }
            tipsDrawable.setBounds(rt);
            tipsDrawable.draw(canvas);
            canvas.drawText("缺角，请放置到屏幕中间", 0,0, hintPaint);
            canvas.restore();
        }
        if(showDistorted == true){
            Paint hintPaint = new Paint();
            hintPaint.setColor(Color.RED);
            hintPaint.setTextSize(40);
            hintPaint.setTextAlign(Paint.Align.CENTER);
            Rect rt = new Rect();
            String distorted = "变形过大，请放正一点";
            hintPaint.getTextBounds(distorted,0,distorted.length(),rt);
            rt.offset(-rt.width()/2,0);
            rt.set(rt.left - 80, rt.top - 20, rt.right + 80, rt.bottom + 20);
            canvas.save();
            canvas.translate(getWidth()/2, getHeight()/2);
            switch (orientation){
                case 1:
                    canvas.rotate(0);
                    break;
                case 2:
                    canvas.rotate(-180);
                    break;
                case 3:
                    canvas.rotate(-90);
                    break;
                case 4:
                    canvas.rotate(-90);
                    break;
            }
            tipsDrawable.setBounds(rt);
            tipsDrawable.draw(canvas);
            canvas.drawText("变形过大，请放正一点", 0,0, hintPaint);
            canvas.restore();
        }
        if (focusRect != null) {
            // display focus rectangle
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(4);
            paint.setStyle(Paint.Style.STROKE);
            canvas.save();

            canvas.drawRect(focusRect, paint);
            // Every draw with a focus square posts a new 500 ms clear. The clear does not
            // invalidate, so the square stays on screen until something else triggers a redraw.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusRect = null;
                }
            }, 500); // stay 500 ms
            canvas.restore();

        }

    }

    /**
     * Both are assigned in the constructor, which runs before any draw.
     */
    private final QuadFlashOverlay torchIcon;
    private final QuadBackgroundDrawer quadBackground;
    private void drawQuad(Canvas canvas, double[] corners, Paint quadpaint) {
        canvas.save();

        // The corners array holds x,y pairs for four points, truncated to int pixels.
        Point point1 = new Point((int) corners[0], (int) corners[1]);
        Point point2 = new Point((int) corners[2], (int) corners[3]);
        Point point3 = new Point((int) corners[4], (int) corners[5]);
        Point point4 = new Point((int) corners[6], (int) corners[7]);

        // The quad loop and the screen border are traced in one path, joined at the origin. Under
        // the default winding fill, the quad comes out as an unshaded hole when its loop winds
        // opposite to the border loop.
        final Path path1 = new Path();
        path1.moveTo(0, 0);
        path1.lineTo(point1.x, point1.y);
        path1.lineTo(point2.x, point2.y);
        path1.lineTo(point4.x, point4.y);
        path1.lineTo(point3.x, point3.y);
        path1.lineTo(point1.x, point1.y);
        path1.lineTo(0, 0);

        path1.lineTo(0, screenSize.y);
        path1.lineTo(screenSize.x,screenSize.y);
        path1.lineTo(screenSize.x,0);

        path1.lineTo(0, 0);
        path1.setLastPoint(0,0);

        path1.close();

        // The outline visits the corners in the order point1, point2, point4, point3.
        final Path path2 = new Path();
        path2.moveTo(point1.x, point1.y);
        path2.lineTo(point2.x, point2.y);
        path2.lineTo(point4.x, point4.y);

        path2.lineTo(point3.x, point3.y);
        path2.lineTo(point1.x, point1.y);

        path2.setLastPoint(point1.x,point1.y);

        path2.close();

        // Both fill and outline are skipped if any of the eight coordinates is exactly 0, e.g. a
        // corner lying on the left edge at x = 0.
        if (corners[0] != 0 && corners[1] != 0 && corners[2] != 0
                && corners[3] != 0 && corners[4] != 0 && corners[5] != 0
                && corners[6] != 0 && corners[7] != 0) {
            canvas.drawPath(path1, quadpaint);
            if (showCornerMissing||showTooFar||showDistorted) {
                quadpaint.setColor(Color.RED);
            } else {
                quadpaint.setColor(Color.WHITE);
            }
            quadpaint.setAlpha(500);
            quadpaint.setStrokeWidth(6);
            quadpaint.setStyle(Paint.Style.STROKE);
            // The same paint is reused, switched to a 6 px stroke, so the outline keeps the alpha
            // and color set just above.
            canvas.drawPath(path2, quadpaint);

        }

    }

    public void redraw() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // The mask drops the pointer index bits, so the cases match the action alone.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // show focus rectangle
                    Point touchPoint = new Point((int) ev.getX(), (int) ev.getY());
                    // check whether touch on torch or clear
                    Rect testTouch = ResourceLookup.getCenteredRect(touchPoint, 20, 20);
                    // The torch state is tracked only in torchOn, starting off, and each touch
                    // flips it and calls CameraManager to match.
                    if (torchRect != null && Rect.intersects(torchRect, testTouch)&&RecCardManager.getInstance().getCloseAfterScan() == true) {
                        Log.d(logTag, "torch touched");
                        if (torchOn) {
                            CameraManager.getInstance().turnOffTorch();
                            torchOn = false;
                        } else {
                            CameraManager.getInstance().turnOnTorch();
                            torchOn = true;
                        }
                    } else if (quadRect != null && Rect.intersects(quadRect, testTouch)&&RecCardManager.getInstance().getCloseAfterScan() == true) {
                        // Status is set before finishing, and activity must have been given
                        // through setActivity first.
                        RecCardManager.getInstance().setScanStatus(Status.SCAN_CANCEL);
                        activity.finish();

                    }else if (!Rect.intersects(quadRect, testTouch) && !Rect.intersects(torchRect, testTouch)) {
                        showFocusAt(touchPoint);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                default:
                    // unhandled event
                    break;
            }

        }catch(NullPointerException e){
            //ignore but do not crash
        }
        // Returning false on ACTION_DOWN means the view receives no further events from the same
        // gesture.
        return false;
    }

    private void showFocusAt(Point point) {
        // A point with x or y equal to 0 is ignored. Otherwise it gets a 100 px square centered on
        // it.
        if(point.x != 0 && point.y != 0) {
            focusRect = new Rect(point.x - 50, point.y - 50, point.x + 50, point.y + 50);
            invalidate();
        }
    }

    /**
     * Starts from the display metrics. On API 14–16 it reads the raw size by reflection, and on 17
     * and later it uses getRealSize, which includes the navigation bar. On any reflection failure
     * the metrics size stays.
     */
    public Point getRealScreenSize()
    {
        Point realSize = new Point();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();

        display.getMetrics(displayMetrics);

        realSize.set(displayMetrics.widthPixels, displayMetrics.heightPixels);

        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {

            try {

                realSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);

                realSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);

            } catch (Exception ex) {
                // keep the metrics size
            }

        } else if (Build.VERSION.SDK_INT >= 17) {

            try {

                // screen size, including rear soft menu/navigation bar

                Point size = new Point();

                Display.class.getMethod("getRealSize", Point.class).invoke(display, size);

                realSize.set(size.x, size.y);

            } catch (Exception ex) {
                // keep the metrics size
            }

        }
        // A new Point is returned rather than the working one.
        return new Point(realSize.x, realSize.y);
    }

    public void setActivity(CaptureActivity captureActivity) {
        activity = captureActivity;
    }

    public void setQuad(double[] quad) {
        this.quad = quad;
    }

    /**
     * Each show method clears the other two hints. Each hide method clears only its own.
     */
    public void showTooFarHint(){
        showTooFar = true;
        showCornerMissing = false;
        showDistorted = false;

    }
    public void hideTooFarHint(){
        showTooFar = false;
    }
    public void showCornerMissingHint(){
        showCornerMissing = true;
        showTooFar = false;
        showDistorted = false;

    }
    public void hideCornerMissingHint(){
        showCornerMissing = false;
    }

    /**
     * The codes 1 to 4 choose the tip rotation used in onDraw.
     */
    public void setOrientation(int rotation) {
        orientation = rotation;
    }

    public void hideDistortedHint() {
        showDistorted = false;
    }


    public void showDistortedHint() {
        showDistorted = true;
        showTooFar = false;
        showCornerMissing = false;
    }

    private boolean quadOutlineShown = true;

    public void showQuadOutline() {
        quadOutlineShown = true;
    }

    public void hideQuadOutline() {
        quadOutlineShown = false;
    }

    /**
     * Shows the focus square in the middle of the view.
     */
    public void showFocusFrame() {
        // Before layout the width is 0, so the center's x is 0 and showFocusAt draws nothing.
        showFocusAt(new Point(getWidth() / 2, getHeight() / 2));
    }

    public void hideFocusFrame() {
        focusRect = null;
    }

    /**
     * Clears the quad and the hints.
     */
    public void reset() {
        // The focus square, the orientation and the outline flag are kept, and nothing is
        // invalidated, so the change appears on the next redraw.
        quad = null;
        showTooFar = false;
        showCornerMissing = false;
        showDistorted = false;
    }

    /**
     * This viewfinder draws no scan line, so there is nothing to stop.
     */
    public void stopScanLine() {
    }
}
