/*
 * Empty marker interface for service contract types.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.contract;

public interface ServiceContract {
    /*just mark*/
}
