/*
 * Shows a full-screen photo pager with back, more and download buttons and an "n/total" page
 * indicator. The constructor inflates the layout, wires the three buttons to onClick and attaches
 * a page listener. That listener keeps currentPosition and the indicator in step with the pager,
 * and onClick reads currentPosition for both the more callback and the download. A download first
 * checks storage permission, then saves the current photo on a background executor and posts back
 * to the UI thread to re-enable the button and report success.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.base.utils.AppContext;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtil;
import com.quavatro.cyvozo.mechanism.image.FileUtil;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册预览layout
 */

public class AlbumPreviewLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Photo paths indexed by pager position; the indicator shows its size and a download reads the
     * entry at currentPosition.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private ImageButton backButton;
    private ImageButton moreButton;
    private ImageButton downloadButton;
    private TextView detailIndicator;
    private InkeViewPager photoPager;
    /**
     * Written only by onPageScrolled and read by the more and download actions.
     */
    private int currentPosition;
    private OnBackListener backListener;

    public AlbumPreviewLayout(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated with no parent, so its root's layout attributes are ignored; addView
     * then gives it FrameLayout's default match-parent size.
     */
    public AlbumPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).
                inflate(R.layout.photo_picker_fragment_photo_pager, null, false);
        addView(view);
        initViews(view);
    }

    private void initViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.btn_back);
        moreButton = (ImageButton) view.findViewById(R.id.btn_more);
        downloadButton = (ImageButton) view.findViewById(R.id.btn_download);
        detailIndicator = (TextView) view.findViewById(R.id.album_detail_indicator);
        photoPager = (InkeViewPager) view.findViewById(R.id.photo_pager_frg_vp);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // Without this listener currentPosition would stay 0 and the indicator would never be set.
        photoPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back :
                if (backListener != null) {
                    notifyBack();
                }
                break;
            case R.id.btn_more:
                if (backListener != null) {
                    backListener.onMoreClick(currentPosition);
                }
                break;
            case R.id.btn_download:
                // Without the permission the tap only requests it, with request code 101, and
                // saves nothing.
                if (InkePermission.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    // With no photo at the current page there is nothing to save.
                    if (currentPosition >= photoPaths.size()) {
                        break;
                    }
                    // The button is disabled before the background save so repeated taps cannot
                    // start overlapping saves. It is enabled again once the save attempt ends.
                    downloadButton.setClickable(false);
                    ExecutorPools.background.get().execute(() -> savePhoto());
                } else {
                    InkePermission.requestPermissions(getContext(), AppContext.getString(R.string.apply_for_permission),
                            101, "android.permission.WRITE_EXTERNAL_STORAGE");
                }
                break;
        }
    }

    private void savePhoto() {
        // The millisecond timestamp gives saves started at different moments different file names
        // in the album directory.
        final String filePath = FileUtil.getAlbumDir() + File.separator + "INKE_" + System.currentTimeMillis() + ".jpg";
        // currentPosition is read when the background task runs, so a swipe between the tap and
        // that moment changes which photo is saved.
        ImageLoader.loadBitmap(0, photoPaths.get(currentPosition), 0, 0, new ImageLoader.OnBitmapLoadedListener() {

            @Override
            public void onBitmapLoaded(int callerContext, Bitmap data) {
                // An invalid bitmap writes nothing and shows no message; only the button is
                // restored.
                if (BitmapUtil.isValid(data)) {
                    final boolean saved = FileUtil.saveBitmap(data, filePath, Bitmap.CompressFormat.JPEG, true);
                    // The result is captured in a final local so the posted lambda can hand it to
                    // onSaved on the UI thread, where the button may be touched.
                    post(() -> {
                        onSaved(saved, filePath);
                    });
                } else {
                    post(() -> downloadButton.setClickable(true));
                }
            }

            // Runs on the UI thread and re-enables the button whether or not the write worked; the
            // scan makes the new file visible to the system gallery.
            private void onSaved(boolean saved, String filePath) {
                downloadButton.setClickable(true);
                if (saved) {
                    // 通知系统扫描图片
                    FileUtil.scanFile(getContext(), filePath);
                    ToastUtil.show("已保存到系统相册");
                }
            }
        });
    }

    /**
     * "type_preview" shows download and hides more, "type_edit" does the reverse, and any other
     * value leaves both buttons as they are.
     */
    private void setPageType(String pageType) {
        switch (pageType) {
            case "type_preview":
                downloadButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);
                break;
            case "type_edit":
                downloadButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setOnBackListener(OnBackListener listener) {
        this.backListener = listener;
    }

    /**
     * Callers check backListener for null first, since this method does not.
     */
    private void notifyBack() {
        backListener.onBackClick();
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // During a drag, position is the leftmost visible page, so it changes only once the
            // next page becomes the leftmost. With five photos resting on index 2, the indicator
            // reads "3/5".
            currentPosition = position;
            // A null or empty list counts as 0, so the text reads e.g. "1/0" rather than throwing.
            int size = CollectionUtils.isEmpty(photoPaths) ? 0 : photoPaths.size();
            detailIndicator.setText((position + 1) + "/" + size);
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Callbacks for the top buttons; onMoreClick receives the page index in currentPosition.
     */
    public interface OnBackListener {

        void onBackClick();

        void onMoreClick(int index);
    }
}
