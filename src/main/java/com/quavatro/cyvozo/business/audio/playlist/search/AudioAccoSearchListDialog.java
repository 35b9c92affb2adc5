/*
 * Bottom-styled dialog that hosts an AudioAccoSearchListView. The constructor builds the search
 * view, points its back and cancel buttons at this dialog, and starts the view's loading; either
 * button then dismisses the dialog. A listener for event 3009 is registered at construction and
 * removed when the dialog's window detaches.
 */
package com.quavatro.cyvozo.business.audio.playlist.search;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.mechanism.event.EventListener;
import com.quavatro.cyvozo.mechanism.event.EventManager;

public class AudioAccoSearchListDialog extends Dialog implements View.OnClickListener {
    private AudioAccoSearchListView searchListView;

    public AudioAccoSearchListDialog(Context context) {
        super(context, R.style.BottomShowDialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        setContentView(inflater.inflate(R.layout.dialog_audio_acco_search_list, null));

        searchListView = (AudioAccoSearchListView) findViewById(R.id.search_list);
        // Must run before setClickListener: onViewHidden inflates the search view's content and
        // finds the two buttons, which are null until then.
        searchListView.onViewHidden();
        // Replaces the view's own handler, so back dismisses the dialog instead of calling the
        // activity's onBackPressed.
        searchListView.setClickListener(this);
        searchListView.onRetry();
        registerListener();
    }

    private EventListener searchListener = new EventListener() {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
        }
    };

    private void registerListener() {
        EventManager.getInstance().register(3009, searchListener);
    }

    private void unregisterListener() {
        EventManager.getInstance().unregister(3009, searchListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListener();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == com.wellara.chorus.R.id.back || resId == com.cyvozo.gift.R.id.btn_cancel) {
            dismiss();
        }
    }
}
