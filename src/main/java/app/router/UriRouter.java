/*
 * Maps the "pname" query of a blive link to a registered UriHandler and passes it the parsed Uri.
 * register fills a static map shared by all callers. route checks the link, parses it and
 * dispatches, while canHandle only asks whether the link's pname has a handler. Both return false
 * until a handler has been registered for that pname.
 */
package app.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.text.CharSequenceUtils;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.HashMap;
import java.util.Map;

public class UriRouter {

    /**
     * Keyed by pname; registering the same pname again replaces the earlier handler.
     */
    private static final Map<String, UriHandler> handlers = new HashMap<>();

    public static void register(String pname, UriHandler handler) {
        handlers.put(pname, handler);
    }

    /**
     * Returns false without dispatching when context is null, or uri is empty or does not start
     * with "blive". Otherwise it returns whether a handler was found for the pname.
     */
    public static boolean route(Context context, String uri, String from) {
        AppLogger.log("qlm:传入新统跳解析逻辑：" + uri + ",from:" + from);
        if (context == null || TextUtils.isEmpty(uri) || !isBliveScheme(uri)) {
            return false;
        }

        Uri parsedUri = parseUri(uri);
        final String pname = parsedUri.getQueryParameter("pname");
        return dispatch(context, pname, parsedUri, from);
    }

    public static boolean canHandle(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Uri parseUri = UriRouter.parseUri(uri);
            String pname = parseUri.getQueryParameter("pname");
            // An empty or missing pname gives false without a map lookup.
            if (!TextUtils.isEmpty(pname)) {
                return handlers.containsKey(pname);
            }
        }
        return false;
    }

    /**
     * from reaches the handler as its state; UriHandler.readUri uses a String state as source only
     * when the link has no "from" query.
     */
    public static boolean dispatch(Context context, String pname, Uri uri, Object from) {
        UriHandler handler = handlers.get(pname);
        if (handler != null) {
            handler.handle(context, uri, from);
            AppLogger.log("qlm:新统跳已解决");
            return true;
        } else {
            return false;
        }
    }

    public static Uri parseUri(String uri) {
        // Links without a "pname" query get a "?" after the scheme so their parameters can be read
        if (isBliveScheme(uri) && !hasPname(uri)) {
            uri = uri.replace("blive://", "blive://?");
        }

        return Uri.parse(uri);
    }

    /**
     * Only a case-sensitive prefix check, so any text beginning with "blive" passes.
     */
    public static boolean isBliveScheme(String uri) {
        return !CharSequenceUtils.isEmpty(uri) && uri.startsWith("blive");
    }

    private static boolean hasPname(String uri) {
        return !CharSequenceUtils.isEmpty(Uri.parse(uri).getQueryParameter("pname"));
    }
}
