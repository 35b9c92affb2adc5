/*
 * List cell for one photo album. It finds its cover, name, count and check-mark views once in
 * initViews, and bind fills them from an AlbumItem.
 */
package com.wellara.chorus.utils.localimage;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.chorus.R;
import com.wellara.chorus.model.AlbumItem;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

public class ChoosePhotoAlbumCell extends CustomBaseViewRelative implements ListCell {
    private SimpleDraweeView imageView;
    private TextView albumNameView;
    private TextView albumSizeView;
    private ImageView chosenView;
    public ChoosePhotoAlbumCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_choose_photoalbum;
    }

    @Override
    protected final void initViews() {
        imageView = (SimpleDraweeView) this.findViewById(R.id.img_album);
        albumNameView = (TextView) this.findViewById(R.id.txt_album_name);
        albumSizeView = (TextView) this.findViewById(R.id.txt_album_size);
        chosenView = (ImageView) this.findViewById(R.id.img_chosen);
    }

    @Override
    public final void bind(Object item, int position) {
        // The item must be an AlbumItem; any other type throws ClassCastException.
        AlbumItem albumItem = (AlbumItem) item;

        // Resetting to the placeholder keeps a reused cell from showing the previous album's cover
        // before the new one is requested.
        imageView.setImageResource(R.drawable.default_pic_s);
        ImageLoader.display(imageView, "file://" + albumItem.coverPath, ImageRequest.CacheChoice.DEFAULT);
        albumNameView.setText(albumItem.name);
        albumSizeView.setText(albumItem.count + "张");
        // The check mark is shown only for the selected album.
        chosenView.setVisibility(albumItem.selected ? View.VISIBLE : View.GONE);
    }
}
