package com.quavatro.cyvozo.common.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;

/**
 * <h3>New standard title bar</h3>
 */
public class GlobalTitleBar extends CustomBaseViewRelative implements View.OnClickListener {
    /**
     * The constant TAG.
     */
    private static final String TAG = GlobalTitleBar.class.getSimpleName();
    private TextView titleText;
    private TextView subTitleText;
    private ImageView rbtnButton;
    private ImageView backButton;
    private ImageView subButton;
    private TextView cancelButton;
    private FrameLayout subLayout;
    private RelativeLayout titleBar;
    private ImageView quitButton;
    private TextView distanceText;
    private FrameLayout backContainer;
    private View titleBarView;

    /**
     * The interface Back click listener.
     */
    public interface BackClickListener {
        /**
         * On back.
         */
        void onBack();
    }

    /**
     * The interface Cancel click listener.
     */
    public interface CancelClickListener {
        /**
         * On cancel click.
         */
        void onCancelClick();
    }

    /**
     * The interface Quit click listener.
     */
    public interface QuitClickListener {
        /**
         * On quit click.
         */
        void onQuitClick();
    }

    /**
     * The interface Sub click listener.
     */
    public interface SubClickListener {
        /**
         * On sub click.
         */
        void onSubClick();
    }

    /**
     * The interface Rbtn click listener.
     */
    public interface RbtnClickListener {
        /**
         * Click.
         */
        void click();
    }

    /**
     * The interface Sub title click listener.
     */
    public interface SubTitleClickListener {
        /**
         * Click.
         */
        void click();
    }

    private BackClickListener backListener;
    private CancelClickListener cancelListener;
    private QuitClickListener quitListener;
    private SubClickListener subListener;
    private RbtnClickListener rbtnListener;
    private SubTitleClickListener subTitleListener;

    /**
     * Sets on click.
     *
     * @param l the l
     */
    public void setOnClick(BackClickListener l) {
        this.backListener = l;
    }

    /**
     * Sets on cancel click.
     *
     * @param l the l
     */
    public void setOnCancelClick(CancelClickListener l) {
        this.cancelListener = l;
    }

    /**
     * Sets on quit click.
     *
     * @param l the l
     */
    public void setOnQuitClick(QuitClickListener l) {
        this.quitListener = l;
    }

    /**
     * Sets on sub click.
     *
     * @param l the l
     */
    public void setOnSubClick(SubClickListener l) {
        this.subListener = l;
    }

    /**
     * Sets on rbtn click.
     *
     * @param l the l
     */
    public void setOnRbtnClick(RbtnClickListener l) {
        this.rbtnListener = l;
    }

    /**
     * Sets on sub title click.
     *
     * @param l the l
     */
    public void setOnSubTitleClick(SubTitleClickListener l) {
        this.subTitleListener = l;
    }

    /**
     * Instantiates a new Global title bar.
     *
     * @param context the context
     */
    public GlobalTitleBar(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Global title bar.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public GlobalTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.new_title_bar;
    }

    /**
     * Each cast needs the view type in new_title_bar to match, or inflation-time use fails with
     * ClassCastException. Ids come from three R classes, and onClick must switch on the same
     * constants.
     */
    @Override
    protected void initViews() {
        this.titleBar = (RelativeLayout) findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(Color.WHITE);
        // The back and quit ids are taken from com.wellara.chorus.R, and onClick matches them from
        // that class too, so both places must change together.
        this.backButton = (ImageView) findViewById(com.wellara.chorus.R.id.back);
        backButton.setOnClickListener(this);
        this.cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        this.quitButton = (ImageView) findViewById(com.wellara.chorus.R.id.quit);
        quitButton.setOnClickListener(this);

        // The title id comes from androidx.media.R, so the layout has to declare its title view
        // with that same id.
        this.titleText = (TextView) findViewById(androidx.media.R.id.title);
        this.subButton = (ImageView) findViewById(R.id.sub_btn);
        subButton.setOnClickListener(this);
        this.rbtnButton = (ImageView) findViewById(R.id.rbtn);
        rbtnButton.setOnClickListener(this);
        this.subTitleText = (TextView) findViewById(R.id.sub_title);
        subTitleText.setOnClickListener(this);
        this.distanceText = (TextView) findViewById(R.id.tv_below_title);

        backContainer = (FrameLayout) findViewById(R.id.back_container);
        backContainer.setOnClickListener(this);
        this.subLayout = (FrameLayout) findViewById(R.id.sub_layout);
        this.titleBarView = findViewById(R.id.new_title_bar_view);
    }

    /**
     * Any value other than View.VISIBLE, INVISIBLE included, hides the view with GONE.
     */
    public void setVisibleTitleBarView(int isShow) {
        if (isShow == View.VISIBLE) {
            this.titleBarView.setVisibility(View.VISIBLE);
        } else {
            this.titleBarView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // A null or empty title leaves the previous text in place, so this method cannot clear the
        // title.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    /**
     * 设置右标题样式
     *
     * @param res
     */
    public void setSubTitleAppearance(Context context, int res) {
        subTitleText.setTextAppearance(context, res);
    }

    /**
     * 设置右标题
     *
     * @param subTitle
     */
    public void setSubTitle(String subTitle) {
        // This only ever shows the subtitle; null or empty input keeps both the old text and the
        // old visibility.
        if (!TextUtils.isEmpty(subTitle)) {
            subTitleText.setVisibility(View.VISIBLE);
            subTitleText.setText(subTitle);
        }
    }

    /**
     * 设置右边的按钮
     *
     * @param view
     */
    public void setSubView(View view) {
        // Each call adds one more child that fills the layout, and earlier children are not
        // removed.
        subLayout.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 隐藏返回按钮
     */
    public void hideBackButton() {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置(+)号的资源
     *
     * @param resId
     */
    public void setRbtnBg(int resId) {
        rbtnButton.setBackgroundResource(resId);
    }

    /**
     * 隐藏（+)号
     */
    public void hideRbtnButton() {
        rbtnButton.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取（+）号的ImageView
     *
     * @return
     */
    public ImageView getRbtn() {
        return rbtnButton;
    }


    /**
     * 获取右侧副按钮的ImageView
     *
     * @return
     */
    public ImageView getRSubbtn() {
        return subButton;
    }

    /**
     * 获取标题
     *
     * @return
     */
    public TextView getTitle() {
        return titleText;
    }

    /**
     * 获取右侧文字
     *
     * @return TextView
     */
    public TextView getRightSubTitle() {
        return subTitleText;
    }

    /**
     * 获取容器
     *
     * @return
     */
    public RelativeLayout getContain() {
        return titleBar;
    }

    /**
     * 设置标题下方的文字
     *
     * @param discount
     */
    public void setDistanceText(String discount) {
        if (!TextUtils.isEmpty(discount)) {
            distanceText.setVisibility(View.VISIBLE);
            distanceText.setText(discount);
        }
    }

    /**
     * 设置样式
     *
     * @param style
     */
    public void setStyle(int style) {
        // Styles only make views visible and set backgrounds, and only style 5 hides anything (the
        // back button). Calling this twice therefore combines the effects, and unknown values
        // change nothing.
        switch (style) {
            case 1://只有一个+号
                rbtnButton.setVisibility(View.VISIBLE);
                // This replaces any icon set earlier through setRbtnBg, so call setRbtnBg after
                // setStyle to keep a custom icon.
                rbtnButton.setBackgroundResource(R.drawable.ic_add_new);
                break;
            case 3:
                subButton.setVisibility(View.VISIBLE);
                rbtnButton.setVisibility(View.VISIBLE);
                rbtnButton.setBackgroundResource(R.drawable.ic_share_new);
                subButton.setBackgroundResource(com.quavatro.cyvozo.common.R.drawable.ic_action_question_dark);
                break;
            case 2:
                subTitleText.setVisibility(View.VISIBLE);
                break;
            case 5:
                cancelButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                subTitleText.setVisibility(View.VISIBLE);
                break;
            case 4:
                quitButton.setVisibility(View.VISIBLE);
                rbtnButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as fast repeats are dropped before any listener runs.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_container:
                // This re-enters onClick with the back button as the view, so the container and
                // the button share one handler. The repeat-tap check runs again on that second
                // pass.
                backButton.performClick();
                break;
            case com.wellara.chorus.R.id.back:
                // The back and subtitle listeners are optional.
                if (backListener != null) {
                    backListener.onBack();
                }
                break;
            // The cancel, quit, sub and rbtn branches call their listeners without a null check.
            // Their setters must be called before those views can be tapped.
            case R.id.cancel:
                cancelListener.onCancelClick();
                break;
            case com.wellara.chorus.R.id.quit:
                quitListener.onQuitClick();
                break;
            case R.id.sub_btn://右边按钮
                subListener.onSubClick();
                break;
            case R.id.rbtn:
                rbtnListener.click();
                break;
            case R.id.sub_title: // 右边文字
                if (subTitleListener != null) {
                    subTitleListener.click();
                }
                break;
            default:
                break;
        }
    }
}
