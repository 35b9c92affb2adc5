/*
 * Inflates a layout holding one portrait image and resizes that image to a square as wide as the
 * screen. Callers get the image view to load pictures into, and can store a URL on the view.
 */
package com.wellara.chorus.ktv.login.avatar;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;

public class AvatarGalleryView extends LinearLayout {
    private SimpleDraweeView portrait;

    public AvatarGalleryView(Context context) {
        super(context);
        int width = DensityUtil.getScreenWidth(getContext());
        inflate(getContext(), R.layout.avatar_gallery_layout, this);
        this.portrait = (SimpleDraweeView) findViewById(R.id.img_portrait);
        // The cast assumes the portrait's direct parent is a LinearLayout. Using the screen width
        // for both sides makes a square, e.g. 1080 by 1080 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.portrait.getLayoutParams();
        params.width = width;
        params.height = width;
        this.portrait.setLayoutParams(params);
    }

    public SimpleDraweeView getSimpleDraweeView() {
        return this.portrait;
    }
    public String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
