/*
 * Shows the entry button for joining a club room's link-mic queue, whose look depends on the
 * user's role and a link state of 0 (left), 1 (applied) or 2 (linked). bindRoom stores the room
 * and state, then fetches the apply list; when the list arrives, managers see a badge with the
 * pending count and others see only the state icon. While the view is attached, EventBus events on
 * the main thread change the state, the mic icon or the badge count, or trigger a refetch. The
 * container is 58dp wide when the background plate shows and 33dp when only the status icon shows.
 */
package com.quavatro.cyvozo.business.audio.club.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.AudioClubNetManager;
import com.quavatro.cyvozo.business.audio.club.AudioClubRole;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyListEntity;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.event.ClubMicStateEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubMuteEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubSeatChangeEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubSeatCountEvent;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.view.BadgeView;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 连麦模块 入口按钮页面
 */
public class AudioUserLinkNewBtn extends CustomBaseViewLinear {

    private RelativeLayout linkRoot; //按钮根布局
    private ImageView statusIcon; //状态标识图片
    private RelativeLayout layBg;
    private BadgeView badgeView; //角标

    private String roomId;

    /**
     * Link state: 0 left, 1 applied, 2 linked, as the switch cases read it; set by bindRoom and
     * ClubMicStateEvent.
     */
    private int linkState = 0;
    /**
     * Owned by this view and never null; each successful load replaces its whole content.
     */
    private List<LinkApplyUserEntity> linkUsers = new ArrayList<>();
    /**
     * Mic state of the local user: 1 shows the mic icon and any other value shows the mute icon;
     * only ClubSeatChangeEvent changes it.
     */
    private int userMicState = 0;

    public AudioUserLinkNewBtn(Context context) {
        super(context);
    }

    public AudioUserLinkNewBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        // Badge and icon start hidden, so nothing but the layout defaults shows until a state is
        // applied.
        linkRoot = (RelativeLayout) findViewById(R.id.rl_link_root);
        badgeView = (BadgeView) findViewById(R.id.badgeView);
        badgeView.setVisibility(GONE);
        layBg = (RelativeLayout) findViewById(R.id.lay_bg);
        statusIcon = (ImageView) findViewById(R.id.img_status);
        statusIcon.setVisibility(GONE);
    }

    /**
     * With an empty roomId no request is made and the display is not refreshed at all.
     */
    public void bindRoom(String roomId, int linkState) {
        //标记最新的连麦状态
        this.roomId = roomId;
        this.linkState = linkState;

        requestLinkList();
    }

    /**
     * 获得连麦列表
     */
    public void requestLinkList() {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        // The result goes to onLinkListLoaded; a failure is only logged, so the list and views
        // keep their last values.
        AudioClubNetManager.getLinkApplyList(roomId)
                .subscribe(response -> onLinkListLoaded(response), throwable -> logError(throwable));
    }

    private void onLinkListLoaded(ModelHttpResponse response) {
        // A null response or null data leaves the previous list and display untouched.
        if (response == null || response.getData() == null) {
            return;
        }
        LinkApplyListEntity entity = (LinkApplyListEntity) response.getData();
        List<LinkApplyUserEntity> tmpList = entity.list;
        //更新连麦数据列表
        linkUsers.clear();
        if (!CollectionUtils.isEmpty(tmpList)) {
            linkUsers.addAll(tmpList);
        }

        //用户列表加载完毕，刷新显示
        updateLinkState();
    }

    private static void logError(Throwable throwable) {
        Logger.log(throwable.getMessage());
    }

    //更新页面显示：管理者显示未读连麦数角标，否则直接显示状态，不显示角标
    private void updateLinkState() {
        // The role is read on every refresh, so a role change shows on the next event or load.
        if (AudioClubRole.isManager()) {
            //统计待处理的申请未读数量
            int count = linkUsers != null ? linkUsers.size() : 0;
            updateBadgeCount(count);
        } else {
            //仅显示状态
            resetBadgeState();
        }
    }

    private void resetBadgeState() {
        // Non-manager path: the badge is hidden and the user-style icons are used.
        badgeView.hide();
        applyLinkState(linkState);
    }

    //仅显示状态，不显示角标
    private void applyLinkState(int linkState) {
        // A value other than 0, 1 or 2 leaves every view as it was.
        switch (linkState) {
            case 0: //退出连麦
                //显示入口按钮底板
                layBg.setVisibility(VISIBLE);
                statusIcon.setVisibility(GONE);
                setContainerWidth(DensityUtil.dip2px(getContext(), 58.0F));
                break;
            case 1: //申请连麦
                //设置连麦状态
                layBg.setVisibility(GONE);
                statusIcon.setVisibility(VISIBLE);
                statusIcon.setImageResource(R.drawable.inke_link_user_applied);
                setContainerWidth(DensityUtil.dip2px(getContext(), 33.0F));
                break;
            case 2: //连麦中
                //显示麦克风icon
                layBg.setVisibility(GONE);
                statusIcon.setVisibility(VISIBLE);
                // false picks the user-style mic and mute icons.
                setMicIcon(false, userMicState);
                setContainerWidth(DensityUtil.dip2px(getContext(), 33.0F));
                break;
        }
    }

    //直接设置静音状态的icon
    public final void setMicIcon(boolean isOwner, int state) {
        int resId;
        // Example: isOwner true and state 1 give the manage mic icon; isOwner true and state 0
        // give the manage mute icon.
        if (state == 1) {
            resId = isOwner ? R.drawable.inke_link_manage_mic : R.drawable.inke_link_user_mic;
        } else {
            resId = isOwner ? R.drawable.inke_link_manage_mute : R.drawable.inke_link_user_mute;
        }
        statusIcon.setImageResource(resId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_room_user_link_container_new;
    }

    private void updateBadgeCount(int count) {
        // A zero or negative count hides the badge, but the state below is still applied.
        if (count > 0) {
            String text = formatBadgeText(count);
            badgeView.setText(text);
            //显示icon
            badgeView.show();
        } else {
            //不显示icon
            badgeView.hide();
        }
        //显示状态
        applyViewState(linkState);
    }

    //计算角标要显示的内容
    private String formatBadgeText(int count) {
        if (count <= 0) {
            return "";
        }
        // Example: 42 gives "42", 99 gives "99", and 150 also gives "99", so the badge never shows
        // more than two digits.
        if (count < 100) {
            return String.valueOf(count);
        }
        return "99";
    }

    //在显示角标的时候，显示用户状态
    private void applyViewState(int linkState) {
        // Manager variant: only states 0 and 2 change the views, with owner-style icons; state 1
        // leaves them as they were.
        switch (linkState) {
            case 0: //退出连麦
                //显示入口按钮底板
                layBg.setVisibility(VISIBLE);
                statusIcon.setVisibility(GONE);
                setContainerWidth(DensityUtil.dip2px(getContext(), 58.0F));
                break;
            case 2: //连麦中
                layBg.setVisibility(GONE);
                statusIcon.setVisibility(VISIBLE);
                //显示上麦icon
                setMicIcon(true, userMicState);
                setContainerWidth(DensityUtil.dip2px(getContext(), 33.0F));
                break;
        }
    }

    private void setContainerWidth(int width) {
        // linkRoot is null until initViews runs, so a width change before that is skipped.
        if (linkRoot != null) {
            ViewGroup.LayoutParams layoutparams = linkRoot.getLayoutParams();
            //改变容器的宽度
            layoutparams.width = width;
            linkRoot.setLayoutParams(layoutparams);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws when a subscriber registers twice, hence the check on repeated attaches;
        // registerSticky also delivers the latest stored event of each handled type at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops events reaching a view that is off screen and lets
        // EventBus drop its reference.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    //==================================页面状态变化监听================================================

    //连麦状态变更
    public void onEventMainThread(ClubMicStateEvent event) {
        // The new state is shown with the list already loaded; no refetch happens here.
        this.linkState = event.state;
        updateLinkState();
    }

    //俱乐部用户麦位状态变更
    public void onEventMainThread(ClubSeatChangeEvent event) {
        // Only an event whose seatIndex equals the local uid changes the mic state; the icon is
        // set even while it is hidden.
        int localIndex = UserManager.getInstance().getUid();
        if (event.seatIndex == localIndex) {
            this.userMicState = event.state;
            setMicIcon(AudioClubRole.isManager(), userMicState);
        }
    }

    public void onEventMainThread(ClubMuteEvent event) {
        if (event == null) {
            return;
        }
        // postSticky stores the event and then posts it again, which calls this handler a second
        // time; the stored instance then equals the event, so the repost stops after one round,
        // and later sticky subscribers still receive it.
        if (event.muted && EventBus.getDefault().getStickyEvent(ClubMuteEvent.class) != event) {
            EventBus.getDefault().postSticky(event);
        }
        // Managers refetch the list for a fresh badge count; others only reapply the state.
        if (AudioClubRole.isManager()) {
            //重新拉取连麦列表
            requestLinkList();
        } else {
            resetBadgeState();
        }
    }

    //麦位变化，靠此触发
    public void onEventMainThread(ClubSeatCountEvent event) {
        if (event == null) {
            return;
        }
        // The badge uses event.count directly and linkUsers is not changed.
        if (AudioClubRole.isManager()) {
            //根据最新的数量显示角标
            updateBadgeCount(event.count);
        } else {
            //根据状态显示icon
            resetBadgeState();
        }
    }
}
