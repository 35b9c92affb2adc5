/*
 * Recipient picker for sending gifts in a voice live room, with two modes. bindGuest shows one
 * guest card with avatar, nickname, follow and admin buttons. bindLinkList shows a horizontal list
 * of linked guests with a select-all toggle. The select-all flag and the chosen guests are kept in
 * the ClubManager singleton, so a choice carries over to the next send. Each change of recipients
 * goes to the ClubLinkPresenter through refreshLinks, so setPresenter must run before bindGuest or
 * any selection change.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.audience.ui.adapter.SendGiftSelectAdapter;
import com.quavatro.cyvozo.business.audio.club.ClubLinkPresenter;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.audio.club.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.room.util.LiveTypeUtil;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomUserInfoDialog;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.RoomManagerHolder;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationListener;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音直播间送礼时，显示各个嘉宾的view
 */
public class ClubSendGiftSelectView extends RelativeLayout implements View.OnClickListener, GiftSelectView {

    /**
     * Receives every recipient change through refreshLinks. bindGuest and the selection listener
     * call it without a null check, so it must be set first.
     */
    private ClubLinkPresenter presenter;
    private RecyclerView sentSelectList;
    private RelativeLayout guestGiftLayout;
    private SimpleDraweeView guestAvatar;
    private TextView guestContent;
    private TextView adminView;
    private TextView followView;
    private View userInfoLayout;

    private TextView selectAllView;//全选按钮

    private RelativeLayout hostGiftLayout;//收礼人为主持人布局

    /**
     * Created on the first bindLinkList and reused after that through updateLinks. It stays null
     * while only single-guest mode has been used.
     */
    private SendGiftSelectAdapter adapter;

    /**
     * Guest shown in single-guest mode. The relation load and the follow toggles update its
     * relation and isFollowing fields in place. It is null until bindGuest gets a model with a
     * user, and while it is null the dialog and follow actions return early.
     */
    private UserModel guestUser;

    public ClubSendGiftSelectView(Context context) {
        super(context);
        initView();
    }

    public ClubSendGiftSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClubSendGiftSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Called from every constructor. With attachToRoot true, inflate returns this layout itself,
     * so the first click listener is set on this view.
     */
    public void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.club_gift_select_layout, this, true);
        view.setOnClickListener(this);
        sentSelectList = view.findViewById(R.id.sent_select);

        guestGiftLayout = view.findViewById(R.id.send_gift_to_guest);
        guestAvatar = view.findViewById(R.id.avatar_guest);
        guestContent = view.findViewById(R.id.content_guest);
        adminView = view.findViewById(R.id.user_admin);
        followView = view.findViewById(R.id.user_follow);
        userInfoLayout = findViewById(R.id.lay_userinfo);
        userInfoLayout.setOnClickListener(this);
        hostGiftLayout = view.findViewById(R.id.send_gift_to_host);
        selectAllView = view.findViewById(R.id.tv_select_all);
        selectAllView.setOnClickListener(this);
        initLayoutManager();
    }


    /**
     * Horizontal layout so the linked guests scroll sideways in a single row.
     */
    private void initLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        sentSelectList.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onClick(View v) {
        // Debounces rapid repeat taps before any action runs.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.lay_userinfo:
                // Notifies the presenter, if one is set, before the user info dialog opens.
                if (presenter != null) {
                    presenter.notifyLinkChanged();
                }
                showUserInfoDialog();
                break;

            case R.id.tv_select_all:
                // Flips the shared flag first, then reads it back so the adapter and the button
                // get the same new value. For example, false becomes true, and
                // adapter.selectAll(true) runs and the button shows as selected.
                ClubManager.getInstance().toggleFlag();
                if (adapter != null) {
                    adapter.selectAll(ClubManager.getInstance().isToggleFlag());
                }
                selectAllView.setSelected(ClubManager.getInstance().isToggleFlag());
                break;
        }
    }

    private void showUserInfoDialog() {
        // No guest is bound, for example in list mode, so there is no user to show.
        if (guestUser == null) {
            return;
        }
        RoomUserInfoDialog.Companion.show(getContext(), guestUser, "");
    }

    @Override
    public void setPresenter(ClubLinkPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Returns without changing anything if the model or its user is null. Otherwise it fills the
     * guest card and starts the async relation lookup. It wires the follow and admin buttons, then
     * reports this one guest to the presenter as the recipient, with select-all false.
     */
    @Override
    public void bindGuest(LiveLinkModel model) {
        if (model == null || model.user == null) {
            return;
        }
        guestUser = model.user;
        guestGiftLayout.setVisibility(VISIBLE);
        hostGiftLayout.setVisibility(GONE);
        // An empty portrait falls back to the local placeholder drawable instead of loading an
        // empty URI.
        if (TextUtils.isEmpty(model.user.getPortrait())) {
            guestAvatar.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
        } else {
            guestAvatar.setImageURI(model.user.getPortrait());
        }
        guestContent.setText(model.user.nick);
        // The result arrives in relationListener, which styles the follow button once it has
        // loaded.
        UserInfoCtrl.getImpl().getUserRelation(relationListener, model.user.id);
        // toggleFollow reads guestUser at tap time, so after a later bind the button acts on the
        // newest guest.
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                toggleFollow();
            }
        });

        // The admin entry shows only when the room manager reports isKickForbidden. Otherwise it
        // is GONE and cannot be clicked.
        if (RoomManagerHolder.getRoomManager().isKickForbidden()) {
            adminView.setVisibility(VISIBLE);
            adminView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.notifyLinkChanged();
                    DMGT.showRoomUserSetting(getContext(), guestUser);
                }
            });
        } else {
            adminView.setVisibility(GONE);
        }
        ArrayList<LiveLinkModel> linkList = new ArrayList<>();
        linkList.add(model);
        // A one-element list with flag false makes exactly this guest the recipient.
        presenter.refreshLinks(false, linkList);
    }


    /**
     * Applies a loaded relation only when dm_error is 0 and a guest is still bound. It writes to
     * whichever guestUser is current when the result arrives. Errors are ignored, which leaves the
     * follow button as it was.
     */
    private UserRelationListener.RelationCallback relationListener = new UserRelationListener.RelationCallback() {
        @Override
        public void onRelationLoaded(UserRelationModel relation) {
            if (relation != null && relation.dm_error == 0) {
                if (guestUser == null) {
                    return;
                }
                guestUser.relation = relation.relation;
                guestUser.isFollowing = UserViewUtils.isFollowing(guestUser.relation);
                UserViewUtils.applyFollowStyle(followView, guestUser.relation);
            }
        }

        @Override
        public void onRelationError(int error, String message) {

        }
    };

    /**
     * Reads the remembered select-all flag once. When the flag is off, it pre-marks the guests
     * chosen earlier, then creates or updates the adapter. When the flag is on, it reapplies
     * select-all. For example, if the last send used select-all, markSelectedItems is skipped, and
     * adapter.selectAll(true) and the selected button restore the full selection.
     */
    @Override
    public void bindLinkList(LiveModel liveModel, List<LiveLinkModel> linkList) {
        boolean isSelectedAll = ClubManager.getInstance().isToggleFlag();
        //未全选时，预先选中已选择的嘉宾
        if (!isSelectedAll) {
            // Must run before the adapter is created or updated, so the isSelect marks are already
            // on the models it receives.
            markSelectedItems(linkList);
        }
        if (adapter == null) {
            adapter = new SendGiftSelectAdapter(getContext(), liveModel, linkList, itemCheckListener);
            sentSelectList.setAdapter(adapter);
        } else {
            adapter.updateLinks(liveModel, linkList);
        }
        //上一次送礼时已经是全选，记忆本次送礼仍然全选
        if (isSelectedAll) {
            ClubManager.getInstance().setToggleFlag(true);
            if (adapter != null) {
                adapter.selectAll(isSelectedAll);
            }
            selectAllView.setSelected(isSelectedAll);
        }
        // Hides the guest card so only the list layout shows; bindGuest does the reverse.
        guestGiftLayout.setVisibility(GONE);
        hostGiftLayout.setVisibility(VISIBLE);
    }


    /**
     * Needs a logged-in user and a bound guest. It unfollows or follows depending on
     * guestUser.isFollowing. The button is disabled from onStart until a result or a failure
     * enables it again. For special live rooms, a tracking event with action "2" for unfollow or
     * "1" for follow is sent when the request is issued, not when it succeeds, and the creator id
     * falls back to 0 when there is no creator.
     */
    private void toggleFollow() {
        if (!UserManager.getInstance().checkLogin(getContext())) {
            return;
        }
        if (guestUser == null) {
            return;
        }
        LiveModel liveModel = RoomManager.ins().getCurrentLive();
        if (guestUser.isFollowing) {
            UserInfoCtrl.getImpl().unfollowUser(guestUser, new UserRelationListener.FollowStatusCallback() {
                @Override
                public void onStart() {
                    followView.setEnabled(false);
                }

                @Override
                public void onFollowStatus(boolean isFollowing) {
                    // Only a confirmed unfollow changes local state; any other result just enables
                    // the button again.
                    if (!isFollowing) {
                        guestUser.isFollowing = false;
                        updateFollowView(followView, guestUser.isFollowing);
                    }
                    followView.setEnabled(true);
                }

                @Override
                public void onFail() {
                    ToastUtils.show(ResourceUtils.getString(R.string.unfollow_fail));
                    followView.setEnabled(true);
                }
            });
            if (LiveTypeUtil.isSpecialLive(liveModel)) {
                LegacyTrackers.sendFollowActionNew(liveModel.creator != null ? liveModel.creator.id : 0, "2", liveModel.id, "radio", "user", "link");
            }
        } else {
            UserInfoCtrl.followUser(guestUser, new UserRelationListener.FollowStatusCallback() {
                @Override
                public void onStart() {
                    followView.setEnabled(false);
                }

                @Override
                public void onFollowStatus(boolean isFollowing) {
                    // Only a confirmed follow changes local state; the button is enabled again in
                    // every case.
                    if (isFollowing) {
                        guestUser.isFollowing = true;
                        updateFollowView(followView, guestUser.isFollowing);
                    }
                    followView.setEnabled(true);
                }

                @Override
                public void onFail() {
                    ToastUtils.show(ResourceUtils.getString(R.string.follow_fail));
                    followView.setEnabled(true);
                }
            });
            if (LiveTypeUtil.isSpecialLive(liveModel)) {
                LegacyTrackers.sendFollowActionNew(liveModel.creator != null ? liveModel.creator.id : 0, "1", liveModel.id, "radio", "user", "link");
            }
        }
    }

    /**
     * updateFollowText returns the new relation value, and that value is stored back on guestUser
     * before the style is applied from it. This keeps the text, the style and the model in step.
     */
    private void updateFollowView(TextView follow, boolean isFollow) {
        if (guestUser == null) {
            return;
        }
        guestUser.relation = UserViewUtils.updateFollowText(follow, guestUser.relation, isFollow);
        UserViewUtils.applyFollowStyle(follow, guestUser.relation);

    }

    /**
     * A single-item change clears the shared select-all flag and the button's selected state. It
     * then reuses onSelectAllChanged to store and forward the selection.
     */
    private SendGiftSelectAdapter.SelectionListener itemCheckListener = new SendGiftSelectAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(SparseArray<LiveLinkModel> links) {
            AppLogger.log("ClubSendGiftSelectView onItemCheckListener");
            ClubManager.getInstance().setToggleFlag(false);
            selectAllView.setSelected(ClubManager.getInstance().isToggleFlag());
            onSelectAllChanged(links);
        }

        @Override
        public void onSelectAllChanged(SparseArray<LiveLinkModel> selLinkModels) {
            AppLogger.log("ClubSendGiftSelectView onSelectAllListener");
            // For a non-empty selection, the SparseArray is saved in ClubManager for
            // markSelectedItems to use later. Its values are copied in ascending key order and
            // passed on with the current flag. For example, two guests picked by hand give a
            // two-element list with flag false.
            if (selLinkModels != null && selLinkModels.size() >= 1) {
                ClubManager.getInstance().setLinkModels(selLinkModels);
                ArrayList<LiveLinkModel> selectedGuestList = new ArrayList<>();
                int size = selLinkModels.size();
                for (int i = 0; i < size; i++) {
                    selectedGuestList.add(selLinkModels.get(selLinkModels.keyAt(i)));
                }
                presenter.refreshLinks(ClubManager.getInstance().isToggleFlag(), selectedGuestList);
            } else {
                AppLogger.log("ClubSendGiftSelectView onSelectAllListener selLinkModels is null");
                presenter.refreshLinks(false, new ArrayList<>());
                ClubManager.getInstance().clearLinkModels();
            }
        }
    };

    /**
     * 预先把已选择嘉宾选中
     */
    private void markSelectedItems(List<LiveLinkModel> links) {
        // Returns without changes when nothing is remembered or the list is empty. Entries with no
        // model or no user are skipped. It only ever sets isSelect to true, so marks that are
        // already set stay set.
        boolean hasSelectedLinks = ClubManager.getInstance().hasLinkModels();
        if (!hasSelectedLinks || CollectionUtils.isEmpty(links)) {
            return;
        }
        int size = links.size();
        for (int i = 0; i < size; i++) {
            LiveLinkModel model = links.get(i);
            if (model != null && model.user != null) {
                if (ClubManager.getInstance().containsLinkModel(model)) {
                    model.isSelect = true;
                }
            }
        }
    }

    /**
     * Detaches only when the parent is a ViewGroup, so a call on a view that is not attached does
     * nothing.
     */
    @Override
    public void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        }

    }

    /**
     * The class is itself the picker view, so it returns this instance.
     */
    @Override
    public View getView() {
        return this;
    }
}
