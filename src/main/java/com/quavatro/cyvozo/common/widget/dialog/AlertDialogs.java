/*
 * Static entry points that build and immediately show dialogs: a one-button message alert, a
 * prompt offering to open an app-store page, and two InputDialog setups that differ only in the
 * always-show-count flag. The input variants configure the dialog through setters whose order
 * matters.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.mechanism.launcher.ActivityLauncher;

public class AlertDialogs {

    public static void showAlert(Context context, String message) {
        // A null context makes the call a silent no-op rather than reaching the builder.
        if (context == null)
            return;

        new IkAlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    public static void showWeChatInstallPrompt(Context context) {
        new IkAlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("你还没有安装微信，是否去下载？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> openWeChatMarket(context, dialog, which))
                .show();
    }

    private static void openWeChatMarket(Context context, DialogInterface dialog, int which) {
        Uri uri = Uri.parse("market://details?id=com.tencent.mm");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            // A launch failure, such as no app handling the market: scheme, is swallowed, so the
            // tap simply does nothing.
            ActivityLauncher.startActivity(context, intent);
        } catch (Exception e) {
            // 无法打开应用市场时忽略
        }
    }

    public static void showInputDialog(Context context, String title, int maxLength, String content, String tip, int lines, InputDialog.OnEditListener listener) {
        InputDialog dialog = new InputDialog(context);
        dialog.setTitleText(title);
        // The limit is set before the content so that afterTextChanged, fired by setContent,
        // computes the counter against the real limit; the length filter also trims longer
        // content.
        dialog.setMaxLength(maxLength);
        dialog.setLines(lines);
        dialog.setContent(content);
        dialog.setTipText(tip);
        dialog.setOnEditListener(listener);
        dialog.show();
    }
    public static void showInputDialogWithOption(Context context, String title, int maxLength, String content, String tip, int lines, boolean alwaysShowCount,InputDialog.OnEditListener listener) {
        InputDialog dialog = new InputDialog(context);
        dialog.setTitleText(title);
        dialog.setMaxLength(maxLength);
        // Must come before setLines, which reads alwaysShowCount when deciding whether the counter
        // is visible.
        dialog.setAlwaysShowCount(alwaysShowCount);
        dialog.setLines(lines);
        dialog.setContent(content);
        dialog.setTipText(tip);
        dialog.setOnEditListener(listener);
        dialog.show();
    }
}
