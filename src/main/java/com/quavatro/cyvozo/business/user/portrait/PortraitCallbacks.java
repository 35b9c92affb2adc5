/*
 * Groups the two callback interfaces through which BannerPresenter and HeadFramePresenter return
 * results to their screens: banners and a medal switch for one, head frames and the result of
 * setting one for the other.
 */
package com.quavatro.cyvozo.business.user.portrait;

import com.quavatro.cyvozo.business.main.home.model.entity.BannerItemModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public interface PortraitCallbacks {
    // banner data loaded callback
    public interface BannerCallback {
        void onBannersLoaded(ArrayList<BannerItemModel> banners);

        void onMedalSwitched();
    }

    public interface FrameCallback {
        void onFramesLoaded(ArrayList<UserModel.HeadFrameInfo> headFrames);

        void onSetFrameResult(boolean success);
    }
}
