/*
 * Shows emoji effects as child views of a FrameLayout overlay, placed at given rectangles, and
 * removes each one when it finishes. Each EmojiTask positions its SVGA view and image view at its
 * bounds, then tries the first animation URL from the entity's resources: parsing runs on
 * AsyncExecutor and playback is posted back to the view's handler. With no usable animation, an
 * empty or malformed URL, or a parse error, it shows the static result image for the result's
 * duration instead. Release removes both views, drops the task from pendingTasks by to_uid and
 * calls emojiManager.onRequest with that uid. Detaching sets the volatile detached flag, clears
 * queued callbacks and releases every pending task.
 */
package com.quavatro.cyvozo.render;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.business.audio.club.ClubManager;
import com.quavatro.cyvozo.business.room.entity.PublicMessage;
import com.quavatro.cyvozo.common.functional.OptionalValue;
import com.quavatro.cyvozo.common.util.AsyncExecutor;
import com.quavatro.cyvozo.common.widget.ViewUtils;
import com.quavatro.cyvozo.logger.Logger;
import com.quavatro.cyvozo.mechanism.chatter.ChatMessageEvent;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.render.emoji.EmojiCallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import de.greenrobot.event.EventBus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class EmojiRenderView extends FrameLayout implements EmojiCallback {

    private Handler mainHandler;
    private EmojiCallback.EmojiManager emojiManager;
    /**
     * Keyed by the entity's to_uid, the same key release removes; init replaces this instance with
     * a fresh one.
     */
    private SparseArray<Runnable> pendingTasks = new SparseArray<>();
    private SVGAParser svgaParser;
    private rx.subscriptions.b_2 subscriptions;

    private static class EmojiTask implements Runnable {
        /**
         * Back reference through which the task reads the view's detached flag, handler, parser
         * and pendingTasks.
         */
        EmojiRenderView renderView;
        private Rect bounds;
        private EmojiEntity emojiEntity;
        private SimpleDraweeView imageView;
        private SVGAImageView svgaView;


        @Override
        public void run() {
            // When the view is detached or the task lacks bounds or an entity, nothing is drawn
            // and release is posted so its views and map entry are still cleaned up.
            if (!renderView.detached && this.bounds != null && this.emojiEntity != null) {

                // 设置动画位置
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.bounds.width(), this.bounds.height());
                params.leftMargin = this.bounds.left;
                params.topMargin = this.bounds.top;
                // getBottom() - getHeight() equals this view's top within its parent, so a top
                // measured from the parent's origin becomes one measured from this view; for
                // example bounds.top 500 with the view's top at 120 gives a margin of 380.
                params.topMargin -= renderView.getBottom() - renderView.getHeight();

                // 状态栏高度
                if (Build.VERSION.SDK_INT < 21) {
                    params.topMargin -= ViewUtils.getStatusBarHeight(renderView.getContext());
                }

                // A view that already has a parent only gets new layout params, because addView on
                // a child that already has a parent throws IllegalStateException.
                if (this.svgaView.getParent() == null) {
                    renderView.addView(this.svgaView, params);
                } else {
                    this.svgaView.setLayoutParams(params);
                }

                if (this.imageView.getParent() == null) {
                    renderView.addView(this.imageView, params);
                } else {
                    this.imageView.setLayoutParams(params);
                }

                OptionalValue animations = OptionalValue.ofNullable(this.emojiEntity)
                        .map(EmojiTask::getResource)
                        .map(EmojiTask::getAnimations);
                // Only the first animation entry is used; a missing, empty or null-headed list
                // goes straight to the static image.
                if (animations.isPresent() && !((List) animations.get()).isEmpty()
                        && ((List) animations.get()).get(0) != null) {
                    // 加载SVGA动画
                    loadAnimation(((EmojiEntity.ResourceBea.AnimBean) ((List) animations.get()).get(0)).url);
                } else {
                    // 没有SVGA，显示帧动画
                    showEmoji();
                }

            } else {
                renderView.mainHandler.post(this::release);
            }
        }

        private static EmojiEntity.ResourceBea getResource(EmojiEntity emojiEntity) {
            return emojiEntity.res;
        }

        private static List getAnimations(EmojiEntity.ResourceBea resourceBea) {
            return resourceBea.animation;
        }


        /**
         * An empty URL or a missing parser skips parsing and shows the static image at once.
         */
        private void loadAnimation(String svgaUrl) {
            if (!TextUtils.isEmpty(svgaUrl) && renderView.svgaParser != null) {
                AsyncExecutor.INSTANCE.execute(() -> parseSvga(svgaUrl));
            } else {
                showEmoji();
            }
        }

        private void parseSvga(String svgaUrl) {

            SVGAParser.ParseCompletion svgaCallback = new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                    // getHandler() returns null once the view is not attached, and in that case
                    // the callback returns without posting the fallback or anything else.
                    if (renderView.getHandler() == null) {
                        return;
                    }

                    renderView.getHandler().post(this::fallbackToEmoji);

                    Logger.e("UnionUserHeadView, 加载播放svga动画失败！");
                }

                private void fallbackToEmoji() {
                    showEmoji();
                }

                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    if (renderView.getHandler() == null) {
                        return;
                    }

                    renderView.getHandler().post(() -> this.playAnimation(videoItem));
                }

                private void playAnimation(SVGAVideoEntity videoItem) {
                    // Parsing finishes later, so this rechecks that the view is still attached and
                    // that release has not nulled or removed svgaView in the meantime.
                    if (!renderView.detached && svgaView != null && svgaView.getParent() != null) {
                        SVGADrawable drawable = new SVGADrawable(videoItem);
                        svgaView.setVisibility(VISIBLE);
                        svgaView.setImageDrawable(drawable);
                        svgaView.c();
                    }
                }


            };

            try {
                // A malformed URL is logged and falls back to the static image.
                renderView.svgaParser.b(new URL(svgaUrl), svgaCallback);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // parseSvga runs on the executor thread, so the fallback is posted to the
                // main-looper handler rather than called directly.
                renderView.mainHandler.post(this::showEmoji);
            }
        }


        /**
         * Shows the result image and schedules release after duration seconds, for example
         * duration 3 gives a 3000 ms delay; with no result, or once detached, release is posted
         * immediately.
         */
        void showEmoji() {
            OptionalValue result = OptionalValue.ofNullable(this.emojiEntity)
                    .map(EmojiTask::getResourceOf)
                    .map(EmojiTask::getResult);
            if (result.isPresent() && !renderView.detached) {
                this.imageView.setVisibility(VISIBLE);
                ImageLoader.loadImage(((EmojiEntity.ResourceBea.ResultBean) result.get()).url, this.imageView, 0, 165, 165);
                renderView.mainHandler.postDelayed(this::release, ((EmojiEntity.ResourceBea.ResultBean) result.get()).duration * 1000);
            } else {
                renderView.mainHandler.post(this::release);
            }

            // The chat message is built independently of the branch above, so a "game" result with
            // a desc sends it even when the image was not shown.
            OptionalValue.ofNullable(this.emojiEntity)
                    .filter(EmojiTask::hasResource)
                    .filter(EmojiTask::hasResult)
                    .filter(EmojiTask::isGameType)
                    .map(EmojiTask::getDesc)
                    .ifPresent(this::sendMessage);
        }

        private static EmojiEntity.ResourceBea getResourceOf(EmojiEntity emojiEntity) {
            return emojiEntity.res;
        }

        private static EmojiEntity.ResourceBea.ResultBean getResult(EmojiEntity.ResourceBea bea) {
            return bea.result;
        }

        private static Boolean hasResource(EmojiEntity emojiEntity) {
            return emojiEntity.res != null;
        }

        private static Boolean hasResult(EmojiEntity gift) {
            return gift.res.result != null;
        }

        private static Boolean isGameType(EmojiEntity emojiEntity) {
            return TextUtils.equals(emojiEntity.res.result.e_type, "game");
        }

        private static EmojiEntity.DescBean getDesc(EmojiEntity emojiEntity) {
            return emojiEntity.desc;
        }

        /**
         * The message carries the entity's liveId, the desc content and image, and a sender only
         * when from is non-null.
         */
        private void sendMessage(EmojiEntity.DescBean bean) {
            PublicMessage message = new PublicMessage(this.emojiEntity.liveId);
            message.content = bean.content;
            if (emojiEntity.from != null) {
                message.fromUser = emojiEntity.from.mapUserModel();
            }

            message.type = 66;
            message.emoji = bean.img;
            EventBus.getDefault().e(new ChatMessageEvent(message));
            // The same message goes to event bus subscribers and to ClubManager's list.
            ClubManager.getInstance().addMessage(message);
        }

        /**
         * Each view field is nulled only after removeView succeeds, so a second call skips views
         * already removed, while a failed removal is logged and leaves the field set.
         */
        private void release() {
            if (this.imageView != null) {
                this.imageView.setController(null);
                this.imageView.setTag(null);
                try {
                    renderView.removeView(this.imageView);
                    this.imageView = null;
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            if (this.svgaView != null) {
                this.svgaView.setCallback(null);
                this.svgaView.e();
                this.svgaView.f();
                try {
                    renderView.removeView(this.svgaView);
                    this.svgaView = null;
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }

            }

            // Entities with to_uid of 0 or less are neither removed from pendingTasks nor reported
            // to emojiManager, and they keep their emojiEntity.
            if (this.emojiEntity != null && this.emojiEntity.to_uid > 0) {
                renderView.pendingTasks.remove(this.emojiEntity.to_uid);
                renderView.emojiManager.onRequest(this.emojiEntity.to_uid);
                this.emojiEntity = null;
            }
        }
    }

    /**
     * Shared by all three constructors so that every instance gets the same handler, manager,
     * parser and subscription container.
     */
    private void init() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.emojiManager = EmojiCallback.EmojiManager.getInstance();
        this.pendingTasks = new SparseArray<>();
        this.svgaParser = new SVGAParser(this.getContext());
        this.subscriptions = new rx.subscriptions.b_2();
    }

    public EmojiRenderView(Context context) {
        super(context);
        this.init();
    }

    public EmojiRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public EmojiRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    /**
     * Volatile so that tasks and parser callbacks see the latest value; they check it before
     * touching views.
     */
    volatile boolean detached = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set first so that anything running during teardown sees the view as detached.
        this.detached = true;

        if (this.subscriptions != null) {
            this.subscriptions.a();
        }

        if (this.mainHandler != null) {
            // Passing null drops every queued callback, including delayed releases, which is why
            // pending tasks are released explicitly below.
            this.mainHandler.removeCallbacksAndMessages(null);
        }

        if (this.pendingTasks != null) {
            // Iterates from the end because each release removes its own entry from pendingTasks;
            // clear then drops entries that release left behind, such as those with to_uid of 0 or
            // less.
            for (int i = this.pendingTasks.size() - 1; i >= 0; --i) {
                int key = this.pendingTasks.keyAt(i);
                ((EmojiTask) this.pendingTasks.get(key)).release();
            }
            this.pendingTasks.clear();
        }

        try {
            // Removes any child views that the task releases did not remove.
            this.removeAllViews();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        super.onDetachedFromWindow();
    }
}
