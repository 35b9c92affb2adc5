/*
 * Progress dialog with a loading image, a content text and a tip text. Texts set before the views
 * exist are kept in pendingContent and pendingTip and applied in onCreate, so setTip and
 * setContent may be called before show(). After that they write straight to the views. onStart
 * starts the image's animation when its drawable is Animatable, and hideProgress stops it and
 * removes the image, leaving only the texts for a final result.
 */
package com.quavatro.cyvozo.log.upload.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.log.upload.R;

/**
 * Shows the progress of a log upload: a turning loading image, the progress / result tip and a message.
 */
public class IKLogUploadDialog extends Dialog {
    private ImageView loadingView;
    private TextView contentView;
    private TextView tipView;
    private CharSequence pendingContent;
    private CharSequence pendingTip;

    public IKLogUploadDialog(Context context) {
        this(context, R.style.UploadDialog);
    }

    public IKLogUploadDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ik_log_upload_dialog);
        // A touch outside the dialog does not close it, so the upload state stays on screen.
        setCanceledOnTouchOutside(false);
        loadingView = findViewById(R.id.dialog_log_upload_iv);
        contentView = findViewById(R.id.dialog_log_upload_content);
        tipView = findViewById(R.id.dialog_log_upload_progress);
        // Apply texts that were set before the layout existed.
        if (pendingContent != null) {
            contentView.setText(pendingContent);
        }
        if (pendingTip != null) {
            tipView.setText(pendingTip);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // loadingView is null when the layout has no view with that id, and then nothing animates.
        Drawable d = loadingView != null ? loadingView.getDrawable() : null;
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
    }

    public void setTip(String tip) {
        // The text is stored as well as shown, so a call made before onCreate is not lost.
        pendingTip = tip;
        if (tipView != null) {
            tipView.setText(tip);
        }
    }

    public void setContent(String content) {
        pendingContent = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    /**
     * Before onCreate this does nothing, and onStart will still start the animation later.
     */
    public void hideProgress() {
        if (loadingView != null) {
            Drawable d = loadingView.getDrawable();
            if (d instanceof Animatable) {
                ((Animatable) d).stop();
            }
            loadingView.setVisibility(View.GONE);
        }
    }
}
