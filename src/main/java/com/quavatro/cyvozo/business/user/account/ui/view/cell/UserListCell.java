/*
 * List row for one following or fan entry. bind copies the entry's relation onto its user, derives
 * isFollowing from it, fills the shared views, and tags both the row and the follow button with
 * the user so the base onClick can read it. When the base class flips the follow state,
 * updateFollowState maps the relation to the new state and writes it back to both the user and the
 * entry. It then redraws the button and sends a notifyBlock request for that user's id.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import rx.functions.Action1;

public class UserListCell extends UserListBaseCell<UserFollowingOrFanModel> {
    /**
     * The entry last bound, kept so that relation changes also reach the list's model.
     */
    protected UserFollowingOrFanModel data = null;

    public UserListCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Tapping the row itself opens the profile; the user it needs is set as the row's tag in
        // bind.
        this.setOnClickListener(this);

        this.tipView.setVisibility(VISIBLE);
        this.followButton = ((Button) this.findViewById(R.id.img_follow));
        this.followButton.setOnClickListener(this);
        this.followOldIcon = ((ImageView) this.findViewById(R.id.img_follow_old));
        this.followOldIcon.setOnClickListener(this);

    }

    @Override
    public void bind(UserFollowingOrFanModel data, int position) {
        this.data = data;
        // A null entry or a null user returns early, leaving the views showing whatever was bound
        // before.
        if (data == null) {
            return;
        }
        this.user = data.user;
        if (this.user == null) {
            return;
        }
        this.user.relation = this.data.relation;
        this.user.isFollowing = UserViewUtils.isFollowing(this.user.relation);
        this.setData(user);
        this.setTag(user);
        this.followButton.setTag(user);
        UserViewUtils.updateFollowButton(this.followButton, this.user.isFollowing, this.user.relation);
    }

    @Override
    public void updateFollowState(boolean isFollowing) {
        if (this.user != null) {
            // mapFollowStatus combines the previous relation and the new flag into the new
            // relation value; the button's following state is then derived again from that value.
            this.user.relation = UserViewUtils.mapFollowStatus(this.user.relation, isFollowing);
        }
        if (this.data != null && this.user != null) {
            this.data.relation = this.user.relation;
        }
        if (this.user != null) {
            UserViewUtils.updateFollowButton(this.followButton, UserViewUtils.isFollowing(this.user.relation), this.user.relation);
        }

        if (this.user == null) {
            return;
        }
        // The id is sent as a decimal string.
        final String strId = String.valueOf(this.user.id);
        UserNotifyModelImpl.notifyBlock(strId).subscribe(blockCallback);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_user_list;
    }

    private final Action1<ModelHttpResponse<BaseModel>> blockCallback = new Action1<ModelHttpResponse<BaseModel>>() {
        @Override
        public void call(ModelHttpResponse<BaseModel> result) {
            if (result.isSuccess()) {
                BaseModel response = result.getResultEntity();
                if (response != null && response.dm_error != 0) {

                }
            }
        }
    };
}
