/*
 * Backs a list of share options with its own items list. getCount, getItem and getShareItem all
 * read that list. createViewHolder supplies a ShareItemHolder for each row, which shows the
 * option's label, icon and a red dot. Clicking a row runs the option's execute and hides the dot.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.share.ShareOption;

import java.util.ArrayList;
import java.util.List;

public class ShareItemAdapter extends ArrayListAdapter {
    public ShareItemAdapter(Activity context) {
        super(context);
    }

    /**
     * getCount, getItem and getShareItem read this list, and setItems is the only method here that
     * fills it.
     */
    private ArrayList<ShareOption> items = new ArrayList<ShareOption>();


    @Override
    protected ViewHolder<ShareOption> createViewHolder(int itemType, LayoutInflater inflater) {
        return new ShareItemHolder(inflater);
    }

    @Override
    public Object getItem(int position) {
        return getShareItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public ShareOption getShareItem(int index) {
        if(index < items.size() && index >= 0) {
            return items.get(index);
        }
        // An out-of-range index gets a placeholder option built from an empty string and 0, whose
        // execute does nothing, so callers never receive null.
        return new ShareOption("", 0) {
            @Override
            public void execute() {
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public void setItems(List entities) {
        // An empty list, as CollectionUtils judges it, leaves the current options unchanged;
        // otherwise they are replaced. No notifyDataSetChanged is called here, so a list on screen
        // does not redraw until it is notified.
        if(!CollectionUtils.isEmpty(entities)) {
            items.clear();
            items.addAll(entities);
        }
    }

    @Override
    public void addItems(List entities) {
    }

    class ShareItemHolder extends BaseViewHolder<ShareOption> implements View.OnClickListener {

        private TextView titleView;
        private ImageView iconView;
        private SimpleDraweeView iconImage;
        private RelativeLayout container;
        private ImageView redDot;

        /**
         * The option last bound to this row, which onClick uses; it is null until the first bind.
         */
        ShareOption shareItem;

        public ShareItemHolder(LayoutInflater inflater) {
            super(inflater);
            bindViews();
        }

        private void bindViews() {
            container = (RelativeLayout) findViewById(R.id.ll_room_share_item);
            titleView = (TextView) findViewById(R.id.tv_room_share_item);
            iconView = (ImageView) findViewById(R.id.iv_room_share_item);
            iconImage = (SimpleDraweeView) findViewById(R.id.iv_room_share_item_icon);
            redDot = (ImageView) findViewById(R.id.img_red_dot);
            // The listener is set once, and onClick reads shareItem, so it acts on whatever option
            // the row shows at that moment.
            container.setOnClickListener(this);
        }

        @Override
        public void bind(ShareOption entity, int position) {
            // A null entry leaves the row showing its previous option, and shareItem still points
            // to it.
            if(entity == null) {
                return;
            }
            this.shareItem = entity;
            titleView.setText(entity.getCurrentLabel());
            iconView.setImageResource(entity.getCurrentValue());
            // The dot follows isCompleted on each bind. After a click hides it, a later rebind
            // shows it again if isCompleted is still true.
            if(entity.isCompleted()) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if(shareItem != null) {
                shareItem.execute();
                redDot.setVisibility(View.GONE);
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.room_share_dialog_item;
        }
    }

}
