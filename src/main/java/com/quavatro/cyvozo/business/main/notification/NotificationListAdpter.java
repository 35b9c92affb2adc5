package com.quavatro.cyvozo.business.main.notification;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.imchat.util.NullCheckUtils;
import com.quavatro.cyvozo.business.main.notification.model.DynamicNotifyDaoModel;
import com.quavatro.cyvozo.mechanism.helper.TimeFormatter;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.List;

/**
 * Adapter for the interaction-notification list: one row per DynamicNotifyDaoModel, with the
 * layout and click arguments chosen by the model's notify_type.
 */
public class NotificationListAdpter extends BaseRecyclerAdapter {

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public NotificationListAdpter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        // Cases 0, 1, 2, 5 and 6 must match the values from getItemViewType. Any other value,
        // including the -1 given for an unknown or missing type, falls through to a plain
        // LikeHolder.
        switch (viewType) {
            case 0: {
                return new LikeHolder(inflater.inflate(R.layout.dynamic_like_item, viewGroup, false));
            }
            case 1: {
                return new CommentHolder(inflater.inflate(R.layout.dynamic_comment_item, viewGroup, false));
            }
            case 2: {
                return new ReplyCommentHolder(inflater.inflate(R.layout.dynamic_reply_comment_item, viewGroup, false));
            }
            case 5: {
                // Reuses the like layout; only the click arguments differ from a like row.
                return new CommentLikeHolder(inflater.inflate(R.layout.dynamic_like_item, viewGroup, false));
            }
            case 6: {
                // Reuses the reply layout, which supplies tv_chat_content for the mention text.
                return new FeedAtHolder(inflater.inflate(R.layout.dynamic_reply_comment_item, viewGroup, false));
            }
        }
        return new LikeHolder(inflater.inflate(R.layout.dynamic_like_item, viewGroup, false));
    }


    /**
     * Binds only when the position points at a non-null model. An empty list, an out-of-range
     * position or a null entry returns early and leaves the recycled row showing what it held
     * before.
     */
    public void bindViewHolder(BaseRecycleViewHolder holder, int position) {
        List<DynamicNotifyDaoModel> list = getItems();
        if (list == null || list.size() == 0) {
            return;
        }

        if (position > list.size() - 1) {
            return;
        }
        DynamicNotifyDaoModel model = list.get(position);
        if (model == null) {
            return;
        }
        holder.bindData(model, position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to the empty string, so a null list or null model maps to -1 and so to the
        // fallback LikeHolder.
        String type = "";
        if (getItems() != null) {
            // No range check here: position must lie within getData().
            DynamicNotifyDaoModel model = (DynamicNotifyDaoModel) getItems().get(position);
            if (null != model) {
                type = model.getNotify_type();
            }
        }


        if (type.equals("like")) {
            return 0;
        } else if (type.equals("comment")) {
            return 1;
        } else if (type.equals("reply_comment")) {
            return 2;
        } else if (type.equals("comment_like")) {
            return 5;
        } else if (type.equals("feed_at")) {
            return 6;
        } else {
            return -1;
        }
    }

    /**
     * 点赞
     */
    class LikeHolder extends BaseHolder {

        protected TextView msgNumView;

        public LikeHolder(View itemView) {
            super(itemView);
            msgNumView = (TextView) itemView.findViewById(R.id.msg_num);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel dataModel, int position) {
            super.bindData(dataModel, position);

            // A count above 1 folds into one row such as "等3人赞了你"; a count of 1 or less shows the
            // single-person text.
            if (dataModel.getTotal_count() > 1) {
                this.titleView.setText("等" + dataModel.getTotal_count() + "人赞了你");
            } else {
                this.titleView.setText("赞了你");
            }

            //设置数据：未读条数
            int unReadCount = dataModel.getTotal_count() - dataModel.getRead_count();
            // Unread is total_count minus read_count, e.g. 12 total and 9 read shows "3". Above 99
            // the sixin_unread string replaces the number, and zero or less hides the badge.
            // INVISIBLE rather than GONE keeps the badge's space in the row.
            if (unReadCount > 0) {
                if (unReadCount > 99) {
                    msgNumView.setText(R.string.sixin_unread);
                    msgNumView.setVisibility(View.VISIBLE);
                } else {
                    msgNumView.setText(String.valueOf(unReadCount));
                    msgNumView.setVisibility(View.VISIBLE);
                }
            } else {
                msgNumView.setVisibility(View.INVISIBLE);
            }

            // Listeners are set again on every bind and read the holder's model field, so after
            // recycling a click reports the item bound last. The row passes type 0 with
            // isShowDetail false.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NotificationListAdpter.this.itemClickListener != null) {
                        NotificationListAdpter.this.itemClickListener.onItemClick(LikeHolder.this.itemView, LikeHolder.this.model, 0, false);
                    }
                }
            });


            // The cover image and the cover text both pass type 1; BaseHolder shows only one of
            // them at a time.
            this.feedPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NotificationListAdpter.this.itemClickListener != null) {
                        NotificationListAdpter.this.itemClickListener.onItemClick(LikeHolder.this.itemView, LikeHolder.this.model, 1, false);
                    }
                }
            });
            this.feedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NotificationListAdpter.this.itemClickListener != null) {
                        NotificationListAdpter.this.itemClickListener.onItemClick(LikeHolder.this.itemView, LikeHolder.this.model, 1, false);
                    }
                }
            });
        }

    }

    /**
     * 评论点赞
     */
    class CommentLikeHolder extends LikeHolder {

        public CommentLikeHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel dataModel, int position) {
            // LikeHolder's binding runs first. The title and badge are then set again with the
            // same values, and the three listeners below replace LikeHolder's, since a view keeps
            // only its last OnClickListener.
            super.bindData(dataModel, position);

            if (dataModel.getTotal_count() > 1) {
                this.titleView.setText("等" + dataModel.getTotal_count() + "人赞了你");
            } else {
                this.titleView.setText("赞了你");
            }

            //设置数据：未读条数
            int unReadCount = dataModel.getTotal_count() - dataModel.getRead_count();
            if (unReadCount > 0) {
                if (unReadCount > 99) {
                    msgNumView.setText(R.string.sixin_unread);
                    msgNumView.setVisibility(View.VISIBLE);
                } else {
                    msgNumView.setText(String.valueOf(unReadCount));
                    msgNumView.setVisibility(View.VISIBLE);
                }
            } else {
                msgNumView.setVisibility(View.INVISIBLE);
            }

            // Every target of a comment-like row passes type 5 with isShowDetail true.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NotificationListAdpter.this.itemClickListener != null) {
                        NotificationListAdpter.this.itemClickListener.onItemClick(CommentLikeHolder.this.itemView, CommentLikeHolder.this.model, 5, true);
                    }
                }
            });


            this.feedPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NotificationListAdpter.this.itemClickListener != null) {
                        NotificationListAdpter.this.itemClickListener.onItemClick(CommentLikeHolder.this.itemView, CommentLikeHolder.this.model, 5, true);
                    }
                }
            });
            this.feedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NotificationListAdpter.this.itemClickListener != null) {
                        NotificationListAdpter.this.itemClickListener.onItemClick(CommentLikeHolder.this.itemView, CommentLikeHolder.this.model, 5, true);
                    }
                }
            });
        }

    }

    /**
     * 评论状态
     */
    class CommentHolder extends BaseHolder {
        protected TextView msgNumView;
        protected TextView chatContentView;

        public CommentHolder(View itemView) {
            super(itemView);

            chatContentView = (TextView) findView(R.id.tv_chat_content);

            msgNumView = (TextView) itemView.findViewById(R.id.msg_num);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel dataModel, int position) {
            super.bindData(dataModel, position);

            // Same title rule as likes, e.g. "等4人评论了你".
            if (dataModel.getTotal_count() > 1) {
                this.titleView.setText("等" + dataModel.getTotal_count() + "人评论了你");
            } else {
                this.titleView.setText("评论了你");
            }

            //设置数据：未读条数
            int unReadCount = dataModel.getTotal_count() - dataModel.getRead_count();
            if (unReadCount > 0) {
                if (unReadCount > 99) {
                    msgNumView.setText(R.string.sixin_unread);
                    msgNumView.setVisibility(View.VISIBLE);
                } else {
                    msgNumView.setText(String.valueOf(unReadCount));
                    msgNumView.setVisibility(View.VISIBLE);
                }
            } else {
                msgNumView.setVisibility(View.INVISIBLE);
            }

            this.chatContentView.setText(dataModel.getLast_text());

            // Only the whole row gets a listener here, passing type 1 with isShowDetail true. This
            // holder sets none on the cover views.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NotificationListAdpter.this.itemClickListener != null) {
                        NotificationListAdpter.this.itemClickListener.onItemClick(CommentHolder.this.itemView, CommentHolder.this.model, 1, true);
                    }
                }
            });
        }

    }


    /**
     * 回复评论
     */
    class ReplyCommentHolder extends BaseHolder {
        protected TextView chatContentView;

        public ReplyCommentHolder(View itemView) {
            super(itemView);

            chatContentView = (TextView) findView(R.id.tv_chat_content);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel dataModel, int position) {
            super.bindData(dataModel, position);
            // Reply rows have no unread badge; the title follows the same count rule.
            if (dataModel.getTotal_count() > 1) {
                this.titleView.setText("等" + dataModel.getTotal_count() + "人回复了你");
            } else {
                this.titleView.setText("回复了你");
            }

            // The fixed prefix is joined to last_text, so a null last_text shows as
            // "回复了你的评论:null".
            this.chatContentView.setText("回复了你的评论:" + dataModel.getLast_text());

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NotificationListAdpter.this.itemClickListener != null) {
                        NotificationListAdpter.this.itemClickListener.onItemClick(ReplyCommentHolder.this.itemView, ReplyCommentHolder.this.model, 2, true);
                    }
                }
            });
        }


    }

    /**
     * feed中@了你
     */
    class FeedAtHolder extends BaseHolder {
        protected TextView chatContentView;

        public FeedAtHolder(View itemView) {
            super(itemView);

            chatContentView = (TextView) findView(R.id.tv_chat_content);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel dataModel, int position) {
            // This holder never sets titleView, so the row keeps the tv_title text from its
            // layout. Holders are only recycled within their own view type.
            super.bindData(dataModel, position);

            this.chatContentView.setText(dataModel.getLast_text());

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NotificationListAdpter.this.itemClickListener != null) {
                        // An @-mention row passes type 6 with isShowDetail false.
                        NotificationListAdpter.this.itemClickListener.onItemClick(FeedAtHolder.this.itemView, FeedAtHolder.this.model, 6, false);
                    }
                }
            });
        }


    }

    /**
     * 基础ViewHolder，公用显示
     */
    public class BaseHolder extends BaseRecycleViewHolder<DynamicNotifyDaoModel> {

        protected SimpleDraweeView userPortrait;
        protected SimpleDraweeView feedPortrait;
        protected View deadlineView;
        protected TextView nameView;
        protected TextView timeView;
        protected TextView titleView;
        protected TextView feedTextView;
        protected DynamicNotifyDaoModel model;

        public BaseHolder(View itemView) {
            super(itemView);
            userPortrait = (SimpleDraweeView) itemView.findViewById(R.id.user_portrait);
            feedPortrait = (SimpleDraweeView) itemView.findViewById(R.id.feed_portrait);
            nameView = (TextView) itemView.findViewById(R.id.tv_username);
            timeView = (TextView) itemView.findViewById(androidx.media.R.id.time);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            feedTextView = (TextView) itemView.findViewById(R.id.feed_text);
            deadlineView = itemView.findViewById(R.id.deadline);
        }

        @Override
        public void bindData(final DynamicNotifyDaoModel dataModel, final int position) {
            if (dataModel == null)
                return;

            // Kept in a field so the click listeners, which read BaseHolder.this.model, follow
            // whichever item was bound last.
            this.model = dataModel;

            //设置数据：时间
            timeView.setText(TimeFormatter.format(System.currentTimeMillis(), dataModel.getUpdate_time()));
            // Avatar is loaded at 40x40 with the circle placeholder.
            ImageLoader.loadImage(dataModel.getLast_user_portrait(), userPortrait, R.drawable.user_avatar_circle_place_holder, 40, 40);

            // An empty feed_cover shows feed_text in place of a 64x64 cover image. Each branch
            // sets both visibilities because a recycled holder may arrive from the other case.
            if (StringUtils.isEmpty((CharSequence) dataModel.getFeed_cover())) {
                //文字封面
                feedTextView.setVisibility(View.VISIBLE);
                feedPortrait.setVisibility(View.GONE);
                feedTextView.setText(dataModel.getFeed_text());
            } else {
                //图片封面
                ImageLoader.loadImage(dataModel.getFeed_cover(),
                        feedPortrait,
                        R.drawable.user_avatar_circle_place_holder,
                        64,
                        64);
                feedTextView.setVisibility(View.GONE);
                feedPortrait.setVisibility(View.VISIBLE);
            }

            nameView.setText(dataModel.getLast_user_nick());
            userPortrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the home page of the last user in the group, with the id cast to int.
                    DMGT.openUserHome(BaseHolder.this.getContext(), (int) BaseHolder.this.model.getLast_user_id());//跳转到个人主页
                }
            });

            // Captures this bind's position and dataModel. Returning false leaves the long press
            // unconsumed, so the row's click listener also runs when the finger lifts.
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!NullCheckUtils.isNull(itemLongClickListener)) {
                        itemLongClickListener.onItemLongClick(position, dataModel);
                    }
                    return false;
                }
            });
        }
    }

    //每条item的点击事件
    public interface OnItemClickListener {
        /**
         * type is what the holder passes: 0 like row, 1 comment row or like-row cover, 2 reply, 5
         * comment like, 6 mention. isShowDetail is true for comment, reply and comment-like rows.
         */
        void onItemClick(View view, DynamicNotifyDaoModel model, int type, boolean isShowDetail);
    }

    //长按删除消息
    public interface OnItemLongClickListener {
        /**
         * position is the adapter position at the time the row was last bound.
         */
        void onItemLongClick(int position, DynamicNotifyDaoModel model);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Routes RecyclerView binding through bindViewHolder's null and range checks.
        bindViewHolder((BaseRecycleViewHolder) viewHolder, position);
    }
}
