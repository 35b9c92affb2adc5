// Stand-in for the Cocos2d-x spine bridge's SpineEventManager (org.cocos2dx.lib, not served by
// any registry): the event queue into the spine engine. The stand-in has no engine: a play event
// (type 1) plays nothing and at once completes the animation on every live Cocos2dxView, so the
// caller's queue moves on; other event types (3 = stop) are only recorded.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpineEventManager {

    public static final int EVENT_PLAY = 1;

    private static final SpineEventManager INSTANCE = new SpineEventManager();

    private final List<Cocos2dxView> views = new CopyOnWriteArrayList<>();
    private volatile int lastEventType;
    private volatile String lastEventName;

    private SpineEventManager() {
    }

    public static SpineEventManager ins() {
        return INSTANCE;
    }

    public void postEvent(int type) {
        postEvent(type, null, Collections.<SpineHeadEntity>emptyList());
    }

    /** Posts event type with the animation name and the avatars to put on its bones. */
    public void postEvent(int type, String name, List<SpineHeadEntity> heads) {
        lastEventType = type;
        lastEventName = name;
        if (type == EVENT_PLAY) {
            for (Cocos2dxView view : new ArrayList<>(views)) {
                view.animComplete(name);
            }
        }
    }

    void register(Cocos2dxView view) {
        views.add(view);
    }

    void unregister(Cocos2dxView view) {
        views.remove(view);
    }
}
