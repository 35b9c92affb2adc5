package com.quavatro.cyvozo.mechanism.helper;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import rx.plugins.RxJavaPlugins;

/**
 * On a phone the Application, and so RxErrorHandlers.registerErrorHandlers, runs once per process; Robolectric
 * creates the Application again for each test in the same JVM, and RxJava 1 refuses a second error handler. This
 * shadow (robolectric.properties) clears RxJava's plugins first, then runs the app's own registration.
 */
@Implements(RxErrorHandlers.class)
public class ShadowRxErrorHandlers {

    @Implementation
    protected static void registerErrorHandlers() {
        RxJavaPlugins.getInstance().reset();
        reflector(RxErrorHandlersReflector.class).registerErrorHandlers();
    }

    @ForType(RxErrorHandlers.class)
    interface RxErrorHandlersReflector {
        @Static
        @Direct
        void registerErrorHandlers();
    }
}
