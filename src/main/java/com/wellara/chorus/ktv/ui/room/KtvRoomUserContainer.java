/*
 * The room header: a horizontal list of room users, a separate owner slot, and counters for
 * singers and songs. A tap on a list row or on the owner slot follows the same rule. If that user
 * is singing and is the logged-in user, a MuteChangeEvent with getChangeMute() is posted;
 * otherwise an AudienceSelectedEvent with the user's info is posted. This class never assigns
 * ownerModel or fills the adapter and counters, so callers set them through the public fields.
 * findOwnerPosition and ContactDiffCallBack help them by locating the owner in a list and by
 * comparing old and new lists.
 */
package com.wellara.chorus.ktv.ui.room;

import android.content.Context;
import android.graphics.Typeface;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.adapter.room.KtvRoomUserAdapter;
import com.wellara.chorus.ktv.event.room.AudienceSelectedEvent;
import com.wellara.chorus.ktv.event.room.MuteChangeEvent;
import com.wellara.chorus.ktv.model.AudienceUserModel;
import com.wellara.chorus.ktv.ui.room.card.KtvUserHeadView;
import com.wellara.chorus.manager.RoomManager;
import com.wellara.chorus.user.UserManager;
import com.wellara.chorus.utils.FontManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;

import de.greenrobot.event.EventBus;

import java.util.List;

public class KtvRoomUserContainer extends CustomBaseViewLinear implements View.OnClickListener {

    public RecyclerView userList;
    public TextView singUserNum;
    public TextView songNum;
    public View redDot;

    public KtvUserHeadView ownerHead;
    public View ownerLayout;
    /**
     * Stays null until a caller sets it; while it is null, taps on the owner slot do nothing.
     */
    public AudienceUserModel ownerModel;

    public KtvRoomUserAdapter userAdapter;

    public ImageView userRole;


    private View songNumLayout;

    public KtvRoomUserContainer(Context context) {
        super(context);
    }

    public KtvRoomUserContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected final void initViews() {

        userList = (RecyclerView) findViewById(R.id.user_list);
        singUserNum = (TextView) findViewById(R.id.sing_user_num);
        // One typeface, loaded from assets, is shared by both counter texts.
        Typeface typeface = FontManager.getInstance().loadTypeface(getContext().getAssets(), "KometProHeavyItalic.ttf");
        singUserNum.setTypeface(typeface);
        songNum = (TextView) findViewById(R.id.song_num);
        songNum.setTypeface(typeface);
        redDot = findViewById(R.id.red_dot);

        // The red dot and the owner slot start hidden; making them visible is left to callers.
        redDot.setVisibility(GONE);
        userRole = (ImageView) findViewById(R.id.user_role);
        songNumLayout = findViewById(R.id.song_num_layout);

        ownerHead = (KtvUserHeadView) findViewById(R.id.user_owner_heard);
        ownerLayout = findViewById(R.id.user_owner_layout);
        ownerLayout.setVisibility(GONE);
        ownerLayout.setOnClickListener(this);

        // Horizontal and not reversed, so users run left to right in adapter order.
        userList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        userAdapter = new KtvRoomUserAdapter(getContext());
        userList.setAdapter(userAdapter);
        userAdapter.setOnItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, BaseRecycleViewHolder holder, int position) {
                // `position` indexes the adapter's data. Tapping your own entry while singing posts a
                // mute change; any other tap selects that user.
                AudienceUserModel userModel = userAdapter.getItems().get(position);
                if (userModel.isSing() && userModel.uinf.id == UserManager.getInstance().getUid()) {
                    EventBus.getDefault().post(new MuteChangeEvent(userModel.uinf.id, userModel.getChangeMute()));
                } else
                EventBus.getDefault().post(new AudienceSelectedEvent(userAdapter.getItems().get(position).uinf));
            }
        });


    }


    /**
     * The listener goes to the song-count area and the singer-count text, not to list rows, whose
     * taps are handled in initViews.
     */
    public void setOnItemClickListener(OnClickListener listener) {
        if (songNumLayout != null) {
            songNumLayout.setOnClickListener(listener);
        }
        if (singUserNum != null) {
            singUserNum.setOnClickListener(listener);
        }

    }


    /**
     * Returns the index of the first user who is flagged as owner or whose id matches the room
     * snapshot's creator, or -1 if there is none. For example, with users [A, B, C] where B is the
     * creator and only C.isOwner(), it returns 1. An empty list returns -1. When the snapshot has
     * no creator, only the owner flag counts.
     */
    public static int findOwnerPosition(List<AudienceUserModel> list) {

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isOwner()
                    || (RoomManager.RoomStateSnapshot.getInstance().creator != null && list.get(i).uinf.id == (RoomManager.RoomStateSnapshot.getInstance().creator.id))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_ktv_user_container;
    }

    @Override
    public void onClick(View v) {
        // Applies the same self-mute-or-select rule as a list row tap, and does nothing until
        // ownerModel is set.
        if (v.getId() == R.id.user_owner_layout && ownerModel != null) {
            if (ownerModel.isSing() && ownerModel.uinf.id == UserManager.getInstance().getUid()) {
                EventBus.getDefault().post(new MuteChangeEvent(ownerModel.uinf.id, ownerModel.getChangeMute()));
            } else
            EventBus.getDefault().post(new AudienceSelectedEvent(ownerModel.uinf));
        }
    }


    /**
     * RecycleView刷新数据对比类
     */
    public static class ContactDiffCallBack extends DiffUtil.Callback {

        /**
         * 旧List
         */
        private List<AudienceUserModel> oldList;
        /**
         * 新List
         */
        private List<AudienceUserModel> newList;

        public ContactDiffCallBack(List<AudienceUserModel> oldList, List<AudienceUserModel> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

            // Items match by runtime class alone, so any two plain AudienceUserModel entries count
            // as the same item. A different user at a position then shows up through
            // areContentsTheSame as a changed row, not as an insert or a move.
            return (oldList.get(oldItemPosition).getClass().equals(newList.get(newItemPosition).getClass()));
        }

        //这里来对比所有的内容
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

            // Contents match only when id, role (compared ignoring case) and mute all agree. For
            // example, the same id with roles "Owner" and "owner" and equal mute counts as
            // unchanged, so the row is not rebound.
            AudienceUserModel oldItem = oldList.get(oldItemPosition);
            AudienceUserModel newItem = newList.get(newItemPosition);

            //用户ID不一样return false
            if (oldItem.uinf.id != newItem.uinf.id) {
                return false;
            }
            //角色变化false
            if (!oldItem.role.equalsIgnoreCase(newItem.role)) {
                return false;
            }
            if (oldItem.mute != newItem.mute) {
                return false;
            }

            return true;
        }
    }
}
