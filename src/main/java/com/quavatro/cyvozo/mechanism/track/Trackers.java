/*
 * Sets up and hands out one shared Tracker that sends track data through TrackDataUploader.
 * Loading the class installs a session id generator and renews the session before any tracker
 * exists. The tracker is built on the first getTracker call and then reused, and its factory pulls
 * each record's path, uid, log id and check value from these suppliers. sendTrackData is the
 * guarded entry point, and getChk derives the check value.
 */
package com.quavatro.cyvozo.mechanism.track;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.base.utils.hash.HashUtils;
import com.quavatro.cyvozo.base.utils.digest.DigestUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.mechanism.path.PathManager;
import com.quavatro.cyvozo.mechanism.config.ConfigManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.serviceinfo.ServiceInfoManager;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataFactory;
import com.quavatro.inke.base.track.TrackSession;
import com.quavatro.inke.base.track.Tracker;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

public class Trackers implements ProguardKeep {

    static {
        // Each id is 32 characters: characters 8 to 23 of the config id's hash followed by the
        // same slice of a random UUID's hash, so ids from one config share their first half.
        // HashUtils.hash must return at least 24 characters, or substring throws.
        TrackSession.setIdGenerator(new TrackSession.IdGenerator() {
            @Override
            public String generate() {
                String configHash = HashUtils.hash(ConfigManager.getId());
                String uuidHash = HashUtils.hash(UUID.randomUUID().toString());
                return configHash.substring(8, 24) + uuidHash.substring(8, 24);
            }
        });
        // Runs once per class load, after the generator is installed.
        TrackSession.renew();
    }

    public static final Supplier<String> pathSupplier = new Supplier<String>() {
        @Override
        public String get() {
            return PathManager.getInstance().getPath();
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
     * The record's when field is parsed as a long, so a non-numeric timestamp throws
     * NumberFormatException here.
     */
    public static final Func1<TrackData, String> chkSupplier = new Func1<TrackData, String>() {

        @Override
        public String call(TrackData data) {
            return getChk(Long.parseLong(data.when), data.userId, data.session);
        }
    };

    /**
     * memoize builds the tracker on the first get and returns the same one afterwards; the
     * synchronized wrapper stops concurrent first calls from building two.
     */
    private static final Supplier<Tracker> trackerSupplier =
            Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Tracker>() {
                @Override
                public Tracker get() {
                    // The first argument is 15 seconds expressed as 15000 milliseconds.
                    return new Tracker(
                            TimeUnit.SECONDS.toMillis(15),
                            new TrackDataUploader(),
                            new TrackDataFactory(
                                    pathSupplier,
                                    uidSupplier,
                                    logIdSupplier,
                                    chkSupplier));
                }
            }));

    private Trackers() {
    }

    public static Tracker getTracker() {
        return trackerSupplier.get();
    }

    /**
     * Any Throwable from tracking, Errors included, is printed and posted to Bugly as a caught
     * exception instead of reaching the caller.
     */
    public static void sendTrackData(Object data) {
        try {
            getTracker().track(data);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReport.postCatchedException(new RuntimeException("埋点加密异常", e));
        }
    }

    /**
     * Concatenates time, uid, a fixed salt and session, adds padding for short inputs, then
     * digests the result. For example, time 1600000000 has 10 digits and gets no time padding,
     * while uid "123" has 3 characters and gets the uid padding. uid must not be null, because its
     * length is read.
     */
    public static String getChk(long time, String uid, String session) {
        StringBuilder builder = new StringBuilder("");
        builder.append(time).append(uid).append("CHK_SALT_PLACEHOLDER").append(session);
        if (String.valueOf(time).length() < 10) {
            builder.append("ooooooonnnnuuuyyyyyy");
        }
        if (uid.length() < 5) {
            builder.append("nnnnnnnshuashuashsushsh");
        }

        return DigestUtils.digest(builder.toString());
    }

    /**
     * Calling this forces the class to load, which runs the static block that sets up session ids.
     */
    public static void init() {
    }
}
