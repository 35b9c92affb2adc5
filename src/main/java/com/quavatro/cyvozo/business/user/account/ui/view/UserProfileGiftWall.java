/*
 * Shows a user's gifts in a five-column grid that is collapsed to one row of fixed height and,
 * when there are more than five gifts, can be expanded to its full height by tapping the fold
 * arrow. setGiftItems records the count, resets to collapsed and installs a new adapter holding a
 * copy of the list; toggleFold switches between the one-row and wrap-content heights and rotates
 * the arrow. Vertical scrolling of the grid is disabled, so expanded rows show by height rather
 * than by scrolling.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galleza.common.ui.util.ThemeUtils;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.format.CountFormatter;
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftBean;

import java.util.ArrayList;
import java.util.List;

public class UserProfileGiftWall extends LinearLayout implements View.OnClickListener {
    private RecyclerView giftList;
    private ImageView foldImage;
    /**
     * 90dp converted to pixels; used as the collapsed height, which shows exactly one grid row.
     */
    private int itemSpacing;
    private boolean expanded = false;
    /**
     * Updated only for a non-empty list, so an empty list keeps the previous count.
     */
    private int giftCount = 0;

    public UserProfileGiftWall(Context context) {
        this(context, null);
    }

    public UserProfileGiftWall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserProfileGiftWall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_user_profile_gift_wall, this);
        setOrientation(VERTICAL);
        itemSpacing = ThemeUtils.dpToPx(context, 90.0F);
        giftList = (RecyclerView) findViewById(R.id.gift_list);
        foldImage = (ImageView) findViewById(R.id.fold_image);
        foldImage.setOnClickListener(this);
        // The five columns match the 5 in toggleFold and updateFoldIcon; changing one needs the
        // others changed too.
        giftList.setLayoutManager(new GridLayoutManager(getContext(), 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    public void setGiftItems(List<UserGiftBean> giftItems) {
        // For a null or empty list the count and fold state are untouched, but the adapter is
        // still replaced, now with no items.
        if (!CollectionUtils.isEmpty(giftItems)) {
            giftCount = giftItems.size();
            expanded = false;
            collapse();
        }
        giftList.setAdapter(new GiftAdapter(giftItems));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fold_image) {
            toggleFold();
        }
    }

    /**
     * 礼物超过一行时才可展开
     */
    private void toggleFold() {
        // With 5 or fewer gifts everything fits in one row, so a tap does nothing; with 6 the
        // second row can be shown.
        if (giftCount <= 5) return;
        expanded = !expanded;
        if (expanded) {
            updateFoldIcon();
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            giftList.setLayoutParams(layoutParams);
        } else {
            collapse();
        }
    }

    /**
     * Updates the arrow, then fixes the grid height to one row.
     */
    private void collapse() {
        updateFoldIcon();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemSpacing);
        giftList.setLayoutParams(layoutParams);
    }

    private void updateFoldIcon() {
        // With 5 or fewer gifts the arrow is never rotated.
        if (giftCount <= 5) return;
        if (expanded) {
            animateFoldIcon(foldImage, true);
        } else {
            animateFoldIcon(foldImage, false);
        }
    }

    /**
     * true rotates from 0 to -180 degrees for the expanded state and false from -180 back to 0;
     * zero duration makes the change instant.
     */
    private ObjectAnimator animateFoldIcon(View view, boolean reset) {
        int start = 0, end = 0;
        if (reset) {
            start = 0;
            end = -180;
        } else {
            start = -180;
            end = 0;
        }
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("rotation", start, end));
        animator.setDuration(0L).start();
        return animator;
    }

    private static class GiftItemHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private TextView numText;

        static GiftItemHolder createHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_profile_gift_wall_item, parent, false);
            return new GiftItemHolder(view);
        }

        GiftItemHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.gift_icon);
            numText = (TextView) itemView.findViewById(R.id.gift_num);
        }

        void bind(UserGiftBean bean) {
            // Local beans show a drawable resource; others load from the image URI.
            if (bean.local) {
                icon.setActualImageResource(bean.resId);
            } else {
                icon.setImageURI(bean.image);
            }
            numText.setText(CountFormatter.formatCount(bean.num));
        }
    }

    private static class GiftAdapter extends RecyclerView.Adapter<GiftItemHolder> {
        private List<UserGiftBean> gifts = new ArrayList<>();

        /**
         * Copies the list, so later changes to the caller's list do not reach the adapter; a null
         * list gives no items.
         */
        GiftAdapter(List<UserGiftBean> giftItems) {
            if (giftItems != null) {
                gifts.addAll(giftItems);
            }
        }

        @Override
        public GiftItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return GiftItemHolder.createHolder(parent);
        }

        @Override
        public void onBindViewHolder(GiftItemHolder holder, int position) {
            holder.bind(gifts.get(position));
        }

        @Override
        public int getItemCount() {
            return gifts == null ? 0 : gifts.size();
        }
    }
}
