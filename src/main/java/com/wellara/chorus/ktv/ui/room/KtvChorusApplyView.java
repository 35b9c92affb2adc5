/*
 * Lists the users asking to join a chorus, with an empty layout when there are none. A caller sets
 * liveModel and songId, then calls loadAskList, which requests the askers for that room and song
 * and fills the adapter. Each item's actions go to a ChorusApplyItemListener built with this view.
 * The dialog stored here is the one ApplyAcceptCallback closes after a successful accept.
 */
package com.wellara.chorus.ktv.ui.room;

import com.wellara.chorus.http.ApiRequest;
import android.app.Dialog;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.room.KtvChorusApplyAdapter;
import com.wellara.chorus.ktv.entity.room.ChorusAskListEntity;
import com.wellara.chorus.ktv.entity.room.KtvMikeEntity;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.ui.base.CustomBaseFrameLayout;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.wellara.chorus.manager.KtvNetManager;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import java.util.List;

import rx.functions.Action1;

/**
 * 连麦申请界面
 * */

public class KtvChorusApplyView extends CustomBaseFrameLayout {

  public LiveModel liveModel;
  public KtvRoomListener applyListener;
  public String songId;
  /**
   * Filled only by setParam from the extras; it stays null when the param has no extras.
   */
  KtvMikeEntity mikeEntity;
  /**
   * Package-visible so ApplyAcceptCallback can dismiss it; it may be null, and that callback
   * checks for this.
   */
  Dialog dialog;
  /**
   * 申请列表
   */
  private FlingSpeedRecycleView recyclerView;
  private KtvChorusApplyAdapter adapter;
  private LinearLayout emptyLayout;

  public KtvChorusApplyView(Context context) {
    super(context);
  }

  public KtvChorusApplyView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public int getLayoutId() {
    return R.layout.view_ktv_mike_apply;
  }

  public void setParam(ViewParam param) {
    if (param.extras != null) {
      // The cast assumes the stored value is a KtvMikeEntity; a missing key yields null.
      mikeEntity = (KtvMikeEntity) param.extras.getSerializable("BUNDLE_KEY_MODEL");
    }
  }

  public void setDialog(Dialog dialog) {
    this.dialog = dialog;
  }

  /**
   * liveModel must be set first, or reading room_id throws. songId is copied into the request
   * without any check, so it may be null.
   */
  public final void loadAskList() {
    String roomId = liveModel.room_id;
    String songId = this.songId;
    KtvNetManager.ChorusApplyParam applyParam = new KtvNetManager.ChorusApplyParam();
    applyParam.room_id = roomId;
    applyParam.song_id = songId;
    JsonHttpResponse<ChorusAskListEntity> response = new JsonHttpResponse<>(ChorusAskListEntity.class);
    ApiRequest.request(applyParam, response, null)
        .subscribe(new Action1() {
          @Override
          public void call(Object o) {
            JsonHttpResponse result = (JsonHttpResponse) o;
            // A null reply, or one without a parsed entity, changes nothing on screen.
            if (result != null && result.getResultEntity() != null) {
              List<UserModel> users = ((ChorusAskListEntity) result.getResultEntity()).users;
              // With no askers the list is hidden and the empty layout shown, while the old
              // adapter items stay in place.
              if (CollectionUtils.isEmpty(users)) {
                recyclerView.setVisibility(GONE);
                emptyLayout.setVisibility(VISIBLE);
                return;
              }
              emptyLayout.setVisibility(GONE);
              recyclerView.setVisibility(VISIBLE);
              adapter.setItems(users);
              adapter.notifyDataSetChanged();
            }
          }
        });
  }

  @Override
  public final void initView() {
    recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recycler_view);
    emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setFlingSpeedY(0.7d);
    // The listener receives this view, so item callbacks can reach its room, song and dialog
    // fields.
    adapter = new KtvChorusApplyAdapter(getContext(), new ChorusApplyItemListener(this));
    recyclerView.setAdapter(adapter);
  }

}
