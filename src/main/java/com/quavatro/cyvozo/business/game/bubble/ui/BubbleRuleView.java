/*
 * Shows the bubble game's rule text in a full-panel view that swallows every touch, so nothing
 * behind it reacts. A presenter must be set with setPresenter before reload. The text then comes
 * from its getRuleDesc. Without a presenter the empty view is shown instead, and tapping it
 * retries the load. The back button is handed to whatever listener was set with setClickListener.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubbleContract;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;

/**
 * 气泡玩法规则页
 */
public class BubbleRuleView extends CustomBaseViewLinear implements View.OnClickListener {
    private InkeLoadingView loadingView;
    private View emptyView;
    private TextView contentView;
    private View.OnClickListener clickListener;
    /**
     * Source of the rule text; while it is null, loading falls back to the empty view.
     */
    private GameBubbleContract presenter;

    public BubbleRuleView(Context context) {
        super(context);
    }

    public BubbleRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleRuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // Returning true from consumeTouch marks every touch as handled, so taps on blank areas of
        // this panel never reach views underneath it.
        this.setOnTouchListener((v, event) -> consumeTouch(v, event));
        findViewById(R.id.bubble_rule_back).setOnClickListener(this);
        loadingView = findViewById(R.id.inke_loading);
        emptyView = findViewById(R.id.list_emptyview);
        // Tapping the empty view retries the load through getRuleData.
        emptyView.setOnClickListener(this);
        contentView = findViewById(R.id.tv_content);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils judges too fast are dropped, so a retry or back action is not fired
        // twice.
        if (ClickUtils.isFastDoubleClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.bubble_rule_back:
                // Back is not handled here; closing the panel is left to the outside listener, and
                // with none set the tap does nothing.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;
            case R.id.list_emptyview:
                getRuleData();
                break;
            default:
                break;
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void reload() {
        getRuleData();
    }

    private void getRuleData() {
        // With no presenter there is nothing to read, so the empty view stays visible as a
        // tap-to-retry target.
        if (presenter == null) {
            loadingView.hide();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.hide();
        emptyView.setVisibility(View.GONE);
        loadingView.hide();
        if (contentView != null) {
            // The scrolling movement method lets a long rule text scroll inside the TextView
            // instead of being cut off.
            contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            contentView.setText(presenter.getRuleDesc());
        }
    }

    public void setPresenter(GameBubbleContract presenter) {
        this.presenter = presenter;
    }

    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_game_bubble_rule;
    }
}
