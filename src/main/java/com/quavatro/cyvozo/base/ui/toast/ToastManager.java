/*
 * Lazily created singleton that builds a centered, short toast from the ik_toast_center layout for
 * each message and shows it through ToastCompat. It holds the application context of whichever
 * context first creates the instance; later getInstance calls ignore their argument.
 */
package com.quavatro.cyvozo.base.ui.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.compat.toast.util.ToastCompat;
import com.quavatro.cyvozo.base.ui.ApplicationHolder;
import com.quavatro.cyvozo.base.ui.R;

/**
 * Toast manager
 */
public class ToastManager {

    private Context context;

    private static ToastManager instance;

    private ToastManager(Context context) {
        this.context = context.getApplicationContext();
    }

    private Toast toast;

    public static void show(CharSequence msg){
        ToastManager.getInstance().showToast(msg);
    }

    public static ToastManager getInstance() {
        return ToastManager.getInstance(ApplicationHolder.getApplication());
    }

    public static ToastManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager(context);
                }
            }
        }
        return instance;
    }

    public void showToast(CharSequence msg) {
        // Each call builds a new toast, and the field keeps only the latest one.
        toast = makeToast(msg);
        ToastCompat.show(toast);
    }

    private Toast makeToast(CharSequence msg){
        Toast toast = new Toast(context);
        // The layout is inflated with the application context and no parent, so the root layout
        // params from the XML are not applied.
        View v = LayoutInflater.from(context).inflate(R.layout.ik_toast_center,null);
        ((TextView)v.findViewById(R.id.message)).setText(msg);
        toast.setView(v);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }
}
