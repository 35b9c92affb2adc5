/*
 * Shows a full-screen viewer for the media items passed in the intent's "data" extra, and hands
 * paging and selection to a CommonImageShowView. handleIntent reads the source value ("from_feed",
 * "from_create" or "from_choice"). From it, it decides which controls are visible and whether the
 * content is an image or a video. The more button opens a bottom sheet, and ItemClickListener
 * routes the tapped label to delete, save or report. Saving an image first checks storage
 * permission, then fetches the decoded image through Fresco, stamps the watermark bitmap built in
 * handleIntent onto its bottom-right corner, and writes the result through MediaStore.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.galleza.common.ui.app.annotation.ActivityConfig;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.room.ui.bean.CommonShowParam;
import com.quavatro.cyvozo.business.room.ui.view.CommonImageShowView;
import com.quavatro.cyvozo.business.user.account.ui.view.LoadingToast;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.dialog.BottomItemSheetDialog;
import com.quavatro.cyvozo.mechanism.url.UrlUtils;
import com.quavatro.cyvozo.mechanism.dialog.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs as a full-screen, translucent, immersive screen, handles its own control clicks, and
 * receives storage-permission outcomes through the InkePermission callbacks below.
 */
@ActivityConfig(fullScreen = true, translucent = true, immersive = true)
public class CommonShowActivity extends CyvoZoBaseActivity implements View.OnClickListener, InkePermission.PermissionCallbacks {

    private RelativeLayout actionBarLayout;
    private RelativeLayout bottomLayout;

    private ImageView backButton;
    private ImageView moreButton;

    /**
     * Nothing in this class assigns this flag, so every setActionBarVisible(actionBarShown) call
     * hides both bars when the screen opens.
     */
    private boolean actionBarShown = false;
    private TextView completeButton;
    private TextView positionText;

    /**
     * Only updateSelection sets this, and only for "from_choice". setActionBarVisible reads it to
     * keep the bottom bar hidden when the current item is selected.
     */
    private boolean isAllSelected;

    /**
     * Holds the watermark text bitmap, which is built only for "from_feed" and later drawn onto
     * each downloaded image before saving.
     */
    private Bitmap currentBitmap;

    /**
     * initViews must run before handleIntent, because handleIntent changes moreButton,
     * completeButton, bottomLayout and imageShowView, which are null until initViews looks them
     * up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_show);
        initViews();
        handleIntent();
    }

    /**
     * Menu for "from_create", which holds only the single create item.
     */
    private List<BottomItemSheetDialog.SheetItem> buildCreateMenu() {
        List<BottomItemSheetDialog.SheetItem> items = new ArrayList<BottomItemSheetDialog.SheetItem>();
        items.add(createMenuItem);
        return items;
    }

    /**
     * The first entry depends on mediaType, which handleIntent sets, and saveMenuItem is always
     * appended after it.
     */
    private List<BottomItemSheetDialog.SheetItem> buildMediaMenu() {
        List<BottomItemSheetDialog.SheetItem> items = new ArrayList<BottomItemSheetDialog.SheetItem>();
        if (mediaType.equals("type_image")) {
            items.add(saveImageMenuItem);
        } else {
            items.add(saveVideoMenuItem);
        }
        items.add(saveMenuItem);
        return items;
    }

    /**
     * The items are built once, when the activity is created, and the same instances are reused
     * each time a menu list is built.
     */
    private BottomItemSheetDialog.SheetItem createMenuItem = new BottomItemSheetDialog.SheetItem("", -44947);
    private BottomItemSheetDialog.SheetItem saveMenuItem = new BottomItemSheetDialog.SheetItem("", -16745729);
    private BottomItemSheetDialog.SheetItem saveImageMenuItem = new BottomItemSheetDialog.SheetItem("", -16745729);
    private BottomItemSheetDialog.SheetItem saveVideoMenuItem = new BottomItemSheetDialog.SheetItem("", -16745729);

    /**
     * These defaults stay in force when the intent has no "data" extra, because handleIntent then
     * returns without changing anything.
     */
    public String sourceFrom = "from_feed";
    private String mediaType = "type_image";

    private int imageWidth;
    private int imageHeight;

    /**
     * Does nothing unless the "data" parcel is present. A source value that matches no case leaves
     * the controls as laid out and only reaches the media-type check below.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getParcelableExtra("data") != null) {
            CommonShowParam param = intent.getParcelableExtra("data");
            sourceFrom = param.source;
            switch (sourceFrom) {
                case "from_feed":
                    // Because of string concatenation, a null watermark is drawn as the literal
                    // text null. The bitmap's size is stored so mergeBitmaps can place it against
                    // the corner.
                    currentBitmap = createTextBitmap("" + param.watermark);
                    imageWidth = currentBitmap.getWidth();
                    imageHeight = currentBitmap.getHeight();
                    break;
                case "from_create":
                    moreButton.setImageResource(R.drawable.home_page_del);
                    moreButton.setVisibility(View.GONE);
                    break;
                case "from_choice":
                    moreButton.setVisibility(View.GONE);
                    completeButton.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
            }
            // "from_choice" is always treated as images. Otherwise the first item's type decides,
            // so param.items must not be empty. For example, "from_create" with a first item of
            // type 2 becomes video, and both bars are hidden.
            if (sourceFrom.equals("from_choice") || param.items.get(0).type == 1) {
                mediaType = "type_image";
                imageShowView.setVisibility(View.VISIBLE);
                imageShowView.setParam(this, param);
                // Only the feed source hides the bars for images. The create and choice sources
                // keep the visibility set in the switch above.
                if (sourceFrom.equals("from_feed")) {
                    setActionBarVisible(actionBarShown);
                }

            } else {
                mediaType = "type_video";
                setActionBarVisible(actionBarShown);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private CommonImageShowView imageShowView;

    /**
     * Registers this activity as the click listener for four controls, and onClick tells them
     * apart by view id.
     */
    private void initViews() {
        FrameLayout topContainer = (FrameLayout) findViewById(R.id.top_container);
        actionBarLayout = (RelativeLayout) findViewById(R.id.rel_actionbar);
        imageShowView = (CommonImageShowView) findViewById(R.id.image_show);
        bottomLayout = (RelativeLayout) findViewById(R.id.rel_bottom);
        completeButton = (TextView) findViewById(R.id.txt_complete);
        positionText = (TextView) findViewById(R.id.position);

        backButton = (ImageView) findViewById(R.id.userhome_back);
        moreButton = (ImageView) findViewById(R.id.userhome_more);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        positionText.setOnClickListener(this);
        completeButton.setOnClickListener(this);

    }

    /**
     * For images opened from create or choice, confirmSelect lets the view commit the selection.
     * Otherwise the activity finishes. Both paths then reach super.onBackPressed and
     * finishAfterTransition.
     */
    @Override
    public void onBackPressed() {
        if (mediaType.equals("type_image") && !sourceFrom.equals("from_feed")) {
            imageShowView.confirmSelect();
        } else {
            this.finish();
        }

        super.onBackPressed();
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onClick(View view) {
        // The back button uses the same path as the system back key, so both commit the selection
        // the same way.
        switch (view.getId()) {
            case R.id.userhome_back:
                onBackPressed();
                break;
            case R.id.userhome_more:
                showMoreMenu();
                break;
            case R.id.position:
                imageShowView.toggleSelect();
                break;
            case R.id.txt_complete:
                imageShowView.confirmResult();
                break;

        }
    }


    /**
     * Builds a new dialog and listener on each tap. The create source gets the create menu, and
     * every other source gets the save menu for the current media type.
     */
    public void showMoreMenu() {
        BottomItemSheetDialog dialog = new BottomItemSheetDialog(this);
        if (sourceFrom.equals("from_create")) {
            dialog.showItems(this.buildCreateMenu(), new ItemClickListener());
        } else {
            dialog.showItems(this.buildMediaMenu(), new ItemClickListener());
        }
        dialog.show();
    }

    /**
     * The text wraps at 130 px with a size of 28 and line spacing of 1.3, then gets 10 px of
     * padding on every side. A layout 130 wide and 40 high gives a 150×60 bitmap with the text at
     * (10,10).
     */
    public Bitmap createTextBitmap(String text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(this.getResources().getColor(R.color.inke_color_white_tran_60));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(28);

        StaticLayout sl = new StaticLayout(text, textPaint, 130, Layout.Alignment.ALIGN_NORMAL, 1.3f, 0.0f, true);

        // ARGB_8888 keeps an alpha channel, so the cleared background stays see-through once the
        // bitmap is merged onto a photo.
        Bitmap newBitmap = Bitmap.createBitmap(sl.getWidth() + 20, sl.getHeight() + 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.translate(10, 10);

        // 指定背景色
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        //在绘制背景后再绘制text文字
        sl.draw(canvas);

        return newBitmap;
    }


    /**
     * Returns null when there is no source image. Otherwise it copies the source into a new bitmap
     * of the same size and draws textBitmap at (bitmapWidth − width, bitmapHeight − height). For a
     * 1080×1920 photo with a 150×60 watermark, the watermark lands at (930,1860), flush with the
     * bottom-right corner.
     */
    private static Bitmap mergeBitmaps(Bitmap bitmap, Bitmap textBitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        cv.drawBitmap(bitmap, 0, 0, null);
        cv.drawBitmap(textBitmap, bitmapWidth - width, bitmapHeight - height, null);
        // The save and restore calls sit next to each other with no drawing between them, so the
        // canvas state is left as it was.
        cv.save();
        cv.restore();
        return newBitmap;

    }

    /**
     * Shows a loading toast and then asks Fresco for the decoded image of the item on screen,
     * using a URL built from its picUrl. The success and failure callbacks end the toast.
     */
    private void downloadAndSave() {
        LoadingToast.showLoading(getString(R.string.global_save_loading));
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(UrlUtils.getImageUrl(imageShowView.getItem().picUrl)))
                .setProgressiveRenderingEnabled(true)
                .build();

        // Fresco lends a bitmap to a BaseBitmapDataSubscriber only while onNewResultImpl is
        // running. That is why the merge and save happen inside the callback instead of the bitmap
        // being kept for later.
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // A null result skips both the merge and the save.
                if (bitmap != null) {
                    Bitmap newBm = mergeBitmaps(bitmap, currentBitmap, imageWidth, imageHeight);
                    saveBitmap(newBm, true);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                LoadingToast.showFailure(getString(R.string.global_save_fail));
            }
        }, CallerThreadExecutor.getInstance());

    }


    private void saveVideo() {

    }

    /**
     * Returns the shared Pictures directory, creating it first if it is missing. Returns null when
     * external storage is not mounted.
     */
    private File getSaveDirectory() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File picturesFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!picturesFile.exists()) {
                picturesFile.mkdirs();
            }
            return picturesFile;
        } else {
            return null;
        }
    }

    /**
     * With isAlbum set, it registers a MediaStore row, streams the bitmap into that row's URI, and
     * then records the file size. Otherwise it writes a PNG straight into the app's image
     * directory. Both paths return the absolute path they built.
     */
    private String saveBitmap(Bitmap bitmap, boolean isAlbum) {
        long dataTake = System.currentTimeMillis();
        // The creation time is stored in milliseconds and the added and modified times in seconds.
        // For example, 5000123 ms gives the name 5000123.jpg and a timeNow of 5000.
        long timeNow = dataTake / 1000;
        File mSoftDir;
        if (isAlbum) {

            if (getSaveDirectory() == null) {
                LoadingToast.showFailure(getString(R.string.global_save_fail));
                LoadingToast.dismiss();
            }
            mSoftDir = new File(getSaveDirectory(), dataTake + ".jpg");
            try {
                ContentValues values = new ContentValues();
                ContentResolver resolver = getContentResolver();
                String filePath = mSoftDir.getAbsolutePath();
                values.put(MediaStore.Images.Media.DATA, filePath);

                values.put(MediaStore.Images.Media.TITLE, "" + dataTake);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "" + dataTake);
                values.put(MediaStore.Images.Media.DATE_TAKEN, dataTake);

                values.put(MediaStore.Images.Media.DATE_ADDED, timeNow);
                values.put(MediaStore.Images.Media.DATE_MODIFIED, timeNow);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
                // 拿到写入图片的URI
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream outputStream = resolver.openOutputStream(uri);

                // PNG is lossless, so the quality argument of 100 has no effect. The stream is
                // flushed and closed before the size is read below.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                values.clear();
                // The size is read from the file at the path stored in DATA after writing has
                // finished, then written back to the same row with a second update.
                values.put(MediaStore.Images.Media.SIZE, new File(mSoftDir.getAbsolutePath()).length());
                resolver.update(uri, values, null, null);

                if (isAlbum) {
                    LoadingToast.showSuccess(getString(R.string.global_save_success));
                    LoadingToast.dismiss();
                }
            } catch (Exception e) {
                LoadingToast.showFailure(getString(R.string.global_save_fail));
                LoadingToast.dismiss();
            }

        } else {
            // The name uses seconds, so two saves within the same second get the same path.
            mSoftDir = new File(StorageDirs.getNewImageDir() + timeNow + ".png");
            try {
                FileOutputStream outputStream = new FileOutputStream(mSoftDir);
                assert (bitmap != null);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                LoadingToast.showFailure(getString(R.string.global_save_fail));
                LoadingToast.dismiss();
            }
        }

        return mSoftDir.getAbsolutePath();
    }

    /**
     * Has an effect only in "from_choice". A selected item hides the bottom bar. Otherwise the
     * badge shows either the item's index or the unselected background, and the complete button is
     * disabled at zero. For example, a selectionNum of 3 enables the button and sets its text to
     * "3)".
     */
    public void updateSelection(boolean isSelected, boolean hasIndex, int index, int selectionNum) {
        if (sourceFrom.equals("from_choice")) {
            isAllSelected = isSelected;
            if (isSelected) {
                bottomLayout.setVisibility(View.GONE);
                completeButton.setText("");
                completeButton.setEnabled(true);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (!hasIndex) {
                    positionText.setBackgroundResource(R.drawable.common_image_unselct);
                    positionText.setText("");
                } else {
                    positionText.setBackgroundResource(R.drawable.common_oval_bg);
                    positionText.setText(String.valueOf(index));
                }
                if (selectionNum == 0) {
                    completeButton.setText("");
                    completeButton.setEnabled(false);
                } else {
                    completeButton.setText("" + selectionNum + ")");
                    completeButton.setEnabled(true);
                }
            }
        }
    }


    /**
     * Hiding always hides both bars. Showing always shows the action bar, but shows the bottom bar
     * only in "from_choice" and only when the current item is not selected.
     */
    public void setActionBarVisible(boolean isVisible) {
        if (isVisible) {
            actionBarLayout.setVisibility(View.VISIBLE);
            if (sourceFrom.equals("from_choice")) {
                if (isAllSelected) {
                    bottomLayout.setVisibility(View.GONE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                }

            }
        } else {
            actionBarLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the label text of the tapped sheet item, and labels that match no case do nothing.
     */
    private class ItemClickListener implements BottomItemSheetDialog.OnItemClickListener {
        @Override
        public void onItemClick(String text) {
            switch (text) {
                case "删除":
                    // In video mode, delete returns result code 100 with an empty selectedItems
                    // list under "select_data" and then finishes, so the caller sees nothing
                    // selected.
                    if (mediaType == "type_image") {
                        imageShowView.removeCurrent();
                    } else {
                        Intent intent = new Intent();
                        CommonShowParam param = new CommonShowParam();
                        param.selectedItems = new ArrayList<>();
                        intent.putExtra("select_data", param);
                        setResult(100, intent);
                        finish();
                    }
                    break;
                case "保存图片":
                    // Without write permission, it requests the permission with code 101. The save
                    // then continues, or is refused, in onPermissionsGranted or
                    // onPermissionsDenied.
                    if (InkePermission.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        downloadAndSave();
                    } else {
                        InkePermission.requestPermissions(CommonShowActivity.this,
                                ResourceUtils.getString(R.string.apply_for_permission),
                                101, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    break;
                case "保存视频":
                    saveVideo();
                    break;
                case "举报":
                    LoadingToast.showSuccess("");
                    break;

            }
        }
    }

    /**
     * Any grant starts the download, because the request code and the list of granted permissions
     * are not checked.
     */
    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        downloadAndSave();
    }

    /**
     * A denial shows a dialog explaining why storage access is needed, and nothing is saved.
     */
    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        DialogUtils.showPermissionDialog(this, ResourceUtils.getString(R.string.notice_sd_permission), "", true);
    }

    /**
     * Passes the system result on to InkePermission, which calls back into this activity's granted
     * or denied handlers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
