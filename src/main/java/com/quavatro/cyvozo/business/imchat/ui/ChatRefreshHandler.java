package com.quavatro.cyvozo.business.imchat.ui;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Pull-to-refresh handler of the chat lists: a pull may start only when the list is at its top,
 * and the distance that triggers the refresh follows the header offset the list reports (it
 * grows while a banner sits above the list). Subclasses do the reload in {@link #onRefresh}.
 */
public abstract class ChatRefreshHandler implements PtrHandler {

    /** Current height of what sits above the list, in px. */
    public interface OffsetProvider {
        int getOffset();
    }

    private final PtrFrameLayout frame;
    private final OffsetProvider offsetProvider;

    public ChatRefreshHandler(PtrFrameLayout frame, OffsetProvider offsetProvider) {
        this.frame = frame;
        this.offsetProvider = offsetProvider;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        if (offsetProvider != null && this.frame != null) {
            int offset = offsetProvider.getOffset();
            if (offset > 0) {
                this.frame.setOffsetToRefresh(offset);
            }
        }
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        onRefresh(frame);
    }

    public abstract void onRefresh(PtrFrameLayout frame);
}
