/*
 * Presents a bottom sheet of operations on one chat message. Each button click is mapped from its
 * view id to a ClickItemType and reported, with the dialog and the message, to the listener set
 * through setClickOperListener, and then the dialog is dismissed. Callers choose which buttons to
 * reveal with showItems and can recolour them with setButtonTextColor.
 */
package com.quavatro.cyvozo.business.imchat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;

public class IMChatMsgOperDialog extends Dialog implements View.OnClickListener {

    protected UiMessageEntity message;

    /**
     * Each constant pairs an operation with the view id of its button in dialog_chatmsg_oper,
     * while UNKNOWN uses 0 as the catch-all.
     */
    public enum ClickItemType{
        SAVE(R.id.txt_save),
        COPY(R.id.txt_copy_content),
        DELETE(R.id.txt_delete),
        LINE(R.id.line_copy_content),
        CANCEL(R.id.txt_cancel),
        UNKNOWN(0)
        ;
        int id;

        ClickItemType(int id) {
            this.id = id;
        }

        /**
         * Linear scan over the constants: getType(R.id.txt_copy_content) returns COPY, and an id
         * that matches no constant returns UNKNOWN.
         */
        public static ClickItemType getType(int viewId) {
            for(int i = 0; i < ClickItemType.values().length; ++i){
                if(values()[i].id == viewId){
                    return values()[i];
                }
            }
            return  ClickItemType.UNKNOWN;
        }
    }

    public interface ClickListener {
        void onOperClick(ClickItemType itemType,Dialog dialog, UiMessageEntity message);
    }


    private TextView saveView;
    private TextView copyView;
    private TextView cancelView;
    private TextView deleteView;

    private ClickListener clickListener;

    public IMChatMsgOperDialog(Context context, UiMessageEntity uiMessage) {

        super(context, R.style.BottomShowDialog);

        // Stored so that onClick can pass the same message to the listener on every click.
        this.message = uiMessage;
        this.setContentView(R.layout.dialog_chatmsg_oper);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setBackgroundDrawable(new ColorDrawable());


        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; //高度


        dialogWindow.setGravity(Gravity.BOTTOM);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        // Only these four buttons are wired to onClick here, so only they report clicks.
        deleteView = (TextView)this.findViewById(R.id.txt_delete);
        deleteView.setOnClickListener(this);

        copyView = (TextView)this.findViewById(R.id.txt_copy_content);
        copyView.setOnClickListener(this);

        cancelView = (TextView) this.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(this);

        saveView = (TextView)this.findViewById(R.id.txt_save);
        saveView.setOnClickListener(this);

    }

    /**
     * 设置按钮文字颜色
     * @param color
     */
    public void setButtonTextColor(int color){
        saveView.setTextColor(color);
        copyView.setTextColor(color);
        cancelView.setTextColor(color);
        deleteView.setTextColor(color);
    }

    /**
     * 显示对话框中的按钮
     * @param items
     */
    public void showItems(ClickItemType...items){
        // Only switches views to VISIBLE and never hides any, and a type whose view is not found
        // in the layout is skipped by the null check.
        for(ClickItemType item : items){
            View view = this.findViewById(item.id);
            if(view != null){
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setClickOperListener(ClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click just closes the dialog. Either way the dismiss below runs
        // after the callback, including for CANCEL.
        if (clickListener != null) {
            clickListener.onOperClick(ClickItemType.getType(v.getId()), this, message);
        }
        this.dismiss();
    }
}
