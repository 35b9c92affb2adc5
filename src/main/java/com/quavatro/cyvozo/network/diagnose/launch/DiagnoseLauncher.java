/*
 * Opens the network-check screen and hands it the diagnosis config as a JSON string under the
 * "config" extra.
 */
package com.quavatro.cyvozo.network.diagnose.launch;

import android.content.Context;
import android.content.Intent;

import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.network.diagnose.api.NetworkDiagnoseConfig;
import com.quavatro.cyvozo.network.diagnose.ui.CheckNetworkActivity;

public class DiagnoseLauncher {
    public void launch(Context context, NetworkDiagnoseConfig config) {
        Intent intent = new Intent(context, CheckNetworkActivity.class);
        // Serialized so the whole config travels as one plain String extra.
        intent.putExtra("config", SafeJsonUtils.toJson(config));
        context.startActivity(intent);
    }
}
