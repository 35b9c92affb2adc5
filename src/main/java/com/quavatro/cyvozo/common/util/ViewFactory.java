package com.quavatro.cyvozo.common.util;

import android.content.Context;

import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ViewFactory {
    /**
     * Needs a constructor taking only a Context, which may be private. Reflection failures,
     * including exceptions thrown by that constructor, are logged and return null.
     */
    public static CyvoZoBaseView createView(Context context, Class<?> viewCls, ViewParam viewParam) {
        CyvoZoBaseView view = null;
        Constructor<?> localConstructor = null;
        try {
            localConstructor = viewCls.getDeclaredConstructor(Context.class);
            localConstructor.setAccessible(true);
            view = (CyvoZoBaseView) localConstructor.newInstance(context);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (InstantiationException e3) {
            e3.printStackTrace();
        } catch (IllegalAccessException e4) {
            e4.printStackTrace();
        } catch (InvocationTargetException e5) {
            e5.printStackTrace();
        }
        if (view != null) {
            view.setViewParam(viewParam);
            // A new view gets its params and starts hidden.
            view.onViewHidden();
        }
        return view;
    }
}
