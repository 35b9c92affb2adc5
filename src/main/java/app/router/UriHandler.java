package app.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quavatro.cyvozo.common.util.StringUtils;

public abstract class UriHandler {

    public String source = "";
    public String option = "";

    /**
     * The "from" query wins; state is used as source only when "from" is empty and state is a String.
     * option becomes null if the query has no option.
     */
    public void readUri(Uri uri, Object state) {
        option = uri.getQueryParameter("option");
        String fromUri = uri.getQueryParameter("from");
        if (TextUtils.isEmpty(fromUri)) {
            if (state != null && state instanceof String) {
                source = (String) state;
            }
        } else {
            source = fromUri;
        }
    }

    /**
     * Returns -1 for empty text or anything Integer.parseInt rejects, such as "12a" or
     * "3000000000".
     */
    public static int parseIntOrDefault(String id) {
        if (StringUtils.isEmpty(id)) {
            return -1;
        } else {
            try {
                return Integer.parseInt(id);
            } catch (Exception e) {
                return -1;
            }
        }
    }

    public abstract void handle(Context context, Uri uri, Object state);
}
