/*
 * Adapts the inherited country picker to CountryListCallback: each chosen CountryItem is turned
 * into a CountryInfo by toCountryInfo and handed to the callback.
 */
package com.quavatro.cyvozo.business.login.ui.dialog.country;

import android.app.Activity;

import com.quavatro.cyvozo.mechanism.servicecenter.login.CountryListCallback;
import com.quavatro.cyvozo.mechanism.servicecenter.login.model.CountryInfo;
import com.wellara.chorus.ktv.login.listener.OnCountryChosenListener;
import com.wellara.chorus.ktv.login.model.CountryItem;

/**
 * The country / region picker of the phone sign-in (the same list as the chorus app's), answering
 * with the CountryInfo the cyvozo phone views read: codeName = dialling code without "+".
 */
public class ChooseCountryDialog extends com.wellara.chorus.ktv.login.dialog.ChooseCountryDialog {

    public ChooseCountryDialog(Activity activity) {
        super(activity);
    }

    /**
     * A null callback clears the parent's listener instead of wrapping a callback that would throw
     * on the first choice.
     */
    public void setOnCountryChosenListener(final CountryListCallback callback) {
        if (callback == null) {
            super.setOnCountryChosenListener((OnCountryChosenListener) null);
            return;
        }
        super.setOnCountryChosenListener(new OnCountryChosenListener() {
            @Override
            public void onCountryChosen(CountryItem item) {
                // A null item reaches the callback as null, so callbacks must accept it.
                callback.onCountrySelected(toCountryInfo(item));
            }
        });
    }

    static CountryInfo toCountryInfo(CountryItem item) {
        if (item == null) {
            return null;
        }
        CountryInfo info = new CountryInfo();
        info.name = item.name;
        info.codeName = item.areaCode;
        // shortName is filled from sortKey, and selected is always true because each info built
        // here stands for the item just chosen.
        info.shortName = item.sortKey;
        info.selected = true;
        return info;
    }
}
