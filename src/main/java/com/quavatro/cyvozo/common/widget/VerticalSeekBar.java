/*
 * Vertical slider drawn by hand: the track fills from the bottom up to progress and the thumb sits
 * at that height, so 0 is the bottom and max is the top. A drag sets progress from the touch Y.
 * Each changed value goes to OnProgressChangeListener, and the final value goes to
 * OnProgressStopListener on release. setProgress and setMax change progress without calling either
 * listener. With setEnabled(false) touches are refused, and a press on the thumb shows a toast.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;

public class VerticalSeekBar extends View {

    private int max = 100; // 最大值,默认100
    private int progress; // 当前进度值
    /**
     * Last value applied or reported; a move notifies the listener only when the computed integer
     * differs from it.
     */
    private int lastProgress; // 上一次滚动的位置
    /**
     * Position of the previous handled event, compared with the current one to tell vertical from
     * horizontal movement.
     */
    private float touchX; // 触摸点x轴坐标
    private float touchY; // 触摸点y轴坐标
    private boolean interactive = true; // 是否可进行操作,默认为true, 可以操作
    private OnProgressChangeListener progressListener; // 滑动进度条的监听器
    private OnProgressStopListener stopListener; // 滑动进度条停止监听器

    boolean dragging = false;

    // 拖动的图片
    private Drawable thumbDrawable = this.getResources().getDrawable(R.drawable.pops_effects_control);

    /**
     * 滚动到当前位置后背景颜色
     */
    private Drawable fillDrawable = new ColorDrawable(this.getResources().getColor(R
            .color.inke_color_1));

    /**
     * 滚动条原始背景
     */
    private Drawable trackDrawable = new ColorDrawable(this.getResources().getColor(com.quavatro.cyvozo.common.R.color
            .inke_color_62));

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置滚动条的进度位置
     */
    public synchronized void setProgress(int progress) {
        // Clamped to 0..max, so with max 100 setProgress(150) stores 100 and setProgress(-5)
        // stores 0.
        this.progress = progress;
        this.progress = Math.max(0, this.progress);
        this.progress = Math.min(this.max, this.progress);
        this.lastProgress = this.progress;
        this.postInvalidate();
    }

    /**
     * 设置进度条的最大值,以及滚动的进度
     */
    public synchronized void setMax(int max) {
        this.max = max;
        // The current progress is re-clamped to the new max: progress 80 with setMax(50) becomes
        // 50.
        progress = Math.max(0, progress);
        progress = Math.min(max, progress);
        this.lastProgress = this.progress;
        this.postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();

        // Returning false leaves the event unconsumed; after a refused ACTION_DOWN the rest of
        // that gesture is not delivered here.
        if (!this.interactive) {
            if (this.hitsThumb(eventX, eventY))
                ToastUtils.show(this.getContext().getString(R.string.eq_open_tip));
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {

                    // Mostly horizontal moves return early, which also skips updating touchX and
                    // touchY, so the next move is compared with the older point.
                    if (Math.abs(eventY - touchY) > Math.abs(eventX - touchX)) { // 在y轴变化更快
                        // Y maps linearly with the top as max: max 100, height 200 and y 50 give
                        // 100 - 25 = 75. Points above or below the view clamp to max or 0.
                        progress = (int) (max - max * eventY / getHeight());
                        progress = Math.max(0, progress);
                        progress = Math.min(max, progress);
                        if (this.lastProgress != progress) {
                            lastProgress = progress;
                            if (this.progressListener != null) progressListener.onProgressChanged
                                    (this, progress);
                            invalidate();
                        }
                    } else {
                        return true;
                    }

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
                // The stop listener fires only for a gesture whose ACTION_DOWN was handled here.
                if (dragging) {
                    lastProgress = progress;
                    if (this.stopListener != null) stopListener.onProgressStopped(this, progress);
                    invalidate();
                }
                dragging = false;
                break;
        }

        touchX = eventX;
        touchY = eventY;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = this.getWidth();
        int h = this.getHeight();

        // 进度条的drawable, 默认背景色和已滚动部分的背景色
        Drawable tractk = trackDrawable;
        Drawable fill = fillDrawable;

        int trackwidth = this.getResources().getDimensionPixelSize(com.quavatro.cyvozo.common.R.dimen.dimens_dip_3);
        int left = (w - trackwidth) / 2;
        int right = left + trackwidth;
        int thumbw = thumbDrawable.getIntrinsicWidth();
        int thumbh = thumbDrawable.getIntrinsicHeight();
        int thumbleft = (w - thumbw) / 2;
        // The thumb travels over h - thumbh so it stays inside the view: progress 75 of 100, h 200
        // and a thumb 40 tall give a top of 0.25 * 160 = 40.
        int thumbtop = (int) ((max - progress) * 1.0f / max * (h - thumbh));

        tractk.setBounds(left, 0, right, h);
        tractk.draw(canvas);

        // The filled part runs from the progress line to the bottom; with the same numbers it
        // starts at 0.25 * 200 = 50.
        fill.setBounds(left, (int) ((max - progress) * 1.0f / max * h), right, h);
        fill.draw(canvas);

        thumbDrawable.setBounds(thumbleft, thumbtop, thumbleft + thumbw, thumbtop + thumbh);
        thumbDrawable.draw(canvas);
    }

    /**
     * 按下的点在图片上面,不能移动图片
     */
    boolean hitsThumb(float x, float y) {

        int thumbw = thumbDrawable.getIntrinsicWidth();
        int thumbh = thumbDrawable.getIntrinsicHeight();
        int thumbleft = (getMeasuredWidth() - thumbw) / 2;
        // Same thumb placement as onDraw but from the measured size; the strict comparisons
        // exclude the thumb's edges.
        int thumbtop = (int) ((max - progress) * 1.0f / max * (getMeasuredHeight() - thumbh));

        return x > (thumbleft) && x < (thumbleft + thumbw) && y > (thumbtop) && y < (thumbtop +
                thumbh);
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.progressListener = listener;
    }

    public void setOnProgressStopListener(OnProgressStopListener listener) {
        this.stopListener = listener;
    }

    /**
     * 设置进度条是否可以滚动
     *
     * @param interactive <code>false</code>, 不能滚动; 反之,可以滚动
     */
    @Override
    public void setEnabled(boolean interactive) {
        // Only the interactive flag changes; onTouchEvent reads it on every event.
        this.interactive = interactive;
    }

    /**
     * 进度更新回调
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress);
    }

    /**
     * 进度更新停止时回调
     */
    public interface OnProgressStopListener {
        void onProgressStopped(VerticalSeekBar verticalSeekBar, int progress);
    }
}
