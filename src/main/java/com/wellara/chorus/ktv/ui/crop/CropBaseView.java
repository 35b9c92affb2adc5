/*
 * Crop screen shown inside a dialog. It inflates the crop layout and wires the rotate, zoom,
 * cancel and select controls to one click handler. On select it snapshots the whole view, cuts out
 * the crop rectangle reported by the CropImageView, writes it to a time-stamped file in the image
 * directory, and posts the file path on the EventBus before dismissing the dialog. setDialog must
 * be called before cancel or a successful select, because both dismiss that dialog.
 */
package com.wellara.chorus.ktv.ui.crop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.ktv.event.PortraitSelectedEvent;
import com.wellara.chorus.ktv.ui.base.CustomBaseFrameLayout;
import com.wellara.chorus.ktv.ui.crop.cropimage.CropImageView;
import com.wellara.chorus.utils.StorageUtils;
import com.wellara.chorus.utils.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片裁剪界面，可以旋转、缩放，选定后保存裁剪结果并通过事件发出文件路径
 */
public class CropBaseView extends CustomBaseFrameLayout implements View.OnClickListener {
    protected Dialog dialog;
    protected Button     leftButton, rightButton,zoomInButton, zoomOutButton;
    protected TextView cancelTextView, selectTextView;
    protected CropImageView cropImageView;
    private String          filePath;
    private int type;

    public CropBaseView(Context context) {
        super(context);

    }


    @Override
    public final void initView() {
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.crop;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void initViews() {
        cropImageView = (CropImageView) findViewById(R.id.photo_show);
        cropImageView.setNeedDash(false);

        zoomInButton = (Button) findViewById(R.id.zoomin);
        zoomInButton.setOnClickListener(this);
        zoomOutButton = (Button) findViewById(R.id.zoomout);
        zoomOutButton.setOnClickListener(this);
        leftButton = (Button) findViewById(R.id.left);
        leftButton.setOnClickListener(this);
        rightButton = (Button) findViewById(R.id.right);
        rightButton.setOnClickListener(this);
        cancelTextView = (TextView) findViewById(R.id.tv_cancel);
        selectTextView = (TextView) findViewById(R.id.tv_select);
        selectTextView.setText(ResourceUtils.getString(R.string.acco_main_tab_select));
        cancelTextView.setOnClickListener(this);
        selectTextView.setOnClickListener(this);


    }



    /**
     * Call this after construction, since it relies on cropImageView. Type 8 sets a size scale of
     * 0.58, types 11 and 12 set 0.625, and any other type leaves the CropImageView's current scale
     * unchanged.
     */
    public void setType(int type) {
        this.type = type;
        if (type == 8) {
            this.setCropImageSizeScale(.58f);
        } else if (type == 11 || type == 12) {
            this.setCropImageSizeScale(.625f);
        }
    }



    public void setCropImageSizeScale(float sizeScale) {
        cropImageView.setSizeScale(sizeScale);
    }

    private void postResultAndDismiss() {
        // filePath here is the file that was just written successfully. dismiss requires setDialog
        // to have been called.
        EventBus.getDefault().post(new PortraitSelectedEvent(filePath));
        dialog.dismiss();
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.right:
                cropImageView.setRoate(90);
                cropImageView.postInvalidate();
                break;
            case R.id.left:
                cropImageView.setRoate(-90);
                cropImageView.postInvalidate();
                break;
            case R.id.tv_select: {
                Bitmap bitmap = null;
                try {
                    // Turning the cache off and back on discards any earlier snapshot, so the
                    // capture reflects the current rotation and zoom.
                    this.setDrawingCacheEnabled(false);
                    this.setDrawingCacheEnabled(true);
                    bitmap = Bitmap.createBitmap(this.getDrawingCache());
                    // The crop bounds are in this view's coordinates, so the region is cut from
                    // the full-view snapshot taken on the previous line. The width and height are
                    // right minus left and bottom minus top.
                    bitmap = Bitmap.createBitmap(bitmap, cropImageView.getCropLeft(), cropImageView.getCropTop(), cropImageView.getCropRight() - cropImageView.getCropLeft(), cropImageView.getCropBottom() - cropImageView.getCropTop());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (Error error) {
                    ThrowableExtension.printStackTrace(error);
                }

                if (bitmap == null) {
                    ToastUtils.show("图片不存在");
                    return;
                }
                // The name comes from the current millisecond time. If a file with that name
                // already exists, it is deleted below before writing.
                String rand = "t_bak" + System.currentTimeMillis();
                rand = rand + ".png";
                File parent = new File(StorageUtils.getImageDir());
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                final File file = new File(StorageUtils.getImageDir(), rand);
                // filePath is set before the write, but it is posted only after the save succeeds.
                filePath = file.getPath();
                if (file.exists())
                    file.delete();
                boolean saved = false;
                OutputStream localOutputStream = null;
                try {
                    localOutputStream = new FileOutputStream(file);
                    // JPEG at quality 60. compress returns false when encoding fails, and that
                    // result decides whether the file is kept.
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, localOutputStream);
                    localOutputStream.flush();
                } catch (IOException localIOException) {
                    saved = false;
                    ThrowableExtension.printStackTrace(localIOException);
                } finally {
                    if (localOutputStream != null) {
                        try {
                            localOutputStream.close();
                        } catch (IOException closeException) {
                            // A failed close also counts as a failed save, so the possibly
                            // incomplete file is removed below.
                            saved = false;
                            ThrowableExtension.printStackTrace(closeException);
                        }
                    }
                }
                // On failure the file is deleted and the dialog stays open, with no message shown.
                if (!saved) {
                    file.delete();
                    return;
                }
                postResultAndDismiss();
            }
            break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.zoomin:
            case R.id.zoomout: {
                CropImageView photoView = cropImageView;
                float scale = photoView.getScale();
                if (v.getId() == R.id.zoomin) {
                    // Zoom-in steps by 1.25x but never past maxScale. For example, scale 3.5 with
                    // a max of 4 gives min(1.14, 1.25), so the factor is 1.14. A scale of 0 or
                    // less is ignored.
                    if (scale <= 0f || scale >= photoView.maxScale) {
                        return; // 已经放大到最大
                    }
                    photoView.zoomBy(Math.min(photoView.maxScale / scale, 1.25f));
                } else {
                    if (scale <= photoView.minScale) {
                        return; // 已经缩小到最小
                    }
                    // Zoom-out steps by 0.8x but never below minScale. For example, scale 1.1 with
                    // a min of 1 gives max(0.909, 0.8), so the factor is 0.909.
                    photoView.zoomBy(Math.max(photoView.minScale / scale, .8f));
                }
                photoView.applyZoom();
            }
            break;
        }
    }

}
