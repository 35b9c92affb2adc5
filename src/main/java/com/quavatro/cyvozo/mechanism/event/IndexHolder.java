package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted by the main screen: index 0 when it pauses, 1 when it resumes.
 */
public class IndexHolder {
    public int index;
}
