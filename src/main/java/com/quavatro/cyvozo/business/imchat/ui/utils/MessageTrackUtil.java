/*
 * Sends a tracking event the first time a chat URL is seen, but only for URLs the router can
 * handle that contain pname=mengxin. trackUrl filters the URL, hashes it and reads the uid query
 * parameter. tryTrack checks and marks that hash in a private SharedPreferences file on the io
 * scheduler, and a hash that is already stored is not reported again. For a new hash,
 * sendInviteTrack builds the event on the main thread with the uid as an integer.
 */
package com.quavatro.cyvozo.business.imchat.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.router.UriRouter;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.hash.HashUtils;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMxInviteMsgRead;
import com.quavatro.cyvozo.tracker.Trackers;

import rx.functions.Func1;
import rx.Observable;

public class MessageTrackUtil {

    public static void trackUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!isMengxinUrl(url)) {
            Log.i("MessageTrackUtil", "非萌新url，不处理 -- " + url);
            return;
        }

        // The hash, not the raw URL, is the preference key used by tryTrack.
        final String urlHash = HashUtils.hash(url);

        try {
            final Uri uri = Uri.parse(url);
            // getQueryParameter returns null when the uid parameter is absent; the value is passed
            // on unparsed.
            final String inviterUid = uri.getQueryParameter("uid");
            tryTrack(urlHash, inviterUid);

        } catch (Exception e) {
            Log.i("MessageTrackUtil", "萌新消息埋点解析url失败，" + url);
        }
    }

    private static boolean isMengxinUrl(String url) {
        if (UriRouter.canHandle(url)) {
            return url.contains("pname=mengxin");
        }
        return false;
    }

    private static void tryTrack(final String url, final String uid) {

        // The deferred check runs on the io scheduler and the reporting subscriber runs on the
        // main thread.
        Observable
                .defer(new rx.functions.Func0() {
                    @Override
                    public Object call() {
                        // Locking the class makes the contains-then-put pair atomic across
                        // concurrent calls in this process, so only the first caller for a hash
                        // sees false.
                        synchronized (MessageTrackUtil.class) {
                            boolean tracked = getTrackPrefs().contains(url);
                            if (!tracked) {
                                getTrackPrefs().edit().putBoolean(url, true).apply();
                            }
                            return Observable.just(Boolean.valueOf(tracked));
                        }
                    }
                })
                .filter(new Func1() {
                    @Override
                    public Object call(Object done) {
                        // Lets through only values that were not yet tracked, so a repeated URL
                        // ends the stream without reporting.
                        return !((Boolean) done);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object needReport) {
                        // The deferred check has already stored this key; this write stores it
                        // again before the event is sent.
                        SharedPreferences.Editor editor = getTrackPrefs().edit();
                        editor.putBoolean(url, true);
                        editor.apply();
                        sendInviteTrack(uid);
                    }
                }, new rx.functions.Action1() {
                    @Override
                    public void call(Object e) {
                        Log.e("MessageTrackUtil", "tryTrack url - " + url + "  failed");
                    }
                });
    }

    private static void sendInviteTrack(String uid) {
        TrackMxInviteMsgRead inviteMsgRead = new TrackMxInviteMsgRead();
        // Integer.valueOf throws NumberFormatException for a null or non-numeric uid.
        inviteMsgRead.invite_uid = Integer.valueOf(uid);
        Trackers.getInstance().sendTrackData(inviteMsgRead);
    }

    private static SharedPreferences getTrackPrefs() {
        // All tracking keys live in one private preferences file opened from the app context.
        return ContextUtils.getAppContext().getSharedPreferences("com.galleza.mx.track", Context.MODE_PRIVATE);
    }

}
