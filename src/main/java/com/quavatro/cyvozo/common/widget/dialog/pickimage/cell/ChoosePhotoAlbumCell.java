/*
 * Renders one row of a photo album list: cover image, album name, picture count and a mark when
 * the album is chosen. initViews looks up the child views of the layout returned by getLayoutId
 * and caches them in fields. bind then fills those views from one PhotoAlbumItem, so views must be
 * cached before bind runs. bind resets every field it shows, so no value left from an earlier item
 * remains.
 */
package com.quavatro.cyvozo.common.widget.dialog.pickimage.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.dialog.pickimage.model.PhotoAlbumItem;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class ChoosePhotoAlbumCell extends CustomBaseViewRelative implements ListCell<PhotoAlbumItem> {

    private SimpleDraweeView albumImage;

    private TextView albumName;
    private TextView albumSize;
    private ImageView chosenIcon;

    public ChoosePhotoAlbumCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        this.albumImage = (SimpleDraweeView) findViewById(R.id.img_album);
        this.albumName = (TextView) findViewById(R.id.txt_album_name);
        this.albumSize = (TextView) findViewById(R.id.txt_album_size);
        this.chosenIcon = (ImageView) findViewById(R.id.img_chosen);

    }

    @Override
    public void bind(PhotoAlbumItem item, int position) {
        // Resets the image to the default picture before the cover load is requested, replacing
        // whatever the view showed for an earlier item.
        this.albumImage.setImageResource(R.drawable.default_pic_s);
        ImageLoader.displayImage(this.albumImage, "file://" + item.coverPath, ImageRequest.CacheChoice.DEFAULT);
        this.albumName.setText(item.name);
        // The count is followed by the measure word 张, so 12 becomes "12张".
        this.albumSize.setText(item.count + "张");
        // GONE rather than INVISIBLE, so an unchosen row gives up the mark's space.
        this.chosenIcon.setVisibility(item.chosen ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_choose_photoalbum;
    }
}
