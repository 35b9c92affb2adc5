/*
 * Wraps either a class with no instance, for static access, or an object with its runtime class.
 * Each call, set or get finds the member by walking the superclass chain and makes it accessible
 * first. call returns a new wrapper around the result so calls chain; set returns the same
 * wrapper; get() unwraps. Every failure, including a lookup miss or an exception thrown by the
 * invoked method, is rethrown as an unchecked RuntimeException.
 */
package com.galleza.common.ui.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Small reflection helper: Reflect.on(classNameOrObject).call(name, args).set(field, value).get().
 * Methods and fields are looked up in the class and its superclasses, private ones included.
 */
public class Reflect {

    private final Object object;
    private final Class<?> type;

    private Reflect(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    public static Reflect on(String className) {
        try {
            // No instance is held, so only static members can be reached this way.
            return new Reflect(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Reflect on(Object object) {
        // A null object gives a wrapper over Object.class with no instance.
        return new Reflect(object == null ? Object.class : object.getClass(), object);
    }

    public Reflect call(String name, Object... args) {
        return callWith(name, args);
    }

    public Reflect callWith(String name, Object[] args) {
        // A null varargs array, as from call(name, (Object[]) null), counts as no arguments.
        if (args == null) {
            args = new Object[0];
        }
        Method method = findMethod(name, args);
        try {
            method.setAccessible(true);
            Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : object, args);
            // A null result, including every void method, gives a wrapper over the declared return
            // type with no instance, so get() returns null. Any other result is wrapped by its
            // runtime class, so an int return becomes an Integer wrapper.
            return result == null ? new Reflect(method.getReturnType(), null) : on(result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Reflect set(String name, Object value) {
        Field field = findField(name);
        try {
            field.setAccessible(true);
            field.set(Modifier.isStatic(field.getModifiers()) ? null : object, value);
            return this;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        Field field = findField(name);
        try {
            field.setAccessible(true);
            return (T) field.get(Modifier.isStatic(field.getModifiers()) ? null : object);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    private Field findField(String name) {
        // The nearest class wins, so a subclass field hides a superclass field of the same name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new RuntimeException(new NoSuchFieldException(name + " in " + type.getName()));
    }

    private Method findMethod(String name, Object[] args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Returns the first method, nearest class first, whose name and arity fit and
                // whose parameters accept the values; overloads are not ranked by closeness of
                // fit.
                if (m.getName().equals(name) && matches(m.getParameterTypes(), args)) {
                    return m;
                }
            }
        }
        throw new RuntimeException(new NoSuchMethodException(name + " in " + type.getName()));
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Primitive parameters are checked against their box type because arguments arrive
            // boxed: Integer 5 fits an int parameter, but Long 5L does not, since there is no
            // widening. A null argument is taken to fit any parameter.
            if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        // The only primitive left here is void.
        return Void.class;
    }
}
