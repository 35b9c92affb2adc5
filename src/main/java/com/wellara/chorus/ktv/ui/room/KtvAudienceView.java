/*
 * Shows a room's audience as a vertical list, with an empty-state layout when there is no one to
 * show. initView finds the list and empty views and attaches the adapter. setLiveModel then
 * requests the audience for the model's room and, on reply, switches between the empty layout and
 * the filled list. The reply callback uses the views and adapter set in initView, so initView must
 * have run before a reply arrives.
 */
package com.wellara.chorus.ktv.ui.room;

import com.wellara.chorus.http.ApiRequest;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.room.KtvAudienceAdapter;
import com.wellara.chorus.ktv.entity.room.AudienceListEntity;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.ui.base.CustomBaseFrameLayout;
import com.wellara.chorus.manager.KtvNetManager;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.network.http.response.JsonHttpResponse;

import java.util.List;

import rx.functions.Action1;

/**
 * 观众列表
 * */
public class KtvAudienceView extends CustomBaseFrameLayout {

  FlingSpeedRecycleView recyclerView;

  KtvAudienceAdapter adapter;
  LinearLayout emptyLayout;

  private LiveModel liveModel;

  public KtvAudienceView(Context context) {
    super(context);
  }

  public KtvAudienceView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public int getLayoutId() {
    return R.layout.view_ktv_audience_list;
  }

  /**
   * live_model must be non-null, because its room_id is read at once and is the only request
   * parameter. Each call sends a new request whose reply replaces the adapter items.
   */
  public void setLiveModel(LiveModel live_model) {
    this.liveModel = live_model;
    String room_id = liveModel.room_id ;
    KtvNetManager.AudienceListParam param = new KtvNetManager.AudienceListParam();
    param.room_id = room_id;
    // item 的解析类
    JsonHttpResponse<AudienceListEntity> response = new JsonHttpResponse<>(AudienceListEntity.class);
    ApiRequest.request(param, response, null)
        .subscribe(new Action1() {
          @Override
          public void call(Object o) {
            JsonHttpResponse result = (JsonHttpResponse) o;
            // A null reply, or one without a parsed entity, leaves the views as they were, so the
            // list keeps whatever it showed before.
            if (result != null && result.getResultEntity() != null) {
              List<UserModel> users = ((AudienceListEntity) result.getResultEntity()).users;
              // With no users the list is hidden and the empty layout shown. The early return
              // keeps the previous adapter items, which are only hidden.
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
    adapter = new KtvAudienceAdapter(getContext());
    recyclerView.setAdapter(adapter);
  }
}
