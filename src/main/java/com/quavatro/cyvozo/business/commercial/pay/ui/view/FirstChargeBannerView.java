/*
 * Fills a first-charge reward banner with a head-frame item and a verification badge, each shown
 * as an image and a "name(N天)" label read from UserManager. initViews caches the four children of
 * the layout named by getLayoutId, and bindBannerData relies on those cached views. Each part is
 * filled only when UserManager returns its info; otherwise that part keeps the layout's defaults.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.plugin.model.FirstChargeModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class FirstChargeBannerView extends CustomBaseViewRelative {

    private SimpleDraweeView verifyIcon;
    private TextView verifyText;
    private SimpleDraweeView headFrameIcon;
    private TextView headFrameText;


    public FirstChargeBannerView(Context context) {
        super(context);
    }

    public FirstChargeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        verifyIcon = (SimpleDraweeView) findViewById(R.id.iv_verify);
        verifyText = (TextView) findViewById(R.id.tv_verify);
        headFrameIcon = (SimpleDraweeView) findViewById(R.id.iv_head_frame);
        headFrameText = (TextView) findViewById(R.id.tv_head_frame);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.first_charge_banner_view_layout;
    }

    public void bindBannerData() {
        FirstChargeModel.HeadFrameInfo frameInfo = UserManager.getInstance().getHeadFrameInfo();
        if (frameInfo != null) {
            ImageLoader.load(headFrameIcon, frameInfo.url, ImageRequest.CacheChoice.DEFAULT);
            // The duration is divided by 86400 seconds per day, so a can_have_days value of 604800
            // is shown as 7 days.
            headFrameText.setText(String.format("%s(%s天)", frameInfo.avatar_name, frameInfo.can_have_days / 86400));
        }

        FirstChargeModel.VerifyInfo verifyInfo = UserManager.getInstance().getVerifyInfo();
        if (verifyInfo != null) {
            ImageLoader.load(verifyIcon, verifyInfo.verifyed_url, ImageRequest.CacheChoice.DEFAULT);
            // The verification duration is converted from seconds to days the same way.
            verifyText.setText(String.format("%s(%s天)", verifyInfo.verify_reason, verifyInfo.duration / 86400));
        }
    }
}
