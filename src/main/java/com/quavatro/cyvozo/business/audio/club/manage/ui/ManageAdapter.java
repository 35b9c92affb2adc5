/*
 * Turns the dialog's typed rows into RecyclerView view holders for club seat management and
 * forwards button presses to the presenter. createItemHolder maps each row type to a holder class
 * and layout. Each holder stores the item it last bound, so its click handlers act on the current
 * binding rather than on the data present when it was created. canManage is read once from the
 * presenter in setPresenter and enables or disables accepting applicants. The adapter never
 * changes row contents itself; mute and seat changes go out through the presenter's setSeatState,
 * assignSeat, applyToSeat and moveToSeat.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.manage.ClubManageContract.ClubManagePresenter;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.club.msg.HostAudioLinkInfo;
import com.quavatro.cyvozo.common.collect.Optional;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class ManageAdapter extends InkeBaseRecyclerAdapter {

    /**
     * Null until setPresenter is called.
     */
    private ClubManagePresenter presenter;
    /**
     * A snapshot taken in setPresenter; it changes only when setPresenter is called again.
     */
    private boolean canManage;

    public ManageAdapter(Context context) {
        super(context);
    }

    /**
     * Requires a non-null presenter, since isSelfAdmin is called on it straight away; the dialog
     * calls this only after its own null check.
     */
    public void setPresenter(ClubManagePresenter presenter) {
        this.presenter = presenter;
        canManage = presenter.isSelfAdmin();
    }

    // View types: 1 host, 2 link header, 3 apply, 4 linked user, 6 member title with back,
    // 7 member, 8 member title, 9 footer.
    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Type 5 and any other unlisted type return null; the order of the cases has no effect.
        switch (viewType) {
            case 1:
                return new HostViewHolder(inflater.inflate(R.layout.inke_club_item_host, parent, false));
            case 2:
                return new LinkCountViewHolder(inflater.inflate(R.layout.inke_club_item_linking_group, parent, false));
            case 4:
                return new MicViewHolder(inflater.inflate(R.layout.inke_club_item_mic, parent, false));
            case 6:
                return new BackTitleViewHolder(inflater.inflate(R.layout.inke_club_item_member_title, parent, false));
            case 3:
                return new ApplyViewHolder(inflater.inflate(R.layout.inke_club_item_apply, parent, false));
            case 7:
                return new MemberViewHolder(inflater.inflate(R.layout.inke_club_item_member, parent, false));
            case 9:
                return new FooterViewHolder(inflater.inflate(R.layout.inke_club_item_footview, parent, false));
            case 8:
                return new MemberTitleNewViewHolder(inflater.inflate(R.layout.inke_club_item_member_title_new, parent, false));
            default:
                return null;
        }
    }

    /**
     * Sends the opposite state: mute 1 sends 0, and any other value sends 1; a missing user gives
     * id -1. The local flag is left unchanged here and is updated when the dialog's showSeatState
     * runs.
     */
    private void toggleMute(AudioLinkInfo linkInfo) {
        if (linkInfo == null || presenter == null) {
            return;
        }
        Integer id = Optional.ofNullable(linkInfo.u)
                .map(u -> u.id)
                .orElse(-1);
        if (linkInfo.mute == 1) {
            presenter.setSeatState(id, 0);
        } else {
            presenter.setSeatState(id, 1);
        }
    }

    private class HostViewHolder extends BaseRecycleViewHolder<HostAudioLinkInfo> {
        private TextView memberButton = findView(R.id.btn_member);
        private SimpleDraweeView avatarView = findView(com.wellara.chorus.R.id.iv_head);
        private ImageView muteIcon = findView(R.id.mute);
        private Button actionButton = findView(com.wellara.chorus.R.id.action);
        private TextView nickView = findView(R.id.txt_nick);
        /**
         * Null while the host is off seat; it decides what the action button does.
         */
        private AudioLinkInfo currentLinkInfo;

        public HostViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(HostAudioLinkInfo data, int position) {
            // The avatar and nick come from the logged-in user, not from data; with no user the
            // placeholder avatar is shown and the nick keeps its earlier text.
            UserModel host = UserManager.getInstance().getUserModel();
            if (host == null) {
                avatarView.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
            } else {
                nickView.setText(host.nick);
                avatarView.setImageURI(host.getPortrait());
            }
            currentLinkInfo = data.linkInfo;
            // Mute 1 shows the mic icon and any other value shows the muted icon, the same mapping
            // MicViewHolder uses; the button label and color switch between the on-seat and
            // off-seat states.
            if (currentLinkInfo != null) {
                muteIcon.setVisibility(View.VISIBLE);
                if (currentLinkInfo.mute != 1) {
                    muteIcon.setImageResource(R.drawable.audio_link_list_mute_icon);
                } else {
                    muteIcon.setImageResource(R.drawable.inke_icon_mic);
                }
                actionButton.setText("下麦");
                actionButton.setTextColor(Color.parseColor("#666666"));
            } else {
                muteIcon.setVisibility(View.GONE);
                actionButton.setText("上麦");
                actionButton.setTextColor(Color.parseColor("#FF6793"));
            }
            // Listeners are set again on each bind, and the method references read currentLinkInfo
            // when clicked.
            memberButton.setOnClickListener(this::onMemberClicked);
            muteIcon.setOnClickListener(this::onMuteClicked);
            actionButton.setOnClickListener(this::onActionClicked);
        }

        private void onMemberClicked(View view) {
            if (presenter != null) {
                presenter.loadUsers();
            }
        }

        private void onMuteClicked(View view) {
            toggleMute(currentLinkInfo);
        }

        /**
         * On seat, this calls assignSeat with the user's own uid and slot; off seat, it calls
         * applyToSeat with the user's own uid.
         */
        private void onActionClicked(View view) {
            if (currentLinkInfo != null) {
                hangUpLink();
            } else if (presenter != null) {
                presenter.applyToSeat(UserManager.getInstance().getUid());
            }
        }

        private void hangUpLink() {
            if (presenter == null) return;
            presenter.assignSeat(UserManager.getInstance().getUid(), currentLinkInfo.slt);
        }
    }

    private class LinkCountViewHolder extends BaseRecycleViewHolder<Integer> {
        private TextView titleView = findView(R.id.txt_title);
        private TextView countView = findView(R.id.txt_count);

        public LinkCountViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Integer data, int position) {
            // The value is the dialog's applicant count, so for example 2 shows the count text and
            // 0 hides it.
            if (data > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(data + "人申请");
            } else {
                countView.setVisibility(View.GONE);
            }
        }
    }

    private class MicViewHolder extends BaseRecycleViewHolder<AudioLinkInfo> {
        private SimpleDraweeView avatarView = findView(com.wellara.chorus.R.id.iv_head);
        private TextView nameView = findView(R.id.tv_name);
        private ImageView muteIcon = findView(R.id.mute);
        private Button actionButton = findView(com.wellara.chorus.R.id.action);
        private AudioLinkInfo linkInfo;

        MicViewHolder(View itemView) {
            super(itemView);

            // These listeners are set once per holder and read the linkInfo field at click time,
            // so a recycled holder acts on its latest binding.
            muteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMute(linkInfo);
                }
            });

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linkInfo == null) {
                        return;
                    }
                    // A missing user gives id 0 here, not -1 as in toggleMute; if the id equals
                    // the current uid, the message uses a fixed host label instead of the nick.
                    Integer id = Optional.ofNullable(linkInfo.u)
                            .map(u -> u.id)
                            .orElse(0);
                    String nick = Optional.ofNullable(linkInfo.u)
                            .map(u -> u.nick)
                            .orElse("");
                    IkAlertDialog.Builder builder = new IkAlertDialog.Builder(getContext());
                    builder.setTitle("提示")
                            .setMessage("您将挂断与".concat(UserManager.getInstance().getUid() == id ? "主播" : nick).concat("的连麦"))
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // id is captured when the confirmation opens, while the slot
                                    // is read from the linkInfo field when the user confirms.
                                    presenter.assignSeat(id, linkInfo.slt);
                                }
                            })
                            .show();
                }
            });
        }

        @Override
        public void bindData(AudioLinkInfo data, int position) {
            linkInfo = data;
            // With a null user, the avatar and name keep whatever an earlier binding set, but the
            // mute icon is still updated.
            UserModel u = data.u;
            if (u != null) {
                if (TextUtils.isEmpty(u.getPortrait())) {
                    avatarView.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
                } else {
                    avatarView.setImageURI(u.getPortrait());
                }
                nameView.setText(u.nick);
            }
            if (linkInfo.mute == 1) {
                muteIcon.setImageResource(R.drawable.inke_icon_mic);
            } else {
                muteIcon.setImageResource(R.drawable.audio_link_list_mute_icon);
            }
        }
    }

    private class ApplyViewHolder extends BaseRecycleViewHolder<LinkApplyUserEntity> {
        private SimpleDraweeView avatarView = findView(com.wellara.chorus.R.id.iv_head);
        private TextView nameView = findView(R.id.tv_name);
        private TextView acceptButton = findView(R.id.btn_accept);
        private LinkApplyUserEntity applyUser;

        ApplyViewHolder(View itemView) {
            super(itemView);

            // Moves the applicant onto a seat by id; when canManage is false the button is
            // disabled at bind time, so this handler never runs.
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (applyUser == null) {
                        return;
                    }
                    presenter.moveToSeat(applyUser.id);
                }
            });
        }

        @Override
        public void bindData(LinkApplyUserEntity data, int position) {
            applyUser = data;
            if (TextUtils.isEmpty(data.portrait)) {
                avatarView.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
            } else {
                avatarView.setImageURI(data.getPortrait());
            }
            nameView.setText(data.nick);
            // Non-admins get a disabled button drawn in a resource color instead of white.
            acceptButton.setEnabled(canManage);
            if (canManage) {
                acceptButton.setTextColor(Color.WHITE);
            } else {
                acceptButton.setTextColor(ContextUtils.getResources().getColor(R.color.audio_linklist_cut));
            }
        }
    }

    private class MemberViewHolder extends BaseRecycleViewHolder<UserModel> {
        private AutoScaleDraweeView avatarView = findView(com.wellara.chorus.R.id.iv_head);
        private TextView nameView = findView(R.id.tv_name);
        private TextView inviteButton = findView(R.id.btn_invite);
        private UserModel user;

        MemberViewHolder(View itemView) {
            super(itemView);

            // Invites use the same applyToSeat call that the host row uses for the current user,
            // here with the member's id.
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user != null) {
                        presenter.applyToSeat(user.id);
                    }
                }
            });
        }

        @Override
        public void bindData(UserModel data, int position) {
            this.user = data;
            if (TextUtils.isEmpty(data.getPortrait())) {
                avatarView.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
            } else {
                avatarView.setImageURI(data.getPortrait());
            }
            nameView.setText(data.nick);

            // The dialog already leaves the current user out of member rows, but if such a row is
            // bound, its invite button is hidden.
            if (data.id == UserManager.getInstance().getUid()) {
                inviteButton.setVisibility(View.GONE);
            } else {
                inviteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private class BackTitleViewHolder extends BaseRecycleViewHolder<Integer> {
        ImageView backButton = findView(R.id.img_back);

        public BackTitleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Integer data, int position) {
            // Back asks the presenter to reload with false, and the list that comes back replaces
            // the member-only rows.
            backButton.setOnClickListener(this::onBackClicked);
        }

        private void onBackClicked(View view) {
            if (presenter != null) {
                presenter.reload(false);
            }
        }
    }

    /**
     * A static title row with nothing to bind.
     */
    private class MemberTitleNewViewHolder extends BaseRecycleViewHolder<Integer> {
        public MemberTitleNewViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Integer data, int position) {

        }
    }

    /**
     * Static footer; the dialog's decoration adds the extra bottom space when it is the last item.
     */
    private class FooterViewHolder extends BaseRecycleViewHolder<Integer> {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Integer data, int position) {

        }
    }
}
