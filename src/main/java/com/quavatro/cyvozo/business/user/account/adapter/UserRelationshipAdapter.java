/*
 * Shows a user's friends, followed users or fans as RecyclerView rows, one per
 * UserRelationshipEntity.User. The relationType given at construction decides, on every bind and
 * click, which buttons and live entry a row shows and which source a room entry reports.
 * RecyclerView callbacks pass through bindItem, handleAttached, handleDetached and handleRecycled
 * to the row holder. The holder starts the portrait animation when a row is attached, pauses it
 * when detached and stops it when recycled. Taps on a row open the profile, the live entry enters
 * the room, and the follow button marks the entry mutual and passes it to the listener set with
 * setOnItemClickListener.
 */
package com.quavatro.cyvozo.business.user.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.List;

import rx.functions.Action1;

public class UserRelationshipAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * Compared with "friend_type", "follow_type" and "fans_type" in the holder; any other value
     * leaves the follow button's visibility as the layout or an earlier bind left it.
     */
    private String relationType;

    public UserRelationshipAdapter(Context context, String relationType) {
        super(context);
        this.context = context;
        this.relationType = relationType;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        return new UserViewHolder(inflater.inflate(R.layout.user_relationship_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Goes through bindItem so that a stale or out-of-range position binds nothing instead of
        // throwing.
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Unchecked cast: every holder this adapter creates is a UserViewHolder, so the cast holds
        // for its own rows.
        handleAttached((BaseRecycleViewHolder<UserRelationshipEntity.User>) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        handleDetached((BaseRecycleViewHolder<UserRelationshipEntity.User>) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        handleRecycled((BaseRecycleViewHolder<UserRelationshipEntity.User>) holder);
    }

    /**
     * Returns without binding for a null or empty list, a position past the end or a null entry.
     * With 3 items, position 3 gives 3 > 2 and stops, and the row keeps whatever it showed before.
     */
    public void bindItem(BaseRecycleViewHolder holder, int position) {
        List<UserRelationshipEntity.User> items = getItems();
        if (items == null || items.size() == 0 || position > items.size() - 1) {
            return;
        }

        UserRelationshipEntity.User relationUser = items.get(position);
        if (relationUser == null) {
            return;
        }
        holder.bind(relationUser, position);
    }

    public void handleRecycled(BaseRecycleViewHolder<UserRelationshipEntity.User> holder) {
        // The base recycling runs first, then the portrait animation is stopped, so a reused row
        // starts without the old user's animation.
        super.onViewRecycled(holder);
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).releaseHead();
        }
    }

    public void handleAttached(BaseRecycleViewHolder<UserRelationshipEntity.User> holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).attachHead();
        }
    }

    public void handleDetached(BaseRecycleViewHolder<UserRelationshipEntity.User> holder) {
        // Detaching only pauses the animation; a full stop happens when the holder is recycled.
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).detachHead();
        }
    }

    /**
     * Keeps the last bound entry and position so onClick can act on the row's current user.
     */
    class UserViewHolder extends BaseRecycleViewHolder<UserRelationshipEntity.User> implements View.OnClickListener {

        TextView nameView;
        ImageView genderView;
        ImageView levelView;
        Button followButton;
        Button friendLabelButton;
        UserHeadView headView;
        TextView tipView;
        RelativeLayout rootLayout;
        SimpleDraweeView liveEntryView;
        SimpleDraweeView friendshipLevelView;
        UserRelationshipEntity.User relationUser;
        int position;

        public UserViewHolder(View view) {
            super(view);
            // Some views come from the base holder's findView and others straight from the row
            // view; ids come from two R classes, so each id must exist in the row layout.
            headView = (UserHeadView) findView(com.wellara.chorus.R.id.user_portrait);
            nameView = (TextView) view.findViewById(com.wellara.chorus.R.id.tv_username);
            genderView = (ImageView) view.findViewById(com.wellara.chorus.R.id.img_gender);
            levelView = (ImageView) view.findViewById(com.wellara.chorus.R.id.img_level);
            friendLabelButton = (Button) view.findViewById(R.id.btn_friend_label);
            tipView = (TextView) findView(com.wellara.chorus.R.id.txt_tip);
            followButton = (Button) findView(R.id.btn_follow);
            // The follow button, the live entry and the whole row share this holder as their
            // listener, and onClick tells them apart by view id.
            followButton.setOnClickListener(this);

            liveEntryView = (SimpleDraweeView) findView(R.id.user_relationship_item_live);
            liveEntryView.setOnClickListener(this);

            rootLayout = (RelativeLayout) findView(com.wellara.chorus.R.id.root);
            rootLayout.setOnClickListener(this);
            friendshipLevelView = (SimpleDraweeView) findView(R.id.friend_ship_level_label);
        }

        @Override
        public void bind(UserRelationshipEntity.User relationUser, int position) {
            // An entry without user data is not bound, but the holder drops its previous user for
            // clicks.
            this.relationUser = relationUser;
            this.position = position;
            if (relationUser == null || relationUser.user == null) {
                return;
            }
            // The portrait and nickname are set on every bind, so a reused row does not keep the
            // earlier user's values.
            if (headView != null) {
                headView.setHeadUrls(relationUser.user.getPortrait(), relationUser.user.head_frame_url,
                        relationUser.user.head_frame_dy_url, relationUser.user.head_frame_dy_diy_url);
            }
            if (!TextUtils.isEmpty(relationUser.user.nick)) {
                nameView.setText(relationUser.user.nick);
            } else {
                nameView.setText("");
            }
            UserViewUtils.setGenderIcon(genderView, relationUser.user.gender);
            UserViewUtils.loadRankLevelIcon(levelView, relationUser.user.level, relationUser.user.gender);
            // Set before the switch below, which hides the label again for the friend list
            // whatever the relation is.
            friendLabelButton.setVisibility("mutual".equals(relationUser.relation) ? View.VISIBLE : View.GONE);

            // Falls back to the numeric id when good_id is empty: good_id "" and id 1024 give
            // "1024", which is shown after a fixed prefix.
            String goodId = TextUtils.isEmpty(relationUser.user.good_id) ? "" + relationUser.user.id : relationUser.user.good_id;
            tipView.setText("K\u9047\u53f7:" + goodId);

            // The badge is hidden when no URL is given, so a reused row doesn't keep the previous
            // user's badge.
            boolean hasFriendshipLevel = !TextUtils.isEmpty(relationUser.user.friendshipUrl);
            if (hasFriendshipLevel) {
                friendshipLevelView.setVisibility(View.VISIBLE);
                friendshipLevelView.setImageURI(relationUser.user.friendshipUrl);
            } else {
                friendshipLevelView.setVisibility(View.GONE);
            }

            // Friend rows hide both the follow button and the friend label, followed-user rows
            // hide only the follow button, and fan rows show the follow button only to fans who
            // are not yet mutual.
            switch (UserRelationshipAdapter.this.relationType) {
                case "friend_type": // 好友
                    followButton.setVisibility(View.GONE);
                    friendLabelButton.setVisibility(View.GONE);
                    break;

                case "follow_type": // 关注
                    followButton.setVisibility(View.GONE);
                    break;

                case "fans_type": // 粉丝
                    followButton.setVisibility("mutual".equals(relationUser.relation) ? View.GONE : View.VISIBLE);
                    break;
            }

            // The live entry needs liveInfo and is never shown in the fans list; its image is a
            // local drawable, not the user's data.
            if (relationUser.liveInfo != null && !"fans_type".equals(UserRelationshipAdapter.this.relationType)) {
                liveEntryView.setVisibility(View.VISIBLE);
                ImageLoader.loadResource(liveEntryView, R.drawable.user_relationship_live, true);
            } else {
                liveEntryView.setVisibility(View.GONE);
            }
        }

        /**
         * Stops the dynamic portrait animation; attachHead starts it and detachHead pauses it, and
         * all three do nothing when the layout has no portrait view.
         */
        public void releaseHead() {
            if (headView != null) {
                headView.stopDyAnimation();
            }
        }

        public void attachHead() {
            if (headView != null) {
                headView.startDyAnimation();
            }
        }

        public void detachHead() {
            if (headView != null) {
                headView.pauseDyAnimation();
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks on a row bound to no user data, or not bound yet, are ignored.
            if (relationUser == null || relationUser.user == null) {
                return;
            }
            switch (v.getId()) {
                case com.wellara.chorus.R.id.root:
                    if (relationUser.user != null) {
                        // Opens the tapped user's profile and tags the request with the source
                        // "user_relationship".
                        DMGT.openUserProfileFrom(getContext(), relationUser.user.id, "user_relationship");
                    }
                    break;

                case R.id.btn_follow:
                    // The entry is marked mutual before the listener runs, so the next bind of
                    // this row in the fans list hides the follow button and shows the friend
                    // label; nothing is redrawn here.
                    relationUser.relation = "mutual";
                    // Without a listener a follow click only changes the entry's relation locally.
                    if (userItemClickListener != null) {
                        userItemClickListener.onItemClick(relationUser, position);
                    }
                    break;

                case R.id.user_relationship_item_live: // 跳转到直播间
                    if (relationUser.user != null) {
                        // 直播内页面参数
                        DMGT.enterRoomById(v.getContext(), relationUser.liveInfo.id,
                                UserRelationshipAdapter.this.relationType.equals("friend_type") ?
                                        FromRegistry.INSTANCE.getFriend() :
                                        FromRegistry.INSTANCE.getFollow());
                    }
                    break;
            }
        }
    }

    /**
     * Null until setOnItemClickListener is called; it receives only follow-button clicks.
     */
    private OnItemClickListener userItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(UserRelationshipEntity.User relationUser, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.userItemClickListener = listener;
    }

    private Action1<ModelHttpResponse<BaseModel>> errorSubscriber = new Action1<ModelHttpResponse<BaseModel>>() {
        @Override
        public void call(ModelHttpResponse<BaseModel> response) {
            handleResponse(response);
        }

        public void handleResponse(ModelHttpResponse<BaseModel> response) {
            if (response.isSuccess()) {
                BaseModel model = response.getResultEntity();
                if (model == null) {
                    return;
                }
                if (model.dm_error != 0) {
                }
            }
        }
    };

    private final Action1<ModelHttpResponse<BaseModel>> errorCallback = new Action1<ModelHttpResponse<BaseModel>>() {
        @Override
        public void call(final ModelHttpResponse<BaseModel> httpResponse) {
            handleResponse(httpResponse);
        }

        public void handleResponse(final ModelHttpResponse<BaseModel> httpResponse) {
            if (httpResponse.isSuccess()) {
                BaseModel result = httpResponse.getResultEntity();
                if (result == null) {
                    return;
                }

                if (result.dm_error != 0) {
                }
            }
        }
    };
}
