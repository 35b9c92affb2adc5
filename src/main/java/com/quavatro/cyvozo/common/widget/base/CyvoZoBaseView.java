/*
 * FrameLayout base for a page that lives inside an activity. It holds a ViewParam, an optional
 * parent page and a loading view whose retry button calls onRetry. The first onRetry runs initView
 * once, and every onRetry calls refresh. The activity forwards its lifecycle and activity results
 * through the onActivity* hooks. Views are shown in OnePageSwipebackActivity.showView, which calls
 * onRetry and then onViewShown.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.base.utils.android.DeviceFlags;
import com.quavatro.cyvozo.common.util.DeviceInfo;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.mechanism.LoadingViewHolder;

public class CyvoZoBaseView extends FrameLayout {

    private CyvoZoBaseView parentView;
    protected ViewParam viewParam;

    public CyvoZoBaseView(Context context) {
        super(context);
        init();
    }

    public CyvoZoBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Both constructors call this after field initializers have run; viewParam has no
        // initializer, so it always starts as a fresh ViewParam and setViewParam can replace it
        // later.
        if (viewParam == null) {
            viewParam = new ViewParam();
        }

        // Being clickable makes the view consume touches it receives, so they do not fall through
        // to views beneath it in the container.
        setClickable(true);

        try {
            // The navigation bar is hidden only when both flags are set; any exception while
            // reading them is printed and the view is built normally.
            if (DeviceInfo.isBlankBuild() && DeviceFlags.hideNavigationBar) {
                setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pageName and pageTitle start as empty strings, never null.
     */
    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }

    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public ViewParam getViewParam() {
        return viewParam;
    }

    public void setViewParam(ViewParam viewParam) {
        if (this.viewParam != viewParam) {
            this.viewParam = viewParam;
        }
    }

    protected LoadingViewHolder loadingView;

    protected LoadingViewHolder createLoadingView(ViewGroup loadingView) {
        this.loadingView = new LoadingViewHolder(getContext(), loadingView, retryListener);
        return this.loadingView;
    }

    protected LayoutInflater layoutInflater;

    protected void setContentView(int layoutId) {
        // Inflates the layout as a child of this view; if memory runs out, the error is printed
        // and the view is left without that content.
        layoutInflater = LayoutInflater.from(getContext());
        try {
            layoutInflater.inflate(layoutId, this, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    private RetryListener retryListener = new RetryListener() {
        @Override
        public void onRetry() {
            CyvoZoBaseView.this.onRetry();
        }
    };

    public void onActivityResume() {

    }

    public void onActivityPause() {
        // Pausing cancels a pending resume that was flagged earlier.
        if (resumePending) {
            resumePending = false;
        }
    }

    public void onActivityDestroy() {
    }

    public void onViewShown() {
        //唤起的子view显示
    }

    public void onViewHidden() {
        //唤起的子view隐藏
    }

    public boolean retryRequested;
    protected String pageName = "";
    protected boolean resumePending = false;

    /**
     * Guards initView so it runs only on the first onRetry of this instance.
     */
    private boolean viewInitialized = false;

    /**
     * 控件初始化（设置布局、查找控件）。由第一次 onRetry 调用，此时 viewParam 已经设置好。
     */
    public void initView() {
    }

    /**
     * 加载/重新加载页面数据。每次 onRetry 时调用。
     */
    public void refresh() {
    }

    /**
     * Called when the page is shown (OnePageSwipebackActivity.showView) and when the loading view
     * asks for a retry: the first call initializes the view, every call reloads the data.
     */
    public void onRetry() {
        // Example: the first call runs initView then refresh; a later retry from the loading view
        // runs only refresh, and retryRequested stays true.
        retryRequested = true;
        if (!viewInitialized) {
            viewInitialized = true;
            initView();
        }
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Links this page to the page that opened it; nothing here sets it automatically.
     */
    public void setParentView(CyvoZoBaseView parentView) {
        this.parentView = parentView;
    }

    public CyvoZoBaseView getParentView() {
        return parentView;
    }

    protected String pageTitle = "";
}
