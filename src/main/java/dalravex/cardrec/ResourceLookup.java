package dalravex.cardrec;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

/**
 * Resource ids by name, read from the R class of the given package (e.g. "com.quavatro.cyvozo"
 * gives com.quavatro.cyvozo.R.layout.nativepreview for ("layout", "nativepreview")), and small
 * geometry helpers of the scan screens.
 */
final class ResourceLookup {
    private static final String TAG = "ResourceLookup";

    private ResourceLookup() {
    }

    /**
     * The id, or 0 when the package, type or name is unknown.
     */
    static int getResourceId(String packageName, String type, String name) {
        try {
            Class<?> r = Class.forName(packageName + ".R$" + type);
            return r.getField(name).getInt(null);
        } catch (Exception e) {
            Log.w(TAG, "no resource " + type + "/" + name + " in " + packageName);
            return 0;
        }
    }

    static int getIdentifier(String packageName, String type, String name) {
        return getResourceId(packageName, type, name);
    }

    /**
     * The width x height rectangle centred on the point.
     */
    static Rect getCenteredRect(Point center, int width, int height) {
        int left = center.x - width / 2;
        int top = center.y - height / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
