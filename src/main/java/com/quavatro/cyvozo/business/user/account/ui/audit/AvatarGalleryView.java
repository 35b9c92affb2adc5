/*
 * Inflates a layout holding a Fresco SimpleDraweeView and sizes it to a square as wide as the
 * screen. Callers load images through getSimpleDraweeView. setUrl only stores the URL and loads
 * nothing.
 */
package com.quavatro.cyvozo.business.user.account.ui.audit;

import android.content.Context;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.ScreenUtil;

public class AvatarGalleryView extends LinearLayout {

    private SimpleDraweeView portraitView;
    public String imageUrl;


    public AvatarGalleryView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        inflate(getContext(), R.layout.avatar_gallery_layout, this);
        portraitView = (SimpleDraweeView) findViewById(R.id.img_portrait);
        // The cast requires the drawee's parent in the inflated layout to be a LinearLayout.
        LayoutParams params = (LayoutParams) portraitView.getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth;
        portraitView.setLayoutParams(params);
    }


    public SimpleDraweeView getSimpleDraweeView() {
        return portraitView;
    }

    public void setUrl(String url){
        imageUrl = url;
    }


}
