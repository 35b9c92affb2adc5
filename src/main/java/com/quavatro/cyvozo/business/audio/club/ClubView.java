/*
 * Callbacks through which ClubLinkPresenter attaches the audience view and reports changes to the
 * link list, applies and clears.
 */
package com.quavatro.cyvozo.business.audio.club;

import android.view.View;

public interface ClubView {

    void attachView(View view);

    void onLinkListChanged();

    void onLinkApplyShown();

    void onLinkCleared();
}
