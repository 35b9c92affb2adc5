/*
 * Shows a bitmap centered in the view, rotated by a set angle and scaled so its rotated bounding
 * box fills 90% of the view. It also hands a draggable quadrilateral to a FloatDrawable, which
 * draws it over the image; the user fits the quadrilateral to the image by moving its four
 * corners. setData or setVertexData supplies eight vertex values in unscaled units. Each draw lays
 * out the bitmap, rotates its bounds into wrapRect and scales wrapRect to screen space; when the
 * data is new, it rebuilds drawableFloat by multiplying the values by the current scale. Each
 * corner is stored as an offset from the top-right of wrapRect: odd entries are subtracted from
 * its right edge and even entries added to its top. onTouchEvent picks a target on press with
 * getEdgeAt, then on each move edits drawableFloat only if the new spot passes side and distance
 * tests against the other corners, which were computed by the last draw.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    /**
     * Half the side of the square hit area around each corner in getEdgeAt: a press counts for a
     * corner when it lies up to 50 px left or above it and under 50 px right or below it.
     */
    private int touchRadius = 50;
    //四边形顶点
    private Point corner1, corner2, corner3, corner4;

    /**
     * Eight vertex values as given by the caller, before scaling; only the first eight entries are
     * read when drawableFloat is rebuilt.
     */
    private double[] vertexData;
    /**
     * Image shown; draw does nothing beyond the base view until it is set, and only setData sets
     * it.
     */
    private Bitmap bitmap;
    /**
     * Told of the bitmap's centered rectangle on every draw through onRectChanged.
     */
    private EditActivity editActivity;
    /**
     * Fit factor recomputed on every draw: the smaller of the view-to-box ratios for width and
     * height, times 0.9.
     */
    private float scale;

    /**
     * Set when vertexData changes; the next draw with rotated true copies and scales it into
     * drawableFloat and clears the flag, so drag edits in drawableFloat survive later redraws.
     */
    private boolean vertexDataDirty;

    /**
     * Rotation in degrees about the view center, applied to both the bitmap and its bounding box.
     */
    private int rotateAngle;

    /**
     * Bitmap at its natural size, centered in the view, before rotation or scaling.
     */
    private RectF bitmapRect;
    /**
     * Axis-aligned box around the rotated bitmap; after updateMatrix it is in screen coordinates,
     * the frame the corners and the touch tests use.
     */
    private RectF wrapRect = new RectF();
    private RectF cropRect = new RectF();
    private Paint paint;
    /**
     * Draws the quadrilateral inside wrapRect from drawableFloat.
     */
    protected FloatDrawable floatDrawable;
    /**
     * Scratch matrix shared by updateRotation and updateMatrix; each resets it before use.
     */
    private Matrix transformMatrix = new Matrix();

    private boolean pendingLayout = true;



//FloatDrawable中四边形顶点信息
    private double[] drawableFloat;

    /**
     * Scale that was applied when drawableFloat was last rebuilt from vertexData; dividing a
     * drawableFloat entry by it gives the value in vertexData units, drag edits included.
     */
    public float getLastScale() {
        return lastScale;
    }

    private float lastScale;

    /**
     * Frame image drawn over the magnifier circle, sized 6 px larger than the circle's diameter.
     */
    private Drawable magnifierDrawable;
    /**
     * Radius in px of the magnifier circle, here 120, so the lens occupies a 240 px square at a
     * top corner of the view.
     */
    private int magnifierRadius = 360 / 3;
    /**
     * Set by a press on a corner, kept only while moves are accepted on both axes, and cleared on
     * release.
     */
    private boolean showMagnifier = false;
    /**
     * Chooses the top-left or top-right of the view for the lens; only corner 3 puts it on the
     * right.
     */
    private boolean magnifierOnLeft = true;

    /**
     * Top-left of the lens square in view coordinates.
     */
    private Point magnifierOrigin = new Point(0, 0);
    /**
     * Circle of radius magnifierRadius centered at (r, r), built once in init and used as a clip
     * after translating to magnifierOrigin.
     */
    private Path magnifierPath = new Path();


    /**
     * 四边形顶点处缩放最小距离
     */
    private int minCornerDistance = 60;

    /**
     * Returns the live array, so a caller sees later drag edits and any change the caller makes
     * reaches the drawing.
     */
    public double[] getmDrawableFloat() {
        return drawableFloat;
    }

    /**
     * Replaces the scaled vertex array without requesting a redraw; a rebuild from vertexData
     * while the dirty flag is set overwrites it.
     */
    public void setmDrawableFloat(double[] mDrawableFloat) {
        this.drawableFloat = mDrawableFloat;
    }

    /**
     * New data is scaled into drawableFloat on the next draw, which discards the user's drag
     * edits.
     */
    public void setVertexData(double[] vertexData) {
        this.vertexData = vertexData;
        vertexDataDirty = true;
        invalidate();
    }

    /**
     * When false, draw shows only the box and the bitmap; drawableFloat, the corners and the quad
     * drawable keep their old values, and wrapRect stays unscaled.
     */
    private boolean rotated = true;

    public void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Sets up the white paint, the quad drawable, the magnifier frame and its clip circle; every
     * constructor runs it.
     */
    private void init(Context context) {
        bitmapRect = new RectF();
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);

        floatDrawable = new FloatDrawable(context);

        // The drawable id is resolved at runtime through ResourceLookup rather than through a
        // generated resource constant.
        int resId = ResourceLookup.getIdentifier(RecCardManager.getInstance().getOcrText(), "drawable", "magnifier");
        magnifierDrawable = getResources().getDrawable(resId);
        Path p = magnifierPath;
        p.addCircle(magnifierRadius,magnifierRadius,magnifierRadius, Path.Direction.CW);
    }

    /**
     * Must come before anything useful is drawn: bitmap and editActivity are set only here, and
     * the fresh vertexData is marked for rescaling.
     */
    public void setData(EditActivity editActivity, Bitmap bitmap, double[] vertexData) {
        this.editActivity = editActivity;
        this.bitmap = bitmap;
        this.vertexData = vertexData;
        vertexDataDirty = true;
        invalidate();
    }

    /**
     * Only the angle changes; the next draw recomputes the bounding box and the scale, but
     * drawableFloat keeps the offsets it already holds.
     */
    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(bitmap == null) return;
        // Order matters: layoutBitmap centers the bitmap, updateRotation derives wrapRect from it,
        // and only then can the fit scale be taken from wrapRect's size.
        layoutBitmap();
        updateRotation();

        scale = 1;
        float canvasWidth = getWidth();
        float canvasHeight = getHeight();
        // Example: a 1080x1920 view, a 1000x600 bitmap and 90 degrees give a 600x1000 wrapRect and
        // a scale of min(1.8, 1.92) * 0.9 = 1.62.
        scale = Math.min(canvasWidth / wrapRect.width(), canvasHeight / wrapRect.height()) * 0.9f;

        //先画外边框
        canvas.save();
        // The scale pivots on the view center, so the box stays centered while it shrinks or
        // grows; the paint has no stroke style set, so the box is filled white behind the image.
        canvas.scale(scale, scale, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
        canvas.drawRect(wrapRect, paint);
        //再画原图片
        canvas.rotate(rotateAngle, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
        // The rotation is added inside the scaled state, so the bitmap is rotated about the center
        // and scaled by the same factor as the box; save and restore keep both transforms out of
        // the overlay drawing.
        canvas.drawBitmap(bitmap, null, bitmapRect, null);
        //退回上一次的状态
        canvas.restore();

        if(rotated) {
            Log.i("WRAP", "cropwrapleft:" + wrapRect.left + "cropwrapright:" + wrapRect.right + "cropwraptop:" + wrapRect.top + "cropwrapbottom:" + wrapRect.bottom);
            // Converts wrapRect to screen space before the corners are derived from it.
            updateMatrix();
            floatDrawable.draw(canvas);
            // Corner = (right minus odd entry, top plus even entry); for example, right 900, top
            // 200 and entries {50, 30} give (870, 250).
            corner1 = new Point((int) (wrapRect.right - drawableFloat[1]), (int) (wrapRect.top + drawableFloat[0]));
            corner2 = new Point((int) (wrapRect.right - drawableFloat[3]), (int) (wrapRect.top + drawableFloat[2]));
            corner3 = new Point((int) (wrapRect.right - drawableFloat[5]), (int) (wrapRect.top + drawableFloat[4]));
            corner4 = new Point((int) (wrapRect.right - drawableFloat[7]), (int) (wrapRect.top + drawableFloat[6]));
        }
        // The lens shows the image around the dragged corner at the on-screen scale, with the
        // corner at the circle's center.
        if(showMagnifier) {
            //绘制放大镜

            canvas.save();
            double x1 = drawableFloat[0], y1 = drawableFloat[1], x2 = drawableFloat[2];
            double y2 = drawableFloat[3],x3 = drawableFloat[4], y3 = drawableFloat[5], x4 = drawableFloat[6], y4 = drawableFloat[7];

            if (magnifierOnLeft) {
                magnifierOrigin = new Point(0, 0);
            } else {
                // Puts the lens flush with the view's right edge.
                magnifierOrigin = new Point(getWidth()-magnifierRadius*2, 0);
            }
            // The clip is applied after moving to the origin, so the circle sits at the chosen top
            // corner.
            canvas.translate(magnifierOrigin.x, magnifierOrigin.y);
            canvas.clipPath(magnifierPath);
            Log.i("zoomPoint","tlx:"+corner1.x+"tly:"+
                    corner1.y+"CURRNTEX:"+touchX+"currenty:"+touchY+"offsetx:"+offsetX+"offsety:"+offsetY);
            // touchX + offsetX and touchY + offsetY give the corner's screen position, so this
            // shift moves the corner to the circle center at (r, r); for example, corner (300,
            // 400) with r 120 shifts the image by (-180, -280).
            canvas.translate(magnifierRadius-touchX-offsetX, magnifierRadius-touchY-offsetY);
            // Repeats the main image's scale and rotation about the view center; because they come
            // after the translation, the lens content matches the main view, only shifted.
            canvas.scale(scale, scale, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
            canvas.rotate(rotateAngle, canvas.getWidth() >> 1, canvas.getHeight() >> 1);
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
            canvas.restore();
            // The frame is drawn after restore, so the circle does not clip it.
            magnifierDrawable.setBounds(magnifierOrigin.x, magnifierOrigin.y,
                    magnifierOrigin.x + magnifierRadius*2+6, magnifierOrigin.y + magnifierRadius*2+6);
            magnifierDrawable.draw(canvas);
        }
    }

    /**
     * Scales wrapRect about the view center by the fit scale, the same pivot as the canvas scale
     * used for the box, so wrapRect becomes the box as seen on screen. It then rebuilds
     * drawableFloat if needed and passes both to the quad drawable.
     */
    private void updateMatrix() {
        transformMatrix.reset();
        int x = this.getWidth() >> 1;
        int y = this.getHeight() >> 1;
        transformMatrix.postScale(scale, scale, x, y);
        transformMatrix.mapRect(wrapRect);
        if(vertexDataDirty) {
            // Copies the first eight entries, so scaling leaves the caller's vertexData array
            // unchanged.
            drawableFloat = new double[]{vertexData[0], vertexData[1], vertexData[2], vertexData[3],
                    vertexData[4], vertexData[5], vertexData[6], vertexData[7]};

            drawableFloat[0] *= scale;
            drawableFloat[1] *= scale;
            drawableFloat[2] *= scale;
            drawableFloat[3] *= scale;
            drawableFloat[4] *= scale;
            drawableFloat[5] *= scale;
            drawableFloat[6] *= scale;
            drawableFloat[7] *= scale;

            vertexDataDirty = false;
            // Records the factor now baked into drawableFloat; later draws at another scale do not
            // rescale it.
            lastScale = scale;
        }

        floatDrawable.setRect(wrapRect);
        floatDrawable.setVertexData(drawableFloat);

    }

    /**
     * Centers the bitmap at its natural size; for example, a 1000 px wide bitmap in a 1080 px view
     * starts at x 40. A bitmap wider than the view gets a negative left edge, and the fit scale
     * about the center brings it back into view.
     */
    private void layoutBitmap() {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int x = (this.getWidth() - bitmapWidth) / 2;
        int y = (this.getHeight() - bitmapHeight) / 2;
        bitmapRect.set(x, y, x + bitmapWidth, y + bitmapHeight);

        // Reports the unscaled, unrotated rectangle on every draw.
        editActivity.onRectChanged(bitmapRect);
    }

    /**
     * Rotates a copy of bitmapRect about the view center and keeps its axis-aligned bounds; at 90
     * degrees a 1000x600 rect becomes 600x1000 around the same center.
     */
    private void updateRotation() {
        wrapRect.set(bitmapRect);
        transformMatrix.reset();
        int x = this.getWidth() >> 1;
        int y = this.getHeight() >> 1;
        transformMatrix.postRotate(rotateAngle, x, y);
        transformMatrix.mapRect(wrapRect);
    }

    public synchronized float getScale() {
        return scale;
    }

    public synchronized int getRotateAngle() {
        return rotateAngle;
    }

    /**
     * Finger position at the previous event; each move measures its delta from here and then moves
     * this position forward.
     */
    private float downX = 0.0f;
    private float downY = 0.0f;
    /**
     * Both pointer positions recorded when a second finger lands; the touch code here only stores
     * and resets them.
     */
    private float pointer1X = 0.0f;
    private float pointer1Y = 0.0f;
    private float pointer2X = 0.0f;
    private float pointer2Y = 0.0f;
    /**
     * Latest finger position, used for the wrapRect bounds checks and for centering the lens.
     */
    private int touchX;
    private int touchY;
    private final int edgeCode1 = 1;//尺寸标注点1
    private final int edgeCode2 = 2;//标注点2
    private final int edgeCode3 = 3;//标注点3
    private final int edgeCode4 = 4;//标注点4
    /**
     * Codes 5 to 15 mean the press missed every corner; they only hide the lens, and moves edit
     * nothing for them.
     */
    private final int edgeCode5 = 5;//不缩放
    private final int edgeCode6 = 6;//不缩放
    private final int edgeCode7 = 7;//不缩放
    private final int edgeCode8 = 8;//不缩放
    private final int edgeCode9 = 9;//不缩放
    private final int edgeCode10 = 10;//不缩放
    private final int edgeCode11 = 11;//不缩放
    private final int edgeCode12 = 12;//不缩放
    private final int edgeCode13 = 13;//不缩放
    private final int edgeCode14 = 14;//不缩放
    private final int edgeCode15 = 15;//不缩放

    /**
     * Corner position minus finger position, set on press and on each move, so the lens centers on
     * the corner even when the press landed up to touchRadius away from it.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Edge code chosen by the last press; it starts at 7 and can be reset to 7, a non-corner code,
     * so moves edit nothing until a corner is pressed.
     */
    public int currentEdge = 7;

    /**
     * touchModePointerDown lasts for one event after a second finger appears and then becomes
     * touchModeMulti; dropping to one finger returns to single.
     */
    private final int touchModeSingle = 1;
    private final int touchModePointerDown = 2;
    private final int touchModeMulti = 3;
    //手指状态，用来记录手指当前状态，单点，双点还是多点
    private int touchMode = touchModeSingle;

    /**
     * Tracks the finger count first and then handles the action: a press picks the target from
     * getEdgeAt, one-finger moves drag the picked corner, and release hides the lens. It always
     * consumes the event and requests a redraw, which refreshes the corners for the next event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            if (touchMode == touchModeSingle) {
                touchMode = touchModePointerDown;
                pointer1X = event.getX(0);
                pointer1Y = event.getY(0);
                pointer2X = event.getX(1);
                pointer2Y = event.getY(1);
            } else if (touchMode == touchModePointerDown) {
                touchMode = touchModeMulti;
            }
        } else {
            if (touchMode == touchModePointerDown || touchMode == touchModeMulti) {
                pointer1X = 0.0f;
                pointer1Y = 0.0f;
                pointer2X = 0.0f;
                pointer2Y = 0.0f;
                // Rebases the previous position on the remaining finger, so the next move does not
                // jump by the distance between the fingers.
                downX = event.getX();
                downY = event.getY();
            }
            touchMode = touchModeSingle;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {

                //触摸点为当前点
                if (touchMode == touchModeSingle) {
                    //手指离开上一次位置的x,y坐标差
                    Log.i("offset", "move is execute");
                    // Deltas are truncated to whole pixels, so sub-pixel moves give zero and leave
                    // the corner alone; downX still moves on, so such fractions are dropped rather
                    // than accumulated.
                    int xFromPre = (int) (event.getX() - downX);
                    int yFromPre = (int) (event.getY() - downY);
                    downX = event.getX();
                    downY = event.getY();
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();

                    // A zero move leaves the quad and showMagnifier as they were.
                    if (xFromPre != 0 || yFromPre != 0) {
                        double curX, curY;
                        int pointInOne = 0;
                        int pointInTwo = 0;
                        int pointInThree = 0;
                        boolean isMovable = true;
                        boolean okE = false;
                        boolean okF = false;
                        boolean okE2 = false;
                        boolean okF2 = false;

                        switch (this.currentEdge) {
                            case edgeCode1: {
                                // Proposed new screen position of corner 1: its current position
                                // plus this move.
                                curX = wrapRect.right - drawableFloat[1] + xFromPre;
                                curY = wrapRect.top + drawableFloat[0] + yFromPre;
                                // downX already holds the current finger here, so this is the
                                // corner minus the finger.
                                offsetX = (int) wrapRect.right - (int) drawableFloat[1] - (int) downX;
                                offsetY = (int) wrapRect.top + (int) (drawableFloat[0] - downY);
                                //用叉积判断当前点是否位于其余顶点连线的正确一侧
                                if ((corner2.x - corner3.x) * (curY - corner3.y)
                                        - (corner2.y - corner3.y) * (curX - corner3.x) < 0) {
                                    // (b - a) x (p - a) is negative on one side of the line from a
                                    // through b and positive on the other. For example, a =
                                    // corner3 (0, 0), b = corner2 (100, 0) and p (50, -20) give
                                    // 100 * -20 - 0 * 50 = -2000, so a point above that line on
                                    // screen passes.
                                    pointInOne = 1;
                                } else {
                                    pointInOne = 0;
                                }
                                if ((corner4.x - corner3.x) * (curY - corner3.y)
                                        - (corner4.y - corner3.y) * (curX - corner3.x) < 0) {
                                    pointInTwo = 1;
                                } else {
                                    pointInTwo = 0;
                                }
                                // All three side tests must pass, which keeps the proposed point
                                // on one set side of each line through two of the other corners.
                                if ((corner2.x - corner4.x) * (curY - corner4.y)
                                        - (corner2.y - corner4.y) * (curX - corner4.x) < 0) {
                                    pointInThree = 1;
                                } else {
                                    pointInThree = 0;
                                }

                                //当前点与其余三个顶点的距离须大于最小距离
                                double distanceCorner2 = Math.sqrt((curX - corner2.x) * (curX - corner2.x) + (curY - corner2.y) * (curY - corner2.y));
                                double distanceCorner3 = Math.sqrt((curX - corner3.x) * (curX - corner3.x) + (curY - corner3.y) * (curY - corner3.y));
                                double distanceCorner4 = Math.sqrt((curX - corner4.x) * (curX - corner4.x) + (curY - corner4.y) * (curY - corner4.y));
                                if (distanceCorner2 > minCornerDistance && distanceCorner3 > minCornerDistance && distanceCorner4 > minCornerDistance) {
                                    isMovable = true;
                                } else {
                                    isMovable = false;
                                }
                                //在条件全部满足的情况下才进行缩放
                                if (touchX >= wrapRect.left && touchX <= wrapRect.right && pointInOne != 0 && pointInTwo != 0
                                        && pointInThree != 0 && isMovable) {
                                    // x offsets count from the right edge, so a move to the right
                                    // lowers the entry. Each axis applies only while the finger is
                                    // inside wrapRect on that axis, so a finger past one side
                                    // freezes only that axis.
                                    drawableFloat[1] = drawableFloat[1] - xFromPre;
                                    okF = true;
                                } else {
                                    drawableFloat[1] = drawableFloat[1] - 0;
                                    okF = false;
                                }

                                if (touchY >= wrapRect.top && touchY <= wrapRect.bottom && pointInOne != 0 && pointInTwo != 0
                                        && pointInThree != 0 && isMovable) {
                                    // y offsets count from the top, so they grow with the delta.
                                    drawableFloat[0] = drawableFloat[0] + yFromPre;
                                    okE = true;
                                } else {
                                    drawableFloat[0] = drawableFloat[0] + 0;
                                    okE = false;
                                }
                                // The lens stays only while both axes were accepted; a rejection
                                // hides it until a later move is accepted on both axes.
                                showMagnifier = okE&okF;
                                magnifierOnLeft = true;
                                break;
                            }
                            case edgeCode2: {
                                // Same procedure for corner 2 at entries 2 and 3; the side tests
                                // use lines through corners 1, 3 and 4, with signs set for this
                                // corner's place.
                                curX = wrapRect.right - drawableFloat[3] + xFromPre;
                                curY = wrapRect.top + drawableFloat[2] + yFromPre;
                                offsetX = (int) wrapRect.right - (int) drawableFloat[3] - (int) downX;
                                offsetY = (int) wrapRect.top + (int) (drawableFloat[2] - downY);

                                if ((corner1.x - corner4.x) * (curY - corner4.y)
                                        - (corner1.y - corner4.y) * (curX - corner4.x) > 0) {
                                    pointInOne = 1;
                                } else {
                                    pointInOne = 0;
                                }
                                if ((corner4.x - corner3.x) * (curY - corner3.y)
                                        - (corner4.y - corner3.y) * (curX - corner3.x) < 0) {
                                    pointInTwo = 1;
                                } else {
                                    pointInTwo = 0;
                                }
                                if ((corner1.x - corner3.x) * (curY - corner3.y)
                                        - (corner1.y - corner3.y) * (curX - corner3.x) > 0) {
                                    pointInThree = 1;
                                } else {
                                    pointInThree = 0;
                                }

                                double distanceCorner1 = Math.sqrt((curX - corner1.x) * (curX - corner1.x) + (curY - corner1.y) * (curY - corner1.y));
                                double distanceCorner3 = Math.sqrt((curX - corner3.x) * (curX - corner3.x) + (curY - corner3.y) * (curY - corner3.y));
                                double distanceCorner4 = Math.sqrt((curX - corner4.x) * (curX - corner4.x) + (curY - corner4.y) * (curY - corner4.y));
                                if (distanceCorner1 > minCornerDistance && distanceCorner3 > minCornerDistance && distanceCorner4 > minCornerDistance) {
                                    isMovable = true;
                                } else {
                                    isMovable = false;
                                }

                                if (touchX <= wrapRect.right && touchX >= wrapRect.left && pointInOne != 0 && pointInTwo != 0
                                        && pointInThree != 0 && isMovable) {

                                    drawableFloat[3] = drawableFloat[3] - xFromPre;
                                    okF2 = true;
                                } else {
                                    drawableFloat[3] = drawableFloat[3] - 0;
                                    okF2 = false;
                                }

                                if (touchY <= wrapRect.bottom && touchY >= wrapRect.top && pointInOne != 0 && pointInTwo != 0
                                        && pointInThree != 0 && isMovable) {
                                    drawableFloat[2] = drawableFloat[2] + yFromPre;
                                    okE2 = true;
                                } else {
                                    drawableFloat[2] = drawableFloat[2] + 0;
                                    okE2 = false;
                                }
                                showMagnifier = okE2&okF2;
                                magnifierOnLeft = true;
                                break;
                            }
                            case edgeCode3: {
                                // Corner 3 uses entries 4 and 5 and is the only corner that moves
                                // the lens to the right.
                                curX = wrapRect.right - drawableFloat[5] + xFromPre;
                                curY = wrapRect.top + drawableFloat[4] + yFromPre;
                                offsetX = (int) wrapRect.right - (int) drawableFloat[5] - (int) downX;
                                offsetY = (int) wrapRect.top + (int) (drawableFloat[4] - downY);

                                if ((corner1.x - corner4.x) * (curY - corner4.y)
                                        - (corner1.y - corner4.y) * (curX - corner4.x) < 0) {
                                    pointInOne = 1;
                                } else {
                                    pointInOne = 0;
                                }
                                if ((corner2.x - corner4.x) * (curY - corner4.y)
                                        - (corner2.y - corner4.y) * (curX - corner4.x) < 0) {
                                    pointInTwo = 1;
                                } else {
                                    pointInTwo = 0;
                                }
                                if ((corner2.x - corner1.x) * (curY - corner1.y)
                                        - (corner2.y - corner1.y) * (curX - corner1.x) > 0) {
                                    pointInThree = 1;
                                } else {
                                    pointInThree = 0;
                                }

                                double distanceCorner1 = Math.sqrt((curX - corner1.x) * (curX - corner1.x) + (curY - corner1.y) * (curY - corner1.y));
                                double distanceCorner2 = Math.sqrt((curX - corner2.x) * (curX - corner2.x) + (curY - corner2.y) * (curY - corner2.y));
                                double distanceCorner4 = Math.sqrt((curX - corner4.x) * (curX - corner4.x) + (curY - corner4.y) * (curY - corner4.y));
                                if (distanceCorner1 > minCornerDistance && distanceCorner2 > minCornerDistance && distanceCorner4 > minCornerDistance) {
                                    isMovable = true;
                                } else {
                                    isMovable = false;
                                }

                                if (touchX <= wrapRect.right && touchX >= wrapRect.left && pointInOne != 0 && pointInTwo != 0
                                        && pointInThree != 0 && isMovable) {
                                    drawableFloat[5] = drawableFloat[5] - xFromPre;
                                    // Here okE tracks the x axis and okF the y axis, the reverse
                                    // of corner 1; only their AND is used, so the order does not
                                    // matter.
                                    okE = true;
                                } else {
                                    drawableFloat[5] = drawableFloat[5] - 0;
                                    okE = false;
                                }

                                if (touchY <= wrapRect.bottom && touchY >= wrapRect.top && pointInOne != 0 && pointInTwo != 0
                                        && pointInThree != 0 && isMovable) {
                                    drawableFloat[4] = drawableFloat[4] + yFromPre;
                                    okF = true;
                                } else {
                                    drawableFloat[4] = drawableFloat[4] + 0;
                                    okF = false;
                                }
                                showMagnifier = okE&okF;
                                magnifierOnLeft = false;
                                break;
                            }
                            case edgeCode4: {
                                // Corner 4 uses entries 6 and 7, with side tests against lines
                                // through corners 1, 2 and 3.
                                curX = wrapRect.right - drawableFloat[7] + xFromPre;
                                curY = wrapRect.top + drawableFloat[6] + yFromPre;
                                offsetX = (int) wrapRect.right - (int) drawableFloat[7] - (int) downX;
                                offsetY = (int) wrapRect.top + (int) (drawableFloat[6] - downY);

                                if ((corner2.x - corner3.x) * (curY - corner3.y)
                                        - (corner2.y - corner3.y) * (curX - corner3.x) > 0) {
                                    pointInOne = 1;
                                } else {
                                    pointInOne = 0;
                                }
                                if ((corner1.x - corner3.x) * (curY - corner3.y)
                                        - (corner1.y - corner3.y) * (curX - corner3.x) > 0) {
                                    pointInTwo = 1;
                                } else {
                                    pointInTwo = 0;
                                }
                                if ((corner2.x - corner1.x) * (curY - corner1.y)
                                        - (corner2.y - corner1.y) * (curX - corner1.x) > 0) {
                                    pointInThree = 1;
                                } else {
                                    pointInThree = 0;
                                }

                                double distanceCorner1 = Math.sqrt((curX - corner1.x) * (curX - corner1.x) + (curY - corner1.y) * (curY - corner1.y));
                                double distanceCorner2 = Math.sqrt((curX - corner2.x) * (curX - corner2.x) + (curY - corner2.y) * (curY - corner2.y));
                                double distanceCorner3 = Math.sqrt((curX - corner3.x) * (curX - corner3.x) + (curY - corner3.y) * (curY - corner3.y));
                                if (distanceCorner1 > minCornerDistance && distanceCorner2 > minCornerDistance && distanceCorner3 > minCornerDistance) {
                                    isMovable = true;
                                } else {
                                    isMovable = false;
                                }

                                if (touchX <= wrapRect.right && touchX >= wrapRect.left && pointInOne != 0 && pointInTwo != 0
                                        && pointInThree != 0 && isMovable) {
                                    drawableFloat[7] = drawableFloat[7] - xFromPre;
                                    okF2 = true;
                                } else {
                                    drawableFloat[7] = drawableFloat[7] - 0;
                                    okF2 = false;
                                }

                                if (touchY <= wrapRect.bottom && touchY >= wrapRect.top && pointInOne != 0 && pointInTwo != 0
                                        && pointInThree != 0 && isMovable) {
                                    drawableFloat[6] = drawableFloat[6] + yFromPre;
                                    okE2 = true;
                                } else {
                                    drawableFloat[6] = drawableFloat[6] + 0;
                                    okE2 = false;
                                }
                                showMagnifier = okE2&okF2;
                                magnifierOnLeft = true;
                                break;
                            }
                        }
                    }
                }
                // Runs on every move event, also with two fingers or a non-corner target, so
                // setListener must have been called before touch input.
                listener.onComplete();
                break;
            }
            case MotionEvent.ACTION_DOWN:
                //按下位置的X,Y坐标为当前底部正在触摸的位置坐标
                downX = event.getX();
                downY = event.getY();
                touchX = (int) event.getX();
                touchY = (int) event.getY();

        // downX and downY were just set to the press point, so the finger's position picks the
        // target.
        this.currentEdge = getEdgeAt((int) downX, (int) downY);
        switch (this.currentEdge) {
            case edgeCode1: {

                // Setting the offsets on press lets the lens show the right spot in the first
                // frame after it.
                offsetX = (int) wrapRect.right - (int) drawableFloat[1] - (int) downX;
                offsetY = (int) wrapRect.top + (int) (drawableFloat[0] - downY);

                showMagnifier = true;
                magnifierOnLeft = true;
                break;
            }
            case edgeCode2: {
                offsetX = (int) wrapRect.right - (int) drawableFloat[3] - (int) downX;
                offsetY = (int) wrapRect.top + (int) (drawableFloat[2] - downY);

                showMagnifier = true;
                magnifierOnLeft = true;
                break;
            }
            case edgeCode3: {

                offsetX = (int) wrapRect.right - (int) drawableFloat[5] - (int) downX;
                offsetY = (int) wrapRect.top + (int) (drawableFloat[4] - downY);

                showMagnifier = true;
                magnifierOnLeft = false;
                break;
            }
            case edgeCode4: {

                offsetX = (int) wrapRect.right - (int) drawableFloat[7] - (int) downX;
                offsetY = (int) wrapRect.top + (int) (drawableFloat[6] - downY);

                showMagnifier = true;
                magnifierOnLeft = true;
                break;
            }
            // Non-corner presses only hide the lens; moves then change nothing, since currentEdge
            // is not 1 to 4.
            case edgeCode5: {
                showMagnifier = false;
                break;
            }
            case edgeCode6: {
                showMagnifier = false;
                break;
            }
            case edgeCode7: {

                showMagnifier = false;
                break;
            }
            case edgeCode8: {
                showMagnifier = false;
                break;
            }

            case edgeCode9: {
                showMagnifier = false;
                break;
            }
            case edgeCode10: {

                showMagnifier = false;
                break;
            }
            case edgeCode11: {

                showMagnifier = false;
                break;
            }
            case edgeCode12: {
                showMagnifier = false;
                break;
            }
            case edgeCode13: {
                showMagnifier = false;
                break;
            }
            case edgeCode14: {
                showMagnifier = false;
                break;
            }
            case edgeCode15: {
                showMagnifier = false;
                break;
            }

        }
                Log.v("currentEdge：" + currentEdge, "-------");

                break;

            case MotionEvent.ACTION_UP:
                Log.i("offset", "up is execute");
                // currentEdge is kept here; the next press replaces it.
                showMagnifier = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When this case matches, the target resets to 7, a non-corner code, so the
                // remaining finger does not drag a corner.
                currentEdge = 7;
                break;

        }

        // The redraw recomputes the corners from the edited drawableFloat, and the next move's
        // tests read them.
        invalidate();


        return true;
    }
    /**
     * Tests corners 1 to 4 in order, so the lower-numbered corner wins where hit squares overlap;
     * corner1 at (100, 100) claims x and y from 50 through 149. Next, inside wrapRect gives 5,
     * then left, right, above and below give 8 to 11 in that order. RectF.contains excludes the
     * right and bottom edges, so a point exactly on them, with the other coordinate in range,
     * falls through to 6.
     */
    public int getEdgeAt(int x, int y) {
        if (corner1.x - touchRadius <= x && x < corner1.x + touchRadius && corner1.y - touchRadius <= y && y < corner1.y + touchRadius) {
            return edgeCode1;
        }
        if (corner2.x - touchRadius <= x && x < corner2.x + touchRadius && corner2.y - touchRadius <= y && y < corner2.y + touchRadius) {
            return edgeCode2;
        }
        if (corner3.x - touchRadius <= x && x < corner3.x + touchRadius && corner3.y - touchRadius <= y && y < corner3.y + touchRadius) {
            return edgeCode3;
        }
        if (corner4.x - touchRadius <= x && x < corner4.x + touchRadius && corner4.y - touchRadius <= y && y < corner4.y + touchRadius) {
            return edgeCode4;
        }
        if (wrapRect.contains(x, y)) {
            return edgeCode5;
        }
        if (x < wrapRect.left) {
            return edgeCode8;
        }
        if (x > wrapRect.right) {
            return edgeCode9;
        }
        if (y < wrapRect.top) {
            return edgeCode10;
        }
        if (y > wrapRect.bottom) {
            return edgeCode11;
        }
        if (x < wrapRect.left && y < wrapRect.top) {
            return edgeCode12;
        }
        if (x > wrapRect.right && y < wrapRect.top) {
            return edgeCode13;
        }
        if (x < wrapRect.left && y > wrapRect.bottom) {
            return edgeCode14;
        }
        if (x > wrapRect.right && y > wrapRect.bottom) {
            return edgeCode15;
        }


        return edgeCode6;
    }

    //调节顶点时的回调
    private CompletionCallback listener;

    /**
     * Should be set before touch input arrives; each move event calls onComplete on it.
     */
    public void setListener(CompletionCallback listener) {
        this.listener = listener;
    }
}
