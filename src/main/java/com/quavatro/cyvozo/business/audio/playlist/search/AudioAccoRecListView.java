/*
 * Shows a paged list of AccoModel rows backed by a CellListAdapter and an AccoListPresenter.
 * onRetry asks the presenter for the first page, and a scroll that comes to rest on the last row
 * asks for the next one. The presenter answers through setData, which replaces the rows and
 * toggles the empty tip, or appendData, which adds rows. Three EventManager listeners redraw the
 * rows when their events fire; they are registered at construction and on reattach, removed on
 * detach, and a flag stops a second registration. Subclasses change the row cell and the empty
 * text through getCellClass and getEmptyTipResId.
 */
package com.quavatro.cyvozo.business.audio.playlist.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.CellListAdapter;
import com.quavatro.cyvozo.business.audio.playlist.search.cell.AudioAccoSearchCell;
import com.quavatro.cyvozo.business.room.acco.presenter.AccoListPresenter;
import com.quavatro.cyvozo.business.room.acco.view.AccoListView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.entity.acco.AccoModel;
import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;

import java.util.List;

public class AudioAccoRecListView extends CyvoZoBaseView implements AbsListView.OnScrollListener, AccoListView<AccoModel> {

    protected ListView listView;
    protected AccoListPresenter presenter;
    protected TextView emptyView;
    protected CellListAdapter<AccoModel> adapter;

    public AudioAccoRecListView(Context context) {
        super(context);
        initListView();
    }

    public AudioAccoRecListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView();
    }

    /**
     * Runs from both constructors, so overrides of getCellClass and getEmptyTipResId execute
     * before any subclass field is initialized.
     */
    private void initListView() {
        setContentView(R.layout.audio_rec_acco_list_view);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = findViewById(com.wellara.chorus.R.id.empty_view);
        emptyView.setText(getEmptyTipResId());


        adapter = new CellListAdapter(getCellClass());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        presenter = new AccoListPresenter(this);
        // Sets listenersRegistered, so the first onAttachedToWindow does not register the same
        // listeners twice.
        registerListeners();
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
    }

    @Override
    public void onRetry() {
        super.onRetry();
        loadData();
    }


    @Override
    public void setData(List<AccoModel> list) {
        adapter.setData(list);
        // Checked after the new data is set, so passing an empty list leaves no rows and shows the
        // tip.
        if (adapter.isEmpty()) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    @Override
    public void appendData(List<AccoModel> list) {
        adapter.addData(list);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With 20 rows and row 19 visible at rest, loadMore runs. With no rows both sides are -1,
        // so an idle scroll on an empty list also asks for a page.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                view.getLastVisiblePosition() == view.getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void loadMore() {
        presenter.loadNextPage();
    }

    protected void loadData() {
        presenter.loadFirstPage();
    }

    //------------------------ 以下为自定义Cell或者EmptyView时，需要重载的方法 ------------------------

    protected Class<?> getCellClass() {
        return AudioAccoSearchCell.class;
    }

    /**
     * All three listeners ignore the event arguments and only make the adapter redraw its rows.
     */
    private EventListener accoChangeListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            onAccoChanged();
        }
    };

    private EventListener collectChangeListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            onCollectChanged();
        }
    };

    private EventListener songChangeListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            onSongChanged();
        }
    };


    private boolean listenersRegistered;

    /**
     * Registered from the constructor and again on each reattach, removed in onDetachedFromWindow.
     * The three event codes must match between the two methods.
     */
    private void registerListeners() {
        listenersRegistered = true;
        EventManager.getInstance().register(3007, accoChangeListener);
        EventManager.getInstance().register(3008, collectChangeListener);
        EventManager.getInstance().register(3012, songChangeListener);

    }

    private void unregisterListeners() {
        listenersRegistered = false;
        EventManager.getInstance().unregister(3007, accoChangeListener);
        EventManager.getInstance().unregister(3008, collectChangeListener);
        EventManager.getInstance().unregister(3012, songChangeListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // False only after a detach, so a reattached view subscribes again.
        if (!listenersRegistered) {
            registerListeners();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Takes the view out of the shared EventManager while it is detached, so the listeners
        // stop redrawing a list that is off screen.
        unregisterListeners();
    }

    protected void onSongChanged() {
        adapter.notifyDataSetChanged();
    }

    protected void onAccoChanged() {
        adapter.notifyDataSetChanged();
    }

    protected void onCollectChanged() {
        adapter.notifyDataSetChanged();
    }

    protected int getEmptyTipResId() {
        return R.string.acco_tab_mine_empty;
    }


}
