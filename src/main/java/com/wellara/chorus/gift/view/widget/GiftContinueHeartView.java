/*
 * Draws floating gift hearts on a transparent SurfaceView that sits above the window. loadHeart
 * gets a gift's bitmap from bitmapCache or through a Fresco fetch, and addHeart wraps it in a
 * HeartItem on pendingItems, starting one background render thread the first time. About every 40
 * ms that thread moves one pending item into heartItems. It then moves each item up a cubic Bézier
 * path while fading it over 1.5 s, drops expired items and redraws the rest through drawHearts.
 * The SurfaceHolder callbacks only toggle surfaceReady, which gates the drawing step.
 */
package com.wellara.chorus.gift.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.gift.model.GiftModel;
import com.wellara.chorus.gift.roomheart.HeartMotion;
import com.wellara.chorus.utils.image.ImageUrlResizer;
import com.wellara.chorus.utils.image.ImageUtils;
import com.wellara.chorus.utils.image.ImageUtils.BitmapCallback;
import com.wellara.chorus.utils.image.ImageUtils.BitmapSubscriber;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.wellara.chorus.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 直播间点赞心形
 */
public class GiftContinueHeartView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Decode width requested from Fresco, about 1.59 times baseSize, with baseSize as the decode
     * height; e.g. baseSize 100 px asks for 159 x 100.
     */
    private int scaledSize;

    /**
     * Decoded bitmaps keyed by gift id, written by bitmapCallback and read by loadHeart; the map
     * is synchronized because the Fresco callback and loadHeart can touch it from different
     * threads.
     */
    public Map<Integer, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());

    /**
     * 渐隐消失时间
     */
    private static final int HIDE_DURATION = 1500;

    /**
     * 缩放出现时间
     */
    private static final int SCALE_DURATION = 500;

    /**
     * Set true by addHeart; the render loop runs while it holds and checks it again after each
     * sleep, and drawHearts draws bitmaps only while it is true. It is volatile so the render
     * thread sees changes made on other threads.
     */
    public volatile boolean running = false;
    /**
     * Created at most once, on the first addHeart that finds running false while this is still
     * null.
     */
    public Thread renderThread = null;

    private HeartRenderTask renderTask;
    private Paint bitmapPaint, clearPaint;
    //API 18 上用于清屏的区域
    private Rect clipRect;
    private Canvas drawCanvas = null;

    /**
     * heartItems holds the hearts being animated and drawn, while pendingItems holds new hearts
     * waiting to be admitted one per frame. Both are concurrent queues because addHeart offers
     * while the render thread polls and iterates.
     */
    public ConcurrentLinkedQueue<HeartItem> heartItems = new ConcurrentLinkedQueue<>();
    public ConcurrentLinkedQueue<HeartItem> pendingItems = new ConcurrentLinkedQueue<>();

    /**
     * Adds a heart for each valid decoded bitmap and caches it under the gift id, so later
     * loadHeart calls for that gift skip the fetch; invalid results are dropped.
     */
    private BitmapCallback bitmapCallback = new BitmapCallback() {
        @Override
        public void onBitmapLoaded(int id, Bitmap bitmap) {
            if (ImageUtils.isValid(bitmap)) {
                addHeart(bitmap);
                bitmapCache.put(id, bitmap);
            }
        }
    };

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; the render thread locks the canvas
     * only while this is true.
     */
    private boolean surfaceReady = false;
    private int baseSize;


    //核心渲染线程
    private static final class HeartRenderTask implements Runnable {
        /**
         * Weak reference taken at construction; run reads it once at start and returns at once if
         * the view has already been collected.
         */
        private WeakReference<GiftContinueHeartView> viewRef;

        public HeartRenderTask(GiftContinueHeartView view) {
            viewRef = new WeakReference<>(view);

        }

        @Override
        public final void run() {
            GiftContinueHeartView view = viewRef.get();
            if (null == view) {
                return;
            }
            ThreadUtils.init();
            // Sleeping 40 ms per frame caps the loop at about 25 frames per second, minus the time
            // spent updating and drawing.
            final int SLEEP_TIME = 40; //控制渲染频率, 可以调整
            while (view.running) {
                try {
                    //降低线程优先级
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                } catch (Throwable e) {
                }
                try {
                    //主动sleep, 控制帧率
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // running is checked again after the sleep, so a stop during the sleep ends the
                // thread before any update or draw.
                if (!view.running) {
                    return;
                }
                try {
                    // Labeled block, so an error while admitting a pending item skips the motion
                    // update yet still falls through to the drawing step.
                    updateHearts:
                    {
                        //1>从待显示队列取出一个, 放入显示列表
                        if (!view.pendingItems.isEmpty()) {
                            try {
                                // At most one pending heart enters per frame, so a burst of N
                                // hearts is spread over N frames of about 40 ms each.
                                view.heartItems.add(view.pendingItems.poll());
                            } catch (Exception e) {
                                view.pendingItems.clear();
                                ThrowableExtension.printStackTrace(e);
                                //出错时跳过本次更新, 仍然绘制
                                break updateHearts;
                            }
                        }
                        //2>没有要显示的, 直接跳过
                        if (0 == view.heartItems.size()) {
                        } else {
                            //3>修改多个礼物中的参数: 包括尺寸轨迹
                            LinkedList<HeartItem> showedHeartList = new LinkedList<>();
                            PointF currentPoint;
                            long currentime = System.currentTimeMillis();
                            for (HeartItem heartItem : view.heartItems) {
                                // Expired hearts are collected and removed after the loop rather
                                // than during iteration. For live ones, ratio runs from 0 toward 1
                                // over the 1500 ms life; e.g. at 750 ms it is 0.5, giving alpha
                                // 127.
                                if (currentime - heartItem.startTime >= HIDE_DURATION) { //消失了
                                    showedHeartList.add(heartItem);
                                } else {
                                    //4>坐标变换 目前是向上飘动
                                    float ratio = (currentime - heartItem.startTime) / (float) HIDE_DURATION;
                                    //透明度随时间渐变
                                    heartItem.motion.alpha = (int) (255 * (1 - ratio));
                                    // Evaluates the cubic Bézier in power form, p(t) = c·t³ + b·t²
                                    // + a·t + p0. All four control x values are equal, so the x
                                    // terms are zero and the heart rises straight up. Example,
                                    // view height 400: control y values 400, 232, 166, 100 give aY
                                    // = -504, bY = 306, cY = -102, and at t = 0.5 the y position
                                    // is 211.75.
                                    PointF[] cp = heartItem.curve;
                                    PointF result;
                                    result = new PointF();
                                    //使用贝塞尔曲线,使心形绘制轨迹有一定曲率
                                    float aX = 3 * (cp[1].x - cp[0].x);
                                    float bX = 3 * (cp[2].x - cp[1].x) - aX;
                                    float cX = cp[3].x - cp[0].x - aX - bX;
                                    float aY = 3 * (cp[1].y - cp[0].y);
                                    float bY = 3 * (cp[2].y - cp[1].y) - aY;
                                    float cY = cp[3].y - cp[0].y - aY - bY;
                                    result.x = cX * (ratio * ratio * ratio) + bX * (ratio * ratio) + aX * ratio + cp[0].x;
                                    result.y = cY * (ratio * ratio * ratio) + bY * (ratio * ratio) + aY * ratio + cp[0].y;
                                    currentPoint = result;
                                    //逻辑变换: 移动
                                    heartItem.motion.x = currentPoint.x;
                                    heartItem.motion.y = currentPoint.y;

                                }
                            }
                            view.heartItems.removeAll(showedHeartList);
                        }
                    }
                } catch (Exception e) {
                    //出错时清空所有队列
                    view.pendingItems.clear();
                    view.heartItems.clear();
                    ThrowableExtension.printStackTrace(e);
                }

                Canvas canvas = view.drawCanvas;
                // Drawing happens only while the surface exists and running holds; the motion
                // update above runs either way.
                if (view.surfaceReady && view.running) {

                    Canvas canvas2 = canvas;
                    try {
                        // lockCanvas can return null when the surface is unavailable, in which
                        // case nothing is drawn or posted.
                        canvas2 = view.getHolder().lockCanvas();
                        if (canvas2 != null) {
                            view.drawHearts(canvas2);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    } finally {
                        // unlockCanvasAndPost runs in finally, so the surface lock is released
                        // even when drawHearts throws.
                        if (canvas2 != null) {
                            try {
                                view.getHolder().unlockCanvasAndPost(canvas2);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                }

            }
        }
    }


    /**
     * Sizes, paints and the API 18 clear rectangle are fixed here; the render task is created now,
     * but its thread starts only with the first heart.
     */
    public GiftContinueHeartView(Context context) {
        super(context);
        baseSize = getContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_50);
        scaledSize = (int) (baseSize * 1.5909090909090908);
        bitmapPaint = new Paint();
        renderTask = new HeartRenderTask(this);
        clearPaint = new Paint();
        // CLEAR mode erases pixels to transparent, which wipes the previous frame before each
        // draw.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clipRect = new Rect();
        clipRect.left = 0;
        clipRect.top = 0;
        clipRect.right = (int) AndroidUnit.DP.toPx(context.getResources().getDimension(R.dimen.dimens_dip_150));
        clipRect.bottom = (int) AndroidUnit.DP.toPx(context.getResources().getDimension(R.dimen.dimens_dip_220));

        // On top with a translucent format, the window below shows through wherever no heart is
        // drawn.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    /**
     * Uses the cached bitmap for model.id when it is valid; otherwise it fetches a resized image
     * and leaves adding the heart to bitmapCallback. An empty resized URL goes straight to the
     * callback with a null bitmap.
     */
    public final void loadHeart(GiftModel model) {
        if (!ImageUtils.isValid(bitmapCache.get(model.id))) {
            String url = ImageUrlResizer.resizeUrl(model.image);
            int id = model.id;
            if (TextUtils.isEmpty(url)) {
                bitmapCallback.onBitmapLoaded(id, null);
                return;
            }
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new ResizeOptions(scaledSize, baseSize)).build();
            // CallerThreadExecutor does not switch threads, so the subscriber runs on whichever
            // thread delivers the result.
            Fresco.getImagePipeline().fetchDecodedImage(request, ResourceUtils.getContext())
                    .subscribe(new BitmapSubscriber(bitmapCallback, id), CallerThreadExecutor.getInstance());
        } else {
            addHeart(bitmapCache.get(model.id));
        }
    }

    //添加心形到队列
    private void addHeart(Bitmap bitmap) {
        // The start time is stamped here, so the fade and scale clocks begin when the heart is
        // queued, not when the render thread admits it.
        HeartItem heartItem = new HeartItem(getHeight(), bitmap);
        heartItem.startTime = System.currentTimeMillis();
        pendingItems.offer(heartItem);
        // The first heart while stopped sets running, shows the view and starts the render thread
        // if none exists yet.
        if (!running) {
            running = true;
            setVisibility(VISIBLE);
            if (renderThread == null) {
                renderThread = new Thread(renderTask, "RoomHeartDrawThread");
                renderThread.setPriority(Thread.NORM_PRIORITY - 2);
                renderThread.start();
            }

        }
    }

    /**
     * Runs on the render thread under the view's monitor. It clears the surface, then draws each
     * heart at its motion position and alpha, growing it from its centre during the first
     * SCALE_DURATION ms.
     */
    private synchronized void drawHearts(Canvas canvas) {
        // On API 18 only the clipRect area is cleared; on every other level the whole canvas is
        // cleared.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN_MR2) {
            canvas.drawPaint(clearPaint);
        } else {
            canvas.drawRect(clipRect, clearPaint);
        }

        bitmapPaint.reset();
        for (HeartItem heartItem : heartItems) {
            if (heartItem != null) {
                Rect srcRect = new Rect(), destRect = new Rect();

                int w = heartItem.width, h = heartItem.height;
                int offsetX = 0, offsetY = 0;
                //计算尺寸缩放的效果
                long currentTime = System.currentTimeMillis();
                // Example: 250 ms after start with a 100 x 80 bitmap, scale is 0.5, so the heart
                // is drawn 50 x 40 and shifted 25 and 20 to stay centred in its full-size box.
                if (currentTime - heartItem.startTime < SCALE_DURATION) {
                    float scale = (currentTime - heartItem.startTime) / (float) SCALE_DURATION;
                    w = (int) (heartItem.width * scale);
                    h = (int) (heartItem.height * scale);
                    //有缩放效果时,截取图片画布尺寸需要重置
                    offsetX = (heartItem.width - w) / 2;
                    offsetY = (heartItem.height - h) / 2;
                }
                //截取画布尺寸
                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = heartItem.width;
                srcRect.bottom = heartItem.height;
                //绘制位置
                destRect.left = (int) heartItem.motion.x + offsetX;
                destRect.top = (int) heartItem.motion.y + offsetY;
                destRect.right = (int) (heartItem.motion.x + offsetX + w);
                destRect.bottom = (int) (heartItem.motion.y + offsetY + h);
                bitmapPaint.setAlpha(heartItem.motion.alpha);
                // Null or invalid bitmaps are skipped, while a bitmap of width 0 or less ends the
                // whole pass, so later hearts are not drawn this frame.
                if (heartItem.bitmap == null || !ImageUtils.isValid(heartItem.bitmap)) {
                } else if (heartItem.bitmap.getWidth() <= 0) {
                    return;
                } else if (running) {
                    //将当前所有礼物需要重绘的位置画到画布上
                    canvas.drawBitmap(heartItem.bitmap, srcRect, destRect, bitmapPaint);
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * One floating heart: its bitmap and size, its start time, its four Bézier control points and
     * the HeartMotion that the render thread updates and drawHearts reads.
     */
    private final class HeartItem {
        /**
         * 开始时间
         */
        public long startTime = 0;
        /**
         * 曲线点
         */
        PointF[] curve = new PointF[4];

        private Random random = new Random();

        HeartMotion motion = null;

        /**
         * 图片
         */
        public Bitmap bitmap = null;

        /**
         * 宽高
         */
        public int width, height;

        /**
         * The height parameter shadows the field, so curve[0] starts at the passed view height
         * while this.height is the bitmap height. Positions use the view size at construction:
         * centred horizontally, ending near a quarter of the view height. Example: a view 400 high
         * gives endTop 100 and endBottom 66, so the y values are 400, 232, 166 and 100.
         */
        HeartItem(int height, Bitmap bitmap) {
            this.bitmap = bitmap;
            motion = new HeartMotion();
            width = bitmap.getWidth();
            this.height = bitmap.getHeight();
            //起始位置
            int startX = (getWidth() - width) / 2;
            int endBottom = getHeight() / 6;
            int endHeight = getHeight();
            // Clamping to 4 keeps endTop at least 1 for a tiny or unmeasured view.
            endHeight = endHeight <= 4 ? 4 : endHeight;
            int endTop = (endHeight) / 4;
            //结束位置
            float endLeft = startX;
            curve[0] = new PointF(startX, height);
            curve[1] = new PointF(endLeft, endBottom * 2 + endTop);
            curve[2] = new PointF(endLeft, endBottom + endTop);
            curve[3] = new PointF(endLeft, endTop);
        }

    }

}
