/*
 * Marks a Retrofit service interface with its base URL. It is kept at runtime because
 * RetrofitManager reads it by reflection through getAnnotation.
 */
package com.galleza.android.network;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiUrl {
    String url() default "";

}
