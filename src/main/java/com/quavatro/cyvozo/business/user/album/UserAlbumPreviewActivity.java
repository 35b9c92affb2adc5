/*
 * Preview screen for the current user's own album photos. In edit mode its action dialog lets the
 * user pick one replacement photo or delete the shown one; both go through an AlbumPresenter whose
 * success callbacks land in the listener here, which updates the pager, shows a toast and posts
 * event 2102 with an action code (1 for delete, 2 for replace) and the position. Download fetches
 * the shown image on a background executor, saves it as a JPEG in the camera directory and hops
 * back to the main thread through a main-looper handler to re-enable the button and add the file
 * to the gallery.
 */
package com.quavatro.cyvozo.business.user.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.concurrent.ExecutorPools;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.user.account.ui.audit.PhotoActionChooseDialog;
import com.quavatro.cyvozo.business.user.album.callback.EmptyAlbumListener;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.album.presenter.AlbumPresenter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image2.ImageFileUtils;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.photoselector.album.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserAlbumPreviewActivity extends BaseAlbumPreviewActivity implements View.OnClickListener, InkePermission.PermissionCallbacks {

    private AlbumPresenter presenter;
    /**
     * Bound to the main looper so the save result and button state are handled on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Passed to the presenter as its view; only the delete and replace callbacks are overridden
     * here.
     */
    private EmptyAlbumListener listener = new EmptyAlbumListener() {

        @Override
        public void onPhotoDeleted() {
            // The deleted index is captured before removeItem so the event below reports the page
            // that was removed.
            int selectedPosition = position;
            removeItem(selectedPosition);
            ToastUtils.show("照片删除成功");

            //发送删除通知
            EventManager.getInstance().post(2102, 1, selectedPosition, null);
        }

        @Override
        public void onPhotoReplaced(String model, int state) {
            // A local copy shadowing the field, used for both the pager update and the event.
            int position = UserAlbumPreviewActivity.this.position;
            replaceItem(position, model);
            ToastUtils.show("照片审核中，审核通过后他人可查看");

            // The replace event carries a new AlbumItem built from the uploaded url and the state
            // the server returned.
            EventManager.getInstance().post(2102, 2, position, new AlbumItem(model, state));
        }
    };

    /**
     * The extra keys match those read in the base initView; type is expected to be "type_preview"
     * or "type_edit".
     */
    public static Intent createIntent(Context context, ArrayList<String> imgUrls, int position, String type) {
        Intent intent = new Intent(context, UserAlbumPreviewActivity.class);
        intent.putExtra("imgUrls", imgUrls);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void initView(View root) {
        super.initView(root);
        // super.initView may already open the action dialog in edit mode; the presenter is
        // assigned here before any dialog action can reach it.
        presenter = new AlbumPresenter(listener);
    }

    @Override
    public void showActionDialog() {
        PhotoActionChooseDialog dialog = new PhotoActionChooseDialog(this);
        dialog.configure(true, true, 4);
        dialog.setOnActionListener(new PhotoActionChooseDialog.OnActionListener() {
            @Override
            public void onPhotosSelected(List<PhotoInfo> photos) {
                // Only the first chosen photo is uploaded; an empty or null selection does
                // nothing.
                if (photos == null || photos.isEmpty()) {
                    return;
                }

                AppLogger.info("" + photos.get(0).path);

                uploadPhoto(photos.get(0).path);
            }
        });
        dialog.setOnDeleteListener(new PhotoActionChooseDialog.OnDeleteListener() {
            @Override
            public void onDelete() {
                final UserModel userModel = UserManager.getInstance().getCurrentUser();
                if (userModel == null) {
                    return;
                }
                // The current page index is what the presenter receives as picId.
                presenter.deletePhoto(userModel.id, position);
            }
        });
        dialog.show();

    }

    @Override
    public void downloadImage() {
        // Disabled so repeated taps cannot start parallel saves; both outcomes of the bitmap load
        // below make it clickable again.
        downloadButton.setClickable(false);
        ExecutorPools.background.get().execute(() -> saveImage());
    }

    private void saveImage() {
        // The name is built from the current time in milliseconds, e.g. INKE_<millis>.jpg inside
        // the camera directory.
        final String filePath = ImageFileUtils.getCameraDir() + File.separator + "INKE_" + System.currentTimeMillis() + ".jpg";
        // Reads the image at the position current when the background task runs.
        ImageLoader.fetchBitmap(0, imgUrls.get(position), 0, 0, new ImageLoader.BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(int worker, Bitmap bitmap) {
                // The JPEG is written on the loader's callback thread; only the UI updates are
                // posted to the main handler.
                if (BitmapUtils.isValid(bitmap)) {
                    final boolean saved = ImageFileUtils.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG, true);
                    handler.post(() -> onSaved(saved, filePath));
                } else {
                    // An invalid bitmap only re-enables the button, with no toast.
                    handler.post(() -> downloadButton.setClickable(true));
                }
            }

            private void onSaved(boolean saved, String filePath) {
                downloadButton.setClickable(true);
                // A failed save re-enables the button without a toast; only a successful one is
                // added to the gallery.
                if (saved) {
                    ImageFileUtils.addToGallery(UserAlbumPreviewActivity.this, filePath);
                    ToastUtils.show("已保存到系统相册");
                }
            }
        });

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Unlike the base version, shows the photo permission dialog for any denial without
        // checking which permission was refused.
        PermissionHelper.showPermissionDialog(this, ContextUtils.getString(R.string.apply_for_photo_permission), "", true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void uploadPhoto(String result) {

        // An empty path is ignored without a message.
        if (TextUtils.isEmpty(result)) return;

        File file = new File(result);

        if (!file.exists()) {
            ToastUtils.show(ContextUtils.getString(R.string.userhome_pic_noexsists));
            return;
        }
        final UserModel userModel = UserManager.getInstance().getCurrentUser();
        if (userModel == null) {
            return;
        }
        // Uploads the file and then replaces the photo at the current page through the presenter.
        presenter.replacePhoto(userModel.id, result, position);

    }

    /**
     * Left empty, so after granting storage permission the download starts only on the next tap.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }
}
