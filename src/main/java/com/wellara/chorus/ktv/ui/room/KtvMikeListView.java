/*
 * Shows a room's queue of song slots. loadMikeList asks the presenter for the list for
 * model.room_id, and the result comes back through showMikeList. showMikeList takes the first
 * entry marked current, shows it in the chorus or solo top card depending on isSingle, removes it
 * from the data and puts the rest in the adapter's list. It also posts a MikeCountEvent with the
 * total count. Tapping a row's apply entry opens the apply dialog, and the select-song button
 * posts DrcSelectEvent(1).
 */
package com.wellara.chorus.ktv.ui.room;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.holder.MikeListSoloViewHolder;
import com.wellara.chorus.ktv.adapter.room.KtvMikeListAdapter;
import com.wellara.chorus.ktv.dialog.KtvApplyChorusDialog;
import com.wellara.chorus.ktv.entity.room.KtvMikeEntity;
import com.wellara.chorus.ktv.entity.room.RspKtvMikeListEntity;
import com.wellara.chorus.ktv.event.MikeCountEvent;
import com.wellara.chorus.ktv.event.room.DrcSelectEvent;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.presenter.impl.MikeListPresenterImpl;
import com.wellara.chorus.ktv.view.contract.mikelist.MikeListPresenter;
import com.wellara.chorus.ktv.view.contract.mikelist.MikeListView;
import com.wellara.chorus.user.UserManager;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播麦位列表
 */
public class KtvMikeListView extends CustomBaseViewLinear implements View.OnClickListener, MikeListView {

    /**
     * 列表
     */
    private FlingSpeedRecycleView recyclerView;
    /**
     * 数据列表适配
     */
    KtvMikeListAdapter adapter;
    /**
     * 数据源
     */
    private List<KtvMikeEntity> mikeList = new ArrayList<>();

    /**
     * 没有数据的时候显示的view
     */
    View emptyLayout;

    /**
     * 合唱view
     */
    private MikeTopSingingChorusView topChorusView;
    /**
     * 独唱view
     */
    private MikeTopSingingSoloView topSoloView;

    /**
     * 点歌按钮
     */
    private TextView selectSongButton;

    /**
     * 房间信息
     */
    LiveModel model;

    /**
     * Created in initViews, so loadMikeList must not run before the views are initialised or this
     * is still null.
     */
    private MikeListPresenter presenter;

    /**
     * 监听器
     */
    KtvRoomListener chorusUser;

    public boolean enabled;

    public KtvMikeListView(@NonNull Context context) {
        super(context);
    }

    public KtvMikeListView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the child views of view_ktv_mike_list and builds the adapter with the room model and
     * an apply listener. The presenter is created last, with this view as its MikeListView.
     */
    @Override protected final void initViews() {
        emptyLayout = findViewById(R.id.empty_layout);
        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recycler_view);
        topChorusView = (MikeTopSingingChorusView) findViewById(R.id.top_chorus_view);
        topSoloView = (MikeTopSingingSoloView) findViewById(R.id.top_solo_view);
        selectSongButton = (TextView) findViewById(R.id.select_song_btn);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setFlingSpeedY(0.7);
        adapter = new KtvMikeListAdapter(getContext(), model, new MikeListSoloViewHolder.MikeApplyListener() {
            @Override public void onLookApply(KtvMikeEntity entity, int position) {
                // Zeroes new_ask_num on the tapped row and refreshes the whole list, so the row
                // redraws with the cleared count before the dialog opens.
                adapter.getItems().get(position).new_ask_num = 0;
                adapter.notifyDataSetChanged();
                // The view's context is cast to Activity because the dialog needs one; any other
                // context type throws ClassCastException here.
                Activity activity = (Activity) getContext();
                if (activity != null) {
                    KtvApplyChorusDialog dialog = new KtvApplyChorusDialog(activity, entity, chorusUser, model);
                    // An exception from show() is only printed, so a failed dialog leaves the room
                    // running and the tap has no further effect.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The presenter keeps this view as its MikeListView, whose showMikeList receives the
        // fetched list.
        presenter = new MikeListPresenterImpl(this);
        selectSongButton.setOnClickListener(this);
    }

    /**
     * Reads model.room_id, so model must be assigned before this is called.
     */
    public final void loadMikeList() {
        String roomId = model.room_id;
        UserManager.getInstance().getUid();
        presenter.requestMikeList(roomId);
    }

    //刷新界面
    @Override
    public final void showMikeList(RspKtvMikeListEntity result) {
        // The view becomes visible on every callback; with a null result nothing else changes.
        setVisibility(VISIBLE);
        if (result != null) {
            KtvMikeEntity mainSong = null;
            // Stops at the first entry whose isCurrent() is true, so at most one entry is lifted
            // into a top card.
            for (KtvMikeEntity entity : result.data) {
                if (entity.isCurrent()) {
                    mainSong = entity;
                    break;
                }
            }
            // A current entry with no main is treated as if nothing were playing: both top cards
            // hide and the entry stays in the queue below.
            if (mainSong != null && mainSong.main != null) {
                //独唱还是合唱
                if (!mainSong.isSingle()) {
                    //合唱
                    topChorusView.setVisibility(VISIBLE);
                    topChorusView.setData(mainSong);
                    topSoloView.setVisibility(GONE);
                } else {
                    //显示独唱
                    topSoloView.setVisibility(VISIBLE);
                    topSoloView.setData(mainSong);
                    topChorusView.setVisibility(GONE);
                }
                // Removing the playing entry from result.data itself keeps it out of the queue
                // list, so it is never shown twice.
                result.data.remove(mainSong);
            } else {
                topSoloView.setVisibility(GONE);
                topChorusView.setVisibility(GONE);
            }
            List<KtvMikeEntity> tempData = result.data;
            boolean isSingingSelf = false;
            if (mainSong != null && mainSong.main != null) {
                isSingingSelf = true;
            }
            // mikeList is cleared and refilled in place on each call, and an empty queue leaves it
            // empty.
            mikeList.clear();
            if (!CollectionUtils.isEmpty(tempData)) {
                mikeList.addAll(tempData);
            }
            //通知当前麦序总数（含正在演唱的一首）
            int nowPosition = 0;
            // Worked example: a top card is shown and 3 songs are queued, so MikeCountEvent(4)
            // is posted. With an empty queue the count covers only the song being sung, if any.
            if (topSoloView.getVisibility() == VISIBLE || topChorusView.getVisibility() == VISIBLE) {
                nowPosition += 1;
            }

            EventBus.getDefault().post(new MikeCountEvent(nowPosition+mikeList.size()));

            adapter.setItems(mikeList);
            adapter.notifyDataSetChanged();
            // If the list is empty but a song is playing, the empty layout is hidden.
            if (CollectionUtils.isEmpty(mikeList)) {
                recyclerView.setVisibility(GONE);
                if (!isSingingSelf) {
                    emptyLayout.setVisibility(VISIBLE);
                } else {
                    emptyLayout.setVisibility(GONE);
                }
            } else {
                emptyLayout.setVisibility(GONE);
                recyclerView.setVisibility(VISIBLE);
            }
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.view_ktv_mike_list;
    }

    /**
     * Only the select-song button is registered with this listener; the DrcSelectEvent(1) it posts
     * is handled by whatever subscribes to that event.
     */
    @Override public void onClick(View v) {
        if (v.getId() == R.id.select_song_btn) {
            EventBus.getDefault().post(new DrcSelectEvent(1));
        }
    }
}
