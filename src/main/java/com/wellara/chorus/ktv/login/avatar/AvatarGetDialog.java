/*
 * A bottom-anchored dialog that either previews avatar pages in a ViewPager or shows a panel of
 * function buttons. PhotoViewerAdapter builds its pages from the shared galleries list, and
 * galleries must be filled before the pager lays out pages. Selecting a page switches between the
 * preview (title bar and pager) and the panel. Button clicks either toggle the panel or hide it
 * and close the dialog. The constructor casts its context to Activity, so it must be given an
 * Activity.
 */
package com.wellara.chorus.ktv.login.avatar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellara.chorus.R;

import java.util.ArrayList;
import java.util.List;

public class AvatarGetDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private ImageView backButton;
    private View moreButton;
    private PhotoViewerAdapter adapter;
    private View albumButton;
    private View takePhotoButton;
    private View centerButton;

    /**
     * Each AvatarGalleryView is itself a pager page. A view can have only one parent, so each
     * instance can be attached for at most one position at a time.
     */
    List<AvatarGalleryView> galleries;
    LinearLayout functionLayout;
    View titleLayout;
    ViewPager photoPager;
    View deleteButton;
    /**
     * Written only by onPageSelected; holds the last selected page index.
     */
    int currentPage;

    public AvatarGetDialog(@NonNull Context context) {
        super(context, R.style.BottomShowDialog);

        // Throws ClassCastException if the dialog is built from a non-Activity context.
        activity = (Activity) context;

        setContentView(R.layout.avatar_get_dialog_layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // An empty ColorDrawable is transparent, which replaces the theme's window background.
        window.setBackgroundDrawable(new ColorDrawable());
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        galleries = new ArrayList<>();
        titleLayout = findViewById(R.id.title_layout);
        photoPager = (ViewPager) findViewById(R.id.photo_viewpager);
        adapter = new PhotoViewerAdapter();
        photoPager.setAdapter(adapter);
        backButton = (ImageView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        moreButton = findViewById(R.id.more_btn);
        moreButton.setOnClickListener(this);
        functionLayout = (LinearLayout) findViewById(R.id.selectFunctionLayout);
        functionLayout.setOnClickListener(this);
        albumButton = findViewById(R.id.btn_photoalbum);
        albumButton.setOnClickListener(this);
        takePhotoButton = findViewById(R.id.btn_take_photo);
        takePhotoButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.btn_del);
        deleteButton.setOnClickListener(this);

        centerButton = findViewById(R.id.btn_center);
        centerButton.setOnClickListener(this);

        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A position at or past the end of galleries shows only the function panel. Any
                // other position shows the preview with delete enabled.
                if (position >= galleries.size()) {
                    titleLayout.setVisibility(View.GONE);
                    photoPager.setVisibility(View.GONE);
                    functionLayout.setVisibility(View.VISIBLE);

                    deleteButton.setVisibility(View.GONE);
                } else {
                    titleLayout.setVisibility(View.VISIBLE);
                    photoPager.setVisibility(View.VISIBLE);
                    functionLayout.setVisibility(View.GONE);

                    deleteButton.setVisibility(View.VISIBLE);
                    photoPager.setCurrentItem(position);
                }
                // Page 0 never shows delete, whichever branch ran above.
                if (position == 0) {
                    deleteButton.setVisibility(View.GONE);
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * On API 21 and later, the visibility change below is animated as a slide from the bottom.
     * beginDelayedTransition must run before the change so that it can record the starting state.
     * When the panel is hidden while the title is already gone, nothing would remain visible, so
     * the dialog is dismissed instead.
     */
    private void toggleFunctionLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.BOTTOM);
            TransitionManager.beginDelayedTransition((ViewGroup) functionLayout.getParent(), slide);
        }
        if (functionLayout.getVisibility() == View.VISIBLE) {
            functionLayout.setVisibility(View.GONE);
            if (titleLayout.getVisibility() == View.GONE) {
                this.dismiss();
            }
        } else {
            functionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Panel, centre and more all toggle the panel. Back and portrait hide the panel before
        // dismissing, so the next show of this same dialog starts with the panel closed.
        switch (view.getId()) {
            case R.id.btn_photoalbum:
                break;
            case R.id.btn_take_photo:
                break;
            case R.id.selectFunctionLayout:
                toggleFunctionLayout();
                break;
            case R.id.btn_center:
                toggleFunctionLayout();
                break;
            case R.id.img_portrait:
                functionLayout.setVisibility(View.GONE);
                this.dismiss();
                break;
            case R.id.btn_back:
                functionLayout.setVisibility(View.GONE);
                this.dismiss();
                break;
            case R.id.more_btn:
                toggleFunctionLayout();
                break;
        }
    }

    /**
     * Each page's key object is the view itself, so isViewFromObject is an identity check.
     * destroyItem only detaches the view, which stays in galleries and can be attached again
     * later.
     */
    private class PhotoViewerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return galleries.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // get throws IndexOutOfBoundsException if the pager asks for a position outside
            // galleries.
            AvatarGalleryView portraitPreviewView = galleries.get(position);
            container.addView(portraitPreviewView);
            return portraitPreviewView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
