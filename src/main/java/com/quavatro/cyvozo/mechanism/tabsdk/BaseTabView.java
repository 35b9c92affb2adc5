package com.quavatro.cyvozo.mechanism.tabsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.quavatro.cyvozo.business.main.home.feed.contract.Refreshable;
import com.quavatro.cyvozo.mechanism.LoadStateView;

import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

/**
 * hideLoading is a no-op here; tab views that show a loading state override it.
 */
public class BaseTabView extends CyvoZoBaseView {
    public BaseTabView(Context context) {
        super(context);
    }

    public BaseTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideLoading() {

    }

    private Refreshable refreshable;

    /**
     * What a pull-to-refresh on the host brings back to its top; a tab view usually registers itself.
     */
    public void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    /**
     * Called by the host when the user pulls to refresh while this tab is shown: the list goes back to its
     * top and the tab reloads through hideLoading, as on a later resume.
     */
    public void onPullRefresh() {
        if (refreshable != null) {
            refreshable.refresh();
        }
        hideLoading();
    }

    /**
     * Tab views with loading, empty and error states create their state view here.
     */
    protected LoadStateView createStateView(ViewGroup container) {
        return null;
    }
}
