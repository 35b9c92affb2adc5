/*
 * Shows one tab of songs for a room as a paged vertical list. A scroll listener asks the presenter
 * for the next page once scrolling stops on the last item. The presenter hands the page back
 * through setLoadMoreResult, which appends it to the shared songs list. Solo and chorus taps are
 * wired per item, and an EventBus subscription keeps the download state only on the song at the
 * event's position.
 */
package com.wellara.chorus.ktv.ui.room;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.holder.KtvSelectSongViewHolder;
import com.wellara.chorus.ktv.adapter.room.KtvSongListAdapter;
import com.wellara.chorus.ktv.entity.RspKtvLoadMoreSongEntity;
import com.wellara.chorus.ktv.entity.room.KtvSongInfoEntity;
import com.wellara.chorus.ktv.entity.room.KtvSongTabEntity;
import com.wellara.chorus.ktv.event.SongDownloadEvent;
import com.wellara.chorus.ktv.event.room.DrcSelectEvent;
import com.wellara.chorus.ktv.home.http.NetManager;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.presenter.song.LoadMoreSongPresenterImpl;
import com.wellara.chorus.ktv.view.contract.song.LoadMoreSongPresenter;
import com.wellara.chorus.ktv.view.contract.song.LoadMoreSongView;
import com.wellara.chorus.navigation.LoginNavigator;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.user.UserModel;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 歌曲列表
 */
public class KtvListSongView extends FrameLayout implements LoadMoreSongView {
  KtvSongListAdapter adapter;
  KtvSongTabEntity songTab;
  LiveModel liveModel;
  /**
   * Holds every page loaded so far. setItems receives this same list after each page, so new pages
   * are added to it rather than replacing it.
   */
  List<KtvSongInfoEntity> songs = new ArrayList<>();
  int offset;
  /**
   * Loading by scroll happens only while the last reply reported 1. Since this starts at 0,
   * nothing loads on scroll until a first result has set it.
   */
  int hasMore;
  private FlingSpeedRecycleView recyclerView;
  private LoadMoreSongPresenter presenter;
  private UserModel user;
  private int lastVisiblePosition;
  /**
   * Set when a page is requested and cleared on any result. This stops a second request from
   * starting before the first one returns.
   */
  private boolean loading;

  public KtvListSongView(@NonNull Context context) {
    super(context);
    initView(context);
  }

  public KtvListSongView(@NonNull Context context, @NonNull AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View contentView = inflater.inflate(R.layout.item_ktv_viewpager_song, this, true);
    recyclerView = (FlingSpeedRecycleView) contentView.findViewById(R.id.recycler_view);
    // 上下方向的列表
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setFlingSpeedY(0.7d);
    adapter = new KtvSongListAdapter(getContext());
    recyclerView.setAdapter(adapter);
    adapter.setOnSongViewHolderClickListener(new KtvSelectSongViewHolder.SongClickListener() {

      @Override
      public void onChorusClick(KtvSongInfoEntity info) {
        LoginNavigator.navigateToChorus((Activity) getContext(), liveModel, info);
      }

      @Override
      public void onSoloClick(final KtvSongInfoEntity info) {
        HttpCallback callback = new HttpCallback() {
          @Override
          public void onFail(int code, String msg) {
            if (!TextUtils.isEmpty(msg)) {
              ToastUtils.show(msg);
            }
          }

          @Override
          public void onSuccess(HttpResponse response) {

          }
        };
        // Passes the fixed values 1 and "A". The bare subscribe() only starts the request, and
        // feedback comes only from onFail toasting a non-empty message. The select event below is
        // posted without waiting for the reply.
        NetManager.requestSelectSong(callback, liveModel.room_id, String.valueOf(info.id), 1, "A").subscribe();
        EventBus.getDefault().post(new DrcSelectEvent(0));
      }
    });
    recyclerView.addOnScrollListener(scrollListener);
    presenter = new LoadMoreSongPresenterImpl(this);
    user = UserManager.getInstance().getCurrentUser();
    // onDetachedFromWindow unregisters the view. The guarded re-register in onAttachedToWindow
    // keeps it subscribed after it is detached and attached again.
    EventBus.getDefault().register(this);
  }

  @Override
  public void setLoadMoreResult(RspKtvLoadMoreSongEntity result) {
    loading = false;
    List<KtvSongInfoEntity> newSongs = null;
    if (result != null) {
      newSongs = result.data;
      offset = result.offset;
      hasMore = result.has_more;
    }
    // A null or empty page leaves songs unchanged and shows a no-more-data toast. offset and
    // hasMore are still updated whenever result is non-null.
    if (newSongs != null && newSongs.size() > 0) {
      songs.addAll(newSongs);
      adapter.setItems(songs);
      adapter.notifyDataSetChanged();
    } else {
      ToastUtils.show("没有更多数据了");
    }
  }


  /**
   * 负责监听recycleView滑动事件，用于标志最后可见的item位置
   */
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      if (layoutManager instanceof LinearLayoutManager) {
        //找到当前界面可见的item的最后一个item的位置
        lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
      }
      // 停止滑动且已到底部时加载更多
      if (adapter != null && newState == RecyclerView.SCROLL_STATE_IDLE
          && lastVisiblePosition + 1 == adapter.getItemCount()
          && songTab != null && hasMore == 1 && !loading) {
        loading = true;
        presenter.loadMore(offset, songTab.id);
      }
    }
  };


  /**
   * Sets currentState to 0 on every item except the one at event.position, then redraws the list.
   * A position outside the list resets all items.
   */
  public void onEventMainThread(SongDownloadEvent event) {
    List<KtvSongInfoEntity> data = adapter.getItems();
    for (int i = 0; i < data.size(); i++) {
      if (i != event.position) {
        data.get(i).currentState = 0;
      }
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    EventBus.getDefault().unregister(this);
  }
}
