/*
 * Base list row that shows one user's portrait, display name, optional description, gender icon
 * and level icon, and handles clicks on them. A subclass supplies the layout and runs initViews to
 * find the shared child views, then passes a user to setData. A click either opens that user's
 * home page or flips the follow state. toggleFollow requires a logged-in user and sends a follow
 * or unfollow through UserInfoCtrl. It then flips the model's isFollowing flag and hands the new
 * flag to the subclass's updateFollowState to redraw.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public abstract class UserListBaseCell<T> extends CustomBaseViewRelative implements View.OnClickListener, ListCell<T> {

    protected SimpleDraweeView portraitView;
    protected TextView nickView;
    protected TextView tipView;
    protected Button followButton;
    protected ImageView followOldIcon;
    private ImageView genderIcon;
    private ImageView levelIcon;
    /**
     * Subclasses assign this when binding; the base class only declares it.
     */
    protected UserModel user = null;

    public UserListBaseCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        this.portraitView = (SimpleDraweeView) this.findViewById(R.id.user_portrait);
        this.nickView = (TextView) this.findViewById(R.id.tv_username);
        this.genderIcon = (ImageView) this.findViewById(R.id.img_gender);
        this.levelIcon = (ImageView) this.findViewById(R.id.img_level);
        this.tipView = (TextView) this.findViewById(R.id.txt_tip);
    }

    /**
     * The user must not be null, since the first line reads from it. When the description is null
     * or empty the tip row is set to GONE, so it takes no space in the row.
     */
    protected void setData(UserModel user) {
        this.portraitView.setImageURI(user.getPortrait());
        this.nickView.setText(UserViewUtils.getDisplayName(user.nick, user.id));
        if (TextUtils.isEmpty(user.description)) {
            this.tipView.setVisibility(GONE);
        } else {
            this.tipView.setVisibility(VISIBLE);
            this.tipView.setText(user.description);
        }
        UserViewUtils.setGenderIcon(this.genderIcon, user.gender);
        UserViewUtils.loadRankLevelIcon(this.levelIcon, user.level, user.gender);

    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the follow button opens the profile. The clicked view's tag
        // must hold a UserModel, and the context must be an CyvoZoBaseActivity, or these casts
        // throw.
        if (v.getId() != com.quavatro.cyvozo.R.id.img_follow) {
            DMGT.openUserHome((CyvoZoBaseActivity) getContext(), ((UserModel) v.getTag()).id);
        } else {
            toggleFollow((UserModel) v.getTag());
        }
    }

    /**
     * Returns with no change when checkLogin reports no login. When logged in, the flag is flipped
     * right after the follow or unfollow call without looking at any result, so the row shows the
     * new state at once.
     */
    protected void toggleFollow(UserModel data) {
        if (!UserManager.getInstance().checkLogin(getContext())) {
            return;
        }
        if (data.isFollowing) {
            UserInfoCtrl.getImpl().unfollowUser(data);
        } else {
            UserInfoCtrl.followUser(data);
        }
        data.isFollowing = !data.isFollowing;
        updateFollowState(data.isFollowing);
    }

    /**
     * Called by toggleFollow with the already flipped flag; implementations redraw the follow
     * control.
     */
    public abstract void updateFollowState(boolean isFollowing);
}
