/*
 * Pages a list of gallery items, one zoomable photo view per page, loading each picture through
 * Fresco. The adapter creates an ItemHolder for each page. bindItem hides the page for type-2
 * items. Otherwise it turns a path without an "http" prefix into a file URI, routes tap and long
 * press to the shared callback, and starts a load whose listener hides the spinner and sets zoom
 * scales from the decoded size. loadImage keeps the last requested URL in the view's tag, so
 * binding the same URL again does not restart the load.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ActivityUtils;
import com.quavatro.cyvozo.business.room.ui.listener.CommonShowCallback;
import com.quavatro.cyvozo.common.widget.gallery.GalleryMediaItem;
import com.quavatro.cyvozo.common.widget.photodraweeview.PhotoDraweeView;
import com.quavatro.cyvozo.common.widget.photodraweeview.PhotoTapListener;

public class CommonImageShowAdapter extends ImageBannerBasePagerAdapter<GalleryMediaItem> {
    private LayoutInflater inflater;
    private CommonShowCallback listener;
    /**
     * Static, so every adapter instance and every page share one toggle state; each new adapter
     * resets it to visible.
     */
    private static boolean controlsVisible = true;

    public void setListener(CommonShowCallback listener) {
        this.listener = listener;
    }

    public CommonImageShowAdapter(Context context, int width, int height) {
        super(width, height);
        this.inflater = LayoutInflater.from(context);
        controlsVisible = true;
    }

    @Override
    public int getCount() {
        // One page per item, with no wrap-around; an empty list gives zero pages.
        return getItems().size();
    }

    @Override
    protected BaseItemHolder<GalleryMediaItem> createHolder() {
        // The holder copies the listener held at this moment, so setListener has to run before
        // pages are created for holders to receive it.
        return new ItemHolder(inflater, width, height, this.listener);
    }

    private static class ItemHolder extends BaseItemHolder<GalleryMediaItem> {
        private PhotoDraweeView photoView;
        private ProgressBar progressBar;
        private final CommonShowCallback listener;

        public ItemHolder(LayoutInflater inflater, int width, int height, CommonShowCallback listener) {
            super(inflater, width, height);
            this.listener = listener;
        }

        @Override
        protected void bindViews(View view) {
            // Returns without looking up the child views when the holder has no inflated item
            // view.
            if (itemView == null) {
                return;
            }

            this.photoView = (PhotoDraweeView) this.itemView.findViewById(R.id.photo_view);
            this.progressBar = (ProgressBar) this.itemView.findViewById(R.id.image_progress_bar);
        }

        @Override
        public void bindItem(GalleryMediaItem item, int position) {
            if (item == null) {
                return;
            }

            // type 2 is a video, which is not shown here
            if (item.type == 2) {
                this.photoView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                return;
            } else {
                // Visibility is restored explicitly so the views do not keep a GONE state left by
                // an earlier bind of this holder to a video item.
                this.photoView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
            }

            String imgUrl = item.picUrl;
            if (!imgUrl.startsWith("http") && !imgUrl.startsWith("https"))
                imgUrl = "file://" + imgUrl;

            this.photoView.setOnViewTapListener(new PhotoTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // Flips the shared static flag, so the state carries across pages: a tap on
                    // one page and then a tap on another goes true, false, true.
                    controlsVisible = !controlsVisible;
                    listener.onControlsToggled(controlsVisible);
                }
            });

            this.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClick();
                    // Returns false, so the long click is reported as not consumed.
                    return false;
                }
            });

            // A new listener is built on every bind; it holds this holder's photoView and
            // progressBar.
            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    handleFinalImage(id, imageInfo, animatable);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    // On failure only the spinner is hidden; the photo view keeps what it showed
                    // before.
                    progressBar.setVisibility(View.GONE);
                }

                /**
                 * 处理加载的最终图片
                 */
                public void handleFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);

                    progressBar.setVisibility(View.GONE);
                    // The spinner is already hidden at this point, and a null info skips both the
                    // scaling and the update call.
                    if (imageInfo == null) {
                        return;
                    }

                    //该图片的宽度小于手机的宽度则说明需要对这张图片的大小进行缩放
                    if (imageInfo.getWidth() < ActivityUtils.getDisplayMetrics().widthPixels) {
                        //图片宽度缩放比例
                        final float imgXScale = ActivityUtils.getDisplayMetrics().widthPixels * 1.0F / imageInfo.getWidth();
                        //图片高度缩放比例
                        final float imgYScale = imageInfo.getHeight() * 1.0F / ActivityUtils.getDisplayMetrics().heightPixels;
                        // Applies only to images narrower than the screen; wider ones keep the
                        // view's existing scales. For example, a 1080x1920 screen and a 540x960
                        // image give imgXScale 2.0 and imgYScale 0.5, so the maximum scale is 6.0,
                        // the medium scale 2.0 and the posted scale 1.0.
                        photoView.setMaximumScale(3.00f * imgXScale);
                        photoView.setMediumScale(imgXScale);
                        // The initial scale is queued on the view's message queue instead of being
                        // applied inside this callback.
                        photoView.post(new Runnable() {
                            @Override
                            public void run() {
                                //对图片进行适应屏幕宽度的缩放，用于对原图的手动进行缩放
                                photoView.setScale(imgXScale * imgYScale, 0.0F, 0.0F, false);
                            }
                        });
                    }
                    // Runs for every non-null image, narrow or not, passing the decoded pixel size
                    // to the photo view.
                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            };

            // The resize target is the screen size, not the width and height handed to the
            // adapter.
            loadImage(this.photoView, imgUrl, ActivityUtils.getDisplayMetrics().widthPixels, ActivityUtils.getDisplayMetrics().heightPixels, ImageRequest.CacheChoice.DEFAULT, controllerListener);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.common_image_show_item;
        }
    }

    private static void loadImage(SimpleDraweeView dv, String url, int width, int height, ImageRequest.CacheChoice cacheChoice, ControllerListener listener) {
        // The tag holds the URL of the last request on this view; with no tag, any non-empty URL
        // differs from the default and triggers a load.
        Object object = dv.getTag();
        String imgUrl = "";
        if (object != null) {
            imgUrl = (String) object;
        }
        // For the same URL the method does nothing at all, so the new listener is never attached
        // and the scales from the earlier load stay in place.
        if (url.compareTo(imgUrl) != 0) {
            dv.setTag(url);

            Uri uri = Uri.parse(url);
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setCacheChoice(cacheChoice)
                    .setResizeOptions(new ResizeOptions(width, height, 10240f))
                    .build();

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setImageRequest(imageRequest);
            // Passing the old controller lets Fresco reuse the view's current controller instead
            // of allocating a fresh one.
            builder.setOldController(dv.getController());
            DraweeController controller = builder.setControllerListener(listener).build();

            dv.setController(controller);
        }
    }
}
