/*
 * Bottom sheet in a KTV room that hosts the chorus application list for one song entity. A strip
 * at the top of the layout dismisses the dialog on tap and is sized to leave 400dp for the hosted
 * view. That view gets the entity through a bundle, plus the room listener, the live model and the
 * song id, and then loads its list. While attached to a window, the dialog listens on the event
 * bus: a DismissEvent closes it and a MikeListRefreshEvent reloads the list.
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
import com.wellara.chorus.ktv.entity.room.KtvMikeEntity;
import com.wellara.chorus.ktv.event.room.DismissEvent;
import com.wellara.chorus.ktv.event.room.MikeListRefreshEvent;
import com.wellara.chorus.ktv.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.wellara.chorus.ktv.ui.room.KtvChorusApplyView;
import com.wellara.chorus.ktv.ui.room.KtvRoomListener;
import com.wellara.chorus.utils.ScreenUtils;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

import de.greenrobot.event.EventBus;

public class KtvApplyChorusDialog extends CommonDialog {

    /**
     * Public so callers can reach the hosted view; the refresh handler checks it for null.
     */
    public KtvChorusApplyView chorusApplyView;

    public KtvApplyChorusDialog(Activity ownerActivity, KtvMikeEntity entity, KtvRoomListener applyListener, LiveModel model) {
        super(ownerActivity, R.style.RoomContactsDialog);
        setOwnerActivity(ownerActivity);
        setContentView(R.layout.dialog_room_contacts);
        View clickView = this.findViewById(R.id.click_view);
        // The screen height minus the status bar. Example: 2340px - 80px
        // = 2260px. With 400dp at 3x density (1200px), the strip gets 1060px.
        final int availableHeight = DensityUtil.getScreenHeight(ResourceUtils.getAppContext()) - ScreenUtils.getStatusBarHeight(ResourceUtils.getAppContext());
        int panelHeight = DensityUtil.dip2px(ResourceUtils.getAppContext(), 400f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, availableHeight - panelHeight);
        clickView.setLayoutParams(params);
        clickView.setOnClickListener(this);

        ViewParam param = new ViewParam();
        Bundle bundle = new Bundle();
        // The entity reaches the hosted view under the BUNDLE_KEY_MODEL key of its ViewParam
        // extras.
        bundle.putSerializable("BUNDLE_KEY_MODEL", entity);
        param.extras = bundle;
        chorusApplyView = new KtvChorusApplyView(ownerActivity);
        chorusApplyView.setParam(param);
        // Gives the hosted view a reference back to this dialog.
        chorusApplyView.setDialog(this);
        ViewGroup container = (ViewGroup) this.findViewById(R.id.container);
        container.addView(chorusApplyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chorusApplyView.applyListener = applyListener;
        chorusApplyView.liveModel = model;
        // entity is dereferenced here, so it must not be null.
        chorusApplyView.songId = entity.id;
        // Called only after the listener, model and song id above have been assigned.
        chorusApplyView.loadAskList();
        // The back button inside the hosted view closes the dialog through this lambda rather than
        // through onClick.
        chorusApplyView.findViewById(R.id.back).setOnClickListener(v -> {
            dismiss();
        });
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
     * Any DismissEvent posted while the dialog is attached closes it.
     */
    public void onEventMainThread(DismissEvent event) {
        this.dismiss();
    }

    /**
     * Reloads the chorus list when the mic list changes.
     */
    public void onEventMainThread(MikeListRefreshEvent event) {
        if (chorusApplyView != null) {
            chorusApplyView.loadAskList();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Registration follows the window: register on attach, unregister on detach. The
        // isRegistered checks stop a repeated attach from registering twice and stop a detach from
        // unregistering when not registered.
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
