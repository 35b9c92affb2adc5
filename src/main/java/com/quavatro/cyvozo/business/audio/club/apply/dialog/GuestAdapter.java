/*
 * Displays a club audio room's applicant queue as numbered user rows followed by one footer row.
 * The dialog supplies LinkApplyUserEntity items with a footer entry appended last. getItemViewType
 * picks the row type from each entity's isFooter flag, and createItemHolder inflates the matching
 * layout. bindItem then maps the user rows onto the list in reverse order, so the last applicant
 * in the list appears first.
 */
package com.quavatro.cyvozo.business.audio.club.apply.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;

public class GuestAdapter extends BaseRecyclerAdapter {
    private final int TYPE_USER = 0;
    private final int TYPE_FOOTER = 1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecycleViewHolder) holder, position);
    }

    GuestAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_USER) {
            return new UserViewHolder(inflater.inflate(R.layout.inke_club_item_user, viewGroup, false));
        } else {
            return new FooterViewHolder(inflater.inflate(R.layout.inke_club_item_footer, viewGroup, false));

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the item at the unreversed position; this agrees with bindItem because the footer
        // sits at the last index, the one position bindItem does not reverse.
        if (((LinkApplyUserEntity) getItems().get(position)).isFooter) {
            return TYPE_FOOTER;
        } else {
            return TYPE_USER;
        }
    }

    public void bindItem(BaseRecycleViewHolder holder, int position) {
        // Every row before the last is a user row: position p reads index size - p - 2, so with
        // [A, B, C, footer] positions 0, 1 and 2 bind C, B and A, and position 3 binds the footer.
        if (position < getItemCount() - 1) {
            LinkApplyUserEntity item = null;
            try {
                int size = this.getItems().size();
                item = (LinkApplyUserEntity) this.getItems().get(size - position - 2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (item != null) {
                holder.bindData(item, position);
            }
        } else {
            //尾部标记的人要最后一个位置显示
            LinkApplyUserEntity item = (LinkApplyUserEntity) this.getItems().get(position);
            if (item != null) {
                holder.bindData(item, position);
            }
        }

    }

    private class FooterViewHolder extends BaseRecycleViewHolder<LinkApplyUserEntity> {
        FooterViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(LinkApplyUserEntity item, int position) {

        }
    }

    private class UserViewHolder extends BaseRecycleViewHolder<LinkApplyUserEntity> {
        /**
         * Field initializers run after the super(view) call in the constructor, so these lookups
         * execute once per holder against the inflated row.
         */
        private TextView numView = (TextView) findView(com.wellara.chorus.R.id.tv_num);
        private SimpleDraweeView avatarView = (SimpleDraweeView) findView(com.wellara.chorus.R.id.iv_head);
        private TextView nameView = (TextView) findView(R.id.tv_name);

        UserViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(LinkApplyUserEntity item, int position) {
            // Rows are numbered from 1 by adapter position, so the first row, which holds the last
            // list item, shows 1.
            numView.setText(String.valueOf(position + 1));

            // A null or empty portrait falls back to the local placeholder drawable instead of
            // loading a URI.
            if (TextUtils.isEmpty(item.portrait)) {
                avatarView.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
            } else {
                avatarView.setImageURI(item.portrait);
            }
            nameView.setText(item.nick);

        }
    }

}
