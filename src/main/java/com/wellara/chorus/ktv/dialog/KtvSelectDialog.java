/*
 * Bottom sheet in a KTV room that hosts a KtvTabView set up with a KTV type and the live model. A
 * strip at the top of the layout dismisses the dialog on tap and is sized to leave 450dp for the
 * tab view below it. The tab view gets its arguments through a bundle and takes the room listener
 * as its state center. While attached to a window, the dialog closes on any DismissEvent from the
 * event bus.
 */
package com.wellara.chorus.ktv.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.event.room.DismissEvent;
import com.wellara.chorus.ktv.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.wellara.chorus.ktv.ui.room.KtvRoomListener;
import com.wellara.chorus.ktv.ui.room.KtvTabView;
import com.wellara.chorus.utils.ScreenUtils;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

import de.greenrobot.event.EventBus;

public class KtvSelectDialog extends CommonDialog {

    public KtvSelectDialog(Activity ownerActivity, int ktvType, LiveModel model, KtvRoomListener stateCenter) {
        super(ownerActivity, R.style.RoomContactsDialog);
        setOwnerActivity(ownerActivity);
        setContentView(R.layout.dialog_room_contacts);
        View clickView = this.findViewById(R.id.click_view);
        // Example: 2260px available with 450dp at 3x density (1350px) leaves a 910px strip.
        final int availableHeight = DensityUtil.getScreenHeight(ResourceUtils.getAppContext()) - ScreenUtils.getStatusBarHeight(ResourceUtils.getAppContext());
        int panelHeight = DensityUtil.dip2px(ResourceUtils.getAppContext(), 450f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, availableHeight - panelHeight);
        clickView.setLayoutParams(params);
        clickView.setOnClickListener(this);

        ViewParam param = new ViewParam();
        Bundle bundle = new Bundle();
        // The tab view reads the type under ktv_type and the model under ktv_live_model from its
        // ViewParam extras.
        bundle.putInt("ktv_type", ktvType);
        bundle.putSerializable("ktv_live_model", model);
        param.extras = bundle;
        KtvTabView view = new KtvTabView(ownerActivity);
        view.setViewParam(param);
        ViewGroup container = (ViewGroup) this.findViewById(R.id.container);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setStateCenter(stateCenter);
        // A click delivered to the container view itself also dismisses.
        container.setOnClickListener(this);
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

    /**
     * Closes on any DismissEvent posted while the dialog is attached.
     */
    public void onEventMainThread(DismissEvent event) {
        this.dismiss();
    }

    @Override
    public void onAttachedToWindow() {
        // Registered only while attached; the checks prevent a double register and an unregister
        // without a registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.click_view:
                this.dismiss();
                break;
            case R.id.container:
                this.dismiss();
                break;
            case R.id.back:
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
