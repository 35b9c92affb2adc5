package com.quavatro.inke.base.track;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances are tracking events: event id, kind, whether it is uploaded at once
 * (isRealTime) and whether the record carries the user's page path (isCarryPathInfo).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Track {
    LogType md_etype() default LogType.Other;

    boolean isRealTime() default false;

    String md_eid();

    boolean isCarryPathInfo() default true;
}
