/*
 * Inflates a heart layout holding a heart image and a second image looked up as img_heart_breathe.
 * It routes clicks on the heart through a listener gated by canPraise, which callers switch with
 * setCanPraise. Each measure pass records this view's size and the heart's size into private
 * fields.
 */
package com.quavatro.cyvozo.base.ui.view.heartpraise;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.base.ui.R;

public class HeartPraiseView extends RelativeLayout {
    private static final String TAG = "HeartPraiseView";
    private OnPraiseShortVideoListener praiseListener;
    private int viewWidth;
    private int viewHeight;
    private int heartWidth;
    private ImageView heartImage;
    private ImageView breatheImage;
    private int heartHeight;
    private int praiseCount = 0;
    /**
     * Starts true; while false, heart clicks return before the praise listener is consulted.
     */
    private boolean canPraise = true;
    /**
     * Attached to the heart image only, so taps elsewhere in this view do not reach it.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!canPraise) {
                return;
            }
            if (praiseListener != null) {
                OnPraiseShortVideoListener listener = praiseListener;
            }
        }
    };

    public HeartPraiseView(Context context) {
        super(context);
        initView();
    }

    public HeartPraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HeartPraiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The heart's size can only be read after super.onMeasure has measured the inflated
        // children.
        heartWidth = heartImage.getMeasuredWidth();
        heartHeight = heartImage.getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setCanPraise(boolean canPraise) {
        this.canPraise = canPraise;
    }

    public void setOnPraiseShortVideo(OnPraiseShortVideoListener listener) {
        this.praiseListener = listener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.heart_praise_layout, this, true);

        heartImage = (ImageView) view.findViewById(R.id.img_heart);
        breatheImage = (ImageView) view.findViewById(R.id.img_heart_breathe);
        // heartImage is used without a null check, so the inflated layout must contain img_heart.
        heartImage.setOnClickListener(clickListener);
    }

    public interface OnPraiseShortVideoListener {
    }
}
