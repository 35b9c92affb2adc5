package com.quavatro.cyvozo.newcontributor.event;

/**
 * Tells the contributor list screen whether its pages may be swiped.
 */
public class ContributorEvent {

    public boolean enabled;
}
