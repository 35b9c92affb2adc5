/*
 * Drawer view for picking a PK opponent room. Inflation wires up the search box, the result list
 * and the empty state, then asks the presenter for a default room list. Typing a keyword and
 * pressing the search action asks for a keyword search instead. Both requests return through
 * onSearchResult, which refills the adapter, stores the result's source tag in from and shows an
 * empty tip that matches that source. A PkUtil event from EventBus reruns whichever request
 * produced the shown list. Detaching releases the presenter, removes the editor listener and
 * unregisters from EventBus, and attachPresenter restores those three.
 */
package com.quavatro.cyvozo.business.room.pk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkTracker;
import com.quavatro.cyvozo.business.room.pk.holder.PkUtil;
import com.quavatro.cyvozo.business.room.pk.search.SearchPkRoomPresenter;
import com.quavatro.cyvozo.business.room.pk.search.contract.SearchPkRoomCallback;
import com.quavatro.cyvozo.business.room.pk.model.entity.SearchPkRoomModel;
import com.quavatro.cyvozo.business.room.pk.ui.adapter.SearchPkRoomListAdapter;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.keyboard.util.KeyboardUtil;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchPkRoomView extends CyvoZoBaseView implements TextView.OnEditorActionListener, SearchPkRoomCallback {

    private EditText searchInput;
    private InkeLoadingView loadingView;
    private RecyclerView resultList;
    private SearchPkRoomListAdapter adapter;
    private SearchPkRoomPresenter presenter;
    private RelativeLayout searchContainer;
    /**
     * Source tag sent with the last result. onEventMainThread compares it with "pk_room_default"
     * and "pk_room_search" to pick a request to repeat; any other value, including null before the
     * first result, makes that event do nothing.
     */
    private String from;
    private RelativeLayout emptyView;
    private TextView emptyTipView;

    public SearchPkRoomView(Context context) {
        super(context);
    }

    public SearchPkRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor calls onViewHidden, which inflates the layout and binds the views.
        onViewHidden();
    }

    @Override
    public void onViewHidden() {
        // The layout must be inflated first because every findViewById below looks inside it; the
        // loading, empty view and tip ids come from other modules' resource classes.
        setContentView(R.layout.layout_room_pk_search);
        this.searchInput = (EditText) this.findViewById(R.id.et_search_pk_room);
        this.loadingView = (InkeLoadingView) this.findViewById(com.cyvozo.gift.R.id.loading);
        this.resultList = (RecyclerView) this.findViewById(R.id.recyclerView_pk_room);
        this.emptyView = (RelativeLayout) this.findViewById(com.wellara.chorus.R.id.empty_view);
        this.emptyTipView = (TextView) this.findViewById(com.wellara.chorus.R.id.tv_empty_tip);
        this.searchContainer = (RelativeLayout) this.findViewById(R.id.search_pk_room);
        this.searchInput.setOnEditorActionListener(this);
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box, for example by deleting the last character, brings back the
                // default list instead of leaving old search results on screen. Non-empty text
                // sends nothing until the search action fires.
                if (TextUtils.isEmpty(s.toString())) {
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                    if (presenter != null) {
                        presenter.loadDefaultPkRooms(RoomManager.ins().getCurrentLive().id, UserManager.getInstance().getUid());
                    }
                }
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        this.resultList.setLayoutManager(manager);
        this.resultList.setHasFixedSize(true);
        // Installs an adapter holding an empty list so the RecyclerView has one before any result
        // arrives; a second call does nothing because of the null check.
        initAdapter();

        // The check is needed because attachPresenter can also register this view, and EventBus
        // throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // onRetry ends in loadDefaultPkRooms, which also creates the presenter here, so the
        // presenter null checks in the text watcher and editor listener pass from now on.
        onRetry(); // 显示默认列表
    }

    /**
     * Lazily creates the presenter, requests the default list, and hides
     * the empty view until the result arrives.
     */
    private void loadDefaultPkRooms() {
        // A presenter set earlier by attachPresenter is reused, not replaced.
        if (presenter == null) {
            presenter = new SearchPkRoomPresenter(this);
        }
        // Reads the id of the current live from RoomManager, so a current live must exist whenever
        // this runs.
        presenter.loadDefaultPkRooms(RoomManager.ins().getCurrentLive().id, UserManager.getInstance().getUid());
        loadingView.hide();
        emptyView.setVisibility(View.GONE);
    }

    private void initAdapter() {
        if (this.adapter == null) {
            this.adapter = new SearchPkRoomListAdapter(getContext());
            this.adapter.setItems(new ArrayList<>());
            this.resultList.setAdapter(this.adapter);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        this.loadDefaultPkRooms();
    }

    @Override
    public void onSearchResult(List<SearchPkRoomModel> result, String from) {

        AppLogger.log("SearchPkRoomView-refreshData, size=" + (result != null ? result.size() : 0) + ",from=" + from);

        if (this.loadingView != null) {
            this.loadingView.hide();
        }
        // With no adapter there is nowhere to put the items, so the result is dropped and from
        // keeps its old value.
        if (adapter == null) {
            return;
        }
        this.from = from;
        // The list is replaced, not appended to. Old items are cleared before either branch, so an
        // empty result leaves the list empty behind the empty view.
        this.adapter.clearItems();
        if (result == null || result.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            String msg;
            // An empty default list gets the default no-data tip. Any other source, such as a
            // keyword search with no match, gets the search no-data tip.
            if (TextUtils.equals(from, "pk_room_default")) { // 默认
                msg = ContextUtils.getString(R.string.room_pk_default_no_data);
            } else {
                msg = ContextUtils.getString(R.string.room_pk_search_no_data);
            }
            emptyTipView.setText(msg);
        } else {
            emptyView.setVisibility(View.GONE);
            this.adapter.addItems(result);
        }
        this.adapter.notifyDataSetChanged();

        // Only default-list results are counted as a drawer show, and a null result is reported as
        // size 0.
        if(TextUtils.equals(from, "pk_room_default")){
            // 对主播进行的PK主播抽屉打开进行统计
            RoomPkTracker.trackAssignLiveShow(result != null ? result.size() : 0);
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL covers the Enter key, so a hardware keyboard triggers a search as well as the
        // soft keyboard's search button. The click is tracked even when the keyword turns out to
        // be blank.
        if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) && this.searchInput != null) {
            RoomPkTracker.trackAssignSearchClick();
            String key = this.searchInput.getText().toString().trim();
            // A blank or whitespace-only keyword sends no request; returning false lets the
            // EditText apply its own default handling.
            if (TextUtils.isEmpty(key)) {
                KeyboardUtil.hideKeyboard(this.searchInput, this.getContext());
                return false;
            }
            AppLogger.log("SearchPkRoom search: " + key);

            if (presenter != null) {
                presenter.searchPkRooms(key);
            }
            if (loadingView != null) {
                loadingView.hide();
            }
            KeyboardUtil.hideKeyboard(this.searchInput, this.getContext());
            return true;
        } else {
            KeyboardUtil.hideKeyboard(this.searchInput, this.getContext());
            return false;
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the wiring made at inflation; attachPresenter can restore the presenter, the
        // editor listener and the EventBus registration.
        if (this.presenter != null) {
            this.presenter.release();
        }
        if (this.searchInput != null) {
            this.searchInput.setOnEditorActionListener(null);
            KeyboardUtil.hideKeyboard(this.searchInput, this.getContext());
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    public void attachPresenter() {
        // Always creates a new presenter, so the one released in onDetachedFromWindow is not
        // reused.
        this.presenter = new SearchPkRoomPresenter(this);
        if (this.searchInput != null) {
            this.searchInput.setOnEditorActionListener(this);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard closes as soon as a gesture starts outside
        // the search container. The event still goes on to the children in every case.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isTouchOutside(searchContainer, ev)) {
                // 点击搜索框外，收键盘
                if (searchInput != null) {
                    KeyboardUtil.hideKeyboard(searchInput, getContext());
                    searchInput.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The container's screen position is moved up by the status bar height and then compared with
     * the event's coordinates. Example: a container at screen (0, 120) sized 1080x100 with a 60 px
     * status bar gives top 60 and bottom 160, so a touch at y=100 is inside and one at y=200 is
     * outside. The edges are exclusive, so a touch exactly on a border counts as outside, and a
     * null view counts as inside.
     */
    private boolean isTouchOutside(View view, MotionEvent event) {
        if (view != null) {
            int[] leftTop = {0, 0};
            //获取view的左上角坐标
            view.getLocationOnScreen(leftTop);
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
            int left = leftTop[0];
            int top = leftTop[1] - statusBarHeight;
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (!(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {
                return true;
            }
        }
        return false;
    }

    /**
     * EventBus calls this on the main thread when a PkUtil event is posted. It repeats the request
     * that produced the current list.
     */
    public void onEventMainThread(PkUtil util) {
        if ("pk_room_default".equals(from)) {
            this.onRetry();
        } else if ("pk_room_search".equals(from)) {
            // 重新加载时保留搜索框的文字
            if (presenter != null && searchInput != null) {
                // The search reruns with the box's current text, which can differ from the keyword
                // behind the shown results if the user has edited it since.
                String key = this.searchInput.getText().toString().trim();
                presenter.searchPkRooms(key);
            }
        }
    }

}
