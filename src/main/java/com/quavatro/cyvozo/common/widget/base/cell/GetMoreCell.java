/*
 * A list footer cell that switches between a title text and a loading indicator, both found in its
 * inflated layout. showLoading and showContent each force the cell itself visible and leave
 * exactly one of the two children shown, and touches are reported as unhandled while the cell is
 * gone.
 */
package com.quavatro.cyvozo.common.widget.base.cell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;

public class GetMoreCell extends CustomBaseViewRelative {

    private TextView titleView;
    private View loadingView;

    public GetMoreCell(Context context) {
        super(context);
    }

    /**
     * Relies on initViews having run, since titleView and loadingView are only assigned there.
     */
    public void showLoading() {
        this.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
    }

    public TextView getTitle() {
        return this.titleView;
    }

    public void setTitle(String val) {
        this.titleView.setText(val);
    }

    public void showContent() {
        this.setVisibility(View.VISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler still processes the event first; only the returned result is forced to
        // false when the cell is GONE.
        boolean ret = super.onTouchEvent(event);
        if (this.getVisibility() == View.GONE)
            return false;
        return ret;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_getmore;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) this.findViewById(R.id.title);
        loadingView = this.findViewById(R.id.loading_llay);
    }
}
