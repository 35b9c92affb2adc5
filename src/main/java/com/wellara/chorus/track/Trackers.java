/*
 * Builds one Tracker lazily and feeds events into it. Loading the class installs a session id
 * generator and renews the session, which is what the empty init method triggers when called. Four
 * public suppliers give the TrackDataFactory a path summary, the uid, the log id and a signature,
 * and the Tracker uploads through TrackDataUploader. sendTrackData turns an event into TrackData,
 * queues it under the tracker's lock, trims the queue and flushes when needed, logging and
 * swallowing any failure.
 */
package com.wellara.chorus.track;

import android.util.Log;

import com.google.gson.internal.$Gson$Preconditions;
import com.wellara.chorus.config.AppConfig;
import com.wellara.chorus.config.SignConfig;
import com.wellara.chorus.path.PathRecorder;
import com.wellara.chorus.serviceinfo.ServiceInfoManager;
import com.wellara.chorus.user.UserManager;
import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.wellara.chorus.utils.HashUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataFactory;
import com.quavatro.inke.base.track.TrackSession;
import com.quavatro.inke.base.track.Tracker;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

/**
 * 埋点管理器
 */
@SuppressWarnings("unused")
public class Trackers implements ProguardKeep {

    private Trackers() {
    }

    static {
        // Set before renew so the renewed session already takes its id from this generator.
        TrackSession.setIdGenerator(new TrackSession.IdGenerator() {
            @Override
            public final String generate() {
                String appIdHex = HashUtils.hash(AppConfig.getAppId());
                String uuidHex = HashUtils.hash(UUID.randomUUID().toString());

                // Takes characters 8 to 23 of each hash, giving a 32-character id whose first half
                // depends only on the app id and whose second half changes per call; each hash
                // must be at least 24 characters long or substring throws.
                return appIdHex.substring(8, 24) + uuidHex.substring(8, 24);
            }
        });
        TrackSession.renew();
    }

    /**
     * Empty body; calling it only forces the static block above to run on first use of the class.
     */
    public static void init() {
    }

    public static final Supplier<String> pathSupplier = new Supplier<String>() {
        @Override
        public String get() {
            PathRecorder holder = PathRecorder.getInstance();

            List<String> pathList = holder.paths;

            // A null or empty path list yields "".
            if (pathList == null || pathList.isEmpty()) {
                return "";
            }

            //只记录path的开头和结尾; 这样拿到路径的结尾也大抵猜测到途中的路径
            if (pathList.size() > 6) {
                // Lists longer than 6 keep the first 3 and last 3 entries, e.g. 8 paths p1..p8
                // become join(p1,p2,p3) + "..." + join(p6,p7,p8); lists of 6 or fewer are joined
                // whole.
                List<String> pathHead = pathList.subList(0, 3);
                List<String> pathTail = pathList.subList(pathList.size() - 3, pathList.size());

                return PathRecorder.join(pathHead) + "..." + PathRecorder.join(pathTail);
            } else {
                return PathRecorder.join(pathList);
            }
        }
    };
    public static final Supplier<Integer> uidSupplier = new Supplier<Integer>() {
        @Override
        public Integer get() {
            return UserManager.getInstance().getUid();
        }
    };
    public static final Supplier<String> logIdSupplier = new Supplier<String>() {
        @Override
        public String get() {
            return ServiceInfoManager.getInstance().getLogId();
        }
    };
    /**
     * Signs each record from its time, user and session; when is parsed as a decimal long, so a
     * non-numeric value throws NumberFormatException.
     */
    public static final Func1<TrackData, String> chkSupplier = new Func1<TrackData, String>() {
        @Override
        public String call(TrackData trackData) {
            Signer.getInstance();
            return Signer.sign(Long.parseLong(trackData.when), trackData.userId, trackData.session, SignConfig.signKey);
        }
    };
    /**
     * memoize creates one Tracker on the first get, and synchronizedSupplier puts that first
     * creation under a lock, so concurrent callers share one instance.
     */
    private static final Supplier<Tracker> trackerSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Tracker>() {
        @Override
        public Tracker get() {
            // The 15-second interval is passed in milliseconds, 15000.
            return new Tracker(
                    TimeUnit.SECONDS.toMillis(15),
                    new TrackDataUploader(),
                    new TrackDataFactory(pathSupplier, uidSupplier, logIdSupplier, chkSupplier)
            );
        }
    }));

    public static Tracker getTracker() {
        return trackerSupplier.get();
    }

    /**
     * Failures in the body, including a null event, are caught and logged rather than thrown to
     * the caller.
     */
    public static void sendTrackData(Object eventBeanObj) {
        try {
            Tracker tracker = trackerSupplier.get();
            $Gson$Preconditions.checkNotNull(eventBeanObj);
            TrackData data = tracker.factory.create(eventBeanObj);
            boolean immediate = Tracker.isImmediate(eventBeanObj);
            $Gson$Preconditions.checkNotNull(data);
            // Adding and trimming happen under the tracker's lock together, so concurrent senders
            // never see the queue between the two steps.
            synchronized (tracker.lock) {
                tracker.pending.add(data);
                Tracker.trim(tracker.pending);
            }
            // Flushes at once for immediate events, or when the last flush lies within flushWindow
            // of now; e.g. with a window of 1000, a flush 400 ms ago triggers a flush and one 2000
            // ms ago does not.
            if (immediate || System.currentTimeMillis() - tracker.lastFlushTime <= Tracker.flushWindow) {
                tracker.flush();
            }
        } catch (Throwable t) {
            Logger.e("Trackers.sendTrackData e:%s", Log.getStackTraceString(t));
        }
    }
}
