/*
 * Supplies pages for a banner pager. The width and height given at construction go to the base
 * constructor. createPageHolder passes itemWidth and itemHeight on to each BannerPageHolder. Each
 * holder inflates home_header_banner_item with the activity's inflater, finds its image view and
 * loads each model's picture into it.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.banner.BannerBasePagerAdapter;
import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class HomeBannerAdapter extends BannerBasePagerAdapter<BannerItemModel> {
    private LayoutInflater inflater;

    public HomeBannerAdapter(Activity activity, int width, int height) {
        super(width, height);
        inflater = LayoutInflater.from(activity);
    }

    @Override
    protected PageHolder<BannerItemModel> createPageHolder() {
        return new BannerPageHolder(inflater, itemWidth, itemHeight);
    }


    private static class BannerPageHolder extends PageHolder<BannerItemModel> {
        private SimpleDraweeView imageView;

        BannerPageHolder(LayoutInflater inflater, int imageWidth, int imageHeight) {
            // Image sizing runs right after the base constructor. setImageSize changes layout
            // params only when imageView is already set.
            super(inflater, imageWidth, imageHeight);
            setImageSize(imageWidth, imageHeight);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.home_header_banner_item;
        }

        @Override
        protected void initView(View view) {
            // Without a root view the lookup is skipped and imageView stays null.
            if (rootView == null) {
                return;
            }
            imageView = (SimpleDraweeView) rootView.findViewById(R.id.photo_show);
        }

        @Override
        public void bindData(BannerItemModel model, int position) {
            if (model == null) {
                return;
            }
            // pic2 wins whenever it is non-empty. For example, pic2 null with pic set gives pic,
            // while pic2 set gives pic2 even if pic is also set.
            String pic_url = TextUtils.isEmpty(model.pic2) ? model.pic :  model.pic2;
            // Passes the chosen URL, the image view, default_icon_3 and the holder's width and
            // height to ImageLoader.
            ImageLoader.load(pic_url, imageView, R.drawable.default_icon_3, width, height);
        }

        /**
         * 根据传入的宽高，改变imageview的宽高
         *
         * @param realWidth
         * @param realHeight
         */
        private void setImageSize(int realWidth, int realHeight) {
            // Zero or negative sizes mean fill the parent. For example, width 0 becomes
            // MATCH_PARENT while height 200 stays 200.
            if (realWidth <= 0) {
                realWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (realHeight <= 0) {
                realHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (imageView != null) {
                // The cast requires the image's parent to be a RelativeLayout. Existing params are
                // reused so any rules already in them are kept.
                RelativeLayout.LayoutParams relatyiveLayoutParams = (RelativeLayout.LayoutParams)
                        imageView.getLayoutParams();
                if (relatyiveLayoutParams == null) {
                    relatyiveLayoutParams = new RelativeLayout.LayoutParams(realWidth, realHeight);
                }
                relatyiveLayoutParams.width = realWidth;
                relatyiveLayoutParams.height = realHeight;
                imageView.setLayoutParams(relatyiveLayoutParams);
            }
        }
    }
}
