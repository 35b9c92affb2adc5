/*
 * Full-screen image browser for chat messages. The constructor keeps only messages with image
 * content, fills a pager through IMDraweePagerAdapter and opens on the initial message. Each page
 * resolves a local file or a remote address and loads it through loadImage, then fits its zoom
 * levels once the image size is known. The more button opens an IMChatMsgOperDialog whose save
 * action runs saveImage on an io thread. saveImage writes the picture into the camera folder from
 * a local copy, a Fresco disk cache entry or a fresh download, and findLocalFile and
 * findCachedFile share the cache lookups used by both paths.
 */
package com.quavatro.cyvozo.business.imchat.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageImageContent;
import com.quavatro.cyvozo.business.imchat.entity.UiMessageEntity;
import com.quavatro.cyvozo.business.imchat.ui.utils.FileUtil;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.util.EncodeUtils;
import com.quavatro.cyvozo.common.util.FileUtils;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.MultiTouchViewPager;
import com.quavatro.cyvozo.common.widget.activity.ActivityTracker;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.photodraweeview.OnPhotoTapListener;
import com.quavatro.cyvozo.common.widget.photodraweeview.OnViewTapListener;
import com.quavatro.cyvozo.common.widget.photodraweeview.PhotoDraweeView;
import com.quavatro.cyvozo.json.GsonUtils;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 本地文件或网络图片辅助大图浏览
 */

public class IMScanImageDialog extends CommonDialog {
    private static final String logTag = IMScanImageDialog.class.getSimpleName();
    private View rootView;
    /**
     * Screen size is read once, when the dialog is created, and is used for the opening zoom, the
     * request resize and the page zoom limits.
     */
    private int screenWidth = DensityUtil.getScreenWidth(ContextUtils.getAppContext());
    private int screenHeight = DensityUtil.getScreenHeight(ContextUtils.getAppContext());
    private CyvoZoBaseActivity activity;
    private MultiTouchViewPager viewPager;
    private IMDraweePagerAdapter pagerAdapter;
    /**
     * Holds only the filtered messages, and the adapter receives this same list, so pager
     * positions index straight into it.
     */
    private List<UiMessageEntity> images = new ArrayList<>();
    private UiMessageEntity initialMessage;

    /**
     * images may contain messages that get no page; initialMessage picks the starting page only if
     * it survives the filtering.
     */
    public IMScanImageDialog(Context context, List<UiMessageEntity> images,UiMessageEntity initialMessage) {
        super(context, R.style.scan_image_dialog);
        // The context must be an CyvoZoBaseActivity; any other context fails this cast.
        activity = (CyvoZoBaseActivity) context;
        setOwnerActivity(activity);
        rootView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        setContentView(rootView);
        // Stretching the window over the whole screen lets the pager pages, which are added with
        // MATCH_PARENT, cover the display.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().setGravity(Gravity.CENTER);

        viewPager = (MultiTouchViewPager)findViewById(com.wellara.chorus.R.id.view_pager);

        View moreOper = findViewById(R.id.more_oper);

        moreOper.setOnClickListener(v -> onMoreOperClick(v));
        // Must be assigned before setImages, which looks up this message to choose the starting
        // page.
        this.initialMessage = initialMessage;

        setImages(images);

    }

    private void onMoreOperClick(View v) {
        // Guards against an empty pager, where the current item would not index a real message.
        if (pagerAdapter.getImages().isEmpty()) {
            return;
        }
        showOperDialog(pagerAdapter.getImages().get(viewPager.getCurrentItem()));
    }

    /**
     * The dialog is shown first so that rootView is attached before the zoom animation starts on
     * it.
     */
    public void showWithAnimation(int width, int height, int[] location) {
        this.show();
        playZoomAnimation(width, height, location);
    }

    private void showOperDialog(UiMessageEntity message) {
        IMChatMsgOperDialog dialog = new IMChatMsgOperDialog(this.getContext(), message);
        dialog.setButtonTextColor(Color.parseColor("#007AFF"));
        // Only the cancel and save buttons are made visible by this call, and any other button
        // keeps the visibility the layout gives it.
        dialog.showItems(IMChatMsgOperDialog.ClickItemType.CANCEL, IMChatMsgOperDialog.ClickItemType.SAVE);
        dialog.setClickOperListener(new IMChatMsgOperDialog.ClickListener() {

            @Override
            public void onOperClick(IMChatMsgOperDialog.ClickItemType itemType, Dialog dialog, UiMessageEntity entity) {
                switch (itemType) {
                    case SAVE:
                        // With no tracked activity, a tap on save does nothing beyond the sheet
                        // closing itself.
                        if (ActivityTracker.INSTANCE.getCurrentActivity() == null) {
                            return;
                        }
                        // When storage permission is missing, the request is made and the method
                        // returns without saving, so the user has to tap save again after granting
                        // it.
                        if (!InkePermission.hasPermissions(PermissionHelper.storagePermission)) {
                            if(ActivityTracker.INSTANCE.getCurrentActivity() != null){
                                InkePermission.requestPermissions(ActivityTracker.INSTANCE.getCurrentActivity(), ContextUtils.getString(R.string.apply_for_permission), 105, PermissionHelper.storagePermission);
                                return;
                            }
                        }
                        // Observable.just emits the message given to showOperDialog, and the
                        // mapper passes it on to saveImage on an io thread, which keeps the file
                        // and download work off the caller's thread.
                        Observable.just(message)
                                .subscribeOn(Schedulers.io())
                                .map(new Func1() {
                                    @Override
                                    public Object call(Object msg) {
                                        saveEntity((UiMessageEntity) msg);
                                        return null;
                                    }

                                    public Boolean saveEntity(UiMessageEntity messageEntity) {
                                        saveImage(message);
                                        return null;
                                    }
                                })
                                .observeOn(Schedulers.io())
                                .subscribe(new DefaultSubscriber("showOptionDialog"));

                        // Other types need no handling here because IMChatMsgOperDialog dismisses
                        // itself after calling back.
                        break;
                }
            }
        });
        // Any exception thrown by show is discarded, and the sheet then simply does not appear.
        try {
            dialog.show();
        }catch (Exception ex){
        }
    }

    private void playZoomAnimation(int width, int height, int[] location) {
        // The starting scale is the thumbnail width over the screen width, used on both axes: a
        // 360-pixel thumbnail on a 1080-pixel screen starts at about 0.33 and grows to 1 over 200
        // ms.
        float scaleW = (float) width * 1.0f / (float) screenWidth;
        // The pivot is the centre of the thumbnail, its location plus half its width and height in
        // whole pixels, so the image grows out of that spot.
        ScaleAnimation scaleAnimation =
                new ScaleAnimation(
                        scaleW, 1f,
                        scaleW, 1f,
                        Animation.ABSOLUTE, location[0] + width / 2,
                        Animation.ABSOLUTE, location[1] + height / 2
                );
        scaleAnimation.setDuration(200);
        rootView.startAnimation(scaleAnimation);
    }

    private void setImages(List<UiMessageEntity> images) {
        for(UiMessageEntity image : images){
            // Messages with empty image content or a UI status of 2 are left out and never get a
            // page.
            if(!TextUtils.isEmpty(image.getImageContent()) && image.getMsgUiStatus() != 2){
                this.images.add(image);
            }
        }

        pagerAdapter = new IMDraweePagerAdapter(this.images);
        viewPager.setAdapter(pagerAdapter);

        // indexOf relies on the equals of UiMessageEntity. If the initial message was filtered out
        // or is absent, -1 fails the range check and the pager stays on the first page.
        int initalIndex = this.images.indexOf(initialMessage);
        if(initalIndex >= 0 && initalIndex < this.images.size()){
            viewPager.setCurrentItem(initalIndex);
        }
    }

    /**
     * Builds each page on demand from the message at its position, and the object returned to the
     * pager for a page is that page's view itself.
     */
    public class IMDraweePagerAdapter extends PagerAdapter {
        private List<UiMessageEntity> images;
        public List<UiMessageEntity> getImages(){
            return images;
        }
        public IMDraweePagerAdapter(List<UiMessageEntity> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            if (null == images) {
                return 0;
            }
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A match means the view is the page, because instantiateItem returns the inflated
            // page view as its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The message's image content is JSON, and when it cannot be parsed no page view is
            // created and null is returned.
            IMChatMessageImageContent imageContent = GsonUtils.fromJson(images.get(position).getImageContent(),IMChatMessageImageContent.class);
            if(imageContent == null) {
                return null;
            }

            // Prefers the local path while that file still exists on disk and otherwise falls back
            // to the remote url; with neither, no page is created.
            String imageUrl = imageContent.localUrl;
            if(TextUtils.isEmpty(imageUrl) || !FileUtil.fileExists(imageUrl)){
                imageUrl = imageContent.url;
            }

            if(imageUrl == null){
                return null;
            }


            View ll = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.layout_image_scan_viewpager_item, null);
            PhotoDraweeView headImg = (PhotoDraweeView) ll.findViewById(R.id.photo_view);

            // 点击关闭对话框
            headImg.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    IMScanImageDialog.this.dismiss();
                }
            });

            headImg.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    IMScanImageDialog.this.dismiss();
                }
            });

            // Asks Fresco to downsample to about the screen size and uses the default cache, so a
            // page decodes no more than the screen can show.
            loadImage(headImg, imageUrl, screenWidth, screenHeight, ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    handleFinalImage(id, (ImageInfo) imageInfo, animatable);
                }

                public void handleFinalImage(String id, ImageInfo info, Animatable animatable) {
                    super.onFinalImageSet(id, info, animatable);
                    if(info == null){
                        return;
                    }

                    // 如果图片宽度不够屏幕宽度，最大放大为3倍
                    if (info.getWidth() < screenWidth) {

                        // For a 540x960 image on a 1080x1920 screen, scaleW is 2 and scaleH is
                        // 0.5, so the medium zoom is 2, the maximum is 6 and the starting scale is
                        // 0.5 times 2, that is 1.
                        float scaleW;
                        float tmpScaleH;
                        scaleW = (float) screenWidth * 1.0f / (float)info.getWidth();
                        tmpScaleH = (float)info.getHeight() * 1.0f / (float)screenHeight;
                        headImg.setMaximumScale(scaleW * 3);
                        final float scale = scaleW;
                        final float scaleH = tmpScaleH;
                        headImg.setMediumScale(scaleW);
                        // setScale is posted, so it runs after update below has given the view the
                        // image dimensions.
                        headImg.post(new Runnable() {
                            @Override
                            public void run() {
                                headImg.setScale(scaleH * scale, 0, 0, false);
                            }
                        });
                    }
                    // Runs for every image, narrow or not, so the zoomable view always gets the
                    // real image size.
                    headImg.update(info.getWidth(), info.getHeight());
                }

            });
            // When adding the page fails, the error is only printed and the view is still
            // returned.
            try {
                container.addView(ll, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return ll;
        }
    }

    // Loads a local file or a cropped network image, skipping the request when the view already shows that address
    private void loadImage(SimpleDraweeView view, String url, int width, int height, ImageRequest.CacheChoice cacheChoice, ControllerListener listener) {
        // The tag holds the last address requested for this view, and an untagged view compares
        // against an empty string, so its first load proceeds for any non-empty address.
        Object currStr = view.getTag();
        if (currStr == null) {
            currStr = "";
        }
        // Checked on the raw url before it is rewritten, and it only picks the placeholder: a
        // transparent one when findLocalFile finds a copy, the rectangle placeholder otherwise.
        boolean isCacheUrl = findLocalFile(url) != null;
        File file = new File(url);
        String displayImageUrl;
        if (!url.startsWith("http") && file.exists()) {
            displayImageUrl = "file://" + url;
        } else {
            displayImageUrl = ImageUrlBuilder.getCropUrl(url);
        }
        // Equal addresses mean this view was already given this image, so no new controller is
        // built.
        int result = displayImageUrl.compareTo((String) currStr);
        if (result != 0) {
            view.setTag(displayImageUrl);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(displayImageUrl)).setCacheChoice(cacheChoice).setResizeOptions(new ResizeOptions(width, height, 10240.0f)).build();
            // Passing the current controller as the old one lets Fresco reuse it for this view
            // instead of starting from scratch.
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(view.getController()).setControllerListener(listener);
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            Drawable placeDrawable;
            if (!isCacheUrl) {
                placeDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.user_avatar_rectangle_place_holder);
            } else {
                placeDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.transparent_drawable);
            }
            hierarchy.setPlaceholderImage(placeDrawable, ScalingUtils.ScaleType.FIT_CENTER);
            view.setController(controller.build());
        }
    }

    /**
     * Puts a copy of the message image into the camera folder and reports the outcome with a
     * toast. It tries its sources in order: the local file, an earlier saved copy, Fresco's disk
     * cache and finally a download.
     */
    private void saveImage(UiMessageEntity message) {
        if(message == null){
            return;
        }
        String imageContent = message.getImageContent();
        // The target folder is DCIM/Camera on external storage, and it is created if missing
        // before any other check.
        String dirPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File folder = new File(dirPath);
        //检查文件夹
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (TextUtils.isEmpty(imageContent)) {
            ToastUtils.show(getContext().getString(R.string.global_save_fail));
            return;
        }
        IMChatMessageImageContent imageUrl = GsonUtils.fromJson(imageContent,IMChatMessageImageContent.class);
        if(imageUrl == null) {
            ToastUtils.show(getContext().getString(R.string.global_save_fail));
            return;
        }
        // When the local file exists it is not copied; a media scan of that path is requested and
        // success is reported.
        if  (!TextUtils.isEmpty(imageUrl.localUrl) && new File(imageUrl.localUrl).exists()) { // 本地有
            ToastUtils.show(getContext().getString(R.string.global_save_success));
            UserViewUtils.scanMediaFile(getContext(), imageUrl.localUrl);
            return;
        }
        String imageUrlValue = imageUrl.url;
        // The name comes from the encoded remote url, so saving the same image a second time finds
        // the existing file below instead of writing it again.
        String fileName = dirPath + EncodeUtils.encode(imageUrl.url) + "_chat.png";

        File saveFile = new File(fileName);
        if(saveFile.exists()){ // 已经保存过
            ToastUtils.show(getContext().getString(R.string.global_save_success));
            UserViewUtils.scanMediaFile(getContext(), fileName);
            return;
        }

        imageUrlValue = ImageUrlBuilder.getCropUrl(imageUrlValue);
        // The key is built from the crop address, the same rewrite loadImage applies to remote
        // images, so a picture already viewed in this dialog can be found in the disk cache.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(imageUrlValue), null);
        File cachedFile = findCachedFile(cacheKey);
        if(cachedFile != null){ // 本地有其他缓存
            FileUtils.copyFile(cachedFile.getAbsolutePath(), fileName);
            ToastUtils.show(getContext().getString(R.string.global_save_success));
            UserViewUtils.scanMediaFile(getContext(), fileName);
        }else{
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrlValue)).setProgressiveRenderingEnabled(true).build();
            // Fetches and decodes the image through the pipeline with the context as the caller
            // context, and the subscriber below runs on whichever thread delivers the result
            // because of CallerThreadExecutor.
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, (Object)getContext());
            final String finalFileName = fileName;
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    FileOutputStream out = null;
                    File privateFile = new File(finalFileName);
                    try {
                        // A null bitmap counts as failure, and the finally block still runs but
                        // has no stream to close.
                        if (bitmap == null) {
                            ToastUtils.show(getContext().getString(R.string.global_save_fail));
                            return;
                        }
                        out = new FileOutputStream(privateFile);
                        // Re-encodes the decoded bitmap as JPEG at quality 100.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        out.close();
                        ToastUtils.show(getContext().getString(R.string.global_save_success));
                        UserViewUtils.scanMediaFile(getContext(), finalFileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes a partly written file so that a later save does not mistake it
                        // for an earlier successful save at the exists check.
                        privateFile.delete();
                        ToastUtils.show(getContext().getString(R.string.global_save_fail));
                    }finally {
                        if(out != null){
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // A pipeline failure only shows the failure toast, and no file is written.
                    ToastUtils.show(getContext().getString(R.string.global_save_fail));
                }
            }, CallerThreadExecutor.getInstance());
        }
    }

    /**
     * Looks in Fresco's main disk cache first and only then in the small-image cache, returning
     * the backing file when the entry is file-based. A null key, a miss or a resource that is not
     * file-based gives null.
     */
    private static File findCachedFile(CacheKey cacheKey) {
        File file = null;
        if (cacheKey != null) {
            BinaryResource binaryResource;
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                binaryResource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                if (binaryResource instanceof FileBinaryResource) {
                    FileBinaryResource fileBinaryResource = (FileBinaryResource) binaryResource;
                    file = fileBinaryResource.getFile();
                }
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                binaryResource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey);
                if (binaryResource instanceof FileBinaryResource) {
                    FileBinaryResource fileBinaryResource = (FileBinaryResource) binaryResource;
                    file = fileBinaryResource.getFile();
                }
            }
        }
        return file;
    }

    /**
     * Resolves an image to a file in this order: the string itself as an existing path, then a
     * saved copy named from the encoded url with the _chat.png suffix under the user image
     * directory, then the Fresco disk cache entry for its crop address. Returns null when none of
     * these exists.
     */
    public static File findLocalFile(String imageUrl) {
        File file = null;
        if (imageUrl == null) {
            return null;
        }
        File sourceFile = new File(imageUrl);
        if (sourceFile.exists()) {
            // 是本地路径
            return sourceFile;
        }
        String encryFileName = EncodeUtils.encode(imageUrl);
        String fileName = StorageDirs.getNewImageDir() + UserViewUtils.getUserCachePath() + encryFileName + "_chat.png";
        File saveFile = new File(fileName);
        if (saveFile.exists()) {
            return saveFile;
        } else {
            imageUrl = ImageUrlBuilder.getCropUrl(imageUrl);
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(imageUrl), null);
            File cacheFile = findCachedFile(cacheKey);
            // A cache hit whose file no longer exists is treated as a miss.
            if (cacheFile == null || !cacheFile.exists()) {
                return file;
            } else {
                return cacheFile;
            }
        }
    }

    private int getLayoutId() {
        return R.layout.layout_image_scan_viewpager;
    }
}
