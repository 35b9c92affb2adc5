/*
 * Hosts a video TextureView as its first child. On every layout it clips its own drawing to a
 * rounded rectangle of its measured size, then fits the child to the video's height-to-width
 * ratio. adjustLayout checks the sizes and reports at once when the child already matches.
 * Otherwise it recomputes the player size, applies it as layout params, lays the child out with an
 * offset chosen by showType and passes the size and offset to the OnLayoutCompleteListener.
 */
package com.quavatro.cyvozo.business.room.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.logger.AppLogger;

public class RoomSurfaceControlLayout extends FrameLayout {

    private OnLayoutCompleteListener layoutListener;
    private static final String logTag = RoomSurfaceControlLayout.class.getSimpleName();

    /**
     * Rebuilt in each onLayout from clipRect and roundLayoutRadius; draw uses it only when the
     * radius is above 0.
     */
    private Path clipPath;
    private RectF clipRect = new RectF();
    private int roundLayoutRadius = 0;
    /**
     * Target player size. updateParentSize overwrites both values, so each adjustment starts from
     * the size left by the previous one.
     */
    private float playerParentWidth;
    private float playerParentHeight;
    private int videoWidth;
    private int videoHeight;
    /**
     * Selects the placement in layoutVideo: 3 pins the child to the origin, 1 centres horizontally
     * only, 2 doubles the offsets, and any other value centres both ways. A value of 3 also turns
     * off the height keeping in updateParentSize.
     */
    private int showType;

    public void setOnLayoutCompleteListener(OnLayoutCompleteListener listener) {
        AppLogger.d("setOnLayoutCompleteListener isNull? " + (listener == null));
        this.layoutListener = listener;
    }

    public interface OnLayoutCompleteListener {
        void onLayoutComplete(int playerParentWidth, int playerParentHeight, int actualX, int actualY, int videoHeight);
    }

    public RoomSurfaceControlLayout(Context context) {
        super(context);
        init();
    }

    public RoomSurfaceControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private String getObjectString() {
        return this.hashCode() + " ";
    }

    private void init() {
        // FrameLayout skips draw by default, so this is needed for the clipping override of draw
        // to run.
        setWillNotDraw(false);
        AppLogger.d("init: " + getObjectString());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        clipRect.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        // A new path on each layout keeps the clip in step with size and radius changes;
        // setRoundLayoutRadius calls requestLayout to get here.
        clipPath = new Path();
        clipPath.addRoundRect(clipRect, roundLayoutRadius, roundLayoutRadius, Path.Direction.CW);
        // Only the first child is fitted, and only when it is a TextureView.
        if (getChildCount() >= 1) {
            View childTextureView = getChildAt(0);
            if (childTextureView instanceof TextureView) {
                adjustLayout((TextureView) childTextureView);
            }
        }
    }

    private void adjustLayout(TextureView mTextureView) {
        //非法参数不处理
        if (isIllegal(mTextureView)) return;
        //比例相同则直接回调布局完成
        if (isRatioMatched(mTextureView, getVideoRatio())) {
            dispatchLayoutCompleteDefault();
            return;
        }
        //更新父布局长宽：如果播放的是横向视频，则父容器保证横向全屏，竖直居中，否则竖直全屏，水平居中
        updateParentSize(getVideoRatio(), mTextureView);
        //设置播放器大小
        applyLayoutParams(mTextureView);
        layoutVideo(mTextureView);
    }

    private boolean isIllegal(TextureView mTextureView) {
        // Any zero size stops the adjustment before getVideoRatio divides by videoWidth or
        // isRatioMatched divides by playerParentWidth.
        boolean isIllegal =
                mTextureView == null
                        || getMeasuredWidth() == 0
                        || getMeasuredHeight() == 0
                        || videoHeight == 0 //视频宽高，0则初始化失败
                        || videoWidth == 0
                        || playerParentWidth == 0 //父容器宽高，0则更新出错
                        || playerParentHeight == 0;
        AppLogger.d("isIllegal? " + isIllegal);
        return isIllegal;
    }

    private boolean isRatioMatched(TextureView mTextureView, float hwRatio) {
        // A match needs the ratios to differ by under 0.05 and the child to already measure
        // exactly the video size. For example, 720/1280 = 0.5625 against a 1080x608 player (0.563)
        // passes the ratio test.
        return Math.abs(hwRatio - (playerParentHeight / playerParentWidth)) < 0.05 && mTextureView.getMeasuredWidth() == videoWidth && mTextureView.getMeasuredHeight() == videoHeight;
    }

    /**
     * 根据视频高宽比更新父容器大小，
     * 父容器高度按宽度和高宽比计算；高宽比大于1.6且showType不为3时，若计算出的高度小于原高度，则保持原高度并按比例计算宽度
     *
     * @param hwRatio
     */
    private void updateParentSize(float hwRatio, TextureView mTextureView) {
        // Worked case: width 1080 and a 1080x1920 video (ratio about 1.78) give height 1920. With
        // a player height of 2340 and showType not 3, the height stays 2340 and the width becomes
        // about 1316, so the video overflows sideways instead of leaving bands.
        if (hwRatio == 0) return;
        float currentPlayerParentWidth = playerParentWidth;
        float currentPlayerParentHeight = currentPlayerParentWidth * hwRatio;
        boolean isHorizontalVideo = hwRatio > 1.6;
        if (showType != 3 && isHorizontalVideo && currentPlayerParentHeight < playerParentHeight) {
            currentPlayerParentHeight = playerParentHeight;
            currentPlayerParentWidth = playerParentHeight / hwRatio;
        }
        playerParentHeight = currentPlayerParentHeight;
        playerParentWidth = currentPlayerParentWidth;
    }

    /**
     * 给播放器TextureView赋值大小
     *
     * @param mTextureView
     */
    private void applyLayoutParams(TextureView mTextureView) {
        // Float sizes are truncated to whole pixels here.
        LayoutParams videoParams = new LayoutParams((int) playerParentWidth, (int) playerParentHeight);
        mTextureView.setLayoutParams(videoParams);
        mTextureView.setKeepScreenOn(true);
    }

    /**
     * 根据showType对视频执行layout，相对父容器居中对齐（即负偏移）
     *
     * @param mTextureView
     */
    private void layoutVideo(TextureView mTextureView) {
        // Each offset is half the overflow; with a 1316-pixel width inside a 1080 layout, actualX
        // is 118, so the child starts at -118 and is centred.
        int actualX = (int) ((playerParentWidth - getMeasuredWidth()) / 2);
        int actualY = (int) ((playerParentHeight - getMeasuredHeight()) / 2);
        if (showType == 3) {
            mTextureView.layout(0, 0, (int) playerParentWidth, (int) playerParentHeight);
            dispatchLayoutComplete((int) playerParentWidth, (int) playerParentHeight, 0, 0, videoHeight);
        } else if (showType == 1) {
            mTextureView.layout(-actualX, 0, (int) playerParentWidth - actualX, (int) playerParentHeight);
            dispatchLayoutComplete((int) playerParentWidth, (int) playerParentHeight, -actualX, 0, videoHeight);
        } else if (showType == 2) {
            // Doubling moves the whole overflow to the left and top, so the child's right and
            // bottom edges meet the container's.
            mTextureView.layout(-actualX * 2, -actualY * 2, (int) playerParentWidth - actualX * 2, (int) playerParentHeight - actualY * 2);
            dispatchLayoutComplete((int) playerParentWidth, (int) playerParentHeight, -actualX * 2, -actualY * 2, videoHeight);
        } else {
            mTextureView.layout(-actualX, -actualY, (int) playerParentWidth - actualX, (int) playerParentHeight - actualY);
            dispatchLayoutComplete((int) playerParentWidth, (int) playerParentHeight, -actualX, -actualY, videoHeight);

        }
    }

    private void dispatchLayoutCompleteDefault() {
        // Used when no resizing is needed: the current player size is reported with zero offsets.
        int actualX = 0;
        int actualY = 0;
        dispatchLayoutComplete((int) playerParentWidth, (int) playerParentHeight, actualX, actualY, videoHeight);
    }

    private String getRatioDebugArgs() {
        return "hwRatio" + "--" + getVideoRatio();
    }

    private String getShowTypeDebugArgs() {
        return "--showType--" + showType;
    }

    private float getVideoRatio() {
        return videoHeight * 1.0f / videoWidth;
    }

    private String getVideoWHDebugArgs() {
        return "--mVideoWidth--" + videoWidth + "--mVideoHeight--" + videoHeight;
    }

    private String getSelfWHDebugArgs() {
        return "--width--" + (getMeasuredWidth()) + "--height--" + (getMeasuredHeight());
    }

    private String getPlayerParentWHDebugArgs() {
        return "--mPlayerParentWidth--" + playerParentWidth + "--mPlayerParentHeight--" + playerParentHeight;
    }

    private void dispatchLayoutComplete(int playerParentWidth, int playerParentHeight, int actualX, int actualY, int videoHeight) {
        AppLogger.d("onLayoutComplete: " + actualX + " " + actualY + "listener isNull?: " + (layoutListener == null));
        // Results are dropped while no listener is set.
        if (layoutListener != null) {
            layoutListener.onLayoutComplete(playerParentWidth, playerParentHeight, actualX, actualY, videoHeight);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping is skipped when the radius is 0; an exception from clipPath is printed, and
        // drawing goes on without the clip.
        if (roundLayoutRadius > 0 && clipPath != null) {
            try {
                canvas.clipPath(clipPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.draw(canvas);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private String getMethodTag() {
        return "initPlayer:" + "---> ";
    }

    public void setRoundLayoutRadius(int roundLayoutRadius) {
        this.roundLayoutRadius = roundLayoutRadius;
        requestLayout();
    }
}
