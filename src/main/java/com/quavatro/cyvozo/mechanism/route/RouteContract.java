/*
 * Empty service contract type used as a marker through ServiceContract.
 */
package com.quavatro.cyvozo.mechanism.route;

import com.quavatro.cyvozo.mechanism.servicecenter.contract.ServiceContract;

public class RouteContract implements ServiceContract {
}
