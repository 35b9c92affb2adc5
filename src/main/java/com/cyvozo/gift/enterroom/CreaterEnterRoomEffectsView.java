/*
 * Adds a pop-up list of shown events to the enter-room effect view: each showEffect also adds the
 * event to the pop-up, which is resized and refreshed while open. A press on the bottom strip, one
 * item height tall, sends a tracking event and, while an effect is playing, opens the pop-up.
 * Lifting in that strip schedules its auto-dismissal.
 */
package com.cyvozo.gift.enterroom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;

import com.cyvozo.gift.R;
import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLiveEnterGolden;
import com.quavatro.cyvozo.tracker.Trackers;

public class CreaterEnterRoomEffectsView extends EnterRoomEffectsView {

    private CreaterEnterRoomPopUp popUp;
    private String liveId;

    public CreaterEnterRoomEffectsView(Context context, String liveId) {
        super(context);
        this.liveId = liveId;
    }

    @Override
    protected void initViews() {
        super.initViews();
        popUp = new CreaterEnterRoomPopUp(getContext());
    }

    @Override
    public void showEffect(EnterRoomEvent event) {
        super.showEffect(event);
        popUp.addEvent(event);
        if (popUp.isShowing()) {
            updatePopUpHeight();
            popUp.refresh();
        }
    }

    public void showPopUp() {
        // Opens only once the data source holds two or more events and the pop-up is not already
        // open.
        if (popUp == null || popUp.getItemCount() <= 1 || popUp.isShowing()) {
            return;
        }
        popUp.showAsDropDown(this, 0, 0, Gravity.BOTTOM);
        updatePopUpHeight();
        popUp.refresh();
    }


    /**
     * Same guard and steps as showPopUp; dispatchTouchEvent picks between the two by shouldPlay.
     */
    public void showPopUpOnTouch() {
        if (popUp == null || popUp.getItemCount() <= 1 || popUp.isShowing()) {
            return;
        }
        popUp.showAsDropDown(this, 0, 0, Gravity.BOTTOM);
        updatePopUpHeight();
        popUp.refresh();
    }

    private void updatePopUpHeight() {
        if (popUp == null) {
            return;
        }
        int size = popUp.getItemCount();
        // Shows at most five rows. Example: a 40 px row, a 10 px bottom margin and 7 events give
        // 40*5+10 = 210, so the pop-up is shifted up 210 px from its drop-down spot.
        int realSize = (size <= 5) ? size : 5;//看这里最多显示5个
        float height = getContext().getResources().getDimension(R.dimen.gift_enter_room_effects_item_height) * realSize
                + getContext().getResources().getDimension(R.dimen.gift_enter_room_effects_marigin_bottom);// 这里的高度代表了popUP的高度
        popUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUp.update(this, 0, -(int) height, -1, -2);
    }

    /**
     * Never calls super, so child views and onTouchEvent get no touches through here; only a
     * handled press in the strip returns true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){

            // Adding getTop puts y in the parent's coordinates, like getBottom. Example: top 100,
            // bottom 400 and item height 60 give a strip of 340..400, so a local y of 250 (parent
            // 350) counts.
            float y = ev.getY() + getTop();

            if (y < this.getBottom() - getContext().getResources().getDimension(R.dimen.gift_enter_room_effects_item_height) || y > this.getBottom()) {
                //do nothing
            }else {
                TrackLiveEnterGolden trackLiveEnterGolden = new TrackLiveEnterGolden();
                trackLiveEnterGolden.live_id = liveId;
                Trackers.getInstance().sendTrackData(trackLiveEnterGolden);

                if(effectPlaying){
                    if (shouldPlay) {
                        showPopUp();
                    } else {
                        showPopUpOnTouch();
                    }
                    // Returning true on the press lets this view receive the rest of the gesture,
                    // including the ACTION_UP that schedules dismissal.
                    return true;
                }
            }
        }else if(ev.getAction() == MotionEvent.ACTION_UP){

            float y = ev.getY() + getTop();

            if (y < this.getBottom() - getContext().getResources().getDimension(R.dimen.gift_enter_room_effects_item_height) || y > this.getBottom()) {
                //do nothing
            }else {
                if(popUp != null) {
                    popUp.scheduleDismiss();
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
