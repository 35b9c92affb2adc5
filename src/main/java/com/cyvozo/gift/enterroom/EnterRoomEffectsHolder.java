/*
 * Shows one enter-room animation type in a layout by reserving space with an empty Space and
 * swapping in the real effect view when the first event arrives. The constructor builds the
 * placeholder with a new id and a minimum height that depends on effectType. showEffect creates
 * the matching EnterRoomEffectsView once, replaces the placeholder with it and forwards each
 * event. release reverses the swap, so the next showEffect builds a new effect view.
 */
package com.cyvozo.gift.enterroom;

import android.content.Context;
import android.view.View;
import android.widget.Space;

import com.cyvozo.gift.common.ViewUtils;
import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;

/**
 * 进房间动效持有者，负责一个对应类型的动效呈现。
 */
public class EnterRoomEffectsHolder {
    /**
     * Holds the placeholder until showEffect, then the effect view that took its place until release;
     * effectType must be 0, 1 or 2.
     */
    private final Context context;
    private final String roomId;
    private final int effectType;
    private final int viewId;
    private final View spaceView;   //占位视图
    private EnterRoomEffectsView effectsView;   //具体哪种动画视图，在showEffect()里面动态创建

    public EnterRoomEffectsHolder(Context context, String roomId, int effectType) {
        this.context = context;
        this.roomId = roomId;
        this.effectType = effectType;   //0,1,2
        this.viewId = ViewUtils.generateId();   //生成视图id
        this.spaceView = createSpace(context, viewId);  //占位视图（仅仅是占位，自己本身无显示）
    }

    /**
     * 创建占位视图，根据 spaceId 生成空的 Space，用于占位，规划显示空间的大小。
     */
    private View createSpace(Context context, int spaceId) {
    	  //基类 android.view.View 的子类
        Space space = new Space(context);
        //给 Space 设置id
        space.setId(spaceId);
        //Space 设置最小显示高度
        space.setMinimumHeight(DensityUtil.dp2px(context, getSpaceHeight()));
        return space;
    }

    private int getSpaceHeight() {
        switch (effectType) {
            case 0:
            	//普通进场
                return 200;
            case 1:
            	//大字体进场
                return 150;
            case 2:
            	//创建者进场
                return 200;
            default:
                // Reached for any effectType other than 0, 1 or 2, and the constructor calls this
                // through createSpace, so such a holder cannot be built.
                throw new AssertionError("impossible");
        }
    }

    /**
     * 获取占位视图
     */
    public View getSpaceView() {   
    	//直接返回占位视图
        return spaceView;
    }

    /**
     * 释放持有的资源，若效果视图已生成，清空其子视图。
     */
    public void release() {
        if (effectsView != null) {
            // The effect view frees its own resources before its children are removed and it
            // leaves the layout.
            effectsView.release();
            //移除动画视图的所有子视图
            effectsView.removeAllViews();
            //将占位视图放回 effectsView 的位置
            ViewUtils.replaceView(effectsView, spaceView);
            // Clearing the reference makes the next showEffect build a new effect view instead of
            // reusing the detached one.
            effectsView = null;
        }
    }

    private EnterRoomEffectsView createEffectsView() {
        EnterRoomEffectsView view;
        switch (effectType) {
        case 0:
        	//普通进场
            view = new EnterRoomEffectsView(context);
            break;
        case 1:
        	//大字体进场
            view = new LargeFontEnterRoomEffectsView(context);
            break;
        case 2:
        	//创建者进场
            view = new CreaterEnterRoomEffectsView(context, roomId);
            break;
        default:
            throw new AssertionError("impossible");
        }
        // Because the effect view takes the placeholder's id, getViewId names whichever of the two
        // is in the layout.
        view.setId(viewId);
        return view;
    }

    /**
     * 获取视图id
     */
    public int getViewId() {
        return viewId;
    }

    /**
     * 显示进场动效。首次调用时创建效果视图，并替换占位视图。
     */
    public void showEffect(EnterRoomEvent event) {
        // Only the first call after construction or release creates and swaps in a view; later
        // calls reuse it and only pass on the new event.
        if (effectsView == null) {
        	//初始化时肯定为null，创建动画视图
            EnterRoomEffectsView view = createEffectsView();
            //将 effectsView 添加到 spaceView（占位视图） 位置
            ViewUtils.replaceView(spaceView, view);
            effectsView = view;
        }
        assert effectsView != null;
       //调用 effectsView 给与数据 event
        effectsView.showEffect(event);
    }
}
