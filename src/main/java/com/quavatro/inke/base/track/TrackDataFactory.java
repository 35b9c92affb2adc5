/*
 * Builds one TrackData per annotated event. trackOf reads the annotation, and create fills the
 * record from it, from four optional suppliers and from a sequence counter. A null supplier gives
 * that field a default instead of failing. The checksum function runs last, so it sees every other
 * field.
 */
package com.quavatro.inke.base.track;

import com.quavatro.cyvozo.base.utils.guava.Supplier;

import java.util.concurrent.atomic.AtomicLong;

import rx.functions.Func1;

/**
 * Turns an event object (a class with @Track) into a TrackData record: its id and kind from the annotation, the
 * event's fields as md_einfo, time, user, log id, session, page path (when the event carries it) and checksum.
 */
public class TrackDataFactory {
    /**
     * Static, so all factories share it: seq values rise across the whole process, starting at 1.
     */
    private static final AtomicLong SEQ = new AtomicLong();

    private final Supplier<String> pathSupplier;
    private final Supplier<Integer> uidSupplier;
    private final Supplier<String> logIdSupplier;
    private final Func1<TrackData, String> chkSupplier;

    public TrackDataFactory(Supplier<String> pathSupplier, Supplier<Integer> uidSupplier,
                            Supplier<String> logIdSupplier, Func1<TrackData, String> chkSupplier) {
        this.pathSupplier = pathSupplier;
        this.uidSupplier = uidSupplier;
        this.logIdSupplier = logIdSupplier;
        this.chkSupplier = chkSupplier;
    }

    static Track trackOf(Object event) {
        Track track = event == null ? null : event.getClass().getAnnotation(Track.class);
        if (track == null) {
            // A null event, or one without the annotation, fails here instead of producing a
            // record with no event id.
            throw new IllegalArgumentException("not a @Track event: " + event);
        }
        return track;
    }

    public TrackData create(Object event) {
        Track track = trackOf(event);
        TrackData data = new TrackData();
        data.eventId = track.md_eid();
        data.type = LogType.getName(track.md_etype());
        data.when = String.valueOf(System.currentTimeMillis());
        Integer uid = uidSupplier != null ? uidSupplier.get() : null;
        // A missing supplier or a null uid is sent as "0", never left empty.
        data.userId = uid != null ? String.valueOf(uid) : "0";
        data.logId = logIdSupplier != null ? logIdSupplier.get() : null;
        data.session = TrackSession.getId();
        // Without the path flag or a path supplier the path is the empty string, not null.
        data.path = track.isCarryPathInfo() && pathSupplier != null ? pathSupplier.get() : "";
        data.seq = String.valueOf(SEQ.incrementAndGet());
        data.info = event;
        // Runs after all other fields are set, so the checksum covers their final values; without
        // a function md_chk stays null.
        data.chk = chkSupplier != null ? chkSupplier.call(data) : null;
        return data;
    }
}
