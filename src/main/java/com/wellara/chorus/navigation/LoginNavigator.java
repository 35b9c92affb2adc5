package com.wellara.chorus.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.wellara.chorus.ktv.entity.room.KtvSongInfoEntity;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.ui.room.drc.DrcSelectDialog;
import com.wellara.chorus.ktv.view.room.param.LiveParcelableParam;

/**
 * The routes between the chorus app's screens: sign-in, the hall (main screen), rooms and web
 * pages. Screens are named by class name (as in the manifest), so the screens themselves may use
 * this router.
 */
public final class LoginNavigator {
    static final String HALL = "com.wellara.chorus.ktv.hall.view.HomeHallActivity";
    static final String LOGIN = "com.wellara.chorus.ktv.login.RegisterAndLoginActivity";
    static final String WEB = "com.wellara.chorus.ktv.home.AboutUsActivity";
    static final String ROOM = "com.wellara.chorus.ktv.view.room.KtvRoomActivity";

    private LoginNavigator() {
    }

    static Intent screen(Context context, String className) {
        return new Intent().setClassName(context, className);
    }

    /**
     * The hall, as the only screen of the task.
     */
    public static void openMain(Context context) {
        Intent intent = screen(context, HALL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void openMainPage(Context context) {
        openMain(context);
    }

    /**
     * After registration the hall opens.
     */
    public static void navigateAfterRegister(Context context) {
        openMain(context);
    }

    /**
     * Sign-in, as the only screen of the task.
     */
    public static void openLogin(Context context) {
        Intent intent = screen(context, LOGIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void toLogin(Context context) {
        openLogin(context);
    }

    /**
     * A web page in the app's browser screen.
     */
    public static void openWebPage(Context context, String title, String url) {
        Intent intent = screen(context, WEB);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        ActivityNavigator.start(context, intent);
    }

    /**
     * The KTV room of live; from tells where the user came from ("hall", "share").
     */
    public static void enterRoom(Context context, LiveModel live, String from) {
        if (live == null) {
            return;
        }
        live.from = from;
        Bundle extras = new Bundle();
        extras.putParcelable("live_info", new LiveParcelableParam(live));
        Intent intent = screen(context, ROOM);
        intent.putExtra("bundle_extra", extras);
        ActivityNavigator.start(context, intent);
    }

    /**
     * Picking the part (A or B) of a duet before queueing it.
     */
    public static void openChorus(Activity activity, LiveModel live, KtvSongInfoEntity song) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new DrcSelectDialog(activity, live, song).show();
    }

    public static void navigateToChorus(Activity activity, LiveModel live, KtvSongInfoEntity song) {
        openChorus(activity, live, song);
    }
}
