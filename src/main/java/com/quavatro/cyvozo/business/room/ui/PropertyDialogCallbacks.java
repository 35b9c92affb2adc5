/*
 * Callbacks from GamePropertyPresenter to its dialog: the loaded properties, or a request to close
 * after a failed load.
 */
package com.quavatro.cyvozo.business.room.ui;

import com.quavatro.cyvozo.common.plugin.model.RoomGameProperty;

import java.util.List;

public interface PropertyDialogCallbacks {
    interface PropertyDialogListener {
        void onPropertiesLoaded(List<RoomGameProperty> properties);

        void onDismissRequested();
    }
}
