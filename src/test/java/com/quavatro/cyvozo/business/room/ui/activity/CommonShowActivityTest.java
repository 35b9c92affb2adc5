/*
 * Opens the picture viewer activity under Robolectric, shows its more-menu, and fires the save
 * item's click straight through the bottom sheet's private listener. It then checks that the
 * activity's latest permission request names write-external-storage first. Robolectric grants no
 * runtime permissions unless asked to, so the save path must request one.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.quavatro.cyvozo.common.widget.dialog.BottomItemSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The picture viewer's menu: saving a picture without storage permission asks for it first. */
@RunWith(RobolectricTestRunner.class)
public class CommonShowActivityTest {

    @Test
    public void savingAPictureWithoutStoragePermissionAsksForIt() {
        CommonShowActivity activity = Robolectric.buildActivity(CommonShowActivity.class).setup().get();
        activity.showMoreMenu();
        BottomItemSheetDialog menu = (BottomItemSheetDialog) ShadowDialog.getLatestDialog();
        // Read by reflection from the private field named listener, so a rename of that field in
        // BottomItemSheetDialog makes this test fail on the lookup.
        BottomItemSheetDialog.OnItemClickListener listener = ReflectionHelpers.getField(menu, "listener");

        listener.onItemClick("保存图片");

        // Only index 0 of the last request is checked; other permissions requested alongside it do
        // not change the result.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
