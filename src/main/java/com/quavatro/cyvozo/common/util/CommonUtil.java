package com.quavatro.cyvozo.common.util;

import android.app.Dialog;

import java.text.DecimalFormat;

/**
 * Pay helpers of the charge screens. The other former CommonUtil members live in UserViewUtils
 * (e.g. formatMoney is UserViewUtils.formatHundredths, dismissDialog is dismissSafely).
 */
public class CommonUtil {

    /** Shows the dialog unless it is null or already showing; a failure to show is printed. */
    public static void showDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** An amount in fen as yuan, without trailing zeros: 600 gives "6", 650 gives "6.5". */
    public static String format(int fen) {
        return new DecimalFormat("0.##").format(fen / 100.0);
    }

    /** The pay level of an amount in fen: the whole yuan, 600 gives 6. */
    public static int getPayLevel(int fen) {
        return fen / 100;
    }
}
