/*
 * Resources subclass that swaps the platform's overscroll edge and glow drawables for the app's
 * own. The constructor resolves the internal ids of both by reflection once. getDrawable then
 * compares each requested id against them and loads the replacement through an edge-effect context
 * wrapper built on the app context; every other id goes to the normal lookup.
 */
package com.quavatro.cyvozo.common.widget;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.R;

import java.lang.reflect.Field;

public class OverscrollResources extends Resources {

    private int overscrollEdgeId;
    private int overscrollGlowId;
    private ContextWrapperEdgeEffect overscrollContext;

    public OverscrollResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        this.overscrollEdgeId = this.lookupDrawableId("overscroll_edge");
        this.overscrollGlowId = this.lookupDrawableId("overscroll_glow");
    }

    /**
     * Returns 0 when the internal class or field cannot be read, so the lookup fails quietly
     * instead of throwing from the constructor.
     */
    private int lookupDrawableId(String name) {
        try {
            Class<?> drawableClass = Class.forName("com.android.internal.R$drawable");
            Field field = drawableClass.getField(name);
            return field.getInt(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {

        }
        return 0;
    }

    @Override
    public Drawable getDrawable(int id) {
        try {
            this.overscrollContext = new ContextWrapperEdgeEffect(ContextUtils.getAppContext());
            if (id == this.overscrollEdgeId) {
                return this.overscrollContext.getResources().getDrawable(R.drawable.overscroll_edge);
            } else if (id == this.overscrollGlowId) {
                return this.overscrollContext.getResources().getDrawable(R.drawable.overscroll_glow);
            }
            return super.getDrawable(id);
        } catch (NotFoundException e) {
            return ContextUtils.getAppContext().getResources().getDrawable(R.drawable.overscroll_edge);
        }
    }
}
