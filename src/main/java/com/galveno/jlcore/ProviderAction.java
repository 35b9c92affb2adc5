/*
 * Base class for a tracking provider. Subclasses must supply the name, the debug switch and the
 * init, activation and registration feeds. Login, custom events, purchase and the activity
 * lifecycle hooks default to doing nothing. The shared part handles the device OAID: initOAID
 * loads the id library at startup, and obtainOAID asks SupplementIds for the ids, stores the OAID
 * in DeviceUtils and then runs the caller's callback.
 */
package com.galveno.jlcore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.galveno.jlcore.callback.MethodPasser;
import com.galveno.jlcore.proxy.SupplementIdsInfo;
import com.jl.common.tools.DeviceUtils;
import com.jl.common.tools.Logger;

import java.util.HashMap;

public abstract class ProviderAction {

    protected void initOAID(final Context appContext) {
        try {
            // A failure here is logged and swallowed, so initialisation carries on without the
            // library.
            JLibrary.InitEntry(appContext);
        } catch (Exception e){
            Logger.warning("JINTERNAL", "mtit oaid sdk init exception", e);
        }
    }

    protected void obtainOAID(final Context context, final MethodPasser initPasser){
        SupplementIds supplementIds = new SupplementIds(new SupplementIds.IdsCallback() {
            @Override
            public void onIdsCallback(SupplementIdsInfo ids) {
                // The OAID is stored before the callback runs, so code in the callback can read
                // it. When the lookup fails, SupplementIds passes an empty string. The callback
                // receives no values.
                DeviceUtils.setOAID(ids.oaid);
                initPasser.onPass();
            }
        });
        supplementIds.executeObtainIds(context);
    }

    protected String getUploadUrl(String res) {
        // A null or empty template gives an empty string. Otherwise every channelName becomes the
        // lower-cased provider name; for example, a template ending /channelName/pay with the name
        // Foo gives /foo/pay.
        return TextUtils.isEmpty(res) ? "" : res.replace("channelName", getProviderName().toLowerCase());
    }

    protected abstract void debug(boolean debuggable);

    protected abstract void feedInit(Context app);

    protected abstract void feedActive();

    protected abstract void feedRegister(String loginType, String token, boolean result);

    protected void feedLogin(String loginType, String token, boolean result){}

    protected void feedCustom(String event, HashMap<String, String> parameters){}

    protected void feedPurchase(boolean result, final int money, final String token, final String order, final String product){}

    protected abstract String getProviderName();

    protected void onCreate(final Activity activity) {}

    protected void onResume(final Activity activity) {}

    protected void onPause(final Activity activity) {}

    protected void onStop(final Activity activity) {}

    protected void onStart(final Activity activity) {}

    protected void onDestroy(final Activity activity) {}

    protected void onSaveInstance(final Activity activity, final Bundle savedInstanceState) {}

}
