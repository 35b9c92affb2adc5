/*
 * Plays queued gift effects one after another on the main thread. add queues an effect that has a
 * url and calls next; next takes the head, parses its SVGA from the url and, once parsed, hands a
 * drawable to the Player and schedules done after the effect's duration; done clears the playing
 * flag and starts the following effect. A generation counter ties every callback to the round that
 * started it, so clear can cut off parses and timers still in flight.
 */
package com.wellara.chorus.ktv.presenter.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.wellara.chorus.ktv.entity.room.EffectPlayEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;

/**
 * Gift effects waiting to play, one at a time: each effect's animation (SVGA) is loaded from its
 * url, handed to the player, and the next starts once its duration is over.
 */
public class EffectQueue {
    public interface Player {
        void playEffect(EffectPlayEntity effect, SVGADrawable drawable);
    }

    private final ArrayDeque<EffectPlayEntity> queue = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SVGAParser parser;
    private final Player player;
    /**
     * True from the moment an effect is taken until its done runs, so next never starts a second
     * effect alongside it.
     */
    private boolean playing;
    /**
     * Bumped by clear; each callback compares the value it captured with this one and does nothing
     * once it has moved on.
     */
    private int generation;

    public EffectQueue(Context context, Player player) {
        this.parser = new SVGAParser(context);
        this.player = player;
    }

    public void add(EffectPlayEntity effect) {
        if (effect == null || effect.resource == null || TextUtils.isEmpty(effect.resource.url)) {
            return;
        }
        queue.add(effect);
        next();
    }

    /**
     * Drops the waiting effects; the one on screen finishes.
     */
    public void clear() {
        queue.clear();
        generation++;
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void next() {
        if (playing || queue.isEmpty()) {
            return;
        }
        final EffectPlayEntity effect = queue.poll();
        final int gen = generation;
        playing = true;
        try {
            parser.parse(new URL(effect.resource.url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity entity) {
                    handler.post(() -> {
                        if (gen != generation) {
                            return;
                        }
                        player.playEffect(effect, new SVGADrawable(entity));
                        // Duration counts in seconds and is at least one: a duration of 0 or less
                        // still waits 1000 ms, and a duration of 5 waits 5000 ms.
                        handler.postDelayed(() -> done(gen), Math.max(1, effect.resource.duration) * 1000L);
                    });
                }

                @Override
                public void onError() {
                    handler.post(() -> done(gen));
                }
            });
        } catch (MalformedURLException e) {
            done(gen);
        }
    }

    private void done(int gen) {
        if (gen != generation) {
            return;
        }
        playing = false;
        next();
    }
}
