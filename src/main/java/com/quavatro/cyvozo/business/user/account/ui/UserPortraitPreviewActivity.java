/*
 * Full-screen preview of portrait image URLs, built on BasePreviewActivity. Callers start it
 * through createIntent, and initContentView reads the URLs back, inflates the page into
 * contentLayout and hands the list to previewAdapter. The more button opens a photo chooser, and
 * choosing a photo finishes the activity with that photo as its result. Permission results go to
 * InkePermission, which calls back into this activity.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.user.account.ui.audit.PhotoActionChooseDialog;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.photoselector.album.PhotoInfo;
import com.quavatro.cyvozo.photoselector.preview.BasePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public class UserPortraitPreviewActivity extends BasePreviewActivity implements View.OnClickListener, InkePermission.PermissionCallbacks {

    /**
     * Stays null when the launching intent lacks the "imgUrls" extra, and then the adapter is
     * never given URLs.
     */
    private ArrayList<String> imgUrls;
    View contentView;
    private View moreButton;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = true;

    /**
     * The extra key must match the one read in initContentView.
     */
    public static Intent createIntent(Context context, ArrayList<String> imgUrls) {
        Intent intent = new Intent(context, UserPortraitPreviewActivity.class);
        intent.putExtra("imgUrls", imgUrls);
        return intent;
    }

    @Override
    protected void initContentView(View container) {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("imgUrls")) {
            imgUrls = intent.getStringArrayListExtra("imgUrls");
        }

        // Inflated with a null parent and no attachment, then added by hand so the layout joins
        // the container the base class provides.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_user_portrait_preview, null, false);
        contentLayout.addView(contentView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setupStatusBar(contentView);
            contentView.setFitsSystemWindows(true);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        // The adapter is never called with a null or empty list.
        if (imgUrls != null && !imgUrls.isEmpty()) {
            previewAdapter.setImageUrls(imgUrls);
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
        }

    }

    public void showActionDialog() {
        PhotoActionChooseDialog dialog = new PhotoActionChooseDialog(this);
        dialog.configure(true, true, 4);
        dialog.setOnActionListener(new PhotoActionChooseDialog.OnActionListener() {
            @Override
            public void onPhotosSelected(List<PhotoInfo> photos) {
                // Only the first chosen photo is kept, so a result always holds exactly one item;
                // a null or empty selection leaves the activity open.
                if (photos != null && !photos.isEmpty()) {
                    ArrayList<PhotoInfo> result = new ArrayList<>();
                    result.add(photos.get(0));
                    finishWithPhotos(result);
                }
            }
        });
        dialog.show();
    }

    private void finishWithPhotos(ArrayList<PhotoInfo> photos) {
        Intent intent = new Intent();
        // The caller reads the photos from the "select_data" extra when the result code is
        // RESULT_OK.
        intent.putExtra("select_data", photos);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPermissionsGranted(int numRequest, List<String> permsReqResult) {
    }

    @Override
    public void onPermissionsDenied(int numRequest, List<String> permissionDenied) {
        // Denial shows a dialog asking for photo permission; a grant needs no extra work.
        PermissionHelper.showPermissionDialog(this, ContextUtils.getString(R.string.apply_for_photo_permission), "", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding lets InkePermission match the request code and call onPermissionsGranted or
        // onPermissionsDenied here.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
