/*
 * Bottom sheet in a KTV room that hosts the audience list for a live model. A strip at the top of
 * the layout dismisses the dialog on tap and is sized to leave 400dp for the audience view in the
 * container below. Unlike the other room sheets, this dialog has no event bus handlers.
 */
package com.wellara.chorus.ktv.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.ui.room.KtvAudienceView;
import com.wellara.chorus.utils.ScreenUtils;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

public class KtvUserListDialog extends CommonDialog {


    /**
     * Public so callers can reach the audience view after construction.
     */
    public KtvAudienceView audienceView;

    public KtvUserListDialog(Activity ownerActivity, LiveModel model) {
        super(ownerActivity, R.style.RoomContactsDialog);
        setOwnerActivity(ownerActivity);
        setContentView(R.layout.dialog_room_contacts);
        View clickView = this.findViewById(R.id.click_view);
        // Strip height is the available height minus 400dp; for example, 2260px - 1200px = 1060px
        // at 3x density.
        final int availableHeight = DensityUtil.getScreenHeight(ResourceUtils.getAppContext()) - ScreenUtils.getStatusBarHeight(ResourceUtils.getAppContext());
        int panelHeight = DensityUtil.dip2px(ResourceUtils.getAppContext(), 400f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, availableHeight - panelHeight);
        clickView.setLayoutParams(params);
        clickView.setOnClickListener(this);
        audienceView = new KtvAudienceView(ownerActivity);
        ViewGroup container = (ViewGroup) this.findViewById(R.id.container);
        container.addView(audienceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The model is handed over after the view has been added to the container.
        audienceView.setLiveModel(model);
    }


    @Override
    protected final void configure(Context context) {
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            if (window.getAttributes() != null) {
                window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
                window.getAttributes().height = DensityUtil.getScreenHeight(ResourceUtils.getAppContext())
                        - ScreenUtils.getStatusBarHeight(ResourceUtils.getAppContext());
            }
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(window.getAttributes());
        }
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.click_view:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
