/*
 * Shows one picked photo as a thumbnail whose size comes from two static fields shared by all
 * cells. initViews sizes the image view's layout params from them, and bind loads the photo file
 * resized to the same dimensions.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage.cell;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PickedImage;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class ImgThumbnailCell extends CustomBaseViewRelative implements ListCell {
    /**
     * Shared by every instance and read in initViews, so callers must set both before cells are
     * built; changing them later does not alter layout params already set.
     */
    public static int thumbWidth = 0;
    public static int thumbHeight = 0;

    private SafetySimpleDraweeView thumbnailView;

    public ImgThumbnailCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        this.thumbnailView = (SafetySimpleDraweeView) findViewById(R.id.img_photo_thumbnail);
        ViewGroup.LayoutParams lp = this.thumbnailView.getLayoutParams();
        lp.width = thumbWidth;
        lp.height = thumbHeight;
    }

    @Override
    public void bind(Object item, int position) {
        // The cell implements raw ListCell, so items arrive as Object; anything but a PickedImage
        // throws ClassCastException here.
        PickedImage pickedImage = (PickedImage) item;
        // Requests the file decoded at the thumbnail size into the SMALL cache, matching the size
        // set on the view.
        ImageLoader.displayResizedImage(this.thumbnailView,
                "file://" + pickedImage.path,
                thumbWidth,
                thumbHeight,
                ImageRequest.CacheChoice.SMALL);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_user_photo;
    }
}
