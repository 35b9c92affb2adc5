/*
 * Shows a video editor's preview in a live window with a progress bar that is updated every 200ms.
 * setData binds the editor to the window, shows the bar and posts the first tick. Each tick in
 * ProgressHandler posts the next tick and sets the bar to playback position as a percent of
 * duration. Detaching removes the pending tick, which ends the loop. initViews must run before
 * setData, since it finds the views and creates the handler.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;
import com.meicam.sdk.NvsLiveWindow;

import java.lang.ref.WeakReference;

public class EditorVideoShowView extends CustomBaseViewRelative {

    private NvsLiveWindow liveWindow;
    private ProgressBar progressBar;

    private ProgressHandler progressHandler;
    private final static int MSG_PROGRESS = 2;
    private FastVideoEditor editor;

    public EditorVideoShowView(Context context) {
        super(context);
    }

    public EditorVideoShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initViews() {
        setBackgroundColor(Color.parseColor("#000000"));
        liveWindow = (NvsLiveWindow) findViewById(R.id.video_textureView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The handler holds the view only through a weak reference.
        progressHandler = new ProgressHandler(new WeakReference<>(this));
    }

    public void setData(FastVideoEditor editor) {
        this.editor = editor;
        editor.resetLiveWindow(liveWindow);
        progressBar.setVisibility(View.VISIBLE);
        // The first progress tick runs 200ms after setData.
        progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 200);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each tick schedules the next one, so removing the pending message here stops polling.
        progressHandler.removeMessages(MSG_PROGRESS);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.editor_video_show_view;
    }

    private static class ProgressHandler extends Handler {
        private WeakReference<EditorVideoShowView> viewRef;

        protected ProgressHandler(WeakReference<EditorVideoShowView> viewWeak) {
            this.viewRef = viewWeak;
        }

        @Override
        public void handleMessage(Message msg) {
            EditorVideoShowView showView = viewRef.get();
            // Any queued tick is removed before a new one is posted, so at most one stays pending
            // even after repeated setData calls.
            if (showView.progressHandler.hasMessages(MSG_PROGRESS)) {
                showView.progressHandler.removeMessages(MSG_PROGRESS);
            }
            switch (msg.what) {
                case MSG_PROGRESS: {
                    // The next tick is scheduled before the position is read.
                    showView.progressHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 200);
                    int pos = (int) showView.editor.getCurrentPlayPos();
                    int max = (int) showView.editor.getDurtion();
                    // A zero duration skips the update and avoids dividing by zero.
                    if (max != 0) {
                        // This is integer math, so position 1500 with duration 6000 gives 25.
                        int value = 100 * pos / max;
                        showView.progressBar.setProgress(value);
                    }
                }
                break;
            }
        }
    }
}
