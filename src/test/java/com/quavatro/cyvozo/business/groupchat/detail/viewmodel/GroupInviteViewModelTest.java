/*
 * Checks GroupInviteViewModel's selection cap by toggling 51 distinct friends, then one already
 * picked. The first 50 are picked; the 51st is refused with a limit_to_invite event and the count
 * stays at 50. Unpicking the first friend still works and drops the count to 49.
 */
package com.quavatro.cyvozo.business.groupchat.detail.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.cyvozo.business.groupchat.bean.MemberInfo;
import com.quavatro.cyvozo.business.groupchat.detail.model.InviteModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking friends on the group invite screen: at most 50 per invitation, unpicking always allowed. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteViewModelTest {

    /**
     * Each call gives a new, unselected candidate; only the id and the derived nick vary.
     */
    private static InviteModel friend(int id) {
        return new InviteModel(false, new MemberInfo(id, "", "user" + id, 1, 1, 0, false), false);
    }

    @Test
    public void selectionStopsAtFiftyAndUnpickingStillWorks() {
        GroupInviteViewModel viewModel = new GroupInviteViewModel();
        InviteModel first = friend(1);
        viewModel.toggleSelection(first);
        assertTrue(first.getSelected());
        // A pick reports scroll position 0, while the unpick later reports -1.
        assertEquals(0, viewModel.getSelectionChange().getValue().getScrollPosition());

        for (int id = 2; id <= 50; id++) {
            viewModel.toggleSelection(friend(id));
        }
        assertEquals(50, viewModel.getSelectedInvites().size());

        InviteModel extra = friend(51);
        viewModel.toggleSelection(extra);
        // The refused candidate stays unselected.
        assertFalse(extra.getSelected());
        assertEquals(50, viewModel.getSelectedInvites().size());
        assertEquals("limit_to_invite", viewModel.getOperationStatus().getValue().getEvent());

        viewModel.toggleSelection(first);
        assertFalse(first.getSelected());
        assertEquals(49, viewModel.getSelectedInvites().size());
        assertEquals(-1, viewModel.getSelectionChange().getValue().getScrollPosition());
    }
}
