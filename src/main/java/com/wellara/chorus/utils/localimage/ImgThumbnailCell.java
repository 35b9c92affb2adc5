/*
 * Grid cell that shows one photo thumbnail at the size held in the static thumbWidth and
 * thumbHeight fields, or a camera tile for the camera entry. Images load through ThumbnailLoader.
 */
package com.wellara.chorus.utils.localimage;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wellara.chorus.R;
import com.wellara.chorus.model.PhotoItem;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

public class ImgThumbnailCell extends CustomBaseViewRelative implements ListCell {
    private ImageView thumbnailView;
    /**
     * Shared by every cell and read in initViews and bind, so they must be set before cells are
     * inflated; until then they are 0.
     */
    public static int thumbWidth;
    public static int thumbHeight;

    public ImgThumbnailCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_user_photo;
    }

    @Override
    protected final void initViews() {
        thumbnailView = (ImageView) this.findViewById(R.id.img_photo_thumbnail);
        ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();
        params.width = thumbWidth;
        params.height = thumbHeight;
    }

    @Override
    public final void bind(Object item, int position) {
        PhotoItem photoItem = (PhotoItem) item;
        // The camera entry shows the camera icon and loads under the "default" key instead of a
        // file path.
        if(photoItem.camera){
            thumbnailView.setImageResource(R.drawable.global_photo_camera);
            ThumbnailLoader.getInstance().load("default", thumbWidth, thumbHeight, thumbnailView);
            return;
        }
        // The placeholder replaces whatever a reused cell showed before the thumbnail for this
        // path is requested.
        thumbnailView.setImageResource(R.drawable.default_pic_s);
        ThumbnailLoader.getInstance().load(photoItem.path, thumbWidth, thumbHeight, thumbnailView);
    }
}
