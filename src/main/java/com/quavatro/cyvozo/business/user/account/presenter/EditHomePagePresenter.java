/*
 * Holds its view through a WeakReference and builds an EditHomePageModel that receives this
 * presenter. getView returns null once the view has been collected, so every caller has to check
 * the result before using it.
 */
package com.quavatro.cyvozo.business.user.account.presenter;

import com.quavatro.cyvozo.business.user.account.model.EditHomePageModel;
import com.quavatro.cyvozo.business.user.account.model.IEditHomePageModel;
import com.quavatro.cyvozo.business.user.account.ui.UserInfoView;

import java.lang.ref.WeakReference;

public class EditHomePagePresenter {

    private WeakReference<UserInfoView> viewRef;
    private IEditHomePageModel model;

    public EditHomePagePresenter(UserInfoView view) {
        viewRef = new WeakReference<>(view);
        model = new EditHomePageModel(this);
    }

    public UserInfoView getView() {
        if (viewRef != null && viewRef.get() != null) {
            return viewRef.get();
        } else {
            return null;
        }
    }

    public IEditHomePageModel getModel() {
        return model;
    }
}
