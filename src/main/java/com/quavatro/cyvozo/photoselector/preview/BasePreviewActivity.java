package com.quavatro.cyvozo.photoselector.preview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtil;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture preview: a pager of pictures (one URL or path per page) under a content layer
 * that subclasses fill with their own buttons and indicator. Subclasses hand the pictures to
 * {@link #adapter} (also reachable as {@link #previewAdapter}) and hear page changes in
 * {@link #onPageSelected(int)}.
 */
public class BasePreviewActivity extends CyvoZoBaseActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    protected FrameLayout contentLayout;
    protected PreviewAdapter adapter;
    protected PreviewAdapter previewAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_preview);
        View root = findViewById(R.id.preview_root);
        viewPager = findViewById(R.id.preview_pager);
        contentLayout = findViewById(R.id.preview_content);
        adapter = new PreviewAdapter();
        previewAdapter = adapter;
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        setupViewModel(root);
        initView(root);
        initContentView(contentLayout);
    }

    /** Called first, before the views are set up. */
    protected void setupViewModel(View root) {
    }

    /** Sets up the subclass's views over the pager. */
    protected void initView(View root) {
    }

    /** Sets up the subclass's views over the pager (older subclasses use this name). */
    protected void initContentView(View container) {
    }

    /** Draws the screen under a transparent status bar; the given view keeps its content below it. */
    protected void setImmersive(View view) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    protected void setupStatusBar(View view) {
        setImmersive(view);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * One picture per page. The list given to {@link #setData} is kept (not copied), so removing a
     * page also removes it from the caller's list.
     */
    public static class PreviewAdapter extends PagerAdapter {
        private List<String> urls = new ArrayList<>();

        public void setData(List<String> urls) {
            this.urls = urls != null ? urls : new ArrayList<>();
            notifyDataSetChanged();
        }

        public void setImageUrls(List<String> urls) {
            setData(urls);
        }

        public List<String> getData() {
            return urls;
        }

        public void remove(int position) {
            if (position >= 0 && position < urls.size()) {
                urls.remove(position);
                notifyDataSetChanged();
            }
        }

        public void replace(int position, String url) {
            if (position >= 0 && position < urls.size()) {
                urls.set(position, url);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A picture that zooms with a pinch or a double tap.
            PhotoView view = new PhotoView(container.getContext());
            ImageLoader.loadBitmap(0, urls.get(position), container.getWidth(), container.getHeight(), (requestId, bitmap) -> {
                if (BitmapUtil.isValid(bitmap)) {
                    view.setImageBitmap(bitmap);
                }
            });
            view.setTag(urls.get(position));
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt after a remove or replace, so the pictures follow the list.
            return POSITION_NONE;
        }
    }
}
