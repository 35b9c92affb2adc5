/*
 * Shows the users of a room crowd as RecyclerView rows, with a tips row in place of any UserModel
 * whose id is -2. getItemViewType maps that id to type 1 and every other user to 0.
 * createItemHolder makes a TipsViewHolder for type 1 and a UserViewHolder otherwise. Bind, attach,
 * detach and recycle callbacks are cast to BaseRecycleViewHolder and forwarded to typed overloads,
 * which call the matching UserViewHolder hooks. A click on a user row goes to the
 * UserClickListener set through setOnItemClickListener.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.vip.RoomVipManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;

import java.util.List;

public class RoomCrowdAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Delegates to the typed overload below.
        bindViewHolder((BaseRecycleViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Delegates to the typed overload below.
        onViewAttachedToWindow((BaseRecycleViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Delegates to the typed overload below.
        onViewDetachedFromWindow((BaseRecycleViewHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Delegates to the typed overload below.
        onViewRecycled((BaseRecycleViewHolder) holder);
    }

    public RoomCrowdAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets a user row, so unexpected types fall back to it.
        if (viewType != 1) {
            return new UserViewHolder(this.inflater.inflate(R.layout.room_crowd_item_new, parent, false));
        }
        return new TipsViewHolder(this.inflater.inflate(R.layout.room_crowd_item_tips, parent, false));
    }

    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        List<UserModel> list = getItems();
        // An empty list or a position past the end binds nothing, and neither does a null entry
        // below, so that row keeps whatever its holder showed before.
        if (list == null || list.size() == 0 || position > list.size() - 1) {
            return;
        }
        UserModel entity = list.get(position);
        if (entity == null) {
            return;
        }
        holder.bindData(entity, position);
    }

    public void onViewRecycled(BaseRecycleViewHolder<UserModel> holder) {
        // The base handling runs first, then the user-row hook. A TipsViewHolder gets no extra
        // call here or in the attach and detach overloads.
        super.onViewRecycled(holder);
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).recycle();
        }
    }

    public void onViewAttachedToWindow(BaseRecycleViewHolder<UserModel> holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).attach();
        }
    }

    public void onViewDetachedFromWindow(BaseRecycleViewHolder<UserModel> holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof UserViewHolder) {
            ((UserViewHolder) holder).detach();
        }
    }

    /**
     * The row click listener reads this field when the click happens, not at bind time, so a
     * listener set after binding still receives clicks.
     */
    private UserClickListener clickListener;

    @Override
    public int getItemViewType(int position) {
        List<UserModel> dataset = this.getItems();
        // An empty list or an out-of-range position counts as a user row (type 0).
        if (CollectionUtils.isEmpty(dataset)) {
            return 0;
        }
        if (position < 0 || position >= dataset.size()) {
            return 0;
        }
        UserModel item = dataset.get(position);
        // An id of -2 marks the tips entry within the list of users.
        if (item.id != -2) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setOnItemClickListener(UserClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    class UserViewHolder extends BaseRecycleViewHolder<UserModel> {

        SimpleDraweeView portraitView;
        TextView nameView;
        ImageView vipView;
        LinearLayout medalLayout;
        TextView contributionView;
        TextView activeView;

        public UserViewHolder(View itemView) {
            super(itemView);
            portraitView = (SimpleDraweeView) itemView.findViewById(R.id.room_crowd_user_portrait);
            nameView = (TextView) itemView.findViewById(R.id.room_crowd_user_name);
            vipView = (ImageView) itemView.findViewById(R.id.room_crowd_user_vip_level);
            medalLayout = (LinearLayout) itemView.findViewById(R.id.room_crowd_user_level_medal);
            contributionView = (TextView) itemView.findViewById(R.id.room_crowd_user_contribution);
            activeView = (TextView) itemView.findViewById(R.id.room_crowd_user_active);
        }

        @Override
        public void bindData(final UserModel entity, int pos) {
            if (entity == null) {
                return;
            }
            portraitView.setImageURI(entity.getPortrait());

            // The labels are fixed strings, not resources, and each value goes through formatValue
            // first.
            contributionView.setText("贡献值：" + formatValue(entity.contributionValue));
            activeView.setText("活跃值：" + formatValue(entity.activeValue));

            // A null resource means the level has no badge. The view is hidden and its image
            // cleared so that a recycled row does not keep the previous user's badge.
            Integer bigRes = RoomVipManager.INSTANCE.mapLevelToBigRes(entity.vipLevel);
            if (bigRes != null) {
                vipView.setVisibility(View.VISIBLE);
                vipView.setImageResource(bigRes);
            } else {
                vipView.setVisibility(View.GONE);
                vipView.setImageResource(0);
            }

            nameView.setText(entity.nick);

            UserViewUtils.showVerifyIcons(entity.getSelectedVerifyList(), medalLayout, entity.level, entity.gender, 15);
            // A new listener on each bind captures this row's entity, so a click reports the user
            // the row shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onUserClick(entity);
                    }
                }
            });
        }


        /**
         * Values of 100000 and above are shown in units of 10000 with one decimal and a "w"
         * suffix, e.g. 123456 -> "12.3w". Smaller values print as they are. String.format uses the
         * default locale, so the decimal separator can vary.
         */
        private String formatValue(int value) {
            // The cutoff is inclusive: 99999 prints in full, while 100000 becomes "10.0w".
            if (value >= 100000) {
                float inTenThousands = value / 10000f;
                String format = String.format("%.1f", inTenThousands);
                format += "w";
                return format;
            } else
                return String.valueOf(value);
        }

        /**
         * The adapter's onViewRecycled overload calls this; attach and detach below are the
         * matching calls for window attach and detach.
         */
        public void recycle() {

        }

        public void attach() {

        }

        public void detach() {

        }
    }

    class TipsViewHolder extends BaseRecycleViewHolder<UserModel> {

        TextView tipsText;

        public TipsViewHolder(View itemView) {
            super(itemView);
            tipsText = (TextView) itemView.findViewById(R.id.tv_tips);
        }

        @Override
        public void bindData(UserModel entity, int pos) {
            // The count includes the tips row, so 51 or 101 means 50 or 100 users plus the tip.
            // The text shows size - 1, so 101 gives "100". Any other count clears the text.
            int size = RoomCrowdAdapter.this.getItemCount();
            if (size == 101 || size == 51) {
                tipsText.setText(ContextUtils.getString(R.string.room_crowd_tips, String.valueOf(size - 1)));
            } else {
                tipsText.setText("");
            }

        }
    }

    /**
     * Receives the UserModel of the user row that was clicked.
     */
    public static interface UserClickListener {
        public void onUserClick(UserModel user);
    }
}
