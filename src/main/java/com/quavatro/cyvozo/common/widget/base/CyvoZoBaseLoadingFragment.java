/*
 * Fragment base with a loading/retry view. createLoadingView builds a LoadingViewHolder that calls
 * back into onRetry, and startLoading and stopLoading show and hide it.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.view.ViewGroup;

import com.quavatro.cyvozo.mechanism.LoadingViewHolder;

/**
 * <p/>
 * fragment基类
 */
public abstract class CyvoZoBaseLoadingFragment extends CyvoZoBaseFragment {
    protected LoadingViewHolder loadingView;
    public boolean retryRequested;

    protected LoadingViewHolder createLoadingView(ViewGroup loadingView) {
        // retryListener is already set here, because field initializers run during construction,
        // before any method can be called.
        this.loadingView = new LoadingViewHolder(getContext(), loadingView, retryListener);
        return this.loadingView;
    }

    private RetryListener retryListener = new RetryListener() {
        @Override
        public void onRetry() {
            CyvoZoBaseLoadingFragment.this.onRetry();
        }
    };

    public void onRetry() {
        // Only records that a retry happened; subclasses override this to reload.
        retryRequested = true;
    }

    public void startLoading() {
        if (loadingView != null) {
            // Before createLoadingView, loadingView is null and these calls do nothing.
            loadingView.showLoading();
        }
    }

    public void stopLoading() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }
}
