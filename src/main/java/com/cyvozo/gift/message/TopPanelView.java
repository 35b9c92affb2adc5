/*
 * Wraps a holder that shows enter-room effects for one room. createView builds the holder from the
 * weakly held Context and returns its view, or returns null once the Context is gone. Every other
 * method forwards to the holder and does nothing before createView or after release or destroy.
 * Each createView call builds a new holder.
 */
package com.cyvozo.gift.message;

import android.content.Context;
import android.view.View;

import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.enterroom.EnterRoomEffectsHolder;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.lang.ref.WeakReference;

public class TopPanelView {

    private UserModel sender;
    private UserModel receiver;

    private WeakReference<Context> contextRef;


    private EnterRoomEffectsHolder effectsHolder;
    private String roomId;

    public TopPanelView(Context context, UserModel sender, UserModel receiver, String roomId) {
        this.contextRef = new WeakReference<Context>(context);
        this.sender = sender;
        this.receiver = receiver;
        this.roomId = roomId;
    }

    public View createView() {
        Context context = contextRef.get();
        if (context == null) return null;
        // The holder takes the room id and the fixed value 0; the view it returns is the one that
        // setVisibility later changes.
        effectsHolder = new EnterRoomEffectsHolder(context, roomId, 0);
        return effectsHolder.getSpaceView();
    }

    public int getViewId() {
        // Returns -1 before createView, after release or destroy, and when the Context was gone at
        // creation.
        if (effectsHolder == null) return -1;
        return effectsHolder.getViewId();
    }

    public void showEffect(EnterRoomEvent event) {
        if (effectsHolder != null) {
            effectsHolder.showEffect(event);
        }
    }

    public boolean hasView() {
        return effectsHolder != null;
    }

    public void setVisibility(int visibility) {
        if (effectsHolder != null) {
            effectsHolder.getSpaceView().setVisibility(visibility);
        }
    }

    public void setSender(UserModel user) {
        this.sender = user;
    }

    /**
     * Both release and destroy release the holder and clear it, so later calls do nothing until
     * createView runs again.
     */
    public void release() {
        if (effectsHolder != null) {
            effectsHolder.release();
            effectsHolder = null;
        }
    }

    public void destroy() {
        if (effectsHolder != null) {
            effectsHolder.release();
            effectsHolder = null;
        }
    }
}
