/*
 * Contract for a panel that can be shown and hidden, bound to a live model, with an animation-end
 * callback.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;

public interface AudiencePanel {

    void show();

    void hide();

    void setCallBack(AnimEndCallback callBack);

    void setLiveModel(LiveModel liveModel);
}
