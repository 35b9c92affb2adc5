package com.wellara.chorus.ktv.login.view;

import android.content.Context;

/**
 * A row of the search results (and of the list without the alphabet bar): the same name and
 * dialling code as the full list's rows.
 */
public class CountryListAutoComCell extends CountryListCell {
    public CountryListAutoComCell(Context context) {
        super(context);
    }
}
