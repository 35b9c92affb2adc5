// Stand-in for the router SDK's ActionRouter (package router, not served by any registry): opens
// an in-app link. The link is sent as a VIEW intent to this app only, so one of its own screens
// that handles the link's scheme opens it; a link no screen handles opens nothing.
package router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class ActionRouter {

    private ActionRouter() {
    }

    /** Opens url inside the app; from names the entry point. Returns whether a screen opened. */
    public static boolean route(Context context, String url, String from) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        if (!TextUtils.isEmpty(from)) {
            intent.putExtra("from", from);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Log.w("ActionRouter", "no screen for " + url);
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w("ActionRouter", "cannot open " + url + ": " + e.getMessage());
            return false;
        }
    }
}
