/*
 * Singleton that feeds activity lifecycle events to TrackIntegrator, keeps tracked events in a
 * bounded list and posts them as one form once a resolved upload url is known. initAutoTrack
 * applies the config and registers the callbacks; track adds events and flushes when a batch is
 * full; refreshAutoTrackConfig swaps the config and flushes right away. The list and config are
 * guarded by the instance lock, while the network call runs outside it.
 */
package com.quavatro.cyvozo.autotrack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavatro.cyvozo.autotrack.model.AutoTrackBaseModel;
import com.quavatro.cyvozo.autotrack.model.AutoTrackRequest;
import com.quavatro.cyvozo.autotrack.model.AutoTrackResponse;
import com.quavatro.cyvozo.autotrack.monitor.biz.TrackIntegrator;
import com.quavatro.cyvozo.autotrack.network.NetworkManager;
import com.quavatro.cyvozo.autotrack.utils.AutoTrackLogger;
import com.quavatro.cyvozo.base.utils.android.ActivityLifecycleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the auto-track module: follows the activities (page visits, clicks through
 * TrackIntegrator), gathers the events and posts them in batches to the upload url of the config.
 */
public class AutoTrackManager {
    /**
     * Events kept while the upload url is unknown or uploads fail; the oldest go first.
     */
    private static final int MAX_PENDING = 500;

    private static final AutoTrackManager INSTANCE = new AutoTrackManager();

    /**
     * Guarded by this; arrival order, oldest at index 0, never more than MAX_PENDING after any
     * add.
     */
    private final List<Object> pending = new ArrayList<>();
    private AutoTrackConfig config;
    /**
     * Keeps a repeated initAutoTrack from registering a second set of callbacks, which would
     * report every page event twice.
     */
    private boolean lifecycleRegistered;

    private AutoTrackManager() {
    }

    public static AutoTrackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initAutoTrack(Application application, AutoTrackConfig config) {
        applyConfig(config);
        NetworkManager.getInstance().init(application);
        if (application != null && !lifecycleRegistered) {
            lifecycleRegistered = true;
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    TrackIntegrator.getInstance().createActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    TrackIntegrator.getInstance().displayActivity(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    TrackIntegrator.getInstance().resumeActivity(activity);
                    TrackIntegrator.getInstance().displayActivity(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    TrackIntegrator.getInstance().pauseActivity(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    TrackIntegrator.getInstance().destoryActivity(activity);
                }
            });
        }
    }

    public void refreshAutoTrackConfig(AutoTrackConfig config) {
        synchronized (this) {
            applyConfig(config);
        }
        // flush runs after the lock is released and takes it on its own, so a config that just
        // brought a resolved url sends the waiting events at once.
        flush();
    }

    public synchronized AutoTrackConfig getAutoTrackConfig() {
        return config;
    }

    /**
     * The page the user is on, sent as source_info with the HTTP common params.
     */
    public String getSourceInfo() {
        String page = TrackIntegrator.lastTrackPage;
        // lastTrackPage is null before any page is tracked; callers get "" instead.
        return page != null ? page : "";
    }

    private void applyConfig(AutoTrackConfig config) {
        this.config = config;
        // A null config is stored as is: the upload url keeps its previous value and later uploads
        // carry no identifiers.
        if (config == null) {
            return;
        }
        AutoTrackLogger.setDebuggable(config.debuggable);
        // An unresolved url does not clear the old one, so a previously resolved url stays in use.
        if (isResolved(config.uploadUrl)) {
            AutoTrackConstants.AUTO_TRACK_UPLOAD_URL = config.uploadUrl;
        }
    }

    /**
     * An url whose host key ("App_HOST/...") is not yet swapped for a domain cannot be used.
     */
    private static boolean isResolved(String url) {
        // For example "App_HOST/track", null and "" are rejected; an url with a real host passes.
        return !TextUtils.isEmpty(url) && !url.contains("_HOST");
    }

    /**
     * Keeps an event (PageModel, BehaviorModel); a full batch is sent at once.
     */
    public void track(Object event) {
        if (event == null) {
            return;
        }
        boolean full;
        synchronized (this) {
            pending.add(event);
            // Removing at index 0 drops the oldest: the 501st kept event pushes out the first.
            while (pending.size() > MAX_PENDING) {
                pending.remove(0);
            }
            full = pending.size() >= AutoTrackConstants.UPLOAD_BATCH_SIZE;
        }
        // flush is called outside the lock; if two threads both see a full list, the later flush
        // finds it empty and returns.
        if (full) {
            flush();
        }
    }

    /**
     * Posts the kept events as one form (the config's identifiers plus the events as JSON in
     * "data"); on failure they are kept for the next batch.
     */
    public void flush() {
        final List<Object> batch;
        final UploadRequest request;
        synchronized (this) {
            String url = AutoTrackConstants.AUTO_TRACK_UPLOAD_URL;
            // Without a resolved url, events just pile up, to MAX_PENDING, until a config brings
            // one.
            if (pending.isEmpty() || !isResolved(url)) {
                return;
            }
            // Copying and clearing under the lock lets events tracked during the upload start a
            // new batch and lets onFailure put this copy back.
            batch = new ArrayList<>(pending);
            pending.clear();
            // The events go as one JSON array in data; the identifiers are copied now, so a later
            // config change does not alter this request.
            request = new UploadRequest(config, new Gson().toJson(batch));
            request.reqType = NetworkManager.REQ_TYPE.POST;
            request.buildType = NetworkManager.BUILD_TYPE.FORM_DATA;
            request.reqUrl = url;
        }
        NetworkManager.getInstance().postAsyncHttp(request, new AutoTrackResponse<>(AutoTrackBaseModel.class),
                new NetworkManager.AutoTrackCallback<AutoTrackBaseModel>() {
                    @Override
                    public void onSuccess(AutoTrackBaseModel result) {
                        // A null or unsuccessful result is only logged and the batch is gone; only
                        // onFailure restores it.
                        if (result == null || !result.isSuccess()) {
                            AutoTrackLogger.e("upload refused: " + (result != null ? result.error_msg : "no body"));
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        AutoTrackLogger.e("upload failed: " + code);
                        synchronized (AutoTrackManager.this) {
                            // The failed batch goes back in front of newer events to keep arrival
                            // order; any overflow past MAX_PENDING is then cut from this restored
                            // batch first.
                            pending.addAll(0, batch);
                            while (pending.size() > MAX_PENDING) {
                                pending.remove(0);
                            }
                        }
                    }
                });
    }

    /**
     * The form of one upload.
     */
    static class UploadRequest extends AutoTrackRequest {
        public String appid;
        public String app_token;
        public String user_token;
        public String biz;
        public String uid;
        public String cv;
        public String lc;
        public String cc;
        public String devi;
        public String smid;
        public String data;

        UploadRequest(AutoTrackConfig config, String data) {
            // With a null config only data is set; every identifier field stays null.
            if (config != null) {
                appid = config.appid;
                app_token = config.appToken;
                user_token = config.userToken;
                biz = config.biz;
                uid = config.uid;
                cv = config.cv;
                lc = config.lc;
                cc = config.cc;
                devi = config.devi;
                smid = config.smid;
            }
            this.data = data;
        }
    }
}
