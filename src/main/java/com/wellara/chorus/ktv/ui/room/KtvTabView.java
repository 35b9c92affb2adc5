/*
 * Hosts two panels behind a radio group: the mike queue (tab 0) and song selection (tab 1). The
 * layout comes from getLayoutId, and initView binds both panels and installs the radio check
 * listener. setViewParam reads the requested tab and live model from the extras, checks the
 * matching radio and calls switchTab. switchTab copies the live model into the panel being opened,
 * loads its data and records a tracking event. While the view is attached it is registered on
 * EventBus; the handlers move the radio selection, reload the queue and restyle the queue label
 * with the current count.
 */
package com.wellara.chorus.ktv.ui.room;

import com.wellara.chorus.http.ApiRequest;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.presenter.room.SongListPresenter;
import com.wellara.chorus.ktv.presenter.room.SongTagListSubscriber;
import com.wellara.chorus.ktv.entity.room.RspKtvSongEntity;
import com.wellara.chorus.ktv.event.room.DrcSelectEvent;
import com.wellara.chorus.ktv.event.room.MikeListRefreshEvent;
import com.wellara.chorus.ktv.event.room.MikeListVisibleEvent;
import com.wellara.chorus.ktv.event.SongCountEvent;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.ui.base.CustomBaseFrameLayout;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.wellara.chorus.manager.KtvNetManager;
import com.wellara.chorus.track.codegen2.TrackRoomSongList;
import com.wellara.chorus.track.AutoTrack;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import de.greenrobot.event.EventBus;

public class KtvTabView extends CustomBaseFrameLayout {

    private KtvSelectSongView selectSongView;//选歌tab
    private KtvMikeListView mikeListView;//排麦tab

    private RadioGroup tabGroup;
    private RadioButton mikeListRadio;
    private RadioButton selectSongRadio;


    /**
     * -1 means no tab has been shown yet, so the first switchTab to 0 or 1 always goes ahead.
     */
    private int selectedTab = -1;

    private LiveModel liveModel;

    /**
     * The room listener is passed to the mike queue as its chorus user and adapter callback each
     * time tab 0 opens.
     */
    private KtvRoomListener stateCenter;

    public KtvTabView(Context context) {
        super(context);
    }

    public KtvTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_ktv_song;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus rejects registering the same subscriber twice, so re-attaching checks first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Must run after initView, because it uses the radios. Bundle.getInt returns 0 for a missing
     * "ktv_type", so a missing type opens the mike queue. liveModel is read before switchTab
     * because both branches copy it into the panels.
     */
    public void setViewParam(ViewParam param) {
        if (param.extras != null) {
            int showItem = param.extras.getInt("ktv_type");
            liveModel = (LiveModel) param.extras.getSerializable("ktv_live_model");
            if (showItem == 0) {
                mikeListRadio.setChecked(true);
            } else if (showItem == 1) {
                selectSongRadio.setChecked(true);
            }
            switchTab(showItem);
        }
    }

    public void setStateCenter(KtvRoomListener stateCenter) {
        this.stateCenter = stateCenter;
    }

    /**
     * 切换打开的tab， 默认tab是排麦
     */
    final void switchTab(int toTab) {
        // A request for the tab already open returns early, so the song-tag request and the
        // tracking event fire only on a real change.
        if (selectedTab == toTab) {
            return;
        }
        selectedTab = toTab;
        if (toTab == 0) {
            // 显示排麦
            selectSongView.searchView.clearSearch();
            selectSongView.setVisibility(GONE);
            // enabled gates the MikeListRefreshEvent handler, so only the queue that is showing
            // reloads on refresh events.
            mikeListView.enabled = true;
            mikeListView.model = liveModel;
            mikeListView.chorusUser = stateCenter;
            mikeListView.adapter.liveModel = liveModel;
            mikeListView.adapter.roomCallback = mikeListView.chorusUser;
            mikeListView.loadMikeList();
        } else if (toTab == 1) {
            // 显示选歌
            selectSongView.liveModel = liveModel;
            // The live model goes into the search panel as well as the select view, so both the
            // search results and the tab pages share it.
            selectSongView.searchView.setmLiveMode(selectSongView.liveModel);
            selectSongView.searchView.clearSearch();
            selectSongView.searchView.setVisibility(GONE);
            SongListPresenter presenter = selectSongView.presenter;
            KtvNetManager.SongTagListParam param = new KtvNetManager.SongTagListParam();
            JsonHttpResponse response = new JsonHttpResponse<>(RspKtvSongEntity.class);
            // Song tags are requested again every time tab 1 opens, with no caching. The
            // subscriber hands the response to the select view's presenter.
            ApiRequest.request(param, response, null)
                    .subscribe(new SongTagListSubscriber(presenter));
            selectSongView.songChooseLayout.setVisibility(VISIBLE);
            selectSongView.setVisibility(VISIBLE);
            mikeListView.enabled = false;
            mikeListView.setVisibility(GONE);
            // The queue's empty-state layout is hidden separately, because it does not follow the
            // queue view's own visibility.
            mikeListView.emptyLayout.setVisibility(GONE);
        }
        TrackRoomSongList trackRoomSongList = new TrackRoomSongList();
        // The tracked tab number is 1-based: tab 0 is sent as "1" and tab 1 as "2".
        trackRoomSongList.list = String.valueOf(toTab + 1);
        AutoTrack.getInstance().track(trackRoomSongList, "room_song_list", "visit");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // TAB切换 事件 监听
    public void onEventMainThread(DrcSelectEvent event) {
        if (event == null) {
            return;
        }
        // Only the radio is checked here. Any actual panel switch comes from the radio group's
        // check listener, and tab values other than 0 or 1 are ignored.
        if (event.tab == 0) {
            mikeListRadio.setChecked(true);
        } else if (event.tab == 1) {
            selectSongRadio.setChecked(true);
        }
    }

    // 排麦列表更新
    public void onEventMainThread(MikeListRefreshEvent event) {
        // Refresh requests are ignored while song selection is open, since that branch sets
        // enabled to false.
        if (mikeListView.enabled) {
            mikeListView.loadMikeList();
        }
    }

    // 排麦列表可见
    public void onEventMainThread(MikeListVisibleEvent event) {
        if (event == null) {
            return;
        }

        // The queue radio is re-checked only when tab 0 is current and the queue is actually
        // visible.
        if(selectedTab == 0 && mikeListView != null && mikeListView.getVisibility() == VISIBLE){
            tabGroup.check(R.id.mike_list_radio_btn);
        }
    }

    //更新排麦列表人数
    public void onEventMainThread(SongCountEvent event) {
        if (event == null) {
            return;
        }
        int texnum = event.count;
        // The queue label is rebuilt from the string resource with the count appended and colored.
        // Appending "" adds nothing, so the span starts right after the label. For example, with a
        // 2-character label and a count of 12, the span covers characters 2 through 4.
        // INCLUSIVE_INCLUSIVE would also color text later inserted at either edge.
        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.str_ktv_mike_list));
        builder.append("");
        int start = builder.length();
        builder.append(String.valueOf(texnum));

        int end = builder.length();
        ForegroundColorSpan span = new ForegroundColorSpan(getContext().getResources().getColor(R.color.colortab));
        builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mikeListRadio.setText(builder);
    }

    @Override
    public final void initView() {
        // The panels and radios are looked up in the layout returned by getLayoutId, and the check
        // listener is attached only after all radios are bound.
        selectSongView = (KtvSelectSongView) findViewById(R.id.choose_song_view);
        mikeListView = (KtvMikeListView) findViewById(R.id.order_song_view);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        mikeListRadio = (RadioButton) findViewById(R.id.mike_list_radio_btn);
        selectSongRadio = (RadioButton) findViewById(R.id.select_song_radio_btn);
        tabGroup.setOnCheckedChangeListener(new TabCheckedListener(this));
    }

}
