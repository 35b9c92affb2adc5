package com.quavatro.cyvozo.mechanism.http.build;

/**
 * The default builder for endpoints that take their fields as a JSON body.
 */
public class InKeJsonDefaultURLBuilder extends InkeDefaultURLBuilder {
}
