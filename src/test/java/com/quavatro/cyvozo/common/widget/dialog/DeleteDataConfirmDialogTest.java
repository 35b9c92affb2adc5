/*
 * Shows a DeleteDataConfirmDialog on a Robolectric activity and clicks its two buttons by id.
 * Delete passes the same object that was given to the constructor on to the listener and leaves
 * the dialog showing, while cancel dismisses it.
 */
package com.quavatro.cyvozo.common.widget.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavatro.cyvozo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteDataConfirmDialogTest {

    @Test
    public void tappingDeleteHandsTheItemToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object item = "admin 100002";
        // A one-element array, so the lambda can store the object it receives.
        Object[] confirmed = new Object[1];
        DeleteDataConfirmDialog dialog = new DeleteDataConfirmDialog(activity, item);
        dialog.setOnDeleteConfirmListener((dlg, data) -> confirmed[0] = data);
        dialog.show();

        dialog.findViewById(R.id.txt_delete).performClick();
        assertSame(item, confirmed[0]);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.txt_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
