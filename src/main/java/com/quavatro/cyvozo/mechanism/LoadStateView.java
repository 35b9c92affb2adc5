/*
 * Builds a FrameLayout that fills the container and holds a centred ProgressBar and a centred
 * message block (icon above text). At most one of the two is visible, and the root is GONE when
 * nothing is shown. showLoading, showEmpty, showError and hide switch between the states, and all
 * of them set or clear the root's click listener, so only the error state reacts to taps.
 */
package com.quavatro.cyvozo.mechanism;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavatro.cyvozo.common.widget.base.ActionListener;

/**
 * Loading, empty and error states of a list, shown over its container: a spinner while loading, a picture
 * with a text when empty, and a tap-to-retry text on error (the tap calls the ActionListener).
 */
public class LoadStateView {

    private final FrameLayout root;
    private final ProgressBar progress;
    private final LinearLayout message;
    private final ImageView icon;
    private final TextView text;
    private final ActionListener listener;

    public LoadStateView(Context context, ViewGroup container, ActionListener listener) {
        this.listener = listener;
        root = new FrameLayout(context);
        // The root is clickable, so while it shows it takes the taps meant for the list under it.
        root.setClickable(true);

        progress = new ProgressBar(context);
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        message = new LinearLayout(context);
        message.setOrientation(LinearLayout.VERTICAL);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        icon = new ImageView(context);
        message.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setGravity(Gravity.CENTER);
        message.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        root.setVisibility(View.GONE);
        // With a null container the views are built but never attached, and the calls change views
        // nobody sees. Otherwise the root is added as the last child, so in a FrameLayout it draws
        // over the earlier children.
        if (container != null) {
            container.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void showLoading() {
        // Clears the retry listener of an earlier error, so a tap during loading does not start
        // another load.
        root.setOnClickListener(null);
        // The message is hidden here, so a later hideLoading hides the whole view unless an empty
        // or error state is shown meanwhile.
        message.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        root.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the loading state; an empty or error state shown meanwhile stays.
     */
    public void hideLoading() {
        progress.setVisibility(View.GONE);
        // For example, after showLoading then showError, hideLoading leaves the error on screen
        // because the message is visible.
        if (message.getVisibility() != View.VISIBLE) {
            root.setVisibility(View.GONE);
        }
    }

    public void showEmpty(int iconRes, String emptyText) {
        // The empty state has no tap action.
        root.setOnClickListener(null);
        showMessage(iconRes, emptyText);
    }

    /**
     * Shows a load error; a tap on it calls the ActionListener.
     */
    public void showError() {
        // Icon 0 means the error shows text only.
        showMessage(0, "加载失败，点击重试");
        // The listener is set after showMessage. With a null ActionListener, as PageStateManager
        // passes, a tap does nothing.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction();
                }
            }
        });
    }

    /**
     * Shows the content: the state view goes away.
     */
    public void showContent() {
        hide();
    }

    public void hide() {
        // Only the root is hidden. The visibility of the progress and message stays as it was, and
        // the next showLoading or showMessage sets it again.
        root.setOnClickListener(null);
        root.setVisibility(View.GONE);
    }

    private void showMessage(int iconRes, String messageText) {
        progress.setVisibility(View.GONE);
        // iconRes 0 hides the icon instead of showing an empty image.
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        text.setText(messageText);
        message.setVisibility(View.VISIBLE);
        root.setVisibility(View.VISIBLE);
    }
}
