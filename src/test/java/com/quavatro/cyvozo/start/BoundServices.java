package com.quavatro.cyvozo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import org.robolectric.Robolectric;

/**
 * Binding to the app's own services as a phone does: Robolectric hands a bound connection a null binder unless it is
 * told one, so for each service of the manifest this tells it a binder that, at its first use, creates the service
 * (onCreate) and answers with what the service's onBind returns.
 */
public final class BoundServices {
    private BoundServices() {
    }

    public static void install(Application app) throws PackageManager.NameNotFoundException {
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services != null ? services : new ServiceInfo[0]) {
            ComponentName component = new ComponentName(app.getPackageName(), info.name);
            Intent intent = new Intent().setComponent(component);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, new ServiceBinder(intent));
        }
    }

    /** The binder of a service that is created when a client first asks the binder for its interface. */
    private static final class ServiceBinder extends Binder {
        private final Intent intent;
        private IBinder bound;

        ServiceBinder(Intent intent) {
            this.intent = intent;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            if (bound == null) {
                try {
                    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                    bound = Robolectric.buildService(type, intent).create().get().onBind(intent);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            return bound != null ? bound.queryLocalInterface(descriptor) : null;
        }
    }
}
