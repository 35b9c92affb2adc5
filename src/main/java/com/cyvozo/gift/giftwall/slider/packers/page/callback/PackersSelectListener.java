/*
 * Callback a packers page uses to hand over the PackersModel the user picked.
 */
package com.cyvozo.gift.giftwall.slider.packers.page.callback;

import com.cyvozo.gift.giftwall.delegate.model.PackersModel;

public interface PackersSelectListener {

    void onPackersSelected(PackersModel selected);

}
