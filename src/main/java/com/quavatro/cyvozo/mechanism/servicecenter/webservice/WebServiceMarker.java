/*
 * Empty marker interface with no methods, identified only by the types that implement it.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.webservice;

public interface WebServiceMarker {
}
