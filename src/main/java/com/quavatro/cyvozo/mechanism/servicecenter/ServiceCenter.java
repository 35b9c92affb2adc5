/*
 * Registers and looks up service factories in ServiceRegistry, keyed by each class's canonical
 * name.
 */
package com.quavatro.cyvozo.mechanism.servicecenter;

import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.service.ServiceRegistry;

public class ServiceCenter {

    /**
     * Anonymous and local classes have no canonical name, so they get a null key here.
     */
    public synchronized static <T> void register(Class<T> serviceClass, Supplier<? extends T> factory) {
        ServiceRegistry.register(serviceClass.getCanonicalName(), factory);
    }

    /**
     * Shares the class lock with register, so a lookup never overlaps a registration made through
     * this class.
     */
    public synchronized static <T> T get(Class<T> serviceClass) {
        return ServiceRegistry.get(serviceClass.getCanonicalName());
    }

    public static <T> T getService(Class<T> serviceClass) {
        return get(serviceClass);
    }
}
