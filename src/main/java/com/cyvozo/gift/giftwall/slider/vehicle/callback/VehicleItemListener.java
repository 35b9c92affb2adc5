/*
 * Callback that the vehicle wall page calls with the tapped vehicle.
 */
package com.cyvozo.gift.giftwall.slider.vehicle.callback;

import com.cyvozo.gift.giftwall.slider.vehicle.model.entity.VehicleModel;

public interface VehicleItemListener {

    void onVehicleClick(VehicleModel gift);

}
