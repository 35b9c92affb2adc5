/*
 * Shows a bottom sheet with album pick, camera capture and cancel, plus delete once a delete
 * listener is set. Both photo options first check camera and storage permissions. If these are
 * missing, they request them and leave the sheet open. Otherwise they start PhotoSelector and
 * dismiss the sheet. Results arrive later through a callback into returnResult, which logs each
 * path and passes the list to OnActionListener. configure sets the crop options and the count, and
 * the picker reads them when an option is tapped. Exceptions thrown while starting a picker are
 * only printed.
 */
package com.quavatro.cyvozo.business.user.account.ui.audit;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.photoselector.picker.PhotoSelector;
import com.quavatro.cyvozo.photoselector.album.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class PhotoActionChooseDialog extends Dialog implements View.OnClickListener {

    private OnActionListener actionListener;
    private Activity activity;
    private OnDeleteListener deleteListener;

    public PhotoActionChooseDialog(Activity activity) {
        super(activity, R.style.BottomShowDialog);
        this.activity = activity;
        setContentView(R.layout.layout_photo_action_choose);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (null != lp) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            // Anchors the sheet to the bottom edge, full width and only as tall as its content.
            window.setGravity(Gravity.BOTTOM);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.btn_photoalbum).setOnClickListener(this);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);

        findViewById(com.cyvozo.gift.R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Chooses the album flow: true uses selectFromAlbum with the crop options, false uses
     * selectMultiple.
     */
    private boolean cropMode = true;
    private boolean squareCrop = false;
    /**
     * Passed as the count to both album flows, and to no other call. It stays 4 until configure
     * changes it.
     */
    private int maxCount = 4;
    /**
     * Upper limit passed only to selectMultiple. Nothing in this class changes it.
     */
    private int multiMaxCount = 9;

    /**
     * Leaves multiMaxCount alone. The fields are read when an option is tapped, so calling this
     * after show still takes effect.
     */
    public void configure(boolean needCrop, boolean isSquare, int maxCount) {
        this.cropMode = needCrop;
        this.squareCrop = isSquare;
        this.maxCount = maxCount;
    }

    /**
     * The delete button is wired and made visible only for a non-null listener. Passing null later
     * stores null but leaves the button shown, and a tap then just dismisses.
     */
    public void setOnDeleteListener(OnDeleteListener listener) {
        deleteListener = listener;
        if (deleteListener != null) {
            View view = findViewById(com.wellara.chorus.R.id.btn_del);
            view.setOnClickListener(this);
            view.setVisibility(View.VISIBLE);
        }
    }


    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.cyvozo.gift.R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_photoalbum:
                try {
                    // Without both permissions, the request is made with request code 100 and the
                    // method returns before dismiss. The sheet therefore stays open, and the user
                    // must tap again after granting.
                    if (!InkePermission.hasPermissions(PermissionHelper.cameraStoragePermissions)) {
                        InkePermission.requestPermissions(activity, ContextUtils.getString(R.string.apply_for_permission)
                                , 100, PermissionHelper.cameraStoragePermissions);
                        return;
                    }
                    if (cropMode) {
                        PhotoSelector.selectFromAlbum(activity,
                                squareCrop,
                                1.0f,
                                maxCount,
                                new PhotoSelector.PhotoSelectCallback() {

                                    @Override
                                    public void onResult(List<PhotoInfo> data) {
                                        // Null or empty results from the crop flow are dropped, so
                                        // the listener is not called when nothing was picked.
                                        if (data != null && !data.isEmpty()) {
                                            returnResult(data);
                                        }
                                    }

                                });
                    } else {
                        PhotoSelector.selectMultiple(activity, maxCount, multiMaxCount, new PhotoSelector.PhotoSelectCallback() {
                            @Override
                            public void onResult(List<PhotoInfo> data) {
                                // Unlike the crop flow, this passes the list on even when it is
                                // null or empty.
                                returnResult(data);
                            }
                        });
                    }
                    // Dismisses right after launching the picker. The callback still reaches
                    // actionListener because the callback holds a reference to this dialog.
                    this.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.btn_take_photo:
                try {
                    if (!InkePermission.hasPermissions(PermissionHelper.cameraStoragePermissions)) {
                        InkePermission.requestPermissions(activity, ContextUtils.getString(R.string.apply_for_permission)
                                , 100, PermissionHelper.cameraStoragePermissions);
                        return;
                    }
                    // Target location for the camera output, obtained before the capture is
                    // launched.
                    Uri uri = UserViewUtils.pickImageUri();
                    PhotoSelector.takePhoto(activity, uri, squareCrop, 1.0f,
                            new PhotoSelector.PhotoSelectCallback() {
                                @Override
                                public void onResult(List<PhotoInfo> photoList) {
                                    // Copies the delivered list before handing it on.
                                    List<PhotoInfo> photos = new ArrayList<>(photoList);
                                    returnResult(photos);
                                }
                            });
                    this.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            // Notifies the listener first, then dismisses.
            case com.wellara.chorus.R.id.btn_del:
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    private void returnResult(List<PhotoInfo> data) {
        // This null check guards only the logging. The listener still receives a null list
        // unchanged.
        if (data != null) {
            for (PhotoInfo photo : data) {
                AppLogger.log("PhotoActionChooseDialog", "returnResult = " + photo.path);
            }
        }
        if (actionListener != null) {
            actionListener.onPhotosSelected(data);
        }
    }

    public interface OnActionListener {
        void onPhotosSelected(List<PhotoInfo> photos);
    }

    public interface OnDeleteListener {
        void onDelete();
    }

}
