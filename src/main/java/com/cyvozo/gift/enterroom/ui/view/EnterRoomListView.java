/*
 * Hosts the room-entry list: a height-capped RecyclerView backed by EnterRoomListAdapter, fed with
 * the data source's event list, and redrawn and scrolled to its end on each refresh. A touch on it
 * holds off the popup's dismissal while pressed and schedules the dismissal again on release.
 */
package com.cyvozo.gift.enterroom.ui.view;

import android.content.Context;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyvozo.gift.R;
import com.cyvozo.gift.enterroom.CreaterEnterRoomPopUp;
import com.cyvozo.gift.enterroom.EnterRoomCallbacks;
import com.cyvozo.gift.enterroom.ui.adapter.EnterRoomListAdapter;
import com.cyvozo.gift.enterroom.ui.widget.RecycleWithMaxHeight;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

/**
 * <p/>
 * 进场条目集合
 */

public class EnterRoomListView extends CustomBaseViewLinear implements EnterRoomCallbacks.OnEffectFinishedListener {

    private EnterRoomListAdapter adapter;
    private EnterRoomCallbacks.EnterRoomDataSource listener; //数据源
    private RecycleWithMaxHeight listView;

    private CreaterEnterRoomPopUp popUp;

    public EnterRoomListView(Context context, EnterRoomCallbacks.EnterRoomDataSource listener, CreaterEnterRoomPopUp popUp) {
        super(context);
        this.listener = listener;
        this.popUp = popUp;
        // adapter is only assigned in initViews, so initViews must already have run before
        // setupAdapter hands the data source's list to the adapter.
        setupAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_enterroom_list;
    }


    @Override
    protected void initViews() {
        listView = (RecycleWithMaxHeight) findViewById(R.id.lv_enterrrom);
        adapter = new EnterRoomListAdapter(getContext());
        listView.setAdapter(adapter);
        // Flings scroll at 70% of their normal vertical speed.
        listView.setFlingSpeedY(0.7);

        listView.setHasFixedSize(true);
        // Caps the list at 134.5dp; RecycleWithMaxHeight stays below that when there are fewer
        // rows.
        listView.setMaxHeight(DensityUtil.dip2px(getContext(), 134.5f));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        listView.setLayoutManager(layoutManager);
        // A zero change duration makes updated rows swap without an animated change.
        listView.getItemAnimator().setChangeDuration(0);

    }

    @Override
    public void refresh() {
        // Nothing happens until initViews has created the adapter, and an empty source leaves the
        // scroll position alone.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            //滚到最底部
            if (listener != null && listener.getSize() > 0)
                listView.scrollToPosition(listener.getSize() - 1);
        }
    }

    private void setupAdapter() {
        adapter.setItems(listener.getEvents());
    }

    /**
     * 按下与抬起时通知弹窗
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (popUp != null) {
                popUp.scheduleDismiss();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (popUp != null) {
                popUp.cancelDismiss();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
