/*
 * Collects analytics events and uploads them as gzip-compressed JSON over HTTP POST from a single
 * shared instance. init must run first with an Application context; until then every send returns
 * without doing anything. Activity lifecycle callbacks keep a count of started activities, and
 * each event is tagged with whether the app was in the background. A real-time event is posted at
 * once. Queued events, and real-time posts that fail, go into a shared static list. A timer
 * periodically posts that list as a batch and removes the entries once the server answers.
 */
package com.quavatro.cyvozo.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.cyvozo.json.SafeJsonUtils;
import com.quavatro.cyvozo.tracker.checksum.TrackerChecksum;
import com.quavatro.cyvozo.tracker.annotation.Track;
import com.quavatro.cyvozo.tracker.model.LogType;
import com.quavatro.cyvozo.tracker.model.TrackerData;
import com.quavatro.cyvozo.tracker.model.TrackerMd5Utils;
import com.quavatro.cyvozo.tracker.utils.Hex;
import com.quavatro.cyvozo.tracker.utils.SafeGzip;
import com.quavatro.cyvozo.tracker.utils.SessionManager;
import com.quavatro.cyvozo.tracker.utils.TrackerLogger;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Trackers {

    /**
     * Created eagerly, so getInstance always returns this same object.
     */
    private static final Trackers sTrackers = new Trackers();
    /**
     * Number of activities that have started but not yet stopped; the lifecycle callbacks raise
     * and lower it, and isBackground changes only when it crosses zero.
     */
    private static int foregroundCount = 0;
    /**
     * Shared by the timer thread, the network callbacks and callers of sendTrackData;
     * copy-on-write lets the timer take a stable snapshot while others add entries.
     */
    private static CopyOnWriteArrayList<TrackerData> failedTrackList = new CopyOnWriteArrayList<>();
    private Context mContext;
    private TrackerConfig mTrackerConfig;
    /**
     * Starts true, so events sent before any activity starts get md_mod "0".
     */
    private boolean isBackground = true;
    private Timer mFailCheckTimer;

    private Trackers() {
    }

    public static Trackers getInstance() {
        return sTrackers;
    }


    /**
     * A null argument only (re)starts the retry timer, using the default interval; its task
     * returns early until a complete init. A non-Application context throws. After one successful
     * init, later calls are ignored because the fields are never cleared.
     */
    public synchronized void init(Context context, TrackerConfig trackerConfig) {
        if (null == context || null == trackerConfig) {
            startFailTrackCheck();
            return;
        }
        if (!(context instanceof Application)) {
            throw new RuntimeException("Please Use Application Context!");
        }
        if (null != mContext || null != mTrackerConfig) {
            // do nothing if already set
            TrackerLogger.i("Trackers has already been inited!");
            return;
        }
        TrackerLogger.i("Trackers init");
        mContext = context;
        mTrackerConfig = trackerConfig;
        if (mContext instanceof Application) {
            ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // The first started activity, when the count goes from 0 to 1, marks the app
                    // as foreground.
                    if (0 >= foregroundCount) {
                        Trackers.this.isBackground = false;
                    }
                    foregroundCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // When the last started activity stops, the count reaches 0 and the app is
                    // marked background.
                    foregroundCount--;
                    if (0 >= foregroundCount) {
                        Trackers.this.isBackground = true;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
        // init network
        IKNetworkManager.getInstance().init(mTrackerConfig.getOkHttpClient());
        // init atom map
        TrackerAtomManager.getInstance().init(mContext);
        // init session id generator
        SessionManager.setSessionGenerator(mContext, new SessionManager.SessionGenerator() {
            @Override
            public String newSession() {
                // The session id is 32 characters: 16 from a cv-derived digest, which is the same
                // for every session of this config, and 16 from a random-UUID digest. Each part is
                // characters 8 to 24 of the hex encoding of an MD5 string. getCv must not be null.
                String cvMd5 = TrackerMd5Utils.encode(mTrackerConfig.getCv().getBytes());
                String md5Str = Hex.encodeHexString(cvMd5.getBytes());
                String uuid = UUID.randomUUID().toString();
                String uuidMd5Str = Hex.encodeHexString(TrackerMd5Utils.encode(uuid.getBytes()).getBytes());
                String session = md5Str.substring(8, 24) + uuidMd5Str.substring(8, 24);
                return session;
            }
        });
        // start check
        startFailTrackCheck();
    }

    private void startFailTrackCheck() {
        TrackerLogger.i("startFailTrackCheck");
        // Cancelling the old timer keeps repeated init calls from stacking several retry loops.
        if (null != mFailCheckTimer) {
            mFailCheckTimer.cancel();
        }
        Timer timer = new ShadowTimer("\u200bcom.quavatro.cyvozo.tracker.Trackers");
        mFailCheckTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sendFailedTrackData();
            }
        };
        // The interval is in seconds and a non-positive configured value falls back to the
        // default; for example, 30 schedules the first run immediately and then one run every
        // 30000 ms.
        int interval = TrackerConstants.DEFAULT_RETRY_INTERVAL;
        if (null != mTrackerConfig && 0 < mTrackerConfig.getRetryInterval()) {
            interval = mTrackerConfig.getRetryInterval();
        }
        timer.schedule(task, 0, interval * 1000);
    }

    public TrackerConfig getTrackerConfig() {
        return mTrackerConfig;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isBackground() {
        return isBackground;
    }

    /**
     * 发送失败的数据
     */
    private void sendFailedTrackData() {
        // The timer can fire before a full init has happened; nothing is sent then.
        if (null == mContext || null == mTrackerConfig) {
            return;
        }
        if (failedTrackList.isEmpty()) {
            return;
        }
        // Drops the oldest records at the head until the cap is met; for example, with a cap of
        // 100 and 103 queued, the first 3 are removed.
        if (failedTrackList.size() > TrackerConstants.MAX_COUNT_RETAIN_IN_QUEUE) {
            while (failedTrackList.size() > TrackerConstants.MAX_COUNT_RETAIN_IN_QUEUE) {
                failedTrackList.remove(0);
            }
        }

        BaseRequest request = new BaseRequest();
        request.reqUrl = this.makeUrl(mTrackerConfig.getUploadUrl(), TrackerAtomManager.getInstance().getAtomMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.BYTE;

        // The snapshot fixes what this request carries, so records added while the request is in
        // flight stay queued after the removeAll on success.
        final CopyOnWriteArrayList<TrackerData> sentList = new CopyOnWriteArrayList<>(failedTrackList);
        // The batch body is one JSON object per record, each followed by a newline, all gzipped
        // together.
        byte[] bytes = makeExtInfos(sentList);

        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("bytes", bytes);
        request.extInfo = reqMap;

        BaseResponse response = new BaseResponse<>(BaseModel.class);

        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel responseObj) {
                if (null != responseObj) {
                    TrackerLogger.d("post onSuccess " + responseObj.error_msg + " " + responseObj.dm_error);
                }
                // On success the sent records are removed. On failure they are kept for the next tick.
                failedTrackList.removeAll(sentList);
            }

            @Override
            public void onFailure(int errorCode) {
                TrackerLogger.e("post onFailure");
            }
        });
    }

    /**
     * 发送tracker data
     *
     * @param object   存储一个对象
     * @param id       md_eid字段
     * @param type     md_etype字段
     * @param realTime 是否是实时上传
     */
    public void sendTrackData(Object object, String id, String type, boolean realTime) {
        // Events sent before init are dropped, not queued.
        if (null == mContext || null == mTrackerConfig) {
            return;
        }
        final TrackerData trackData;

        // init session if not yet initialized
        SessionManager.initializeIfNot();

        long time = System.currentTimeMillis();
        String session = SessionManager.getSessionId();
        String biz = mTrackerConfig.getBiz();
        // A non-empty biz is used as a prefix: biz "live" with id "click" gives "live_click"; an
        // empty biz leaves "click".
        final String eid = (!TextUtils.isEmpty(biz) ? biz + "_" : "") + id;
        String uid = mTrackerConfig.getUid();
        // The checksum uses the same time, uid and session that are written into the record.
        String chk = TrackerChecksum.compute(time, uid, session);

        TrackerData tempData = new TrackerData();

        tempData.md_einfo = object2Map(object);
        tempData.md_eid = eid;
        tempData.md_etype = type;
        tempData.md_etime = String.valueOf(time);
        tempData.md_userid = uid;
        tempData.md_mod = "1";
        // md_mod reflects the lifecycle state at the moment of the call: "1" in the foreground,
        // "0" in the background.
        if (getInstance().isBackground()) {
            tempData.md_mod = "0";
        }

        if (null != mTrackerConfig.getMdPath()) {
            tempData.md_path = mTrackerConfig.getMdPath();
        } else {
            tempData.md_path = "";
        }
        tempData.md_session = session;
        tempData.md_chk = chk;

        trackData = tempData;

        // This map is used for logging and for the real-time body; queued records are later
        // serialized from the TrackerData object itself.
        HashMap<String, Object> hashMap = new HashMap();

        hashMap.put("md_einfo", trackData.md_einfo);
        hashMap.put("md_etype", trackData.md_etype);
        hashMap.put("md_eid", trackData.md_eid);
        hashMap.put("md_etime", trackData.md_etime);
        hashMap.put("md_userid", trackData.md_userid);
        hashMap.put("md_mod", trackData.md_mod);
        hashMap.put("md_path", trackData.md_path);
        hashMap.put("md_session", trackData.md_session);
        hashMap.put("md_chk", trackData.md_chk);

        TrackerLogger.d("hashMap : " + hashMap);

        // A non-real-time event waits in the queue and is uploaded on the timer's next run.
        if (!realTime) {
            failedTrackList.add(trackData);
            return;
        }

        // A serialization error is swallowed, and an empty result drops the event without queueing
        // it.
        String jsonString = "";
        try {
            jsonString = SafeJsonUtils.toJson(hashMap);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        // A real-time post carries a single gzipped JSON object rather than the newline-separated
        // batch.
        byte[] bytes = SafeGzip.gzip(jsonString.getBytes());

        HashMap<String, Object> reqMap = new HashMap<>();
        reqMap.put("bytes", bytes);
        BaseRequest request = new BaseRequest();
        request.reqUrl = this.makeUrl(mTrackerConfig.getUploadUrl(), TrackerAtomManager.getInstance().getAtomMap());
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.BYTE;
        request.extInfo = reqMap;
        BaseResponse response = new BaseResponse<>(BaseModel.class);
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel responseObj) {
                if (null != responseObj) {
                    TrackerLogger.d("post onSuccess " + responseObj.error_msg + " " + responseObj.dm_error);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                TrackerLogger.e("post onFailure");
                // A failed real-time event is added to the queue so that the timer resends it.
                failedTrackList.add(trackData);
            }
        });

    }

    public void sendTrackData(Object data, String id, String type) {
        sendTrackData(data, id, type, true);
    }

    public void sendTrackData(Object message) {
        // A null message throws here. The Track annotation on the runtime class supplies the eid,
        // the type name mapped through LogType, and whether the event is sent in real time.
        final Class clazz = message.getClass();
        if (!clazz.isAnnotationPresent(Track.class)) {
            throw new IllegalArgumentException("对象没有标注@Track, 不能作为埋点发送");
        }
        Track track = getAnnotation(message, Track.class);
        sendTrackData(message, track.md_eid(), LogType.getName(track.md_etype()), track.isRealTime());
    }

    /**
     * Unchecked cast: the result is whatever getAnnotation returns for the runtime class, or null.
     */
    private <T extends Annotation> T getAnnotation(Object object, Class<T> annotationType) {
        final Class clazz = object.getClass();
        return (T) clazz.getAnnotation(annotationType);
    }

    private byte[] makeExtInfos(CopyOnWriteArrayList<TrackerData> array) {
        StringBuilder stringBuilder = new StringBuilder();
        for (TrackerData data : array) {
            stringBuilder.append(SafeJsonUtils.toJson(data));
            stringBuilder.append("\n");
        }

        String string = stringBuilder.toString();
        TrackerLogger.d("failed data : " + string);
        return SafeGzip.gzip(string.getBytes());
    }

    /**
     * Reads only the fields declared by the object's own class, so inherited fields are skipped;
     * static fields are included, except serialVersionUID. An exception stops the loop and returns
     * the fields gathered so far.
     */
    private HashMap<String, Object> object2Map(Object object) {
        HashMap<String, Object> map = new HashMap<>();
        if (null == object) {
            return map;
        }
        // 将所有的类的属性反射出来放入数组
        Field[] fields = object.getClass().getDeclaredFields();
        try {
            // 取消属性的域检测，把private给去掉，这样就可以访问private对象内部共有成员属性了
            for (Field field : fields) {
                field.setAccessible(true);
                // 忽略serialVersionUID属性
                if (!field.getName().equals("serialVersionUID")) {
                    // 将字段值存入map集合里
                    map.put(field.getName(), field.get(object));
                }
            }
        } catch (Exception e) {
            // 如果异常则打印信息
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Tracker格式化URL
     */
    public String makeUrl(String url, Map<String, String>... arrayList) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("URL为空");
        }

        StringBuffer u = new StringBuffer();
        if (Uri.parse(url).getQueryParameterNames().size() != 0) {
            u.append(url);
        } else {
            u.append(url);
            if (url.charAt(url.length() - 1) != '?') {
                u.append("?");
            }
        }
        if (null != arrayList) {
            for (Map<String, String> map : arrayList) {
                if (null != map && 0 < map.size()) {
                    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        if (null == entry.getValue()) {
                            continue;
                        }
                        String key = entry.getKey();
                        String value = entry.getValue().toString();
                        // An ampersand is added unless the buffer ends in '?', so the first pair
                        // after a fresh '?' gets no separator.
                        if (u.lastIndexOf("?") != u.length() - 1) {
                            u.append("&");
                        }
                        try {

                            u.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return u.toString();
    }

}
