/*
 * A floating room widget that inflates ktv_room_floating and exposes only its play-song icon as a
 * click target.
 */
package com.wellara.chorus.ktv.ui.room;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;

public class KtvRoomFloatingView extends CustomBaseViewLinear {

    private ImageView playSongIcon;

    public KtvRoomFloatingView(Context context) {
        super(context);
    }

    public KtvRoomFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void initViews() {
        playSongIcon = (ImageView) findViewById(R.id.ktv_play_song_icon);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ktv_room_floating;
    }

    /**
     * Puts the listener on the icon instead of on this container. A null listener is ignored, and
     * nothing is attached while the icon has not been found yet.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
       if (listener == null) {
           return;
       }

        if (playSongIcon != null) {
            playSongIcon.setOnClickListener(listener);
        }
    }
}
