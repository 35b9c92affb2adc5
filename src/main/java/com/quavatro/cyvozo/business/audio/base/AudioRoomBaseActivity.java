/*
 * Base activity for audio rooms that, on create, swaps the resource density for the display's
 * initial density (above API 23), posts an EmptyMessage on the EventBus, locks portrait, keeps the
 * screen on and then calls the subclass's initLayout. Screen width and height are recorded once,
 * after the first layout pass. Runtime permission results go through InkePermission, which reports
 * back to this activity; record-audio grants for request codes 300 and 301 become club events on
 * the EventBus, and denials show a permission dialog.
 */
package com.quavatro.cyvozo.business.audio.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galleza.common.ui.util.Reflect;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.audio.club.event.ClubDismissEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubRefreshEvent;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.event.EmptyMessage;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class AudioRoomBaseActivity extends CyvoZoBaseActivity implements InkePermission.PermissionCallbacks {

    private static final String TAG = AudioRoomBaseActivity.class.getSimpleName();
    /**
     * Both stay 0 until the first global layout has run.
     */
    public int screenWidth;
    public int screenHeight;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateDensity(this);

        EventBus.getDefault().post(new EmptyMessage());
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        keepScreenOn();
        final View contentView = findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first callback so the size is measured only once; the height is
                // the larger of the display height and the content view's height.
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
                screenHeight = Math.max(displayMetrics.heightPixels, contentView.getHeight());
            }
        });

        initLayout();
    }

    @Override
    public void onBackPressed() {
        // Exceptions thrown by the default back handling are printed instead of crashing the
        // activity.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void initLayout();


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 301: // the guest's application (GuestApplyPresenter) is sent again
                // A grant is acted on only when the granted list is as long as
                // recordAudioPermission and every one of those permissions is held now; partial
                // grants are ignored.
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.recordAudioPermission.length && InkePermission.hasPermissions(PermissionHelper.recordAudioPermission)) {
                    EventBus.getDefault().post(new ClubRefreshEvent());
                }
                break;
            case 300: // the hug onto a seat (ClubLinkManager) is acknowledged
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.recordAudioPermission.length && InkePermission.hasPermissions(PermissionHelper.recordAudioPermission)) {
                    EventBus.getDefault().post(new ClubDismissEvent());
                }
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 300:
                // Both request codes show the same audio tip dialog, and only when the denied list
                // is as long as recordAudioPermission.
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.recordAudioPermission.length) {
                    PermissionHelper.showPermissionDialog(this, PermissionHelper.buildAudioTip(this), "", false);
                }
                break;
            case 301:
                if (!CollectionUtils.isEmpty(perms) && perms.size() == PermissionHelper.recordAudioPermission.length) {
                    PermissionHelper.showPermissionDialog(this, PermissionHelper.buildAudioTip(this), "", false);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passing this activity as the callback routes the results to onPermissionsGranted and
        // onPermissionsDenied.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void updateDensity(Context context) {
        // Runs before initLayout, so views inflated there use the overridden density.
        if (Build.VERSION.SDK_INT > 23) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.densityDpi = getWindowDensity();
            Log.d(TAG, "densityDpi: " + configuration.densityDpi);
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
    }

    // Reads the display's initial density through the hidden window manager service; keeps the current one when that fails
    private int getWindowDensity() {
        int density = getResources().getConfiguration().densityDpi;
        try {
            // The argument 0 is the default display's id; a failed call or a null result is caught
            // and the density read above is kept.
            density = (Integer) Reflect.on("android.view.WindowManagerGlobal").call("getWindowManagerService").callWith("getInitialDisplayDensity", new Object[]{Integer.valueOf(0)}).get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return density;
    }
}
