/*
 * Plays enter-room animations one event at a time. showEffect queues an event, placing the current
 * user's own events first, and playNext starts the next one only when the background and vehicle
 * layers are both idle. For each event, two SVGA files, a level effect and a vehicle effect, are
 * parsed, their avatar and text slots are filled, and each plays once. Each layer's finish
 * callback clears its busy flag and calls playNext, so the queue moves on after the slower layer
 * ends. A layer that fails to load clears its flag at once.
 */
package com.cyvozo.gift.enterroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cyvozo.gift.R;
import com.cyvozo.gift.common.MainHandler;
import com.cyvozo.gift.common.ViewUtils;
import com.cyvozo.gift.delegate.event.EnterRoomEvent;
import com.cyvozo.gift.enterroom.manager.EnterRoomModelManager;
import com.cyvozo.gift.enterroom.text.TextEllipsizer;
import com.cyvozo.gift.giftwall.slider.vehicle.manager.VehicleAnimResManager;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.image2.ImageHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;

public class EnterRoomEffectsView extends CustomBaseViewLinear {

    protected SVGAImageView bgSvga;
    protected SVGAImageView vehicleSvga;

    /**
     * Set true when either layer's SVGA has been parsed and started; the subclass reads it to
     * decide whether a touch opens the pop-up.
     */
    protected boolean effectPlaying;

    private LinkedList<EnterRoomEvent> pendingQueue;
    private TextPaint textPaint;
    /**
     * bgBusy and vehicleBusy together gate playNext. Both are set before loading, and each is
     * cleared by its layer's finish, error or load failure.
     */
    public boolean bgBusy = false;
    public boolean vehicleBusy = false;
    /**
     * Mirrors hasEffect of the event polled last; a skipped event without an effect leaves it
     * false until an effect event is polled.
     */
    protected boolean shouldPlay = true;

    public EnterRoomEffectsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterRoomEffectsView(Context context) {
        this(context, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_layout_enter_room_effects;
    }

    @Override
    protected void initViews() {
        bgSvga = findViewById(R.id.enter_room_bg_svga);
        vehicleSvga = findViewById(R.id.enter_room_bg_svga_vehicle);
        hideBgAnimation();
        hideVehicleAnimation();

        pendingQueue = new LinkedList<EnterRoomEvent>();

        // The same paint measures the nickname for ellipsizing and draws the text, so its size
        // sets both the cut-off and the drawn size.
        textPaint = new TextPaint();
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.dimens_sp_24));
        textPaint.setColor(context.getResources().getColor(R.color.inke_color_12));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);

        bgSvga.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                hideBgAnimation();
                AppLogger.debug("EnterRoomEffectsView onAnimationEnd");
                bgBusy = false;
                // Moves on only if the vehicle layer has also finished, since playNext returns
                // while either flag is set.
                playNext();
            }
            @Override
            public void onPause() {

            }
            @Override
            public void onStep(int frame, double percentage) {

            }
            @Override
            public void onRepeat() {
            }
        });
        vehicleSvga.setCallback(new SVGACallback(){
            @Override
            public void onFinished() {
                hideVehicleAnimation();
                AppLogger.debug("EnterRoomEffectsView vehicle onAnimationEnd");
                vehicleBusy = false;
                playNext();
            }
            @Override
            public void onPause() {

            }
            @Override
            public void onStep(int frame, double percentage) {

            }
            @Override
            public void onRepeat() {
            }
        });
    }

    private void playBgAnimation() {
        if (bgSvga != null) {
            bgSvga.setVisibility(View.VISIBLE);
            bgSvga.setLoops(1);
            bgSvga.startAnimation();
        }
    }

    private void hideBgAnimation() {
        if (bgSvga != null) {
            bgSvga.setVisibility(View.INVISIBLE);
            bgSvga.stopAnimation();
        }
    }

    private void playVehicleAnimation() {
        if (vehicleSvga != null) {
            vehicleSvga.setVisibility(View.VISIBLE);
            vehicleSvga.setLoops(1);
            vehicleSvga.startAnimation();
        }
    }

    private void hideVehicleAnimation() {
        if (vehicleSvga != null) {
            vehicleSvga.setVisibility(View.INVISIBLE);
            vehicleSvga.stopAnimation();
        }
    }

    /**
     * Uses GONE instead of the INVISIBLE set by the per-layer hide methods, and does not stop the
     * animations.
     */
    private void hideAnimations() {
        ViewUtils.setVisibilitySafe(bgSvga, View.GONE);
        ViewUtils.setVisibilitySafe(vehicleSvga, View.GONE);
    }

    public void showEffect(EnterRoomEvent event) {
        if (event != null) {
            enqueue(event);
            playNext();
        }
    }

    private void enqueue(EnterRoomEvent event) {
        if (event == null || event.user == null) {
            return;
        }
        // The logged-in user's events jump ahead of everyone waiting, e.g. queue [A, B] plus own
        // event C gives [C, A, B]. Events without a user are dropped.
        if (UserManager.getInstance().getUid() == event.user.id) {
            pendingQueue.addFirst(event);
        } else {
            pendingQueue.add(event);
        }
    }


    private void playEffect(EnterRoomEvent event){
        if(event == null) {
            bgBusy = false;
            vehicleBusy = false;
            return;
        }
        if (bgSvga == null) {
            bgSvga = findViewById(R.id.enter_room_bg_svga);
        }
        if (vehicleSvga == null) {
            vehicleSvga = findViewById(R.id.enter_room_bg_svga);
        }
        AppLogger.debug("加载并播放进场特效：等级特效ID=" + event.levelEffectId + " 座驾特效ID=" + event.vehicleEffectId);
        loadBgSvga(bgSvga, event.levelEffectId, event);
        loadVehicleSvga(vehicleSvga, event.vehicleEffectId, event);
        // Both flags are clear here when both loads failed at the start (no file or an exception).
        // No finish callback will follow, so the queue moves straight on.
        if (!bgBusy && !vehicleBusy) {
            playNext();
        }
    }

    private void playNext() {
        // A layer still playing blocks the next event; its finish callback calls here again.
        if (bgBusy || vehicleBusy) {
            return;
        }

        if (pendingQueue == null || pendingQueue.isEmpty()) {
            bgBusy   = false;
            vehicleBusy = false;
            AppLogger.debug("EnterRoomEffectsView Empty:" + (pendingQueue == null ? 0 : pendingQueue.size()));
            return;
        }

        // Flags are set before polling, so callbacks that re-enter playNext during loading return
        // early.
        bgBusy      = true;
        vehicleBusy = true;
        EnterRoomEvent event = pendingQueue.poll();
        if (event == null) {
            bgBusy      = false;
            vehicleBusy = false;
            return;
        }
        shouldPlay = event.hasEffect;
        if (event.hasEffect) {// 进入播放动画
            playEffect(event);
        } else {
            // Events without an effect are skipped by recursing, one nested call per skipped event
            // in a row.
            bgBusy      = false;
            vehicleBusy = false;
            playNext();
        }
    }

    public void release() {
        hideAnimations();

        if (pendingQueue != null) {
            pendingQueue.clear();
        }
        // Clears every pending callback and message on the handler from MainHandler.getHandler(),
        // not only those this view posted.
        MainHandler.getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Returns false, with bgBusy cleared, when loading could not start (no view, no event, no
     * file, or a stream or parse exception). Returns true when parsing began; onError or the
     * animation's finish then clears the flag.
     */
    private boolean loadBgSvga(final SVGAImageView svga, int animId, final EnterRoomEvent event) {
        if (svga == null || event == null) {
            bgBusy = false;
            return false;
        }

        SVGAParser parser = new SVGAParser(getContext());
        File svgaFile = EnterRoomModelManager.getInstance().getResFile(animId);
        if (svgaFile == null) {
            bgBusy = false;
            AppLogger.debug("EnterRoomEffectsView-loadSvgaAnimAndPlay-svgaFile == null");
            return false;
        }
        try {
            parser.parse(new FileInputStream(svgaFile), svgaFile.getPath(), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity item) {
                    SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                    buildSvgaContent(event, dynamicEntity);
                    SVGADrawable drawable = new SVGADrawable(item, dynamicEntity);
                    svga.setImageDrawable(drawable);

                    playBgAnimation();
                    effectPlaying = true;
                }
                @Override
                public void onError() {
                    // Frees this layer and tries the next event; playNext still waits if the
                    // vehicle layer is busy.
                    bgBusy = false;
                    playNext();
                    AppLogger.debug("EnterRoomEffectsView-loadSvgaAnimAndPlay-onError:" + animId);
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
            bgBusy = false;
            AppLogger.debug("EnterRoomEffectsView-loadSvgaAnimAndPlay-FileNotFoundException:" + animId);
            return false;
        }
        return true;
    }

    /**
     * Same flow as loadBgSvga for the vehicle layer, with the file from VehicleAnimResManager and
     * vehicleBusy as its flag.
     */
    private boolean loadVehicleSvga(final SVGAImageView svga, int animId, final EnterRoomEvent event) {
        if (svga == null || event == null) {
            vehicleBusy = false;
            return false;
        }

        SVGAParser parser = new SVGAParser(getContext());
        File svgaFile = VehicleAnimResManager.INSTANCE.getAnimFile(animId);
        if (svgaFile == null) {
            vehicleBusy = false;
            AppLogger.debug("EnterRoomEffectsView-loadSvgaAnimAndPlay-svgaFile == null aid=" + animId);
            return false;
        }
        try {
            parser.parse(new FileInputStream(svgaFile), svgaFile.getPath(), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity item) {
                    SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                    buildSvgaContent(event, dynamicEntity);
                    SVGADrawable drawable = new SVGADrawable(item, dynamicEntity);
                    svga.setImageDrawable(drawable);

                    playVehicleAnimation();
                    effectPlaying = true;
                }
                @Override
                public void onError() {
                    vehicleBusy = false;
                    playNext();
                    AppLogger.debug("EnterRoomEffectsView-loadSvgaAnimAndPlay-onError:" + animId);
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
            vehicleBusy = false;
            AppLogger.debug("EnterRoomEffectsView-loadSvgaAnimAndPlay-FileNotFoundException:" + animId);
            return false;
        }
        return true;
    }

    private void buildSvgaContent(EnterRoomEvent event, SVGADynamicEntity dynamicEntity) {
        if (event == null || event.user == null) {
            return;
        }

        // The avatar slot is filled only when a portrait is set, using a 100x100 thumbnail URL
        // built from user.ptr.
        if (!TextUtils.isEmpty(event.user.getPortrait())) {
            dynamicEntity.setDynamicImage(ImageHelper.getThumbnailUrl(event.user.ptr, 100, 100), "avatar");
        }

        // Text is the nickname cut to one line of at most 200 dp with textPaint, a space, then
        // enterText, or the default phrase when enterText is empty.
        String text = TextEllipsizer.ellipsize(event.user.getNick(),
                textPaint,
                1,
                DensityUtil.dp2px(getContext(), 200.0F))
                + " "
                + (TextUtils.isEmpty(event.enterText) ? "进入房间" : event.enterText);

        // The bitmap is the screen width plus 300 px wide and 200 px tall; text past that width is
        // cut off.
        Bitmap bmp = Bitmap.createBitmap(DensityUtil.getScreenWidth(getContext()) + 300, 200, Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(bmp);

        // The baseline centres the text in a 37 dp band, and fontMetrics.top is negative. Example:
        // 37 dp as 111 px and a top of -28 give (111 + 28) / 2 - 2 = 67.
        canvas.drawText(text, 0, (int) (DensityUtil.dp2px(getContext(), 37.0F) - textPaint.getFontMetrics().top) / 2 - 2, textPaint);

        dynamicEntity.setDynamicImage(bmp, "content");
    }
}
