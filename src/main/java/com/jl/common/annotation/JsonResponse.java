/*
 * Runtime-visible field annotation holding an array of values and a parallel replacement array.
 */
package com.jl.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Title: JsonResponse</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonResponse {
    String[] value();

    /**
     * The default is a one-element array holding an empty string, not an empty array.
     */
    String[] replacement() default {""};

}
