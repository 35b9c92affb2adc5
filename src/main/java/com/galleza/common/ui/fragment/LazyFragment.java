package com.galleza.common.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment whose content is built only when it is first shown to the user (resumed and visible,
 * e.g. the current page of a ViewPager), not when it is created. Subclasses build the content in
 * onCreateViewLazy (or onLazyLoad) with setContentView, and get onResumeLazy/onFragmentVisible and
 * onPauseLazy/onFragmentStop while they are shown, and onDestroyViewLazy when the built view goes.
 */
public class LazyFragment extends Fragment {

    private FrameLayout rootLayout;
    private View contentView;
    private Bundle savedState;
    private boolean isInit;
    private boolean isShown;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        savedState = savedInstanceState;
        isInit = false;
        rootLayout = new FrameLayout(inflater.getContext());
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootLayout == null || !isResumed()) {
            return;
        }
        if (isVisibleToUser) {
            show();
        } else {
            hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            show();
        }
    }

    @Override
    public void onPause() {
        hide();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (isInit) {
            onDestroyViewLazy();
        }
        isInit = false;
        contentView = null;
        rootLayout = null;
        super.onDestroyView();
    }

    private void show() {
        if (!isInit) {
            isInit = true;
            onCreateViewLazy(savedState);
            onLazyLoad(savedState);
        }
        if (!isShown) {
            isShown = true;
            onResumeLazy();
            onFragmentVisible();
        }
    }

    private void hide() {
        if (isShown) {
            isShown = false;
            onPauseLazy();
            onFragmentStop();
        }
    }

    public void setContentView(int layoutResId) {
        setContentView(LayoutInflater.from(requireContext()).inflate(layoutResId, rootLayout, false));
    }

    public void setContentView(View view) {
        rootLayout.removeAllViews();
        rootLayout.addView(view);
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    /** Builds the content, the first time the fragment is shown. */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /** Called right after onCreateViewLazy. */
    public void onLazyLoad(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }

    public void onFragmentVisible() {
    }

    protected void onPauseLazy() {
    }

    public void onFragmentStop() {
    }

    protected void onDestroyViewLazy() {
    }
}
