/*
 * Shows room-entry events as rows, each with a coloured nickname, an entry message and a strip of
 * badge images. The base adapter's list of EnterRoomEvent items drives every row: onBindViewHolder
 * goes through bindHolder to EnterItemHolder.bindData, which sets the texts and then calls
 * bindIcons. bindIcons rebuilds the row's image strip from the event's effects, taking bitmaps
 * from EnterRoomBitmapManager or from the event itself. addIconView sizes each image to a fixed
 * height in dp and builds it from a weakly held context, so no images are added once that context
 * is gone.
 */
package com.cyvozo.gift.enterroom.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvozo.gift.R;
import com.cyvozo.gift.common.BitmapUtils;
import com.cyvozo.gift.common.TextSpanUtils;
import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.enterroom.EffectItem;
import com.cyvozo.gift.enterroom.manager.EnterRoomBitmapManager;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.AppLogger;

import java.lang.ref.WeakReference;
import java.util.List;

public class EnterRoomListAdapter extends BaseRecyclerAdapter {

    private final int defaultViewType = 0;
    /**
     * Held weakly so the adapter does not keep the context alive; bindIcons and addIconView check
     * it and add nothing once it has been cleared.
     */
    private WeakReference<Context> contextRef;

    public EnterRoomListAdapter(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void setOnItemClick(OnItemClickListener onItemClickListener) {
        super.setOnItemClick(onItemClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        return defaultViewType;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        List items = getItems();
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case defaultViewType:
                view = inflater.inflate(R.layout.layout_enter_room_effect_item, parent, false);
                break;
        }
        return new EnterItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseRecycleViewHolder) holder, position);
    }

    public void bindHolder(BaseRecycleViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == defaultViewType) {
            List<EnterRoomEvent> list = getItems();
            // Null entries in the list are skipped, which leaves the recycled holder showing
            // whatever it last bound.
            if (list != null && !list.isEmpty()) {
                EnterRoomEvent item = list.get(position);
                if (item != null) {
                    holder.bindData(item, position);
                }
            }
        }
    }

    @Override
    protected Object getItem(int position) {
        return getEventAt(position);
    }

    protected EnterRoomEvent getEventAt(int position) {
        List<EnterRoomEvent> list = getItems();
        // Returns null for a null or empty list; a non-empty list is indexed directly, so position
        // must be within its size.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        return list.size() == 0 ? null : list.get(position);
    }

    class EnterItemHolder extends BaseRecycleViewHolder<EnterRoomEvent> {
        private LinearLayout iconContainer;
        private TextView nickView;
        private TextView contentView;

        public EnterItemHolder(View itemView) {
            super(itemView);
            iconContainer = (LinearLayout) findView(R.id.enter_room_iconcontainer);
            nickView = (TextView) findView(R.id.enter_room_nick);
            contentView = (TextView) findView(R.id.enter_room_txt);
        }

        @Override
        public void bindData(EnterRoomEvent item, int position) {
            String nick = "";
            UserModel user = item.user;
            if (user != null) {
                nick = user.nick;
                // Gender 0 takes the colour named anchor_room_nickname_female and any other value
                // takes the male one; when user is null, the nickname view keeps its previous text
                // and colour.
                if (user.gender == 0) {
                    nickView.setTextColor(getContext().getResources().getColor(R.color.anchor_room_nickname_female));
                } else {
                    nickView.setTextColor(getContext().getResources().getColor(R.color.anchor_room_nickname_male));
                }
                nickView.setText(nick);
            }

            String enterName = "";
            // A nickname longer than five characters puts "..." in front of the message, so a
            // six-letter nick gives "..." followed by the entry text.
            if (!StringUtils.isEmpty(nick) && nick.length() > 5) {
                enterName = "...";
            }
            // Falls back to the stock entry string when the event carries no text of its own.
            if ((TextUtils.isEmpty(item.enterText))) {
                enterName = enterName + getContext().getString(R.string.the_one_enter_room_new);
            } else {
                enterName = enterName + item.enterText;
            }

            TextSpanUtils.setColoredText(getContext(), contentView, enterName, 0, enterName.length(),
                    getContext().getResources().getColor(R.color.inke_color_12), false, 16);

            bindIcons(item, iconContainer);
        }
    }

    /**
     * Pixel sizes recomputed on each bindIcons call from 5dp and 1dp, so they follow the current
     * context's density.
     */
    private int iconMargin;
    private int iconGap;


    private void bindIcons(EnterRoomEvent data, LinearLayout container) {
        if (contextRef == null || contextRef.get() == null)
            return;

        iconMargin = DensityUtil.dip2px(contextRef.get(), 5.0f);
        iconGap = DensityUtil.dip2px(contextRef.get(), 1.0f);

        int conHeight = data.height;

        try {
            // Holders are recycled, so the views added for the previous event must be removed
            // before new ones are appended; an exception here is only logged and binding carries
            // on.
            container.removeAllViews();
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }
        for (int i = 0, len = data.effects.size(); i < len; i++) {
            EffectItem item = data.effects.get(i);
            if (item == null)
                continue;
            Bitmap icon = EnterRoomBitmapManager.getInstance().getBitmap(item.getIconKey());
            // 顶部图标高 25dp，其后的效果图高 15dp
            if (BitmapUtils.isValidBitmap(icon)) {
                addIconView(container, icon, iconMargin, 25);
            }
            Bitmap effect;
            // Type 1 uses the bitmap carried on the event and type 0 looks one up by its effect
            // key; any other type adds only the icon. A missing effect bitmap returns from the
            // whole method, so later effects are not shown.
            switch (item.getType()) {
                case 1:
                    effect = data.effectBitmap;
                    if (BitmapUtils.isValidBitmap(effect)) {
                        if (BitmapUtils.isValidBitmap(icon)) {
                            // With an icon present, the effect is pulled left by its own width
                            // plus iconGap so it overlaps the icon's right end: a 60x20 px bitmap
                            // has ratio 3 and is 45dp wide, giving a margin of -(1dp + 45dp) in
                            // pixels.
                            float h_w_radio = (float) effect.getWidth() / (float) effect.getHeight();
                            addIconView(container, effect, -(iconGap + DensityUtil.dip2px(contextRef.get(), (h_w_radio * 15.0f))), 15);
                        } else {
                            addIconView(container, effect, iconMargin, 15);
                        }
                    } else {
                        return;
                    }
                    break;
                case 0:
                    effect = EnterRoomBitmapManager.getInstance().getBitmap(item.getEffectKey());
                    if (BitmapUtils.isValidBitmap(effect)) {
                        if (BitmapUtils.isValidBitmap(icon)) {
                            float h_w_radio = (float) effect.getWidth() / (float) effect.getHeight();
                            addIconView(container, effect, -(iconGap + DensityUtil.dip2px(contextRef.get(), (h_w_radio * 15.0f))), 15);
                        } else {
                            addIconView(container, effect, iconMargin, 15);
                        }
                    } else {
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * The width keeps the bitmap's aspect ratio at the fixed height, so a 50x25 bitmap at height
     * 25 has ratio 2 and becomes 50dp by 25dp, and FIT_XY stretches it to exactly that box.
     * leftMargin may be negative, which makes the view overlap the one before it.
     */
    public void addIconView(ViewGroup container, final Bitmap icon, int leftMargin, int ivFixedHeight) {
        if (container == null || contextRef == null || contextRef.get() == null) {
            return;
        }
        final ImageView iv = new ImageView(contextRef.get());
        float h_w_radio = (float) icon.getWidth() / (float) icon.getHeight();
        int width = DensityUtil.dip2px(contextRef.get(), h_w_radio * ivFixedHeight);
        int height = DensityUtil.dip2px(contextRef.get(), (float) ivFixedHeight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = leftMargin;
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageBitmap(icon);
        container.addView(iv, params);
    }
}
