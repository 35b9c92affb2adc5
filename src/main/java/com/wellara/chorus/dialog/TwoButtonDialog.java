/*
 * Shows a centered confirm/cancel dialog built from the dialog_two_button layout, with an optional
 * title, and passes each button tap to a RobMikeClickListener before closing. The constructor does
 * all setup: it inflates the layout, sizes the window, wires both buttons to onClick and fills in
 * the title. setRobMikeClickListener must be called before either button can be tapped, because
 * onClick calls the listener directly.
 */
package com.wellara.chorus.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

public class TwoButtonDialog extends com.quavatro.cyvozo.base.ui.dialog.CommonDialog implements View.OnClickListener {

    private TextView okButton;
    private TextView cancelButton;
    private TextView titleView;
    private RobMikeClickListener listener;
    private BaseNotFixBatteryActivity activity;
    private String title;

    public TwoButtonDialog(Context context, String title) {
        super(context, R.style.room_crowd_dialog);
        // The context must be a BaseNotFixBatteryActivity; any other Context fails this cast with
        // a ClassCastException.
        activity = (BaseNotFixBatteryActivity) context;
        this.title = title;

        setOwnerActivity(activity);

        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_two_button, null));

        // Size and gravity are written into the window's layout attributes after setContentView,
        // with 300 and 121 passed through DensityUtil.dip2px for width and height.
        getWindow().getAttributes().width = DensityUtil.dip2px(getContext(), 300.0F);
        getWindow().getAttributes().height = DensityUtil.dip2px(getContext(), 121.0F);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);

        // An outside tap closes the dialog without going through onClick, so neither listener
        // method runs.
        setCanceledOnTouchOutside(true);
        okButton = (TextView) findViewById(R.id.tv_ok);
        okButton.setOnClickListener(this);

        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        // A null or empty title leaves tv_title with whatever text the layout gives it.
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                listener.onConfirm();
                dismiss();
                break;
            case R.id.tv_cancel:
                listener.onCancel();
                dismiss();
                break;
        }
    }

    public void setRobMikeClickListener(RobMikeClickListener listener) {
        this.listener = listener;
    }

    public interface RobMikeClickListener {
        void onConfirm();
        void onCancel();
    }

}
