/*
 * Installs global error handlers for RxJava 1 and RxJava 2. The RxJava 1 plugin handler renders
 * values attached to errors as text: an HTTP response model as code, message, result and params; a
 * collection as its type, the first element's type and JSON; anything else as JSON. The RxJava 1
 * hook and the RxJava 2 handler log the message of errors that reach them. RxJava 1 accepts only
 * one registered error handler per process, so registerErrorHandlers should be called once at
 * startup.
 */
package com.quavatro.cyvozo.mechanism.helper;

import com.quavatro.cyvozo.base.utils.JsonUtil;
import com.quavatro.cyvozo.base.utils.guava.ObjectStringBuilder;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.Collection;

import io.reactivex.functions.Consumer;
import rx.functions.Action1;
import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaPlugins;

public class RxErrorHandlers {
    public static void registerErrorHandlers() {
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            protected String render(Object value) throws InterruptedException {
                // RxJava 1 calls render when it describes a value inside an error report; a null
                // value renders as "null".
                if(value == null) return "null";
                // Each rendered value also prints the current stack to standard error.
                Thread.dumpStack();
                if(value instanceof ModelHttpResponse) {
                    ModelHttpResponse v = (ModelHttpResponse)value;
                    Object val = v.getResult();
                    String msg = v.getMessage();
                    int code = v.getCode();
                    Object params = ((ModelHttpResponse) value).getRequestParam();
                    // Null fields print as "NULL", and the result and request params are
                    // serialized through safeToString.
                    return ObjectStringBuilder.of("").useForNull("NULL").join("code", code, "msg", msg, "result", safeToString(val),
                            "params",safeToString(params));
                }
                else if(value instanceof Collection) {
                    String clsName = value.getClass().getSimpleName();
                    Collection vc = (Collection)value;

                    if(vc.isEmpty()) {
                        // An empty collection renders as just its class name, e.g. "ArrayList".
                        return "" + clsName;
                    }
                    // The element type comes from the first element only, so a mixed collection
                    // shows just that one type.
                    Object vo = vc.iterator().next();
                    String vclsName = vo.getClass().getSimpleName();



                    return ObjectStringBuilder.of("").join(clsName, vclsName, safeToString(value));
                }
                else {
                    return safeToString(value);
                }
            }
        });

        RxJavaHooks.setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable value) {
                if(value == null) {
                    return;
                }
                // Only the message is logged, not the stack trace.
                AppLogger.e(value.getMessage());
            }
        });

        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable value) throws Exception {
                if(value == null) {
                    return;
                }

                AppLogger.e(value.getMessage());
            }
        });
    }

    /**
     * Tries JSON first; any Throwable from serialization is swallowed, and the value then falls
     * back to toString, or "null" when it is null.
     */
    private static String safeToString(Object val) {
        try {
            return JsonUtil.toJson(val);
        } catch (Throwable ex) {
        }
        if(val == null) return "null";
        return val.toString();
    }
}
