/*
 * Handles pass-through push messages. dispatch parses the JSON on the calling thread, stamps the
 * channel onto the model and passes it to process. On an IO thread, process reports arrival, sets
 * the displayed title and drops task ids already seen, then hands the model to
 * PushMessageDispatcher on the main thread. channelCode supplies the channel strings these methods
 * compare against.
 */
package com.quavatro.cyvozo.business.push.passthrough;

import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.push.PushTracker;
import com.quavatro.cyvozo.business.push.handler.PushMessageDispatcher;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.mechanism.helper.CrashReportAction1;
import com.quavatro.cyvozo.push.model.InkePushType;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class PushDispatcher {

    /**
     * A null or empty message, or JSON that yields no model, is dropped before any tracking.
     */
    public static void dispatch(String msg, final String channel) {
        if (StringUtils.isEmpty((CharSequence) msg)) return;

        Single.just(msg)
                .map(new Func1<String, PushModel>() {
                    @Override
                    public PushModel call(String s) {
                        PushModel pm = SafeJsonUtils.fromJson(s, PushModel.class);
                        if (pm != null) {
                            pm.push_channel = channel;
                        }
                        return pm;
                    }
                })
                .doOnSuccess(new Action1<PushModel>() {
                    @Override
                    public void call(PushModel pushModel) {
                    }
                })
                .subscribe(new Action1<PushModel>() {
                    @Override
                    public void call(PushModel pushModel) {
                        if (pushModel != null) process(pushModel, channel);
                    }
                });
    }

    /**
     * Push types without a case get "3", the one channel that process de-duplicates before
     * reporting arrival.
     */
    public static String channelCode(InkePushType pushType) {
        String channel = "3";
        switch (pushType) {
            case HMSPUSH:
                channel = "8"; // 华为:8
                break;
            case MIPUSH:
                channel = "5"; // 小米:5
                break;
            case JPUSH:
                channel = "6"; // jpush: 6
                break;
            case OPPOPUSH:
                channel = "9"; // oppo: 9
                break;
            case VIVOPUSH:
                channel = "10"; // vivo: 10
                break;
        }
        return channel;
    }

    private static void process(final PushModel push, final String channel) {
        Observable.just(push)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<PushModel>() {
                    @Override
                    public void call(PushModel pm) {
                        // 渠道为 3 时先按 taskid 去重再上报到达
                        if (TextUtils.equals(channel, "3") && (TextUtils.isEmpty(push.taskid) || !PushTaskRecord.isDuplicate(push.taskid + "IKPUSH"))) {
                            PushTracker.trackArrive(push, channel, "1");
                        } else if (!TextUtils.equals(channel, "3")) {
                            PushTracker.trackArrive(push, channel, "1");
                        }

                        // 消息通知文案统一更改
                        pm.title = "K遇";
                        if (pm.alert != null) pm.alert.title = "K遇";
                    }
                }).filter(new Func1<PushModel, Boolean>() {
            @Override
            public Boolean call(PushModel pushModel) {
                // isDuplicate records the id as a side effect, so only the first push with a given
                // taskid passes; a null or empty taskid is never treated as a duplicate.
                return null != pushModel && !PushTaskRecord.isDuplicate(pushModel.taskid);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PushModel>() {
                    @Override
                    public void call(PushModel pushModel) {
                        PushMessageDispatcher.getInstance().handlePush(pushModel);
                    }
                }, new CrashReportAction1("推送消息处理器 PushInfoManager"));
    }
}
