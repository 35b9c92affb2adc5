/*
 * Renders public chat messages in a RecyclerView. Each row inflates one layout holding four
 * containers, and the holder shows one of them based on the entry's tp string. onBindViewHolder
 * fetches the PublicChatEntity at the position from the base adapter's item list and hands it to
 * CellHolder.bindData. bindData then fills the visible container's text, color, background and
 * optional image. Taps on a portrait or on the action label are posted to the default EventBus, so
 * subscribers to those event types react.
 */
package com.wellara.chorus.ktv.adapter.room;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.entity.room.PublicChatEntity;
import com.wellara.chorus.ktv.event.ChatActionEvent;
import com.wellara.chorus.ktv.event.room.ActionTapEvent;
import com.wellara.chorus.ktv.event.room.AudienceSelectedEvent;
import com.wellara.chorus.utils.image.ChorusImageLoader;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 公屏聊天数据适配器
 */
public class ChatterAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * Stored by setOnItemClickListener; the ItemClickListener interface declares no methods.
     */
    private ItemClickListener itemClickListener;

    public ChatterAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final BaseRecycleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        // Every view type gets the same holder, because the single item_public_chat layout
        // contains all four message containers and bindData switches between them.
        return new CellHolder(this.inflater.inflate(R.layout.item_public_chat, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The two guards skip binding when the list is null or empty, or when the position lies
        // past its end. For a list of 3, positions 0 to 2 bind, and position 3 returns at the
        // check 3 > 2.
        BaseRecycleViewHolder viewHolder = (BaseRecycleViewHolder) holder;
        List<PublicChatEntity> list = this.getItems();
        if(list == null || list.size() == 0){
            return;
        }
        if(position  > list.size()-1){
            return;
        }
        PublicChatEntity item = list.get(position);
        // A null entry is not passed to bindData, so the holder never casts a null item.
        if(item != null){
            viewHolder.bindData(item, position);
        }
    }


    /**
     * PublicChatEntity item data
     */
    class CellHolder extends BaseRecycleViewHolder implements View.OnClickListener {
        /**
         * Remembered from the last successful bindData; onClick uses position to look the row's
         * entry up again in the adapter's list.
         */
        PublicChatEntity entity;
        int position;
        View pubContainer;
        View actionContainer;
        View sysContainer;
        View giftContainer;
        SimpleDraweeView pubPortrait;
        SimpleDraweeView sysPortrait;
        TextView pubContent;
        TextView actionContent;
        TextView sysContent;
        TextView giftContent;
        TextView actionLabel;

        /**
         * Only the public portrait and the action label get this holder as their click listener,
         * so onClick only ever sees those two ids.
         */
        public CellHolder(View itemView) {
            super(itemView);
            this.pubContainer = itemView.findViewById(R.id.pub_container);
            this.pubPortrait = (SimpleDraweeView) itemView.findViewById(R.id.pub_portrait);
            this.pubPortrait.setOnClickListener(this);
            this.pubContent = (TextView) itemView.findViewById(R.id.pub_content);
            this.actionContainer = itemView.findViewById(R.id.action_container);
            this.actionContent = (TextView) itemView.findViewById(R.id.action_content);
            this.actionLabel = (TextView) itemView.findViewById(R.id.tv_action);
            this.actionLabel.setOnClickListener(this);

            this.sysContainer = itemView.findViewById(R.id.sys_container);
            this.sysPortrait = (SimpleDraweeView) itemView.findViewById(R.id.sys_portrait);
            this.sysContent = (TextView) itemView.findViewById(R.id.sys_content);
            this.giftContainer = itemView.findViewById(R.id.gift_container);
            this.giftContent = (TextView) itemView.findViewById(R.id.gift_content);
        }

        @Override
        public final void bindData(Object data, int position) {
            // An entry that is null or has an empty c returns before anything is stored or shown.
            PublicChatEntity entity = (PublicChatEntity) data;
            if (entity == null || TextUtils.isEmpty(entity.c)) {
                return;
            }
            this.entity = entity;
            this.position = position;
            // The tp string picks the layout: chat_pub shows container 1, chat_action 2, chat_sys
            // 3 and chat_effect 4. Any other value leaves the row's visibility and text unchanged.
            if ("chat_pub".equals(entity.tp)) {
                showContainer(1);
                // Without a sender or a portrait URL, an empty URL is passed with the same
                // default_head resource, at 25 by 25 instead of 21 by 21.
                if (entity.from != null && !TextUtils.isEmpty(entity.from.portrait)) {
                    ChorusImageLoader.loadImage(entity.from.portrait, pubPortrait
                            , R.drawable.default_head, 21, 21);
                } else {
                    ChorusImageLoader.loadImage("", pubPortrait
                            , R.drawable.default_head, 25, 25);
                }
                pubContent.setTextColor(Color.parseColor("#FFFFFF"));
                // A missing sender yields an empty nick, so the text then begins directly with the
                // full-width colon before c.
                pubContent.setText((entity.from != null ? entity.from.nick : "") + "：" + entity.c);
                pubContainer.setBackgroundResource(R.drawable.public_chat_bg2);
            } else if ("chat_sys".equals(entity.tp)) {
                showContainer(3);
                // With an image, the icon is shown and the text's left margin is set to 0 dp.
                // Without one, the icon is hidden and a 13 dp margin replaces it. Both branches
                // set the margin because a recycled row may still carry the other branch's value.
                if (entity.img != null && !TextUtils.isEmpty(entity.img.url)) {
                    sysPortrait.setVisibility(View.VISIBLE);
                    ChorusImageLoader.loadImage(entity.img.url, sysPortrait
                            , R.drawable.default_head, 23, 20);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sysContent.getLayoutParams();
                    params.leftMargin = DensityUtil.dp2px(this.itemView.getContext() , 0.0F);
                    sysContent.setLayoutParams(params);
                } else{
                    sysPortrait.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sysContent.getLayoutParams();
                    params.leftMargin = DensityUtil.dp2px(this.itemView.getContext() , 13.0F);
                    sysContent.setLayoutParams(params);
                }
                sysContent.setTextColor(Color.parseColor("#FFE000"));
                sysContent.setText(entity.c);
                sysContainer.setBackgroundResource(R.drawable.public_chat_bg2);
            } else if ("chat_effect".equals(entity.tp)) {
                showContainer(4);
                // Effect rows use the same sender-prefixed text as public chat, but with no
                // portrait and with the public_chat_bg3 background.
                giftContent.setTextColor(Color.parseColor("#FFFFFF"));
                giftContent.setText((entity.from != null ? entity.from.nick : "") + "：" + entity.c);
                giftContainer.setBackgroundResource(R.drawable.public_chat_bg3);
            } else if ("chat_action".equals(entity.tp)) {
                showContainer(2);
                actionContent.setTextColor(Color.parseColor("#FFE000"));
                actionContent.setText(entity.c);
                actionContainer.setBackgroundResource(R.drawable.public_chat_bg2);
            }
        }

        /**
         * Cases 1 to 4 each set all four containers, making the requested one VISIBLE and the
         * other three GONE. This is needed because one holder is recycled across message types. A
         * value outside 1 to 4 changes nothing.
         */
        private void showContainer(int containerType) {
            switch (containerType) {
                case 1:
                    pubContainer.setVisibility(View.VISIBLE);
                    actionContainer.setVisibility(View.GONE);
                    sysContainer.setVisibility(View.GONE);
                    giftContainer.setVisibility(View.GONE);
                    break;
                case 2:
                    pubContainer.setVisibility(View.GONE);
                    actionContainer.setVisibility(View.VISIBLE);
                    sysContainer.setVisibility(View.GONE);
                    giftContainer.setVisibility(View.GONE);
                    break;
                case 3:
                    pubContainer.setVisibility(View.GONE);
                    actionContainer.setVisibility(View.GONE);
                    sysContainer.setVisibility(View.VISIBLE);
                    giftContainer.setVisibility(View.GONE);
                    break;
                case 4:
                    pubContainer.setVisibility(View.GONE);
                    actionContainer.setVisibility(View.GONE);
                    sysContainer.setVisibility(View.GONE);
                    giftContainer.setVisibility(View.VISIBLE);
                    break;
                default:
            }
        }

        @Override
        public void onClick(View v) {
            // A portrait tap reads the sender from the adapter's list at the stored position, not
            // from the entity field, and posts it in an AudienceSelectedEvent. An action-label tap
            // posts an ActionTapEvent and then a ChatActionEvent built with 4.
            int id = v.getId();
            if (id == R.id.pub_portrait) {
                EventBus.getDefault().post(new AudienceSelectedEvent(((PublicChatEntity) ChatterAdapter.this.getItems().get(this.position)).from));
            } else if (id == R.id.tv_action) {
                EventBus.getDefault().post(new ActionTapEvent());
                EventBus.getDefault().post(new ChatActionEvent(4));
            }
        }
    }

    /**
     * click listener when user tap item
     */
    public interface ItemClickListener {

    }

    /**
     * set on chatter item click listener
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        // Replaces any previously set listener; passing null clears it.
        this.itemClickListener = itemClickListener;
    }

}
