/*
 * Inflates the play card layout and exposes its link container and song name label as public
 * fields for other code to fill.
 */
package com.wellara.chorus.ktv.ui.room.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;

public class KtvPlayContainer extends CustomBaseViewLinear {
    /**
     * Filled by initViews; setLinkState on linkContainer drives the card's panels.
     */
    public KtvLinkContainer linkContainer;
    public TextView songName;

    public KtvPlayContainer(Context context) {
        super(context);
    }

    public KtvPlayContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KtvPlayContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_ktv_play_container;
    }

    @Override
    protected final void initViews() {
        linkContainer = findViewById(R.id.link_container);
        songName = findViewById(R.id.song_name);
    }
}
