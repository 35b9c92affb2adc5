/*
 * Creates a CyvoZoBaseView subclass by reflection through its constructor that takes only a
 * Context, including a non-public one. It then gives the view its ViewParam and calls
 * onViewHidden. It returns null if construction fails.
 */
package com.quavatro.cyvozo.common.util;

import android.content.Context;

import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ViewFactory {
    public static CyvoZoBaseView createView(Context context, Class<?> viewCls, ViewParam viewParam) {
        CyvoZoBaseView view = null;
        Constructor<?> constructor = null;
        try {
            // getDeclaredConstructor finds only constructors declared on viewCls itself, so the
            // class must declare the Context constructor.
            constructor = viewCls.getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            view = (CyvoZoBaseView) constructor.newInstance(context);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // When construction fails, null is returned and nothing else runs; otherwise setViewParam
        // always runs before onViewHidden.
        if (view != null) {
            view.setViewParam(viewParam);
            view.onViewHidden();
        }
        return view;
    }
}
