/*
 * Shows two bold buttons in a full-width, 130 dp bottom sheet, with both labels and the listener
 * given to the constructor. Each click goes first to the matching listener method, if one is set,
 * and then the dialog closes. The callbacks therefore run while the dialog is still showing.
 */
package com.wellara.chorus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

/**
 * Bottom dialog with two stacked buttons.
 */
public class TopBottomDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = "TopBottomDialog";

    private Context context = null;
    private Button cancelButton;
    private Button rightButton;

    private String cancelText;
    private String rightText;

    private OnTopBottomClickListener listener;

    /**
     * rightText comes before cancelText in the parameters; swapping the arguments swaps the button
     * labels.
     */
    public TopBottomDialog(Context context, String rightText, String cancelText, OnTopBottomClickListener listener) {
        super(context, R.style.room_crowd_dialog);
        this.context = context;
        this.rightText = rightText;
        this.cancelText = cancelText;
        this.listener = listener;
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_commom_top_bottom, null));

        getWindow().getAttributes().width = DensityUtil.getScreenWidth(context);
        getWindow().getAttributes().height = DensityUtil.dip2px(context, 130.0f);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        getWindow().setGravity(Gravity.BOTTOM);

        setCanceledOnTouchOutside(true);

        cancelButton = (Button) findViewById(R.id.btn_cancel);
        rightButton = (Button) findViewById(R.id.btn_right);

        cancelButton.setText(cancelText);
        rightButton.setText(rightText);

        // Both buttons share the inke_color_409 color and fake bold, which thickens the strokes of
        // the current typeface instead of switching to a bold one.
        cancelButton.setTextColor(context.getResources().getColor(R.color.inke_color_409));
        cancelButton.getPaint().setFakeBoldText(true);
        rightButton.setTextColor(context.getResources().getColor(R.color.inke_color_409));
        rightButton.getPaint().setFakeBoldText(true);

        cancelButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Replaces the listener given to the constructor; with null, taps only close the dialog.
     */
    public void setOnItemClickListener(OnTopBottomClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (listener != null)
                    listener.onCancelClick(this);
                break;
            case R.id.btn_right:
                if (listener != null)
                    listener.onRightClick(this);
                break;
            default:
                break;
        }
        // dismiss sits outside the switch, so every click closes the dialog after any callback,
        // whether or not a listener is set.
        dismiss();
    }

    /**
     * Each method receives this dialog typed as a plain Dialog, which the callback can use to
     * dismiss it.
     */
    public interface OnTopBottomClickListener {
        void onCancelClick(Dialog instance);

        void onRightClick(Dialog instance);
    }
}
