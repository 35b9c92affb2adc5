/*
 * A list cell that shows one recommended user from search results, with a follow button. bindData
 * copies the recommendation's relation onto its user, derives the follow flag and fills the views.
 * updateFollowState keeps the relation on the user and on the recommendation in sync and refreshes
 * the button. A click on the follow button goes to follow handling; any other click opens the
 * user's home page. Both read the UserModel stored as the view's tag.
 */
package com.quavatro.cyvozo.business.user.account.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.entity.RecommendUserModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.RelationUtil;
import com.quavatro.cyvozo.mechanism.route.DMGT;

public class SearchUserListCell extends UserListBaseCell<RecommendUserModel> {
    private RecommendUserModel recommendUser;

    public SearchUserListCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_user_cell;
    }

    @Override
    protected void initView() {
        super.initView();
        setOnClickListener(this);
        followButton = (Button) findViewById(R.id.img_follow);
        followButton.setOnClickListener(this);
        // Visible by default; bindData hides it again when the user has no description.
        descriptionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindData(RecommendUserModel data, int position) {
        this.recommendUser = data;

        // recommendUser is stored before this check, so a null item clears it while user and the
        // views keep the previous binding.
        if (data == null)
            return;

        user = recommendUser.user;

        if (user == null)
            return;

        // The relation lives on the recommendation, so it is copied onto the user before the
        // follow flag and button are derived from it.
        user.relation = recommendUser.relation;
        user.isFollowing = RelationUtil.isFollowing(user.relation);

        setData(user);

        // These tags feed onClick, which reads the UserModel back from whichever view was clicked.
        setTag(user);
        followButton.setTag(user);
        RelationUtil.updateFollowButton(followButton, user.isFollowing, user.relation);

        if (!TextUtils.isEmpty(user.description)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(user.description);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

    }

    @Override
    public void updateFollowState(boolean isFollow) {
        if (user != null) {
            user.relation = RelationUtil.updateRelation(user.relation, isFollow);
        }

        // Writes the relation back so the recommendation keeps it when the cell is rebound.
        if (recommendUser != null && user != null) {
            recommendUser.relation = user.relation;
        }

        if (user != null) {
            RelationUtil.updateFollowButton(followButton, RelationUtil.isFollowing(user.relation), user.relation);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_follow:
                handleFollowClick((UserModel) view.getTag());
                break;
            default:
                // Reached by any view other than the follow button, including the cell itself
                // through its own tag.
                DMGT.openUserHomePage(getContext(), ((UserModel) view.getTag()).id);
                break;
        }
    }
}
