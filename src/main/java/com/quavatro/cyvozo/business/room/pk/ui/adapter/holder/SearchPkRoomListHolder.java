/*
 * Shows one room in the PK search list and turns a tap on the row into either a PK match request
 * or a toast explaining why the room can't be challenged. bindData fills the avatar, name, seat
 * and online counts, and records the room id, the favorite flag and whether PK is possible.
 * getPkStateText picks the tip text and stores the toast message that onClick later shows. A bind
 * must happen before a tap does anything, since onClick ignores rows with no room id.
 */
package com.quavatro.cyvozo.business.room.pk.ui.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.pk.RoomPkTracker;
import com.quavatro.cyvozo.business.room.pk.message.PkMessageSender;
import com.quavatro.cyvozo.business.room.pk.model.entity.SearchPkRoomModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public class SearchPkRoomListHolder extends BaseRecycleViewHolder<SearchPkRoomModel> implements View.OnClickListener {

    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView seatNumView;
    private TextView onlineNumView;
    private TextView pkTipView;
    private TextView pkView;
    private ImageView favoriteView;

    private String roomId;
    private boolean canPk;
    private boolean isFavorite;
    private String toastMessage;

    public SearchPkRoomListHolder(View view) {
        super(view);
        avatarView = (SimpleDraweeView) findView(R.id.head_view);
        nameView = (TextView) findView(R.id.tv_room_name);
        seatNumView = (TextView) findView(com.quavatro.cyvozo.R.id.tv_seat_num);
        onlineNumView = (TextView) findView(R.id.tv_online_num);
        pkTipView = (TextView) findView(com.quavatro.cyvozo.R.id.tv_pk_tip);
        pkView = (TextView) findView(com.quavatro.cyvozo.R.id.tv_pk);
        favoriteView = (ImageView) findView(com.quavatro.cyvozo.R.id.iv_favorite);

        view.setOnClickListener(this);
    }

    @Override
    public void bindData(SearchPkRoomModel data, int position) {
        // roomId and canPk from this holder's previous bind are cleared, so an early return leaves the row inert.
        roomId = null;
        canPk = false;
        if (data == null) {
            return;
        }

        LiveModel live = data.live;
        if (live == null || live.creator == null) {
            return;
        }

        favoriteView.setVisibility(data.is_favorite ? View.VISIBLE : View.GONE);
        roomId = live.id;
        // isFavorite is set only past the null checks, so an early return leaves the previous
        // row's value in place.
        isFavorite = data.is_favorite;
        avatarView.setImageURI(live.creator.getPortrait());
        nameView.setText(live.name);
        seatNumView.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.seat_num, data.slot_num));
        onlineNumView.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.online_num, live.online_users));

        // Only state 1 (PK_START) allows a match request; any other value shows a tip. For
        // example, 4 shows the in-progress tip, and a tap then toasts why.
        if (data.pk_state == ItemViewType.PK_START) {
            canPk = true;
            pkView.setVisibility(View.VISIBLE);
            pkTipView.setVisibility(View.GONE);
        } else {
            canPk = false;
            pkView.setVisibility(View.GONE);
            pkTipView.setVisibility(View.VISIBLE);
            pkTipView.setText(getPkStateText(data.pk_state));
        }
    }

    /**
     * Returns the tip for a state that can't start a PK and, as a side effect, sets the toast
     * shown on click. Every value other than 2 and 4, including 0 or 3, falls to the text saying
     * the room does not accept invites.
     */
    private String getPkStateText(int value){
        switch (value){
            case ItemViewType.PK_OFFLINE:
                toastMessage = "该厅不在直播中，不能参与PK";
                return "不在直播中";
            case ItemViewType.PK_IN_PROCESS:
                toastMessage = "房间正在PK中，不能向他发起PK";
                return "PK进行中";
            default:
                toastMessage = "该房间不接受PK邀请，不能向他发起PK";
                return "不接受邀请";
        }
    }

    @Override
    public void onClick(View view) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        if (canPk) {
            PkMessageSender.getInstance().sendMatchRequest(roomId);
        } else {
            ToastUtils.show(toastMessage);
        }

        // The invite click is tracked whether a match request went out or only a toast was shown,
        // with the favorite flag sent as yes or no.
        RoomPkTracker.trackPkInviteClick(ClubManager.getInstance().getLiveId(), roomId, isFavorite ? "yes" : "no");
    }

    private class ItemViewType {
        private static final int PK_START = 1;
        private static final int PK_OFFLINE = 2;
        private static final int PK_IN_PROCESS = 4;
    }
}
