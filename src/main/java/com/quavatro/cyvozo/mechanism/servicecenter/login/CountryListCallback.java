/*
 * Callback that receives the CountryInfo object once a country has been selected.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.login;

import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CountryInfo;

public interface CountryListCallback {
    public void onCountrySelected(CountryInfo object);
}
