/*
 * Fills one badge row from a VerifyInfo: icon, title, expiry text and a selected mark. The icon is
 * stored as a tag on iconView when bind runs, and the asynchronously loaded bitmap is applied only
 * if that tag still refers to the same info. A late result for a recycled row is therefore
 * ignored.
 */
package com.quavatro.cyvozo.business.user.portrait.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;

/**
 * Description : 认证徽章选择ViewHolder
 */
public class UserVerifySelectHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView iconView;
    private TextView titleView;
    private TextView descView;
    private ImageView selectedView;

    public UserVerifySelectHolder(View view) {
        super(view);
        iconView = view.findViewById(R.id.verify_icon);
        titleView = view.findViewById(R.id.verify_title);
        descView = view.findViewById(R.id.verify_desc);
        selectedView = view.findViewById(R.id.verify_selected);
    }

    /**
     * A null info returns early and leaves every view showing whatever the previous bind set.
     */
    public void bind(UserModel.VerifyInfo info) {
        if (info == null) {
            return;
        }

        // The tag is set before either branch, including the id -1 placeholder case, so any icon
        // load still pending for an earlier info is rejected when it arrives.
        iconView.setTag(R.id.verify_icon, info);
        // id -1 marks an entry that uses a local placeholder icon and shows its reason without the
        // 【】 brackets that other entries get.
        if (info.id == -1) {
            iconView.setImageResource(R.drawable.ic_verify_place_holder);
        } else {
            loadIcon(info);
        }

        iconView.setVisibility(View.VISIBLE);

        if (info.id == -1) {
            titleView.setText(info.reason);
        } else {
            titleView.setText("【" + info.reason + "】");
        }

        descView.setText(info.expire_at_str);

        if (info.is_selected) {
            selectedView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the item is
            // selected.
            selectedView.setVisibility(View.INVISIBLE);
        }
    }

    private void loadIcon(final UserModel.VerifyInfo info) {
        if (info == null) {
            return;
        }

        BitmapUtils.loadBitmap(info.url, new BitmapUtils.BitmapCallback() {
            @Override
            public void onResult(final Bitmap bitmap, String path) {
                if (!BitmapUtils.isValid(bitmap)) {
                    return;
                }
                // 按15dp高度等比缩放，宽度不小于高度
                int minHeight = (int) AndroidUnit.DP.toPx(15.0F);
                // Width follows the bitmap's aspect ratio at the target height. With a 45px
                // target, a 200x100 bitmap gives 45 * 200 / 100 = 90px. The height check avoids
                // dividing by zero.
                int minWidth = 0;
                if (bitmap.getHeight() > 0) {
                    minWidth = minHeight * bitmap.getWidth() / bitmap.getHeight();
                }
                // A narrow bitmap such as 50x100 gives 22px, which is raised to 45px, so the icon
                // is never narrower than it is tall.
                if (minWidth <= 0 || minWidth < minHeight) {
                    minWidth = minHeight;
                }
                final Bitmap scaled = BitmapUtils.scaleBitmap(bitmap, minWidth, minHeight);
                // The scaled bitmap is applied on the main thread, and only after checking that
                // this holder has not been rebound to another info in the meantime.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (iconView.getTag(R.id.verify_icon) != info) {
                            return;
                        }
                        iconView.setImageBitmap(scaled);
                    }
                });
            }
        });
    }
}
