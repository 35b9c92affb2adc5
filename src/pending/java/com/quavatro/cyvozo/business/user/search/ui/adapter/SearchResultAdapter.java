/*
 * Recycler adapter for search results that shows users and rooms with separate holders. The
 * lifecycle overrides cast each holder to the base holder type and pass it to a handle method.
 * That method calls the base adapter first and, for user holders, forwards recycle, attach and
 * detach to the head view. Tapping either kind of row posts a SearchEvent on the EventBus and
 * opens the room or the user's home page.
 */
package com.quavatro.cyvozo.business.user.search.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecycleItem;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.business.user.entity.SearchRoomModel;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.business.user.search.event.SearchEvent;
import com.quavatro.cyvozo.business.user.search.statistics.SearchUserStatistics;
import com.quavatro.cyvozo.common.plugin.model.EnterFrom;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.RelationUtil;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlHelper;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import de.greenrobot.event.EventBus;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class SearchResultAdapter extends InkeBaseRecyclerAdapter {

    private String keyword;

    public SearchResultAdapter(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
    }

    @Override
    public BaseRecycleViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Only types 4 and 7 produce a holder; any other type, including 5 and 6, returns null.
        switch (viewType) {
            case 4:
                return new UserHolder(this.inflater.inflate(R.layout.search_user_item_newhead, parent, false));
            case 5:
            case 6:
            default:
                return null;
            case 7:
                return new RoomHolder(this.inflater.inflate(R.layout.search_room_item, parent, false));
        }
    }

    /**
     * Runs the base recycle handling first, then lets a user holder release its head view.
     */
    public void handleRecycled(BaseRecycleViewHolder<RecycleItem> holder) {
        super.onViewRecycled(holder);
        if (holder instanceof UserHolder) {
            ((UserHolder) holder).onRecycled();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The cast needs every holder here to be a BaseRecycleViewHolder, which is the type
        // onCreateHolder returns.
        handleRecycled((BaseRecycleViewHolder) holder);
    }

    public void handleAttached(BaseRecycleViewHolder<RecycleItem> holder) {
        // Base attach handling runs first, then a user holder's head view is told it is attached.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof UserHolder) {
            ((UserHolder) holder).onAttached();
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        handleAttached((BaseRecycleViewHolder) holder);
    }

    public void handleDetached(BaseRecycleViewHolder<RecycleItem> holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof UserHolder) {
            ((UserHolder) holder).onDetached();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        handleDetached((BaseRecycleViewHolder) holder);
    }

    public class RoomHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private TextView roomNameView;
        private TextView roomIdView;
        private TextView onlineNumView;
        private SafetySimpleDraweeView headView;
        private ImageView gameModeView;
        /**
         * The room bound last; a click before any room is bound does nothing.
         */
        SearchRoomModel roomModel;

        public RoomHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            this.headView = (SafetySimpleDraweeView) findView(com.wellara.chorus.R.id.head_view);
            this.roomNameView = (TextView) findView(com.wellara.chorus.R.id.tv_room_name);
            this.roomIdView = (TextView) findView(com.wellara.chorus.R.id.tv_room_id);
            this.onlineNumView = (TextView) findView(R.id.tv_online_num);
            this.gameModeView = (ImageView) findView(R.id.iv_game_mode);
        }

        @Override
        public void bindData(Object data, int position) {
            if (data instanceof SearchRoomModel) {
                this.roomModel = (SearchRoomModel) data;
                UserModel creator = this.roomModel.creator;
                // With no creator the head image is not reloaded; the room fields are always
                // rebound, and a click enters the newly bound room.
                if (creator != null) {
                    String fixUrl = ImageUrlHelper.getThumbUrl(creator.getPortrait(), 100, 100);
                    ImageLoader.load(this.headView, fixUrl, ImageRequest.CacheChoice.SMALL);
                }
                this.roomNameView.setText(this.roomModel.name);
                // The online count goes through formatCount, so 123456 users appear as 12.3W. The
                // room id shown is show_id, not id.
                this.onlineNumView.setText(AppContext.getString(R.string.online_1, formatCount((double) this.roomModel.online_users)));
                this.roomIdView.setText(AppContext.getString(R.string.id_1, Integer.valueOf(this.roomModel.show_id)));
                // The game mode icon shows only for roomMode 1.
                this.gameModeView.setVisibility(this.roomModel.roomMode == 1 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (this.roomModel == null) {
                return;
            }
            // Entering uses the room's id rather than the displayed show_id, with the search
            // enter-from value; the SearchEvent is posted after.
            DMGT.enterRoom(getContext(), this.roomModel.id, EnterFrom.search.getFrom());
            EventBus.getDefault().post(new SearchEvent());
        }

        // Shortens large counts: W = ten thousand, E = hundred million
        private String formatCount(double data) {
            // Below 100000 the count is shown whole, with any fraction truncated, so 99999 stays
            // 99999.
            if (data < 100000.0d) {
                return String.valueOf((int) data);
            }
            // From 100000 to under a million, the count is shown in tens of thousands with one
            // decimal rounded down: 123456 / 10000 = 12.3456 gives 12.3W. DecimalFormat takes the
            // decimal separator from the default locale.
            if (data >= 100000.0d && data < 1000000.0d) {
                DecimalFormat df = new DecimalFormat("###.0");
                df.setRoundingMode(RoundingMode.DOWN);
                return df.format(data / 10000.0d) + "W";
            } else if (data >= 1000000.0d && data < 1.0E8d) {
                // From a million to under 1e8, whole tens of thousands are shown, so 2500000 gives
                // 250W.
                return ((int) (data / 10000.0d)) + "W";
            } else if (data >= 1.0E8d && data < 1.0E10d) {
                // From 1e8 to under 1e10, hundreds of millions with one decimal rounded down are
                // shown, so 123456789 gives 1.2E.
                DecimalFormat df2 = new DecimalFormat("###.0");
                df2.setRoundingMode(RoundingMode.DOWN);
                return df2.format(data / 1.0E8d) + "E";
            } else if (data < 9.99E10d) {
                // From 1e10 to under 9.99e10, whole hundreds of millions are shown, so 25000000000
                // gives 250E; anything larger is capped as 999+E.
                return ((int) (data / 1.0E8d)) + "E";
            } else {
                return "999+E";
            }
        }
    }

    public class UserHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        private ImageView genderView;
        private ImageView levelView;
        private TextView userNameView;
        private TextView tipView;
        private UserHeadView headView;
        /**
         * Set on each bind with a RecommendUserModel and read by the click handler and by head
         * frame loading.
         */
        private RecommendUserModel userModel;

        public UserHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.headView = (UserHeadView) view.findViewById(com.wellara.chorus.R.id.user_portrait);
            this.genderView = (ImageView) view.findViewById(com.wellara.chorus.R.id.img_gender);
            this.levelView = (ImageView) view.findViewById(com.wellara.chorus.R.id.img_level);
            this.userNameView = (TextView) view.findViewById(R.id.tv_username);
            this.tipView = (TextView) view.findViewById(R.id.txt_tip);
        }

        @Override
        public void bindData(Object data, int position) {
            // The model is stored even when its user is null; then no views are updated and a
            // click does nothing. Data of any other type leaves the previous row's views and model
            // in place.
            if (data != null && (data instanceof RecommendUserModel)) {
                this.userModel = (RecommendUserModel) data;
                if (this.userModel != null && this.userModel.user != null) {
                    setNickName(this.userModel.user.nick, this.userModel.user.id);
                    RelationUtil.setGenderIcon(this.genderView, this.userModel.user.gender);
                    RelationUtil.setLevelIcon(this.levelView, this.userModel.user.level, this.userModel.user.gender);
                    loadHeadFrame();
                    showGoodId(this.userModel.user);
                }
            }
        }

        /**
         * Called by the adapter's recycle handler, as the next two are by its attach and detach
         * handlers, to keep the head view in step with the holder.
         */
        public void onRecycled() {
            if (this.headView != null) {
                this.headView.recycle();
            }
        }

        public void onAttached() {
            if (this.headView != null) {
                this.headView.onViewAttached();
            }
        }

        public void onDetached() {
            if (this.headView != null) {
                this.headView.onViewDetached();
            }
        }

        private void showGoodId(UserModel model) {
            // Shows good_id when it is non-empty and not the text null; otherwise shows the user
            // id with the same label, so the tip is visible in both cases.
            if (model != null && !TextUtils.isEmpty(model.good_id) && !"null".equals(model.good_id)) {
                this.tipView.setText("K遇号:" + model.good_id);
                this.tipView.setVisibility(View.VISIBLE);
                return;
            }
            this.tipView.setVisibility(View.VISIBLE);
            this.tipView.setText("K遇号:" + model.id);
        }

        protected void setNickName(String nickname, int id) {
            this.userNameView.setText(RelationUtil.formatNick(nickname, id));
            // The name width is capped at 180 dp, converted to pixels for the current screen
            // density.
            this.userNameView.setMaxWidth(DensityUtil.dip2px(getContext(), 180.0f));
        }

        private void loadHeadFrame() {
            // The portrait and the static and dynamic head frame URLs go to the head view in one
            // call.
            this.headView.bindHead(this.userModel.user.getPortrait(), this.userModel.user.head_frame_url, this.userModel.user.head_frame_dy_url);
        }

        @Override
        public void onClick(View v) {
            v.getId();
            // Nothing happens until a model with a user is bound. Otherwise the SearchEvent is
            // posted first, then the user home opens with source srh_result and the click is
            // reported.
            if (this.userModel == null || this.userModel.user == null) {
                return;
            }
            EventBus.getDefault().post(new SearchEvent());
            DMGT.openUserHome(getContext(), this.userModel.user.id, "srh_result");
            SearchUserStatistics.reportUserClick(this.userModel.user.id);
        }
    }
}
