/*
 * Plays one SVGA gift animation from a local file, with the sender's and receiver's avatars placed
 * into it. playGift opens and parses the file, and the parser's success callback hands off to
 * onSvgaParsed. That method loads both avatars, merges them into the animation and starts it on
 * the main thread. Every failure path, the animation's finish callback and stop() end in
 * finishPlay. finishPlay notifies the listener, clears the playing flag and posts a SpineEndEvent
 * on the default EventBus.
 */
package com.cyvozo.gift.spine.svga;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.cyvozo.gift.common.BitmapUtils;
import com.cyvozo.gift.spine.SpineGiftEvent;
import com.cyvozo.gift.spine.SpineLogMessages;
import com.cyvozo.gift.spine.spine.SpineEndEvent;
import com.cyvozo.gift.spine.spine.SpinePlayCallback;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

/**
 * Looping is fixed at one pass in init, so a gift ends through the onFinished callback instead of
 * repeating.
 */
public class SVGAGiftView extends SVGAImageView {

    private SpinePlayCallback listener;
    /**
     * Set to true at the start of playGift and back to false only in finishPlay, so callers can
     * read it to tell whether a gift is still in progress.
     */
    public boolean playing = false;

    private int roomKind = 0;

    public SVGAGiftView(Context context) {
        super(context);
        init();
    }

    public SVGAGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SVGAGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListener(SpinePlayCallback callback) {
        this.listener = callback;
    }

    /**
     * With one loop, onFinished is the normal end of a gift. onPause and onRepeat only log.
     */
    private void init() {
        setLoops(1);
        setCallback(new SVGACallback() {
            @Override
            public void onPause() {
                AppLogger.debug("--->onPause:");
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void onFinished() {
                AppLogger.debug("--->onFinished:");
                finishPlay();
            }

            @Override
            public void onRepeat() {
                AppLogger.debug("--->onRepeat:");
            }
        });
    }

    /**
     * The flag is raised before any check, so each early return below has to go through finishPlay
     * to lower it again and to signal the end.
     */
    public void playGift(final SpineGiftEvent event) {
        playing = true;
        AppLogger.debug(SpineLogMessages.spineStepLabel(0));
        if (StringUtils.isEmpty(event.filePath)) {
            // 没有文件路径进行异常提示
            AppLogger.debug(SpineLogMessages.spineStepLabel(1));
            finishPlay();
            return;
        }
        InputStream fileInputStream = null;
        try {
            // A missing or unreadable file raises FileNotFoundException here and is handled as a
            // failed play instead of propagating.
            fileInputStream = openFileStream(event.filePath);
        } catch (FileNotFoundException e) {
            AppLogger.debug(SpineLogMessages.spineStepLabel(2));
            finishPlay();
            e.printStackTrace();
            return;
        }
        if (fileInputStream == null) {
            AppLogger.debug(SpineLogMessages.spineStepLabel(2));
            finishPlay();
            return;
        }
        SVGAParser parser = new SVGAParser(getContext());
        try {
            // Success continues in onSvgaParsed and a parse error ends the play. The stream is
            // closed in this method only when parse throws directly.
            parser.parse(fileInputStream, event.filePath, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    onSvgaParsed(event, videoItem);
                    AppLogger.debug(SpineLogMessages.spineStepLabel(3));
                }

                @Override
                public void onError() {
                    AppLogger.debug(SpineLogMessages.spineStepLabel(4));
                    finishPlay();
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fileInputStream.close();
            } catch (IOException ignored) {
            }
            finishPlay();
        }
    }

    /**
     * onStart is reported before the avatars load. Zip waits for both avatar observables, so if
     * either one errors the animation never starts and finishPlay runs instead.
     */
    private void onSvgaParsed(final SpineGiftEvent event, final SVGAVideoEntity videoItem) {
        if (listener != null) {
            AppLogger.debug(SpineLogMessages.spineStepLabel(5));
            listener.onStart();
        }

        Observable.zip(BitmapUtils.loadRoundedAvatar(event.senderUrl),
                BitmapUtils.loadRoundedAvatar(event.receiverUrl),
                        new Func2<Bitmap, Bitmap, SVGADrawable>() {
                            @Override
                            public SVGADrawable call(Bitmap logo1, Bitmap logo2) {
                                AppLogger.debug(SpineLogMessages.spineStepLabel(6));
                                return mergeHeads(logo1, logo2, videoItem);
                            }
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<SVGADrawable>() {
                    @Override
                    public void call(SVGADrawable drawable) {

                        // Both steps touch the view, which is why the chain switches to the main
                        // thread first.
                        setImageDrawable(drawable);

                        SVGAGiftView.this.startAnimation();

                        AppLogger.debug(SpineLogMessages.spineStepLabel(7));
                    }
                })
                .onErrorReturn(new Func1<Throwable, SVGADrawable>() {
                    @Override
                    public SVGADrawable call(Throwable throwable) {
                        // Returning null turns the error into an ordinary item for the subscriber.
                        // Because doOnNext sits above this operator, that null never reaches
                        // setImageDrawable.
                        AppLogger.debug(SpineLogMessages.spineStepLabel(8));
                        finishPlay();
                        return null;
                    }
                })
                .subscribe(new DefaultSubscriber<SVGADrawable>("playSVGAStart svga"));
    }

    /**
     * Listener notification is skipped when no listener is set or it was cleared on detach, but
     * the flag reset and the EventBus post still happen.
     */
    private void finishPlay() {
        if (listener != null) {
            listener.onStop();
        }

        playing = false;

        AppLogger.debug(SpineLogMessages.spineStepLabel(9));

        // Posted on every end, successful or not, so bus subscribers learn that the gift slot is
        // free even when no listener is attached.
        EventBus.getDefault().post(new SpineEndEvent());
    }

    /**
     * The keys "sender_head" and "anchor_head" must match image keys inside the SVGA file. A
     * bitmap that fails the validity check is not registered, so that slot is left unreplaced.
     */
    private SVGADrawable mergeHeads(Bitmap logo1, Bitmap logo2, SVGAVideoEntity videoItem) {
        SVGADynamicEntity dynamicItem = new SVGADynamicEntity();
        if (BitmapUtils.isValidBitmap(logo1)) {
            dynamicItem.setDynamicImage(logo1, "sender_head");
        }
        if (BitmapUtils.isValidBitmap(logo2)) {
            dynamicItem.setDynamicImage(logo2, "anchor_head");
        }
        return new SVGADrawable(videoItem, dynamicItem);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener on detach means a later finishPlay does not call back into an
        // owner that no longer shows this view.
        this.listener = null;
    }

    /**
     * The stream is buffered. It is closed in this class only on the parse-exception path of
     * playGift.
     */
    public InputStream openFileStream(String path) throws FileNotFoundException {
        File file = new File(path);
        InputStream inputStream = new BufferedInputStream(new FileInputStream(path));
        return inputStream;
    }

    public void setRoomKind(int roomKind) {
        this.roomKind = roomKind;
    }

    /**
     * Ends the play explicitly after stopping the animation, so the listener and bus are told even
     * if no finish callback arrives.
     */
    public void stop() {
        stopAnimation();
        finishPlay();
    }
}
