/*
 * Three switches that IkCompatActivity ORs into the ActivityConfig settings, so each can only turn
 * a setting on; they apply even when ActivityConfig is absent or disabled.
 */
package com.galleza.common.ui.app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Status-bar style of an activity, read by IkCompatActivity like ActivityConfig.
 */
@Documented
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ScreenStyle {
    boolean immersive() default false;

    /**
     * True gives dark status-bar icons.
     */
    boolean lightStatusBar() default false;

    boolean fitsSystemWindows() default false;
}
