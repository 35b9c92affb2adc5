/*
 * Shows local photos in a four-column thumbnail grid and lets the user pick one to crop, or pick
 * the camera entry. The constructor sizes the cells, attaches an empty adapter, shows a loading
 * dialog and starts an ImageScanner task on the IO executor. ScanCallback then stores the albums
 * and shows the first one. Tapping the title opens ChoosePhotoAlbumChooseDialog over the same
 * album list, and its choice comes back through onPhotoAlbumChosen. What a tap does depends on
 * requestCode.
 */
package com.wellara.chorus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.view.base.BaseNotFixBatteryActivity;
import com.wellara.chorus.model.AlbumItem;
import com.wellara.chorus.model.PhotoItem;
import com.wellara.chorus.utils.FileUtils;
import com.wellara.chorus.utils.localimage.ImageCacheHolder;
import com.wellara.chorus.utils.localimage.ImageScanner;
import com.wellara.chorus.utils.localimage.ImgThumbnailCell;
import com.wellara.chorus.utils.localimage.ThumbnailLoader;
import com.quavatro.cyvozo.base.ui.dialog.LoadingDialog;
import com.quavatro.cyvozo.base.ui.listview.adapter.CellListAdapter;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地相册
 *
 */
public class PickLocalImageDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener,
        ChoosePhotoAlbumChooseDialog.OnPhotoAlbumChosenListener {
    /**
     * With the default 1001, neither branch in onItemClick matches, so taps only close the dialog.
     * Callers set 2035 or 8 before the user taps.
     */
    public int requestCode = 1001;
    private ImageButton backButton;
    private TextView titleView;
    private GridView gridView;
    private ArrayList<PhotoItem> photos;
    private CellListAdapter<PhotoItem> adapter;
    private ImageScanner imageScanner;
    private ArrayList<AlbumItem> albums;

    public PickLocalImageDialog(Activity activity) {
        super(activity, R.style.BottomShowDialog);
        setOwnerActivity(activity);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_pickimage);

        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(this);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pic_arrow_up, 0);
        setTitleText(ResourceUtils.getString(R.string.userhome_all_photos));

        gridView = (GridView) findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);

        Context context = ResourceUtils.getAppContext();
        int spacing = (int) context.getResources().getDisplayMetrics().density;
        // The static cell size is shared by all ImgThumbnailCell instances. On a 1080 px wide
        // screen at density 3, the result is (1080 - 3*4*3) / 4 = 261 px square.
        ImgThumbnailCell.thumbWidth = ImgThumbnailCell.thumbHeight = (context.getResources().getDisplayMetrics().widthPixels - spacing * 4 * 3) / 4;
        adapter = new CellListAdapter<PhotoItem>(ImgThumbnailCell.class);
        gridView.setAdapter(adapter);

        photos = new ArrayList<PhotoItem>();
        adapter.setData(photos);

        imageScanner = new ImageScanner(getContext());

        // onScanStart is called here, before the task is submitted, so the loading dialog is
        // already up when scanning begins.
        ImageScanner.ScanListener scanListener = new ScanCallback();
        scanListener.onScanStart();
        RxExecutors.Io.execute(imageScanner.new ScanTask(scanListener));
    }

    private void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.title: {
                // albums is filled by ScanCallback.onScanFinish; before then this passes null to
                // the chooser.
                ChoosePhotoAlbumChooseDialog dlg = new ChoosePhotoAlbumChooseDialog(getOwnerActivity(), albums);
                dlg.setOnPhotoAlbumChosenListener(this);
                dlg.show();
                break;
            }
            case R.id.back:
                dismiss();
                break;
        }
    }

    /**
     * After closing, this clears the shared thumbnail memory cache if one exists. Dialog.cancel
     * also ends in dismiss, so outside taps and back presses clear the cache too.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ImageCacheHolder cacheHolder = ThumbnailLoader.getInstance().cacheHolder;
        if (cacheHolder.memoryCache != null) {
            cacheHolder.memoryCache.evictAll();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PhotoItem item = adapter.getItem(position);
        // A camera item closes the dialog and, only for requestCode 2035, opens the camera through
        // the owner activity, which must be a BaseNotFixBatteryActivity.
        if (item.camera) {
            dismiss();
            if (requestCode == 2035) {
                FileUtils.openCamera((BaseNotFixBatteryActivity) getOwnerActivity(), requestCode);
            }

        } else {
            File file = new File(item.path);

            // A missing file shows a toast and returns while the dialog stays open, so the user
            // can pick again.
            if (!file.exists()) {
                ToastUtils.show("文件不存在");
                return;
            }
            // Code 2035 opens the crop dialog with 3 as its third argument, and code 8 passes 8;
            // any other code skips cropping and only closes the dialog.
            if (requestCode == 2035) {
                DialogHelper.showCropDialog(getContext(), file, 3);
            } else if (requestCode == 8) {
                DialogHelper.showCropDialog(getContext(), file, 8);
            }
            dismiss();
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The chooser has already set the selected flags; this only renames the title and swaps in the
     * album's photos.
     */
    @Override
    public final void onPhotoAlbumChosen(AlbumItem item) {
        setTitleText(item.name);
        adapter.setData(item.photos);
    }

    private final class ScanCallback implements ImageScanner.ScanListener {
        private LoadingDialog loadingDialog = null;

        private ScanCallback() {
        }

        @Override
        public final void onScanStart() {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.show();
        }

        @Override
        public final void onScanFinish(final ArrayList<AlbumItem> album) {
            // Any exception from closing the loading dialog is printed, and the album update
            // continues.
            final Dialog dialog = loadingDialog;
            if (dialog != null) {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            albums = album;
            // When albums are found, the first album becomes current: its name goes in the title,
            // it is flagged as selected, and its photos fill the grid.
            if (!CollectionUtils.isEmpty(album)) {
                setTitleText(album.get(0).name);
                album.get(0).selected = true;
                adapter.setData(album.get(0).photos);
            } else {
                // When no albums are found, the storage state picks the message. If storage is not
                // mounted, the unmounted tip is shown and albums stays null or empty. If it is
                // mounted, the unavailable tip is shown and one empty all-photos album is
                // substituted, so the title chooser has an entry.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.show(ResourceUtils.getString(R.string.userhome_sdcard_unmounted_tip));
                } else {
                    ToastUtils.show(ResourceUtils.getString(R.string.userhome_local_photoalbum_unavailable));
                    albums = new ArrayList<AlbumItem>();
                    AlbumItem albumItem = new AlbumItem(ResourceUtils.getString(R.string.userhome_all_photos));
                    albums.add(0, albumItem);
                    adapter.setData(albums.get(0).photos);
                }
            }
        }
    }

}
