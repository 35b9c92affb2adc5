/*
 * Builds the rows of a follow or fan user list. createItemHolder inflates one row layout for view
 * type 0 and wraps it in UserHolder, which binds a UserFollowingOrFanModel to the portrait, name,
 * id, gender, level, live badge and follow button. The adapter's type is set at construction and
 * read by every holder: type 1 hides the follow button, skips follow-button updates, and opens a
 * chat room on a row tap instead of the IM contacts screen. A follow-button tap changes the
 * model's following flag and relation in place, so a later rebind of the same item shows the new
 * state without a reload.
 */
package com.quavatro.cyvozo.business.user.follow.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

/**
 * * 关注列表和粉丝列表
 */
public class FollowAdapter extends InkeBaseRecyclerAdapter {
    /**
     * List mode read by every UserHolder; it is 0 unless the three-argument constructor sets it,
     * and 1 switches rows to the variant without a follow button.
     */
    private int type = 0;
    private boolean saveSearchHistory;

    /**
     * Leaves type at 0 and saveSearchHistory false, which gives rows with a visible follow button.
     */
    public FollowAdapter(Context context) {
        super(context);
    }

    public FollowAdapter(Context context, int type, boolean saveSearchHistory) {
        super(context);
        this.type = type;
        this.saveSearchHistory = saveSearchHistory;
    }

    /**
     * Only view type 0 is handled; any other view type yields a null holder.
     */
    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseRecycleViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.search_user_item, parent, false);
                holder = new UserHolder(view);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * One list row that acts as the click listener for the whole row, the follow button and the
     * live badge. It keeps the last bound model in userInfo, so onClick acts on whatever item the
     * recycled row currently shows.
     */
    public class UserHolder extends BaseRecycleViewHolder implements View.OnClickListener {

        private SimpleDraweeView portraitView; // 头像
        private Button followButton; // 关注按钮
        private SimpleDraweeView livingIcon; //  正在直播的
        private ImageView genderIcon; // 性别
        private ImageView levelIcon; // 用户等级
        private TextView nameText; // 名字
        private TextView idText; // 用户id tip 显示
        private UserFollowingOrFanModel userInfo;

        public UserHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            portraitView = itemView.findViewById(com.wellara.chorus.R.id.user_portrait);
            followButton = itemView.findViewById(R.id.img_follow);
            followButton.setOnClickListener(this);

            // The button is hidden once, when the holder is created, and not again in bindData;
            // this works because type is only assigned in the adapter's constructor.
            if (FollowAdapter.this.type == 1) {
                followButton.setVisibility(View.GONE);
            }

            livingIcon = (SimpleDraweeView) findView(R.id.living_icon);
            livingIcon.setOnClickListener(this);
            // The animated live badge is loaded once per holder rather than on each bind; bindData
            // only toggles its visibility.
            ImageLoader.loadAnimated(livingIcon, "http://img.cdn.example/live_icon.jpg", ImageRequest.CacheChoice.DEFAULT);
            genderIcon = itemView.findViewById(com.wellara.chorus.R.id.img_gender);
            levelIcon = itemView.findViewById(com.wellara.chorus.R.id.img_level);
            nameText = itemView.findViewById(com.wellara.chorus.R.id.tv_username);
            idText = itemView.findViewById(com.wellara.chorus.R.id.txt_tip);
        }

        @Override
        public void bindData(Object object, int position) {
            if (object == null || !(object instanceof UserFollowingOrFanModel)) {
                return;
            }
            userInfo = (UserFollowingOrFanModel) object;
            // A model whose user is null is still stored in userInfo before returning, which is
            // why each onClick branch checks userInfo.user again.
            if (userInfo.user == null) {
                return;
            }

            // 有直播id时显示直播入口
            livingIcon.setVisibility(StringUtils.isEmpty(userInfo.living_id) ?
                    View.GONE : View.VISIBLE);
            setName(userInfo.user.nick, userInfo.user.id);
            fillId();
            UserViewUtils.setGenderIcon(genderIcon, userInfo.user.gender);
            UserViewUtils.loadRankLevelIcon(levelIcon, userInfo.user.level, userInfo.user.gender);
            portraitView.setImageURI(userInfo.user.portrait);
            //设置关注状态
            fillFollowState();
        }

        protected void setName(String nick, int id) {
            nameText.setText(UserViewUtils.getDisplayName(nick, id));
        }

        /**
         * Shows good_id when it is present and otherwise the numeric id. For example, an empty
         * good_id with id 1234 shows the label prefix followed by 1234.
         */
        private void fillId() {
            if (userInfo.user == null) {
                return;
            }
            String goodId = userInfo.user.good_id;
            if (TextUtils.isEmpty(userInfo.user.good_id)) {
                goodId = "" + userInfo.user.id;
            }
            idText.setText("K遇号:" + goodId);
            idText.setVisibility(View.VISIBLE);
        }

        /**
         * isFollowing is derived from the item's relation on every bind and overwrites any earlier
         * value on user. The button then reads user.relation; the click handler keeps both
         * relation fields equal, and in type 1 the button is left untouched.
         */
        private void fillFollowState() {
            userInfo.user.isFollowing = UserViewUtils.isFollowing(userInfo.relation);
            if (FollowAdapter.this.type == 1) {
                return;
            }

            UserViewUtils.updateFollowButton(followButton, userInfo.user.isFollowing, userInfo.user.relation);
        }

        @Override
        public void onClick(View v) {
            // userInfo stays null until bindData has received a UserFollowingOrFanModel, so taps
            // before that do nothing.
            if (userInfo == null) {
                return;
            }

            switch (v.getId()) {
                case R.id.living_icon:
                    if (StringUtils.isEmpty(userInfo.living_id)) {
                        return;
                    }
                    if (userInfo.user != null && saveSearchHistory) {

                    }
                    DMGT.enterRoomById(getContext(), userInfo.living_id,
                            FromRegistry.INSTANCE.getFollow());
                    break;
                case R.id.img_follow: {
                    // When the user is not logged in, checkLogin decides what happens and the tap
                    // goes no further here.
                    if (!UserManager.getInstance().checkLogin(getContext())) {
                        return;
                    }
                    if (userInfo.user == null) {
                        return;
                    }
                    // The call that is made depends on the flag before it is toggled below; the
                    // tracker gets "2" for an unfollow and "1" for a follow.
                    if (userInfo.user.isFollowing) {
                        UserInfoCtrl.getImpl().unfollowUser(userInfo.user);
                        LegacyTrackers.sendFollowActionNew(userInfo.user.id, "2", "", "radio", "user", "uc_fans_tab");
                    } else {
                        UserInfoCtrl.followUser(userInfo.user);
                        LegacyTrackers.sendFollowActionNew(userInfo.user.id, "1", "", "radio", "user", "uc_fans_tab");
                    }

                    // 更新UI
                    userInfo.user.isFollowing = !userInfo.user.isFollowing;
                    // mapFollowStatus derives the new relation from the old relation and the
                    // toggled flag. It is written to both user and the list item so that
                    // fillFollowState, which reads userInfo.relation, shows the same state on the
                    // next bind.
                    String newRelation = UserViewUtils.mapFollowStatus(userInfo.user.relation, userInfo.user.isFollowing);
                    userInfo.user.relation = newRelation;
                    userInfo.relation = newRelation;
                    UserViewUtils.updateFollowButton(followButton, userInfo.user.isFollowing, userInfo.user.relation);
                }
                break;
                // Any other clicked view, in practice the row itself, lands here.
                default:
                    if (userInfo.user == null) {
                        return;
                    }
                    // A fast repeated tap, judged by ClickUtils with a 1000 ms window, is ignored,
                    // so it cannot open a second chat screen.
                    if (ClickUtils.isFastDoubleClick(1000L, v)) {
                        return;
                    }
                    if (userInfo.user != null && saveSearchHistory) {

                    }

                    // Type 1 opens a chat room with the whole user object; any other type opens
                    // the IM contacts screen by user id.
                    if (FollowAdapter.this.type == 1) {
                        DMGT.openChatRoom(getContext(), userInfo.user, 1, false, "", "", "", false);
                    } else {
                        DMGT.openIMChatContacts(getContext(), userInfo.user.id, "user_relationship_search");
                    }
            }
        }

    }
}
