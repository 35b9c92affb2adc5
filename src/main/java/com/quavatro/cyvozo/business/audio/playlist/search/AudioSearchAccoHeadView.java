/*
 * Search header that keeps SearchFriendHeadView's behavior but inflates its own layout; search
 * starts no query and only takes focus off the text field.
 */
package com.quavatro.cyvozo.business.audio.playlist.search;

import android.content.Context;
import android.util.AttributeSet;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.search.ui.view.SearchFriendHeadView;

public class AudioSearchAccoHeadView extends SearchFriendHeadView {
    public AudioSearchAccoHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void search() {
        editText.clearFocus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_acco_search_header;
    }
}
