/*
 * Offers a choice between taking a photo and picking one from the album, in a full-width window at
 * the bottom of the screen. The constructor needs a BaseNotFixBatteryActivity as context. It sizes
 * the window and routes the camera, album and title views to onClick. A caller then registers a
 * PhotoSourceListener, and onClick forwards the user's choice to it.
 */
package com.wellara.chorus.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;

/**
 * 拍照、相册选择
 *
 */
public class GetPhotoDialog extends CommonDialog implements View.OnClickListener {
    private BaseNotFixBatteryActivity activity = null;

    private PhotoSourceListener listener;
    private TextView albumView;
    private TextView cameraView;
    private TextView titleView;

    public GetPhotoDialog(Context context) {
        super(context, R.style.room_crowd_dialog);
        // Any other context type throws ClassCastException here.
        activity = (BaseNotFixBatteryActivity) context;
        setOwnerActivity(activity);
        setContentView(LayoutInflater.from(activity).inflate(R.layout.dialog_get_photo, null));
        getWindow().getAttributes().width = DensityUtil.getScreenWidth(activity);
        // The height is 214 dp converted to pixels for the current density; the width is the full
        // screen width in pixels.
        getWindow().getAttributes().height = DensityUtil.dip2px(getContext(), 214);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Window.setGravity writes the same gravity attribute, so BOTTOM replaces the CENTER set
        // on the line above.
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        cameraView = (TextView) findViewById(R.id.tv_camera);
        cameraView.setOnClickListener(this);
        albumView = (TextView) findViewById(R.id.tv_album);
        albumView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Camera and album taps need a listener set through setPhotoSourceListener first; it runs
        // before the dialog closes. A title tap only closes.
        switch (v.getId()) {
            case R.id.tv_camera:
                listener.onCameraSelected();
                dismiss();
                break;
            case R.id.tv_album:
                listener.onAlbumSelected();
                dismiss();
                break;
            case R.id.tv_title:
                dismiss();
                break;
        }

    }

    public void setPhotoSourceListener(PhotoSourceListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the chosen photo source; each method is called while the dialog is still showing.
     */
    public interface PhotoSourceListener {
        void onCameraSelected();

        void onAlbumSelected();
    }
}
