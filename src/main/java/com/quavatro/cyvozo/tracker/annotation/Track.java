package com.quavatro.cyvozo.tracker.annotation;

import com.quavatro.cyvozo.tracker.model.LogType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances are sent as tracking events by Trackers.sendTrackData(Object): the event id
 * (md_eid), its kind (md_etype) and whether it is uploaded at once or queued for the next batch.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Track {
    String md_eid();

    LogType md_etype();

    boolean isRealTime() default false;
}
