/*
 * Binds one gift-broadcast entry (sender, receiver, gift, count and a lock state) into a recycled
 * list row. The static create inflates the row layout, and the constructor looks up each child
 * view once and keeps it in fields. bindData then refills every view from a HomeBroadcastItemData
 * and re-registers the click listeners, so a recycled row shows nothing from its previous item.
 * The two avatar clicks open the sender's or receiver's profile, and a tap on the row enters the
 * live room and sends a tracking event.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBroadcastContentModel;
import com.quavatro.cyvozo.common.plugin.model.FromRegistry;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSecondBulletinClick;
import com.quavatro.cyvozo.tracker.Trackers;

public class HomeBroadcastViewHolder extends BaseRecycleViewHolder {
    private SimpleDraweeView senderIcon = null;
    private SimpleDraweeView receiverIcon = null;
    private SimpleDraweeView giftIcon = null;
    private TextView senderName = null;
    private TextView receiverName = null;
    private TextView giftName = null;
    private TextView giftNum = null;
    private ImageView lockFlag;
    private ImageView unlockFlag;
    private int smallSizePx;
    private int largeSizePx;

    /**
     * Inflates with attachToRoot false so the RecyclerView can attach the row itself.
     */
    public static HomeBroadcastViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View v = inflater.inflate(R.layout.home_broadcast_item, parent, false);
        HomeBroadcastViewHolder holder = new HomeBroadcastViewHolder(v);
        return holder;
    }

    public HomeBroadcastViewHolder(View view) {
        super(view);

        senderIcon = (SimpleDraweeView) findView(R.id.sender_icon);
        receiverIcon = (SimpleDraweeView) findView(R.id.receiver_icon);
        giftIcon = (SimpleDraweeView) findView(R.id.gift_icon);
        // The sender name id comes from a different generated R class than the other ids, so the
        // layout must define it under that package.
        senderName = (TextView) findView(com.wellara.chorus.R.id.sender_name);
        receiverName = (TextView) findView(R.id.receiver_name);
        giftName = (TextView) findView(R.id.gift_name);
        giftNum = (TextView) findView(R.id.gift_num);
        lockFlag = (ImageView) findView(R.id.lock_flag);
        unlockFlag = (ImageView) findView(R.id.unlock_flag);

        // Converts 45dp and 62dp to pixels once per holder using the current screen density.
        smallSizePx = DensityUtil.dip2px(getContext(), 45);
        largeSizePx = DensityUtil.dip2px(getContext(), 62);
    }

    @Override
    public void bindData(Object item, int position) {
        // Any other item type leaves the row exactly as it was last bound.
        if (!(item instanceof HomeBroadcastContentModel.HomeBroadcastItemData)) {
            return;
        }

        final HomeBroadcastContentModel.HomeBroadcastItemData data = (HomeBroadcastContentModel.HomeBroadcastItemData) item;
        senderName.setText(data.sender_name);
        receiverName.setText(data.recver_name);
        giftName.setText(data.gift_name);
        // The typeface is fetched through TypefaceCache on every bind rather than being loaded
        // fresh each time; a gift_num of 3 renders as "x3".
        giftNum.setTypeface(TypefaceCache.getInstance().loadTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf"));
        giftNum.setText("x" + data.gift_num);
        // A live_lock of 1 shows the unlock flag; every other value, including 0, shows the lock
        // flag. Exactly one of the two is visible after each bind.
        if (data.live_lock == 1) {
            unlockFlag.setVisibility(View.VISIBLE);
            lockFlag.setVisibility(View.GONE);
        } else {
            lockFlag.setVisibility(View.VISIBLE);
            unlockFlag.setVisibility(View.GONE);
        }

        // The head URL is first rewritten by ImageUrlBuilder.getSquareUrl; if the result is empty,
        // a local placeholder avatar is shown instead.
        String url = resolveUrl(data.sender_head);
        if (TextUtils.isEmpty(url)) {
            senderIcon.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
        } else {
            senderIcon.setImageURI(url);
        }

        url = resolveUrl(data.recver_head);
        if (TextUtils.isEmpty(url)) {
            receiverIcon.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
        } else {
            receiverIcon.setImageURI(url);
        }

        if (!TextUtils.isEmpty(data.gift_image)) {
            giftIcon.setImageURI(data.gift_image);
        } else {
            // Passing a null URI clears the gift image, so a recycled row does not keep the
            // previous item's gift.
            giftIcon.setImageURI((String) null);
        }

        // The listeners are rebuilt on each bind so the lambdas capture the data bound now, not an
        // earlier item's.
        senderIcon.setOnClickListener((v) -> onSenderClick(data, v));

        receiverIcon.setOnClickListener((v) -> onReceiverClick(data, v));

        itemView.setOnClickListener((v) -> onItemClick(data, v));
    }

    private void onSenderClick(HomeBroadcastContentModel.HomeBroadcastItemData data, View v) {
        DMGT.openUserProfileDefault(getContext(), data.sender_id);
    }

    private void onReceiverClick(HomeBroadcastContentModel.HomeBroadcastItemData data, View v) {
        DMGT.openUserProfileDefault(getContext(), data.recver_id);
    }

    private void onItemClick(HomeBroadcastContentModel.HomeBroadcastItemData data, View v) {
        // Repeated fast taps are dropped before navigation, so the room opens once and only one
        // tracking event is sent.
        if (ClickUtils.isFastDoubleClick(v))
            return;

        // The room is entered first and the click is tracked afterwards, using the
        // second-bulletin-list source from FromRegistry.
        DMGT.enterRoomById(getContext(), data.liveid, FromRegistry.INSTANCE.getSecondBulletinList());

        TrackSecondBulletinClick acceptConvertIntentNotice = new TrackSecondBulletinClick();
        Trackers.getInstance().sendTrackData(acceptConvertIntentNotice);
    }

    private String resolveUrl(String url) {
        return ImageUrlBuilder.getSquareUrl(url);
    }
}
