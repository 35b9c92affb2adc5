/*
 * Frame layout that sizes and places its first child, when that child is a TextureView, to match
 * the video's height-to-width ratio, and clips its own drawing to a rounded rectangle. Each
 * onLayout pass rebuilds the clip path from the measured size. It then works out a new player size
 * from the stored video size and player parent size, writes that size back into the parent fields,
 * and lays out the child with offsets chosen by showType. draw applies the clip path built by the
 * most recent layout before anything is drawn.
 */
package com.wellara.chorus.ktv.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 按视频宽高比调整第一个TextureView子view的尺寸和位置，并支持圆角裁剪
 */
public class KtvRoomSurfaceControlLayout extends FrameLayout {
    /**
     * Reused on every layout pass as the bounds of the rounded clip path.
     */
    private RectF rect = new RectF();
    private Path clipPath;
    /**圆角半径*/
    private int roundLayoutRadius = 0;

    /**
     * player嵌套的父view的宽度
     */
    private float playerParentWidth;
    /**
     * player嵌套的父view的高度
     */
    private float playerParentHeight;
    /**
     * 显示类型
     */
    private int showType;
    private OnLayoutCompleteListener onLayoutCompleteListener;

    public KtvRoomSurfaceControlLayout(Context context) {
        super(context);
        // With the will-not-draw flag set, the framework skips draw() and only dispatches to the
        // children. Clearing the flag makes the overridden draw run, so the rounded clip is
        // applied.
        setWillNotDraw(false);
    }

    public KtvRoomSurfaceControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnLayoutCompleteListener(OnLayoutCompleteListener onLayoutCompleteListener) {
        this.onLayoutCompleteListener = onLayoutCompleteListener;
    }

    private String getObjectString() {
        return hashCode() + " ";
    }

    public void setRoundLayoutRadius(int roundLayoutRadius) {
        this.roundLayoutRadius = roundLayoutRadius;
        // The clip path is rebuilt only in onLayout, so a new radius needs a layout pass before it
        // shows.
        requestLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        // With radius 0, or before the first layout while the path is still null, drawing is not
        // clipped.
        if (roundLayoutRadius > 0 && null != clipPath) {
            try {
                canvas.clipPath(clipPath);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        super.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // A new path is created on each pass, so a changed size or radius replaces the old
        // outline.
        clipPath = new Path();
        clipPath.addRoundRect(rect, roundLayoutRadius, roundLayoutRadius, Path.Direction.CW);

        if (getChildCount() > 0) {
            View view = getChildAt(0);
            if (view instanceof TextureView) {
                TextureView childView = (TextureView) view;

                // A zero size on either side would make the ratio zero or infinite, so the child
                // keeps its previous layout.
                boolean isIgnoreLayout = childView == null || getMeasuredWidth() == 0 || getMeasuredHeight() == 0
                        || videoHeight == 0 || videoWidth == 0 || playerParentWidth == 0 || playerParentHeight == 0;
                if (isIgnoreLayout) {//布局无效
                    return;
                }

                // Relayout is skipped when the parent's ratio is within 0.05 of the video ratio
                // and the child already measures exactly the video's pixel size.
                if (Math.abs(getVideoRatio()
                        - playerParentHeight / playerParentWidth) < 0.05 && childView.getMeasuredWidth() == videoWidth && childView.getMeasuredHeight() == videoHeight) {//尺寸未变化，无需重新布局
                    return;
                }

                //第一步、设置播放器自身父view的宽高
                float hwRatio = getVideoRatio();
                if (hwRatio != 0) {
                    //宽度不变，通过宽高比设置高度
                    float height = hwRatio * playerParentWidth;
                    float width = playerParentWidth;

                    //类型3以外，竖长视频的高度至少保持原有高度
                    boolean isWideScreen = hwRatio > 1.6;
                    if (showType != 3) {
                        if (isWideScreen && height < playerParentHeight) {
                            width = playerParentHeight / hwRatio;
                            height = playerParentHeight;
                        }
                    }
                    // The result replaces the parent fields, so the next pass starts from these
                    // values instead of the earlier parent size.
                    playerParentHeight = height;
                    playerParentWidth = width;
                }

                //播放器嵌套的父view的宽高---播放器显示宽高
                childView.setLayoutParams(new FrameLayout.LayoutParams((int) playerParentWidth, (int) playerParentHeight));
                childView.setKeepScreenOn(true);

                int surfaceViewWidth = getMeasuredWidth();
                int surfaceViewHeight = getMeasuredHeight();

                // Offsets are half the amount by which the player size exceeds this layout's
                // measured size. They are negative when the player is smaller.
                int leftOffset = (int) ((playerParentWidth - surfaceViewWidth) / 2f);
                int topOffset = (int) ((playerParentHeight - surfaceViewHeight) / 2f);

                // Type 3 pins the child to the top-left corner. Type 1 centers it horizontally and
                // keeps the top edge. Type 2 shifts it by twice the offsets, which lines its right
                // and bottom edges up with this layout's. Any other type centers it both ways.
                if (showType == 3) {
                    childView.layout(0, 0, (int) playerParentWidth, (int) playerParentHeight);
                } else if (showType == 1) {
                    childView.layout(-leftOffset, 0, (int) playerParentWidth - leftOffset, (int) playerParentHeight);
                } else if (showType == 2) {
                    childView.layout(-leftOffset * 2, -topOffset * 2, (int) playerParentWidth - leftOffset * 2, (int) playerParentHeight - topOffset * 2);
                } else {
                    childView.layout(-leftOffset, -topOffset, (int) playerParentWidth - leftOffset, (int) playerParentHeight - topOffset);
                }
            }
        }
    }


    @NonNull
    private String getMethodTag() {
        return "initPlayer:---> ";
    }

    @NonNull
    private String getShowTypeDebugArgs() {
        return "--showType--" + showType;
    }

    @NonNull
    private String getRatioDebugArgs() {
        return "hwRatio--" + getVideoRatio();
    }

    private int videoWidth,videoHeight;

    /**
     * This is height over width. Callers must make sure videoWidth is nonzero, as onLayout does,
     * because float division by zero gives infinity or NaN.
     */
    private float getVideoRatio() {
        return  (float) videoHeight / (float) videoWidth;
    }

    @NonNull
    private String getVideoWHDebugArgs() {
        return "--mVideoWidth--" + videoWidth + "--mVideoHeight--" + videoHeight;
    }

    @NonNull
    private String getSelfWHDebugArgs() {
        return "--width--" + getMeasuredWidth() + "--height--" + getMeasuredHeight();
    }

    @NonNull
    private String getPlayerParentWHDebugArgs() {
        return "--mPlayerParentWidth--" + playerParentWidth + "--mPlayerParentHeight--" + playerParentHeight;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public interface OnLayoutCompleteListener {
    }
}
