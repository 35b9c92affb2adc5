/*
 * Reads the image list, start index and mode from the launching intent, inflates the preview
 * layout into the inherited content layout and hands the images to the inherited pager adapter. A
 * "current/total" indicator is kept in step as pages change or items are removed. In preview mode
 * the download button is shown; in edit mode the more button is shown and the action dialog opens
 * at once. Download first needs storage permission. Subclasses supply the action dialog and the
 * download, and UserAlbumPreviewActivity calls removeItem and replaceItem once its presenter
 * reports success.
 */
package com.quavatro.cyvozo.business.user.album;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.photoselector.preview.BasePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAlbumPreviewActivity extends BasePreviewActivity implements View.OnClickListener, InkePermission.PermissionCallbacks {

    /**
     * Index of the page on screen, taken from the intent and then updated on every page change;
     * subclasses use it as the target of delete, replace and download.
     */
    protected int position;
    protected ArrayList<String> imgUrls;
    protected TextView indicator;
    protected View moreButton;
    protected View downloadButton;
    View container;
    /**
     * Used when the intent has no "type" extra; a value matching neither recognised mode makes
     * neither action button visible or clickable here.
     */
    private String type = "type_preview";
    private boolean initialized = true;

    @Override
    protected void initView(View root) {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("position")) {
                position = intent.getIntExtra("position", 0);
            }
            if (intent.hasExtra("imgUrls")) {
                imgUrls = intent.getStringArrayListExtra("imgUrls");
            }
            if (intent.hasExtra("type")) {
                type = intent.getStringExtra("type");
            }
        }

        // Inflated without a parent and then added to contentLayout from the base preview class.
        container = LayoutInflater.from(this).inflate(R.layout.activity_user_album_preview, null, false);
        contentLayout.addView(container);

        // Immersive mode and system-window fitting are only applied on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setImmersive(container);
            container.setFitsSystemWindows(true);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        indicator = (TextView) findViewById(R.id.tv_indicator);
        moreButton = findViewById(R.id.btn_more);
        downloadButton = findViewById(R.id.btn_download);

        // With no images the method stops here, so the adapter, indicator and action buttons are
        // never set up and only the back button works.
        if ((imgUrls == null) || imgUrls.isEmpty()) {
            return;
        }

        this.adapter.setData(imgUrls);
        this.viewPager.setCurrentItem(position);
        refreshIndicator();

        // Compared with equalsIgnoreCase, so the mode string is case-insensitive.
        if ("type_preview".equalsIgnoreCase(type)) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(this);
        } else if ("type_edit".equalsIgnoreCase(type)) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
            // Edit mode opens the action dialog straight away without waiting for a tap on the
            // more button.
            showActionDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_more:
                showActionDialog();
                break;
            case R.id.btn_download:
                // Without storage permission a request with code 100 is made and the download is
                // skipped; onPermissionsGranted does nothing, so the user must tap download again
                // after granting.
                if (!InkePermission.hasPermissions(PermissionHelper.storagePermission)) {
                    InkePermission.requestPermissions(BaseAlbumPreviewActivity.this, ContextUtils.getString(R.string.apply_for_permission), 100, PermissionHelper.storagePermission);
                    return;
                }
                downloadImage();
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A request has been accepted.

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only the first denied permission is checked, and the storage dialog appears only when it
        // is the first storage permission.
        if (perms == null || perms.size() == 0) return;

        if (perms.get(0).equals(PermissionHelper.storagePermission[0])) {
            PermissionHelper.showPermissionDialog(this, PermissionHelper.buildStorageTip(), "", false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system result to InkePermission, which reports back through this activity's
        // PermissionCallbacks methods.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Stores the new page so the indicator and any later delete, replace or download act on
        // the page being shown.
        this.position = position;
        refreshIndicator();
    }

    private void refreshIndicator() {
        int count = 0;
        if ((!CollectionUtils.isEmpty(imgUrls))) {
            count = imgUrls.size();
        }
        // Shown 1-based: with 5 images and position 2 the text is "3/5"; with no images the total
        // is 0.
        indicator.setText(position + 1 + "/" + count);
    }

    /**
     * Closes the screen if the adapter is already empty, otherwise removes the page and refreshes
     * the indicator.
     */
    public void removeItem(int position) {
        if (this.adapter.getCount() == 0) {
            finish();
            return;
        }
        this.adapter.remove(position);
        refreshIndicator();
        if (imgUrls != null && imgUrls.size() == 0) {//如果是删除某一个图片后导致屏幕没有显示内容，需要关闭页面
            finish();
        }
    }

    /**
     * Swaps one page's image in place; the count is unchanged, so the indicator is not refreshed.
     */
    public void replaceItem(int position, String newPath) {
        this.adapter.replace(position, newPath);
    }

    public abstract void showActionDialog();

    public abstract void downloadImage();
}
