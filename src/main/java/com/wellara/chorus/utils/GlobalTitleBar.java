/*
 * A white title bar view built from R.layout.new_title_bar. initViews caches its children and
 * registers this view as their click listener. Setters fill the title, subtitle and distance line,
 * setStyle turns on preset button combinations, and setSubView stacks custom content on the right.
 * Clicks are dispatched in onClick only for the back arrow and its container; the container
 * forwards to the arrow, so both reach BackClickListener.onBackClick. The setters and getters use
 * fields assigned in initViews, so they rely on it having run.
 */
package com.wellara.chorus.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

public class GlobalTitleBar extends CustomBaseViewRelative implements View.OnClickListener {
    private  static final String TAG = "GlobalTitleBar";
    private RelativeLayout titleBarLayout;
    private ImageView backButton;
    private TextView titleText;
    private ImageView subButton;
    private ImageView rbtnButton;
    private TextView distanceText;
    /**
     * Each listener stays null until its setter is called. A setter replaces any earlier listener,
     * and passing null clears it.
     */
    private BackClickListener clickListener;
    private CancelClickListener cancelListener;
    private QuitClickListener quitListener;
    private SubClickListener subListener;
    private RbtnClickListener rbtnListener;
    private SubTitleClickListener subTitleListener;
    private FrameLayout backContainer;
    private TextView cancelText;
    private TextView subTitleText;
    private FrameLayout subLayout;
    private ImageView quitButton;
    private View newTitleBarView;

    public void setOnClick(BackClickListener l) {
        this.clickListener = l;
    }
    public void setOnCancelClick(CancelClickListener l) {
        this.cancelListener = l;
    }
    public void setOnQuitClick(QuitClickListener l) {
        this.quitListener = l;
    }
    public void setOnSubClick(SubClickListener l) {
        this.subListener = l;
    }

    public void setOnRbtnClick(RbtnClickListener l) {
        this.rbtnListener = l;
    }

    public void setOnSubTitleClick(SubTitleClickListener l) {
        this.subTitleListener = l;
    }

    public GlobalTitleBar(Context context) {
        super(context);
    }

    public GlobalTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every cast assumes the layout's view types; a mismatch throws ClassCastException. The title,
     * the distance text, subLayout and newTitleBarView get no click listener.
     */
    @Override
    protected final void initViews() {
        titleBarLayout = (RelativeLayout) findViewById(R.id.titlebar);
        // The background is forced to white, overriding whatever the layout sets.
        titleBarLayout.setBackgroundColor(Color.WHITE);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.cancel);
        cancelText.setOnClickListener(this);
        quitButton = (ImageView) findViewById(R.id.quit);
        quitButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        subButton = (ImageView) findViewById(R.id.sub_btn);
        subButton.setOnClickListener(this);
        rbtnButton = (ImageView) findViewById(R.id.rbtn);
        rbtnButton.setOnClickListener(this);
        subTitleText = (TextView) findViewById(R.id.sub_title);
        subTitleText.setOnClickListener(this);
        distanceText = (TextView) findViewById(R.id.tv_below_title);
        backContainer = (FrameLayout) findViewById(R.id.back_container);
        backContainer.setOnClickListener(this);
        subLayout = (FrameLayout) findViewById(R.id.sub_layout);
        newTitleBarView = findViewById(R.id.new_title_bar_view);
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, becomes GONE, so a hidden bar also gives
     * up its space.
     */
    public void setVisibleTitleBarView(int visibility){
        if (visibility == View.VISIBLE){
            newTitleBarView.setVisibility(VISIBLE);
        }else {
            newTitleBarView.setVisibility(GONE);
        }
    }



    /**
     * 设置主标题
     */
    public void setTitle(String title) {
        // Null or empty input leaves the current title unchanged, so this method cannot clear the
        // title.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * 设置副标题(显示在标题右侧)
     */
    public void setSubTitle(String subTitle) {
        // Shows the subtitle only for non-empty text and never hides it; null or empty input
        // changes nothing.
        if (!TextUtils.isEmpty(subTitle)) {

            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(subTitle);
        }
    }

    /**
     * 增加自定义View在titlle右侧
     */
    public void setSubView(View view) {
        // Each call adds another full-size child on top of earlier ones, because nothing is
        // removed first.
        subLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    /**
     * 右侧+号背景处理
     */
    public void setRbtnBg(int resId) {
        rbtnButton.setBackgroundResource(resId);
    }


    /**
     * 获取右侧＋号
     */
    public ImageView getRbtn() {
        return rbtnButton;
    }


    /**
     * 获取主标题
     */
    public TextView getTitle() {
        return titleText;
    }


    /**
     * 获取副标题
     */
    public TextView getRightSubTitle() {
        return subTitleText;
    }

    public TextView getCancel() {
        return cancelText;
    }

    /**
     * 设置标题栏下面一行显示的文字（距离）
     */
    public void setDistanceText(String text) {
        // Follows the same rule as setSubTitle: empty input changes nothing, and the text is never
        // hidden here.
        if (!TextUtils.isEmpty(text)) {
            distanceText.setVisibility(View.VISIBLE);
            distanceText.setText(text);
        }
    }

    /**
     * These constants are private, so callers pass the raw ints 0 to 5 to setStyle.
     */
    private static final int TITLE_STYLE_ONLY_TITLE = 0;// 仅仅只有标题
    private static final int TITLE_STYLE_PLUS = 1;// 加号
    private static final int TITLE_STYLE_SUBTITLE = 2;// 副标题
    private static final int TITLE_STYLE_CONTRIBUTION = 3; //贡献榜
    private static final int TITLE_STYLE_BACK_NO_LINE = 4;
    private static final int TITLE_STYLE_REPLACE_TEXT = 5; //文本代替返回

    public void setStyle(int style) {
        // Styles only reveal views, apart from style 5 hiding the back arrow. Style 0 and any
        // unknown value change nothing. Calls accumulate: setStyle(1) then setStyle(2) leaves both
        // the plus button and the subtitle visible.
        switch (style) {
            case TITLE_STYLE_ONLY_TITLE:
                break;
            case TITLE_STYLE_PLUS:
                rbtnButton.setVisibility(View.VISIBLE);
                rbtnButton.setBackgroundResource(R.drawable.add_new);
                break;
            case TITLE_STYLE_SUBTITLE:
                subTitleText.setVisibility(View.VISIBLE);
                break;
            case TITLE_STYLE_CONTRIBUTION: // 贡献榜：右侧按钮改为“分享”，增加问号按钮
                subButton.setVisibility(View.VISIBLE);
                rbtnButton.setVisibility(View.VISIBLE);
                rbtnButton.setBackgroundResource(R.drawable.share_new);
                subButton.setBackgroundResource(R.drawable.gift_new_contributor_help_img);
                break;
            // Shows quit and rbtn but sets no rbtn background, so rbtn keeps whatever it already
            // has.
            case TITLE_STYLE_BACK_NO_LINE:
                quitButton.setVisibility(View.VISIBLE);
                rbtnButton.setVisibility(View.VISIBLE);
                break;
            // Hides the back arrow and shows the cancel text. back_container keeps its click
            // listener, so a tap there still reaches the back path.
            case TITLE_STYLE_REPLACE_TEXT://文本代替返回
                cancelText.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                subTitleText.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Quit, Cancel, Sub, Rbtn and SubTitle listeners declare no methods; only BackClickListener
     * has a callback.
     */
    public interface QuitClickListener{
    }
    public interface CancelClickListener{
    }
    public interface BackClickListener {
        public void onBackClick();
    }

    public interface SubClickListener{

    }
    public interface RbtnClickListener{

    }

    public interface SubTitleClickListener{

    }


    @Override
    public void onClick(View view) {
        // Only the two back ids are handled. Clicks on cancel, quit, sub_btn, rbtn and sub_title
        // reach this method but fall through the switch.
        switch (view.getId()) {
            case R.id.back:
                if (this.clickListener != null) {
                    this.clickListener.onBackClick();
                }
                break;
            case R.id.back_container:
                // performClick re-enters onClick with R.id.back, so a container tap calls
                // onBackClick exactly once, through the null check above.
                backButton.performClick();
                break;

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_title_bar;
    }

}
