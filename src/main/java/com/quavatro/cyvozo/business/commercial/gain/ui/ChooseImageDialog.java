/*
 * Bottom-anchored dialog offering take-photo, photo-album and center buttons. The constructor
 * inflates the layout, styles the window and first points every button and the root layout at this
 * class's own click handler. Callers then replace the take-photo and album handlers through the
 * setters, and bindModel decides whether the album button shows.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.commercial.gain.entity.CertificationDataDetailModel;

public class ChooseImageDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private View photoAlbumButton;
    private View takePhotoButton;
    private View centerButton;

    public void bindModel(CertificationDataDetailModel model) {
        updatePhotoAlbumVisibility(model);
    }

    public ChooseImageDialog(Context context) {
        super(context, R.style.BottomShowDialog);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        setContentView(R.layout.dialog_choose_image_action_layout);

        Window window = this.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // A ColorDrawable built with no color is transparent, so it replaces the theme's window
        // background.
        window.setBackgroundDrawable(new ColorDrawable());
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        LinearLayout layout = (LinearLayout) this.findViewById(R.id
                .image_action_dialog_layout);
        // The root is made clickable so taps outside the buttons reach onClick and dismiss the
        // dialog.
        layout.setClickable(true);
        layout.setOnClickListener(this);
        photoAlbumButton = this.findViewById(R.id.btn_photo_album);
        photoAlbumButton.setOnClickListener(this);
        takePhotoButton = this.findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(this);
        centerButton = this.findViewById(R.id.btn_center);
        centerButton.setOnClickListener(this);


    }

    /**
     * The album button shows only when a model is bound, so bindModel(null) hides it.
     */
    private void updatePhotoAlbumVisibility(CertificationDataDetailModel model) {
        if (model != null) {
            photoAlbumButton.setVisibility(View.VISIBLE);
        } else {
            photoAlbumButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the take-photo and album ids do nothing here; their behavior comes only from the
        // setters below.
        switch (v.getId()) {
            case R.id.btn_center:
            case R.id.image_action_dialog_layout:
                this.dismiss();
                break;
        }

    }

    /**
     * This replaces the listener set in the constructor, so this dialog no longer handles that
     * button and stays open unless the new listener dismisses it.
     */
    public void setOnTakePhotoClickListener(View.OnClickListener listener) {
        takePhotoButton.setOnClickListener(listener);
    }

    public void setOnPhotoAlbumClickListener(View.OnClickListener listener) {
        photoAlbumButton.setOnClickListener(listener);
    }

}
