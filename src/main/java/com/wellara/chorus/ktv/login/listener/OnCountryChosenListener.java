package com.wellara.chorus.ktv.login.listener;

import com.wellara.chorus.ktv.login.model.CountryItem;

/**
 * Told the country the user picked for the phone number.
 */
public interface OnCountryChosenListener {
    void onCountryChosen(CountryItem item);
}
