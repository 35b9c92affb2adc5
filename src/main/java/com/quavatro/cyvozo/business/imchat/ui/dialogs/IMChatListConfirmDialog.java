/*
 * Shows a bottom-anchored sheet with one tappable row per ConfirmItem plus a cancel text. Each row
 * is tagged with its item and sends clicks to onClick, which hands the item to that item's
 * callback; only the cancel text closes the dialog itself.
 */
package com.quavatro.cyvozo.business.imchat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.ui.view.IMChatListItemView;

public class IMChatListConfirmDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmCallback {
        void onConfirm(Dialog dialog, Object object);
    }

    /**
     * One row's label, the callback run when it is tapped, and a view id taken from idSequence
     * when the item is built.
     */
    public static class ConfirmItem {
        public String label;
        public ConfirmCallback callback;
        public int id;

        public ConfirmItem() {
            // The counter is static and never reset, so ids keep growing across every dialog in
            // the process: the first item gets 1, the next 2, and so on.
            id = idSequence++;
        }
    }

    public static int idSequence = 1;

    public IMChatListConfirmDialog(Context context, ConfirmItem... items) {

        super(context, R.style.BottomShowDialog);
        this.setContentView(R.layout.dialog_delete_confirm);


        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable());

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度


        dialogWindow.setGravity(Gravity.BOTTOM);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);


        TextView canceText = (TextView) this.findViewById(R.id.txt_cancel);
        canceText.setOnClickListener(this);


        LinearLayout rootLayout = (LinearLayout) this.findViewById(com.wellara.chorus.R.id.ll_root);


        for (ConfirmItem item : items) {
            IMChatListItemView deleteItem = new IMChatListItemView(context);
            deleteItem.setTag(item);
            deleteItem.setText(item.label);
            deleteItem.setId(item.id);
            deleteItem.setOnClickListener(this);

            rootLayout.addView(deleteItem);
        }
    }


    @Override
    public void onClick(View v) {
        // Item rows carry their ConfirmItem as the tag, and the dialog stays open after the
        // callback, so the callback decides whether to dismiss the Dialog it receives.
        if (v.getTag() != null && v.getTag() instanceof ConfirmItem) {
            ConfirmItem item = (ConfirmItem) v.getTag();
            item.callback.onConfirm(this, item);
        } else {
            // The cancel text has no tag, so it lands here and closes the dialog.
            if (v.getId() == R.id.txt_cancel) {
                this.dismiss();
            }
        }
    }
}
