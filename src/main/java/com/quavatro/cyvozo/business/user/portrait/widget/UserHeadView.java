/*
 * Square avatar widget that stacks a portrait under either a static frame image or an animated
 * SVGA frame. The whole view is forced to defaultSize from styled attributes, and the portrait is
 * shrunk to frameSize so it fits inside the frame. setFrameUrls chooses between the two frame
 * views. The animated path loads the SVGA file, then merges the DIY layer through
 * DynamicHeadFrameHelper in a Job that is cancelled before each new merge and on detach. The
 * start, pause and stop methods control the animation after loading.
 */
package com.quavatro.cyvozo.business.user.portrait.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.common.util.StringUtils;
import com.quavatro.cyvozo.fresco.widget.AutoScaleDraweeView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.opensource.iksvgaplayer.IKSVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.CancellationException;

import kotlin.Unit;

import kotlinx.coroutines.Job;

public class UserHeadView extends RelativeLayout {

    private RelativeLayout rootView;
    private AutoScaleDraweeView portraitView;
    private AutoScaleDraweeView frameView;
    private IKSVGAImageView frameDyView;

    private int defaultSize;
    private int frameSize;
    private float aspectRatio;
    private int borderWidth;

    /**
     * Kept after a load so startDyAnimation can reload the same file; the merge callbacks read
     * dyDiyUrl.
     */
    private String dyUrl;
    private String dyDiyUrl;
    /**
     * Job of the most recent merge, kept so that a newer load or a detach can cancel it.
     */
    private Job loadJob;

    public UserHeadView(Context context) {
        this(context, null);
    }

    public UserHeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = getResources().obtainAttributes(attrs, R.styleable.UserHeadView);
        // Attributes are read by index in the styleable array; the defaults are 50dp for the size,
        // no border and a 1.36 ratio.
        defaultSize = a.getDimensionPixelSize(2, DensityUtil.dp2px(context, 50f));
        borderWidth = a.getDimensionPixelSize(0, 0);
        aspectRatio = a.getFloat(1, 1.36f);
        a.recycle();

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.layout_user_head, this);
        rootView = findViewById(com.wellara.chorus.R.id.root);
        portraitView = findViewById(R.id.drawable_user_portrait);
        frameView = findViewById(R.id.drawable_user_portrait_frame);
        frameDyView = findViewById(R.id.drawable_user_portrait_frame_dy);

        // One LayoutParams instance, defaultSize square, is shared by the root and both frame
        // views.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(defaultSize, defaultSize);
        rootView.setLayoutParams(layoutParams);
        frameView.setLayoutParams(layoutParams);
        frameDyView.setLayoutParams(layoutParams);
        frameDyView.setVisibility(View.GONE);

        // The portrait sits inside the frame, scaled down by the frame ratio plus its border
        frameSize = (int) ((float) defaultSize / aspectRatio + (float) borderWidth * 2 + 0.5);

        // Example of frameSize: defaultSize 136px, ratio 1.36 and border 2px give 100 + 4 + 0.5 =
        // 104.5, truncated to 104px, so the added 0.5 rounds to the nearest pixel.
        LayoutParams portraitParams = (LayoutParams) portraitView.getLayoutParams();
        portraitParams.width = frameSize;
        portraitParams.height = frameSize;
        portraitView.setLayoutParams(portraitParams);
        portraitView.setTargetSize(frameSize, frameSize);

        RoundingParams roundingParams = portraitView.getHierarchy().getRoundingParams();
        // The white border is applied only when the hierarchy already has rounding params and a
        // border width was set.
        if (roundingParams != null && borderWidth > 0) {
            roundingParams.setBorder(Color.WHITE, borderWidth);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is always defaultSize square, whatever the parent's measure specs ask
        // for.
        setMeasuredDimension(defaultSize, defaultSize);
    }

    public void setPortraitUrl(String url) {
        // A null or empty URL falls back to the placeholder avatar resource.
        if (TextUtils.isEmpty(url)) {
            portraitView.setActualImageResource(R.drawable.user_avatar_circle_place_holder);
        } else {
            portraitView.setImageURI(url);
        }
    }

    private void setPortraitFrameUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            frameView.setVisibility(View.GONE);
        } else {
            frameView.setVisibility(View.VISIBLE);
            frameView.setImageURI(url);
        }
    }

    public void setFrameUrls(String url, String dyUrl, String diyDyUrl) {
        // A dynamic URL with an http or https scheme wins over a static URL; e.g. a dynamic URL
        // without a scheme plus a non-empty static URL shows the static image.
        if (!StringUtils.isEmpty(dyUrl) && (dyUrl.startsWith("http://") || dyUrl.startsWith("https://"))) {
            frameView.setVisibility(View.GONE);
            frameDyView.setVisibility(View.VISIBLE);
            loadDyFrame(dyUrl, diyDyUrl);
        } else if (!StringUtils.isEmpty(url)) {
            frameDyView.setVisibility(View.GONE);
            frameView.setVisibility(View.VISIBLE);
            setPortraitFrameUrl(url);
        } else {
            frameView.setVisibility(View.GONE);
            // With neither URL, both frames are hidden, the animated one as INVISIBLE rather than
            // GONE.
            frameDyView.setVisibility(View.INVISIBLE);
        }
    }

    public void setHeadUrls(String headUrl, String url, String dyUrl, String diyDyUrl) {
        setPortraitUrl(headUrl);
        setFrameUrls(url, dyUrl, diyDyUrl);
    }

    private void loadDyFrame(String url, String diyDyUrl) {
        dyUrl = url;
        dyDiyUrl = diyDyUrl;
        AppLogger.log("UserHeadView", "-setImage:" + url + " " + this);
        try {
            // On a malformed URL the stack trace is printed, and the animated view stays visible
            // with nothing loaded.
            frameDyView.loadUrl(new URL(url), this::onDyFrameReady, null);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private Unit onDyFrameReady(SVGAVideoEntity svgaVideoEntity) {
        // Cancelling first keeps only the latest merge running; null is returned for the Unit
        // result the Kotlin callback type requires.
        cancelLoad();
        loadJob = DynamicHeadFrameHelper.INSTANCE.mergeDynamicFrame(svgaVideoEntity, dyDiyUrl, frameDyView);
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any merge still running once the view leaves the window.
        cancelLoad();
        setTag("");
    }

    public void stopDyAnimation() {
        if (frameDyView != null) {
            // Hiding means later startDyAnimation calls do nothing until setFrameUrls shows the
            // animated view again.
            frameDyView.stopAnimation();
            frameDyView.setVisibility(View.GONE);
        }
    }

    public void startDyAnimation() {
        // Restarts by reloading dyUrl from scratch; needs the animated view VISIBLE and a URL from
        // an earlier load.
        if (frameDyView != null && frameDyView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(dyUrl)) {
            try {
                frameDyView.loadUrl(new URL(dyUrl), this::onDyFrameRetry, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Unit onDyFrameRetry(SVGAVideoEntity svgaVideoEntity) {
        // Same as onDyFrameReady: the previous merge is cancelled before a new one starts.
        cancelLoad();
        loadJob = DynamicHeadFrameHelper.INSTANCE.mergeDynamicFrame(svgaVideoEntity, dyDiyUrl, frameDyView);
        return null;
    }

    public void pauseDyAnimation() {
        if (frameDyView != null && frameDyView.getVisibility() == View.VISIBLE) {
            // Unlike stopDyAnimation, the view stays visible, so startDyAnimation can resume it.
            frameDyView.stopAnimation();
        }
    }

    private void cancelLoad() {
        if (loadJob != null && loadJob.isActive()) {
            // Only a job that is still active is cancelled, and no cause is given.
            loadJob.cancel((CancellationException) null);
        }
    }
}
