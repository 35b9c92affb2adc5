/*
 * Exposes native actions to page JavaScript: closing the hosting Activity, opening the system
 * image picker, and a text message channel. Messages sent to sendInkeNativeInfo go through an
 * RxJava chain. Non-empty text is turned into a BaseJsAction by JsActionFactory on an io thread,
 * and its doInBackground runs there. Its doOnMainThread then runs on the main thread. The Context
 * is held softly and checked before each use. The listener set through setJsListener is read only
 * when a message is converted, so it must be set before messages arrive for actions to receive it.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.common.widget.webkit.bridge.JsActionFactory;
import com.quavatro.cyvozo.common.widget.webkit.bridge.base.BaseJsAction;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.lang.ref.SoftReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class InKeJavaScript {

    private JsBridgeCallback listener;
    /**
     * Soft reference, so get() can return null once the Context has been collected; every use
     * below re-checks it.
     */
    private SoftReference<Context> contextRef;

    public InKeJavaScript(WebView webView, Context context) {
        contextRef = new  SoftReference<Context>(context);
    }

    public void setJsListener(JsBridgeCallback _listener) {
        this.listener = _listener;
    }

    @JavascriptInterface
    public void finish() {
        // Nothing happens if the Context was cleared or is not an Activity.
        if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof Activity) {
            ((Activity)contextRef.get()).finish();
        }
    }

    @JavascriptInterface
    public void openGallary() // 打开系统相册
    {
        if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof Activity) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            ((Activity)contextRef.get()).startActivityForResult(intent, 4);
        }

    }

    @JavascriptInterface
    public void openZhiMaCredit(String json, String cb) {
    }

    @JavascriptInterface
    public void sendInkeNativeInfo(final String info) {
        // The lock only covers building and subscribing the chain; the work runs later on
        // scheduler threads, so actions from separate calls are not serialised by it.
        synchronized (this) {
            // This filter still runs on the calling bridge thread; text that StringUtils.isEmpty
            // reports empty ends the chain here.
            Observable.just(info).filter(new Func1() {
                @Override
                public Object call(Object o) {
                    return hasContent((String)o);
                }

                public Boolean hasContent(String text) {
                    return StringUtils.isEmpty(text) == false;
                }
            }).observeOn(Schedulers.io()).map(new Func1() {
                @Override
                public Object call(Object o) {
                    // Runs on an io thread; listener is read now, so the value current at
                    // conversion time is handed to the action.
                    return createBridgeAction((String)o);
                }

                public BaseJsAction createBridgeAction(String text) {
                    BaseJsAction action = null;
                    action = new JsActionFactory().createAction(text, listener);
                    return action;
                }
            }).filter(new Func1() {
                @Override
                public Object call(Object o) {
                    // Drops messages for which the factory returned null, so the later steps never
                    // see a null action.
                    return isNotNull((BaseJsAction)o);
                }

                public Boolean isNotNull(BaseJsAction action) {
                    return action != null;
                }
            }).doOnNext(new Action1() {
                @Override
                public void call(Object o) {
                    // Background part of the action, still on the io thread, completes before the
                    // hop to the main thread.
                    runAction((BaseJsAction)o);
                }

                public void runAction(BaseJsAction action) {
                    action.doInBackground();
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber() {
                @Override
                public void onNext(Object b) {
                    // Delivered on the main thread because of the preceding observeOn.
                    runOnMain((BaseJsAction)b);
                }

                public void runOnMain(BaseJsAction o) {
                    o.doOnMainThread();
                }

                @Override
                protected void onFinished() {

                }
            });
        }
    }
}
