/*
 * Binds one reward record. The gift id is looked up as a gift through the presenter, and the gift
 * image and the acquisition time are shown; the record's type then picks the layout. Type 1 shows
 * the name with a validity duration and the gift description and hides the diamond icon, while any
 * other type shows the gift's gold value beside the diamond icon. A null reward, presenter or gift
 * stops binding early and leaves the views as they were last bound.
 */
package com.quavatro.cyvozo.business.game.bubble.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.date.DateUtils;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleConfig;
import com.quavatro.cyvozo.business.game.bubble.entity.GameBubbleReward;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubbleContract;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;

import java.util.Locale;

public class BubbleRewardHolder extends BaseRecycleViewHolder<GameBubbleReward.Reward> {
    SimpleDraweeView headIcon;
    TextView nameText;
    TextView numText;
    TextView dateText;
    ImageView diamondIcon;
    private GameBubbleContract presenter;

    public BubbleRewardHolder(View v, GameBubbleContract presenter) {
        super(v);
        headIcon = (SimpleDraweeView) v.findViewById(R.id.head_icon);
        nameText = (TextView) v.findViewById(R.id.tv_name);
        numText = (TextView) v.findViewById(com.wellara.chorus.R.id.tv_num);
        dateText = (TextView) v.findViewById(R.id.tv_date);
        diamondIcon = (ImageView) v.findViewById(R.id.iv_diamond);
        this.presenter = presenter;
    }

    @Override
    public void bindData(GameBubbleReward.Reward reward, int position) {
        if (reward == null) return;
        if (presenter == null) return;
        int gift_id = reward.gift_id;
        GameBubbleConfig.Gift gift = presenter.getGift(gift_id);
        if (gift == null) return;
        ImageLoader.load(headIcon, gift.image, ImageRequest.CacheChoice.SMALL);
        // optime is a long in seconds, so multiplying by 1000 gives milliseconds without int
        // overflow.
        dateText.setText(DateUtils.format(reward.optime * 1000, "yyyy-MM-dd HH:mm:ss"));
        if (reward.type == 1) {
            // vehicle_valid_time is in seconds and formatDuration expects milliseconds; for
            // example, 90000 becomes 1 day and 1 hour.
            nameText.setText(gift.name + " (" + formatDuration(gift.vehicle_valid_time * 1000) + ")");
            numText.setText(TextUtils.isEmpty(gift.desc) ? "" : gift.desc);
            diamondIcon.setVisibility(View.GONE);
        } else {
            nameText.setText(gift.name);
            numText.setText("" + gift.gold);
            diamondIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Integer division splits the value into whole days and leftover hours and drops minutes:
     * 90,000,000 ms gives days 1 and hours (90,000,000 - 86,400,000) / 3,600,000 = 1.
     * Locale.ENGLISH keeps the digits ASCII whatever the device locale.
     */
    private static String formatDuration(long duration) {
        long days = duration / (24 * 60 * 60 * 1000);
        long hours = (duration - days * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        if (days > 0) {
            if (hours > 0) {
                return String.format(Locale.ENGLISH, "%d天%d小时", days, hours);
            } else {
                return String.format(Locale.ENGLISH, "%d天", days);
            }
        } else {
            if (hours > 0) {
                return String.format(Locale.ENGLISH, "%d小时", hours);
            } else {
                // Anything under one hour, including zero or negative durations, is shown as one
                // hour.
                return String.format(Locale.ENGLISH, "%d小时", 1);
            }
        }
    }
}
