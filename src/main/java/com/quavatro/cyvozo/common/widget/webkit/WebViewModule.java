/*
 * Lifecycle component that registers WebServiceImpl as the WebServiceMarker service and sets up
 * cookie syncing on older Android versions.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.CookieSyncManager;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.mechanism.LifeCycleComponent;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebServiceMarker;

/**
 * 为WebService提供ServiceCenter的注册与初始化
 */
public class WebViewModule extends LifeCycleComponent {
    @Override
    public void registerServices(Context app) {
        super.registerServices(app);
        // memoize builds the WebServiceImpl on the first get and returns it on every later lookup.
        // The synchronized wrapper keeps concurrent first lookups from creating two instances.
        Supplier<WebServiceMarker> webServiceMarkerSupplier = Suppliers.memoize(new Supplier<WebServiceMarker>() {
            @Override
            public WebServiceMarker get() {
                return new WebServiceImpl();
            }
        });
        ServiceCenter.register(WebServiceMarker.class, Suppliers.synchronizedSupplier(webServiceMarkerSupplier));
    }

    @Override
    public void initCookieSync(Application app) {
        super.initCookieSync(app);
        // Below API 21, CookieSyncManager must be created before cookies can be synced; from API
        // 21 on, CookieManager syncs by itself, so nothing is done. Creation failures are ignored.
        if (Build.VERSION.SDK_INT < 21) {
            try {
                CookieSyncManager.createInstance(app);
            } catch (Exception ex) {
            }
        }
    }
}
