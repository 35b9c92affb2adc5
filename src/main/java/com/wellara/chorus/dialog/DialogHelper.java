package com.wellara.chorus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.wellara.chorus.ktv.dialog.RoomNameEditDialog;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.view.view.ReportDialog;

import java.io.File;

/**
 * Opens the chorus app's common dialogs.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    private static boolean canShow(Context context) {
        return !(context instanceof Activity) || !((Activity) context).isFinishing();
    }

    /**
     * A message with one button; an empty button text keeps the dialog's own.
     */
    public static InkeDialogOneButton showOneButtonDialog(Activity activity, String message, String buttonText,
                                                          InkeDialogOneButton.ConfirmListener listener) {
        InkeDialogOneButton dialog = new InkeDialogOneButton(activity);
        dialog.setMessage(message);
        if (!TextUtils.isEmpty(buttonText)) {
            dialog.setButtonText(buttonText);
        }
        dialog.setOnConfirmListener(listener);
        if (canShow(activity)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Title, message and two buttons; a colour of -1 keeps the button's own.
     */
    public static InkeAlertDialog showAlertDialog(Context context, String title, String message, String leftText,
                                                  String rightText, int leftColor, int rightColor,
                                                  InkeAlertDialog.ConfirmCallback callback) {
        InkeAlertDialog dialog = new InkeAlertDialog(context);
        dialog.setTitleText(title);
        dialog.setContentText(message);
        dialog.setLeftText(leftText);
        dialog.setRightText(rightText);
        dialog.setLeftTextColor(leftColor);
        dialog.setRightTextColor(rightColor);
        dialog.hideCloseButton();
        dialog.setOnBtnClickListener(callback);
        if (canShow(context)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Like showAlertDialog with the cancel button on the left and confirm on the right.
     */
    public static InkeAlertDialog showConfirmDialog(Context context, String title, String message, String cancelText,
                                                    String confirmText, int cancelColor, int confirmColor,
                                                    InkeAlertDialog.ConfirmCallback callback) {
        return showAlertDialog(context, title, message, cancelText, confirmText, cancelColor, confirmColor, callback);
    }

    /**
     * Two stacked buttons at the bottom of the screen.
     */
    public static TopBottomDialog showTopBottomDialog(Context context, String rightText, String cancelText,
                                                      TopBottomDialog.OnTopBottomClickListener listener) {
        TopBottomDialog dialog = new TopBottomDialog(context, rightText, cancelText, listener);
        if (canShow(context)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * The cropper on a local picture; type 8 crops a wide picture, others a square.
     */
    public static Dialog showCropDialog(Context context, File file, int type) {
        return showCropDialog(context, Uri.fromFile(file), type);
    }

    public static Dialog showCropDialog(Context context, Uri uri, int type) {
        CropUriDataDialog dialog = new CropUriDataDialog(context);
        dialog.cropView.setType(type);
        dialog.cropView.setData(uri);
        dialog.cropView.loadImage();
        if (canShow(context)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Report reasons; isContent reports the room's content rather than a user.
     */
    public static ReportDialog showReportDialog(Activity activity, boolean isContent) {
        ReportDialog dialog = new ReportDialog(activity, isContent);
        if (canShow(activity)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * The room's "more" menu for people other than the owner: reporting the room.
     */
    public static Dialog showMoreDialog(Activity activity, boolean isContent) {
        return showReportDialog(activity, isContent);
    }

    /**
     * Renaming the room (its owner only).
     */
    public static Dialog showEditRoomDialog(Activity activity, LiveModel liveModel) {
        RoomNameEditDialog dialog = new RoomNameEditDialog(activity, liveModel);
        if (canShow(activity)) {
            dialog.show();
        }
        return dialog;
    }
}
