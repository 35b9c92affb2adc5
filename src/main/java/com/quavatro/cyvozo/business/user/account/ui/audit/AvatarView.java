/*
 * Square 64dp avatar container that inflates its child layout and uses the enabled state to switch
 * between a placeholder and the portrait with its label and audit text. Both constructors run
 * initView, which fixes the size, inflates the layout into this view and caches the child views;
 * setEnabled then relies on those cached views being non-null.
 */
package com.quavatro.cyvozo.business.user.account.ui.audit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.utils.ActivityUtils;

public class AvatarView extends RelativeLayout {

    /**
     * 头像区域宽度
     */
    private static final int avatarWidth = DensityUtil.dp2px(ActivityUtils.getAppContext(), 64.0F);

    /**
     * 头像区域高度
     */
    private static final int avatarHeight = DensityUtil.dp2px(ActivityUtils.getAppContext(), 64.0F);

    private SimpleDraweeView portraitView;

    private View noAvatarBgView;

    private View avatarAddBgView;

    private View avatarLabelView;

    private View auditTextView;

    public AvatarView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        initView();
    }

    public AvatarView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The 64dp size comes from static fields computed once at class load from the application
        // context; when this view is inflated from XML, the parent's own layout params, set after
        // construction, replace these.
        ViewGroup.LayoutParams backgroundLayoutParams = new ViewGroup.LayoutParams(avatarWidth, avatarHeight);
        this.setLayoutParams(backgroundLayoutParams);
        LayoutInflater.from(getContext()).inflate(R.layout.avatar_view_layout, this);
        this.noAvatarBgView = findViewById(R.id.noAvatatBg);
        this.portraitView = (SimpleDraweeView) findViewById(com.wellara.chorus.R.id.user_portrait);
        this.avatarLabelView = findViewById(R.id.avatatLabel);
        this.auditTextView = findViewById(R.id.auditText);
        this.avatarAddBgView = findViewById(R.id.avatatAddBg);
        this.setClickable(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabled shows only the placeholder background; enabled shows the portrait, label and
        // audit text. The add background view is never touched here.
        if(!enabled){
            noAvatarBgView.setVisibility(VISIBLE);
            portraitView.setVisibility(GONE);
            avatarLabelView.setVisibility(GONE);
            auditTextView.setVisibility(GONE);
        }else {
            noAvatarBgView.setVisibility(GONE);
            portraitView.setVisibility(VISIBLE);
            avatarLabelView.setVisibility(VISIBLE);
            auditTextView.setVisibility(VISIBLE);
        }
    }
}
