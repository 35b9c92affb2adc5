package com.quavatro.cyvozo.base.utils.service;

import com.quavatro.cyvozo.base.utils.guava.Supplier;

import java.util.HashMap;
import java.util.Map;

/**
 * Services by key: a module registers a factory for the service it provides; the first lookup creates the
 * service and later lookups return that same instance.
 */
public final class ServiceRegistry {

    private static final Map<String, Supplier<?>> FACTORIES = new HashMap<>();
    private static final Map<String, Object> INSTANCES = new HashMap<>();

    private ServiceRegistry() {
    }

    /**
     * Registers (or replaces) the factory of key; an instance made by an earlier factory is dropped.
     */
    public static synchronized void register(String key, Supplier<?> factory) {
        if (key == null || factory == null) {
            return;
        }
        FACTORIES.put(key, factory);
        INSTANCES.remove(key);
    }

    /**
     * The service of key, or null when none is registered.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(String key) {
        if (key == null) {
            return null;
        }
        Object instance = INSTANCES.get(key);
        if (instance == null) {
            Supplier<?> factory = FACTORIES.get(key);
            if (factory == null) {
                return null;
            }
            instance = factory.get();
            if (instance != null) {
                INSTANCES.put(key, instance);
            }
        }
        return (T) instance;
    }
}
