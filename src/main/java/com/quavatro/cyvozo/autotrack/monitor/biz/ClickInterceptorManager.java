package com.quavatro.cyvozo.autotrack.monitor.biz;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavatro.cyvozo.autotrack.monitor.model.BehaviorModel;

/**
 * Turns a click that a TrackTouchDelegate saw into a BehaviorModel and hands it to
 * TrackAutoHelper.
 */
public class ClickInterceptorManager {

    public void onClick(View view, AdapterView<?> adapterView, View rootView, String pageId) {
        if (view == null) {
            return;
        }
        BehaviorModel model = new BehaviorModel();
        model.pageId = pageId;
        model.viewId = viewId(view, rootView);
        model.viewClass = view.getClass().getName();
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            model.viewText = text != null ? text.toString() : null;
        }
        if (adapterView != null) {
            try {
                model.position = adapterView.getPositionForView(view);
            } catch (Throwable ignored) {
                model.position = -1;
            }
        }
        model.time = System.currentTimeMillis();
        TrackAutoHelper.getInstance().logClick(model);
    }

    /**
     * The view's id name; a view without one is named by its class and child indexes up to the
     * root, e.g. "FrameLayout[0]/LinearLayout[2]/Button[1]".
     */
    static String viewId(View view, View rootView) {
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
                // an id made at run time
            }
        }
        StringBuilder path = new StringBuilder();
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(current) : 0;
            path.insert(0, current.getClass().getSimpleName() + "[" + index + "]" + (path.length() > 0 ? "/" : ""));
            if (current == rootView || !(parent instanceof View)) {
                break;
            }
            current = (View) parent;
        }
        return path.toString();
    }
}
