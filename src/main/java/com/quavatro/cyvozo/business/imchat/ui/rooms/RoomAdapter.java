/*
 * Binds recommended rooms to grid cells inflated from dialog_recommend_room_item. The adapter
 * copies the list it is given and creates one RoomHolder per cell. On each bind it fills the
 * holder from the room model and either sets a click handler that forwards the tapped room to the
 * listener or clears the handler. A cell shows the online user count, styled by whether it is
 * zero, a name taken from the description or else the name, an optional coloured tag and the
 * creator's portrait.
 */
package com.quavatro.cyvozo.business.imchat.ui.rooms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.main.home.format.CountFormatter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomAdapter extends RecyclerView.Adapter {
    private List<LiveModel> items;
    private BottomRoomsView.RoomClickListener clickListener;

    public RoomAdapter(List<LiveModel> items, BottomRoomsView.RoomClickListener clickListener) {
        // Copies the list so later changes to the caller's list do not change what the grid shows.
        this.items = new ArrayList<>(items);
        this.clickListener = clickListener;
    }

    public RoomHolder createRoomHolder(ViewGroup parent, int type) {
        return RoomHolder.create(parent);
    }

    /**
     * The click handler captures the model, not the position, so a tap reports the room that was
     * bound to the cell at that moment.
     */
    public void bindRoom(RoomHolder holder, final int position) {
        final LiveModel model = items.get(position);
        holder.bind(model);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onRoomClick(model);
                }
            });
        } else {
            // Clearing the handler stops a recycled cell from keeping a click handler for the room
            // it showed before.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates RoomHolder instances.
        bindRoom((RoomHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createRoomHolder(parent, viewType);
    }

    /**
     * Tints a mutated copy of room_tag_bg, so setting one tag's colour does not change other users
     * of the same drawable; if the color string fails to parse, the initial colInt value is used.
     */
    private static Drawable createTagBackground(Context context, String color) {
        int colInt = 0xff6793;
        try {
            colInt = Color.parseColor(color);
        } catch (Exception e) {
        }
        GradientDrawable gd = (GradientDrawable) context.getResources()
            .getDrawable(R.drawable.room_tag_bg).mutate();
        gd.setColor(colInt);
        return gd;
    }

    public static class RoomHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView hostImage;
        private TextView tagView;
        private SafetySimpleDraweeView livingIcon;
        private TextView liveCountView;
        private TextView nameView;

        /**
         * Inflates without attaching, since RecyclerView attaches holder views itself.
         */
        public static RoomHolder create(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_recommend_room_item, parent, false);
            return new RoomHolder(view);
        }

        public RoomHolder(View itemView) {
            super(itemView);
            hostImage = itemView.findViewById(R.id.room_host_img);
            tagView = itemView.findViewById(R.id.room_tag);
            livingIcon = itemView.findViewById(R.id.ic_room_living);
            liveCountView = itemView.findViewById(R.id.room_living_count);
            // The count typeface is loaded from the bundled font asset through TypefaceCache each
            // time a holder is created.
            liveCountView.setTypeface(TypefaceCache.getInstance().loadTypeface(itemView.getContext()
                .getAssets(), "home_komet_pro_heavy_italic.otf"));
            nameView = itemView.findViewById(com.wellara.chorus.R.id.room_name);
        }

        /**
         * Each visible field is set on every bind, in both branches, so a recycled holder shows
         * nothing left over from its previous room.
         */
        public void bind(LiveModel model) {
            liveCountView.setText(CountFormatter.formatCount(model.online_users));
            // Zero online users switches to the muted colour resource and the no-online icon; any
            // other count gets white text and the white online icon loaded through ImageLoader.
            if (model.online_users == 0) {
                liveCountView.setTextColor(itemView.getContext().getResources().getColor(R.color.home_past_icon_border_no));
                livingIcon.setImageResource(R.drawable.home_pw_item_no_online);
            } else {
                liveCountView.setTextColor(0xffffffff);
                ImageLoader.loadResource(livingIcon, R.drawable.home_pw_item_white_online, true);
            }
            // The description is shown when it is non-empty, otherwise the name.
            nameView.setText(TextUtils.isEmpty(model.desc) ? model.name : model.desc);
            // The tag is hidden when room_title is empty; when shown, its background colour comes
            // from model.color.
            if (TextUtils.isEmpty(model.room_title)) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(model.room_title);
                tagView.setBackground(createTagBackground(itemView.getContext(), model.color));
            }
            hostImage.setImageURI(model.creator.getPortrait());
        }
    }
}
