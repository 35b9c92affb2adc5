/*
 * Shows confirmation dialogs for adding a user to, or removing a user from, the blacklist, and
 * hands the single user id to BlackManager as a one-element list. Removal asks only while a stored
 * preference flag is unset. The flag is set the first time the prompt appears, and after that,
 * removals go straight to the request. Adding always asks. The caller's HttpCallback travels into
 * the request, and the returned Observable is subscribed with no subscriber of its own.
 */
package com.quavatro.cyvozo.business.user.blacklist;

import android.content.Context;
import android.content.DialogInterface;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.network.http.HttpCallback;

import java.util.ArrayList;

/**
 * The type Black list dialog.
 */
class BlackListDialog {

    /**
     * Show remove dialog.
     *
     * @param context  the context
     * @param id       the id
     * @param callback the callback
     */
    static void showRemoveDialog(Context context, final int id, final HttpCallback callback) {
        // Once the flag is true the prompt is skipped and removal runs at once with the same
        // callback.
        boolean isShowed = PreferenceCache.getInstance().getBoolean("DELETE_BLACK_LIST_DIALOG_SHOWED", false);

        if (isShowed) {
            removeBlack(id, callback);
            return;
        }
        // The flag is written and applied before the dialog appears. Even a cancelled first prompt
        // therefore counts as shown, and the next removal goes through without asking.
        PreferenceCache.getInstance().putBoolean("DELETE_BLACK_LIST_DIALOG_SHOWED", true);
        PreferenceCache.getInstance().applyEdits();
        new IkAlertDialog.Builder(context)
                .setTitle(R.string.global_tip)
                .setMessage(R.string.black_list_remove_tip)
                .setNegativeButton(R.string.global_cancel, null)
                .setPositiveButton(R.string.black_list_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeBlack(id, callback);
                    }
                })
                .show();

    }

    private static void removeBlack(int id, HttpCallback callback) {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(id);
        // No subscriber is attached here, so the callback handed to popoutBlack is the caller's
        // only hook for the result.
        BlackManager.getInstance().popoutBlack(list, callback).subscribe();

    }

    /**
     * Show add dialog.
     *
     * @param context  the context
     * @param id       the id
     * @param liveid   the liveid
     * @param callback the callback
     * @param source   the source
     */
    static void showAddDialog(final Context context, final int id, final String liveid, final HttpCallback callback, final String source) {
        // Unlike removal, adding always asks. The cancel button has no listener attached.
        new IkAlertDialog.Builder(context)
                .setTitle(R.string.global_tip)
                .setMessage(R.string.black_list_add_tip)
                .setNegativeButton(R.string.global_cancel, null)
                .setPositiveButton(R.string.black_list_add, (DialogInterface.OnClickListener) (dialog, which) -> {

                    // Same one-element list shape as removal. liveid is passed as given, and
                    // pushInBlack turns a null or empty one into an empty string.
                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(id);
                    BlackManager.getInstance().pushInBlack(list,  liveid, callback).subscribe();
                })
                .show();

    }
}
