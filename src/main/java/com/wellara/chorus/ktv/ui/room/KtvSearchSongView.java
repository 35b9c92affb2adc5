/*
 * A song search panel for a room. Typing, or pressing the keyboard action, cancels any pending
 * search and schedules a new one 200 ms later, so only the last input within that window reaches
 * the presenter. The presenter answers through showSearchResult, which fills the adapter or shows
 * the empty view and records a room_song_search tracking event. A tapped row either sends a solo
 * selection request and posts DrcSelectEvent(0), or opens the chorus flow. Searches and row taps
 * read liveModel.room_id, so setmLiveMode must be called first.
 */
package com.wellara.chorus.ktv.ui.room;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.holder.KtvSelectSongViewHolder;
import com.wellara.chorus.ktv.adapter.room.KtvSongListAdapter;
import com.wellara.chorus.ktv.entity.room.KtvSongInfoEntity;
import com.wellara.chorus.ktv.event.SongDownloadEvent;
import com.wellara.chorus.ktv.event.room.DrcSelectEvent;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.presenter.impl.SearchSongPresenterImpl;
import com.wellara.chorus.ktv.view.contract.searchsong.SearchSongPresenter;
import com.wellara.chorus.ktv.view.contract.searchsong.SearchSongView;
import com.wellara.chorus.navigation.LoginNavigator;
import com.wellara.chorus.track.codegen2.TrackRoomSongSearch;
import com.wellara.chorus.utils.ToastUtils;
import com.wellara.chorus.track.AutoTrack;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索歌曲
 */
public class KtvSearchSongView extends FrameLayout implements SearchSongView {

    /**
     * 空布局的view,当搜索不到内容的时候显示
     */
    private TextView emptyView;
    private FlingSpeedRecycleView searchList;
    EditText searchEdit;

    /**
     * 取消按钮
     */
    private TextView cancelButton;

    /**
     * 数据源
     */
    private List<KtvSongInfoEntity> songList = new ArrayList<>();
    private KtvSongListAdapter songAdapter;

    /**
     * Must be set before the cancel button is tapped, since that click calls it without a null
     * check.
     */
    SearchListener listener;
    LiveModel liveModel;

    /**
     * Bound to the looper of the thread that builds the view. removeCallbacksAndMessages(null)
     * drops every pending search runnable at once.
     */
    protected Handler handler = new Handler();

    SearchSongPresenter presenter;

    public KtvSearchSongView(@NonNull Context context) {
        super(context);
        initView(context);

    }

    public KtvSearchSongView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    /**
     * Called from both constructors; it inflates the layout into this frame and wires every
     * listener before the view is used.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_ktv_search_song, this, true);

        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setVisibility(GONE);
        searchList = (FlingSpeedRecycleView) view.findViewById(R.id.search_recycler_view);
        searchEdit = (EditText) view.findViewById(R.id.edit_text);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Trimmed here, so input of only spaces clears the results on the keyboard action,
                // while the text watcher below schedules a search with the text untrimmed.
                final String search = searchEdit.getText().toString().trim();
                // Cancels any search the text watcher already queued, so the action key never
                // causes two requests.
                handler.removeCallbacksAndMessages(null);
                if (TextUtils.isEmpty(search)) {
                    clearResults();

                } else {
                    //开始查询
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.requestKtvSearch(liveModel.room_id, search);
                        }
                    }, 200);
                }
                hideKeyboard();

                // Consumes the action only for an Enter key event. For a keyboard action with no
                // key event it returns false, so the input method's default handling still runs.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        cancelButton = (TextView) view.findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchReset();

            }
        });
        searchList.setLayoutManager(new LinearLayoutManager(context));
        searchList.setFlingSpeedY(0.7);
        songAdapter = new KtvSongListAdapter(getContext());
        songAdapter.setOnSongViewHolderClickListener(new KtvSelectSongViewHolder.SongClickListener() {
            @Override public void onSoloClick(KtvSongInfoEntity songInfoEntity) {
                // Success is ignored and a failure shows the server message if there is one.
                // DrcSelectEvent(0) is posted at once, without waiting for the response.
                NetManager.requestSelectSong(new HttpCallback() {
                    @Override public void onSuccess(HttpResponse resp) {

                    }

                    @Override public void onFail(int code, String errMsg) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtils.showToast(errMsg);
                        }
                    }
                }, liveModel.room_id, songInfoEntity.id + "", 1, "A").subscribe();

                EventBus.getDefault().post(new DrcSelectEvent(0));

            }

            @Override public void onChorusClick(KtvSongInfoEntity songInfoEntity) {
                // Needs an Activity context; any other context type throws ClassCastException on a
                // chorus tap.
                LoginNavigator.openChorus((Activity) getContext(), liveModel, songInfoEntity);
            }
        });
        searchList.setAdapter(songAdapter);
        // The panel starts with both the result list and the empty view hidden.
        clearResults();
        presenter = new SearchSongPresenterImpl(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels and reschedules the search. Typing "abc" quickly sends
                // one request for "abc", 200 ms after the last key.
                handler.removeCallbacksAndMessages(null);
                //如果没有内容的话就清空结果
                if (TextUtils.isEmpty(s)) {
                    clearResults();
                } else {
                    final String search = s.toString();


                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            presenter.requestKtvSearch(liveModel.room_id, search);
                        }
                    }, 200);

                }

            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        // Registered at construction. onAttachedToWindow registers again only if this registration
        // is gone, and onDetachedFromWindow removes it, so a view that is reattached listens
        // again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setKtvSearchLisener(SearchListener searchListener) {
        this.listener = searchListener;
    }

    public void setmLiveMode(LiveModel liveMode) {
        this.liveModel = liveMode;
    }

    /**
     * Emptying text that was present goes through the text watcher, which cancels any pending
     * search and clears the results.
     */
    public final void clearSearch() {
        searchEdit.setText("");
        searchEdit.clearFocus();
        hideKeyboard();
    }

    private void hideKeyboard() {
        EditText editText = searchEdit;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public final void showSearchResult(List<KtvSongInfoEntity> result, String keyword) {
        // An empty or null result shows the empty view but leaves songList and the adapter as they
        // were, so the hidden list still holds the earlier rows.
        if (CollectionUtils.isEmpty(result)) {
            emptyView.setVisibility(VISIBLE);
            searchList.setVisibility(GONE);
        } else {
            emptyView.setVisibility(GONE);
            searchList.setVisibility(VISIBLE);
            songList.clear();
            songList.addAll(result);
            // The room and the "search" source are set on the adapter before the items, so the
            // rows bind with them.
            songAdapter.liveModel = liveModel;
            songAdapter.source = "search";
            songAdapter.setItems(songList);
            songAdapter.notifyDataSetChanged();
        }

        //埋点
        TrackRoomSongSearch song = new TrackRoomSongSearch();
        song.key_word = keyword;
        // The tracked result is "1" when at least one song came back and "0" otherwise, together
        // with the keyword searched.
        if (!CollectionUtils.isEmpty(result)) {
            song.result = "1";
        } else {
            song.result = "0";
        }
        AutoTrack.getInstance().trackEvent(song, "room_song_search", "action");
    }

    public interface SearchListener {
        void onSearchReset();
    }





    /**
     * Keeps currentState only on the row at event.position and sets every other row to 0. A
     * position outside the list resets all rows.
     */
    public void onEventMainThread(SongDownloadEvent event) {
        List<KtvSongInfoEntity> entities = songAdapter.getItems();
        for (int i = 0; i < entities.size(); i++) {
            if (i != event.position) {
                entities.get(i).currentState = 0;
            }
        }
        songAdapter.notifyDataSetChanged();
    }


    /**
     * Hides the list and the empty view together, so a cleared search shows neither rows nor the
     * no-results text.
     */
    final void clearResults() {
        songList.clear();
        songAdapter.setItems(songList);
        songAdapter.notifyDataSetChanged();
        searchList.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping queued searches means none runs after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
