/*
 * Inflates a loading layout into a parent view and switches its container between three looks:
 * hidden, a progress bar, or a no-content image with a reason text. The constructor inflates once
 * and keeps the child views, and the show and hide methods afterwards only change visibility. If
 * inflation fails, the fields stay null, so showNoContent and hide return early on a null
 * container, while the loading methods null-check each view. A tap on the no-content image goes
 * through handleRetry. It either calls the RetryListener or, when the state is retryable and the
 * network is down, shows the no-content state again after a short delay.
 */
package com.quavatro.cyvozo.mechanism;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.base.RetryListener;
import com.quavatro.cyvozo.mechanism.network.Network;

/**
 * 关于loading界面的控制
 */
public class LoadingViewHolder {

    private Context context;

    private View container, progressBar, noContent;

    private TextView txtLoading, txtNoContent;

    private ImageView imgNoContent;

    private RetryListener retryListener;


    /**
     * 构造器.
     *
     * @param context       上下文.
     * @param parent        指定的parent，控件附着在其上.
     * @param retryListener 重试监听器.
     */
    public LoadingViewHolder(Context context, ViewGroup parent, RetryListener retryListener) {
        this.context = context;
        this.retryListener = retryListener;

        // inflateViews needs context already assigned, since it builds its LayoutInflater from it.
        inflateViews(parent);
    }

    /**
     * 将loading布局加载到parent中，并持有其中的子view.
     */
    private void inflateViews(ViewGroup parent) {
        try {
            // With attachToRoot true, inflate returns the parent itself, so the lookups below
            // search the whole parent, not only the loaded layout.
            View v = LayoutInflater.from(context).inflate(R.layout.loading, parent, true);

            container = v.findViewById(R.id.loading_container);
            container.setVisibility(View.GONE);

            progressBar = v.findViewById(R.id.loading_progressbar);
            txtLoading = (TextView) container.findViewById(R.id.txt_loading);
            // No method in this class makes txtLoading visible again, so the loading state shows
            // only the progress bar.
            txtLoading.setVisibility(View.GONE);

            noContent = v.findViewById(R.id.loading_nocontent);
            imgNoContent = (ImageView) v.findViewById(R.id.img_nocontent);
            txtNoContent = (TextView) v.findViewById(R.id.txt_nocontent);
        } catch (Exception e) {
            // The exception and the OutOfMemoryError are only printed; fields assigned before the
            // failure keep their views and the later ones stay null.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /** 显示无内容.*/
    public void showNoContent() {
        // Offline uses retryable true, so a tap on the image checks the network again before
        // retrying.
        if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
            showNoContent(R.drawable.default_video, ContextUtils.getString(R.string.response_no_content), false);
        } else {
            showNoContent(R.drawable.default_video, ContextUtils.getString(R.string.network_no_avaliable), true);
        }
    }

    /** 显示无内容.*/
    public void showNoContent(int imgId, String reason) {
        showNoContent(imgId, reason, false);
    }

    /**
     * 显示无内容.
     *
     * @param imgId     图片.
     * @param reason    无内容的理由.
     * @param retryable 点击图片时是否先检查网络.
     */
    public void showNoContent(int imgId, String reason, final boolean retryable) {
        // A null container means inflation failed, so the call does nothing.
        if (this.container == null) {
            return;
        }

        container.setVisibility(View.VISIBLE);

        this.noContent.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        imgNoContent.setImageResource(imgId);
        txtNoContent.setText(reason);

        // Each call sets a new listener that replaces the previous one and captures this call's
        // retryable flag.
        imgNoContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRetry(retryable);
            }
        });
    }

    /** 隐藏占位容器.*/
    public void hide() {
        if (this.container == null) {
            return;
        }

        container.setVisibility(View.GONE);
        this.noContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }


    private void handleRetry(boolean retryable) {
        if (retryable) {
            // When retryable and online, the listener is asked to reload.
            if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
                retryListener.onRetry();
            } else {
                //手动添加一点小延迟。
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The no-argument showNoContent reads the network mode again, so if the
                        // network came back within the 500 ms, the online message with retryable
                        // false is shown.
                        showNoContent();
                    }
                }, 500);
            }
        } else {
            // A non-retryable tap calls onRetry without any network check.
            retryListener.onRetry();
        }
    }


    /** 显示等待中.*/
    public void showLoading() {
        // Each view is checked separately, so this works even if inflation stopped partway.
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (noContent != null) {
            noContent.setVisibility(View.GONE);
        }

    }

    /** 结束等待中: hides what showLoading showed, the progress bar and the container.*/
    public void hideLoading() {
        // noContent keeps its visibility, but it is hidden with the container it sits in.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /** 隐藏外层容器.*/
    public void hideContainer() {
        // Only the outer container is hidden, and its children keep their current visibility.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }
}
