/*
 * One cell of the single-photo grid. create inflates the item layout, and the constructor finds
 * the image view. bind loads the thumbnail and sets a click listener that reports the bound
 * position and photo.
 */
package com.quavatro.cyvozo.photoselector.recyclerview.single;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.photoselector.R;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.photoselector.album.PhotoInfo;

public class SinglePhotoViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView image;
    private int imageSize;

    public static SinglePhotoViewHolder create(ViewGroup parent, int imageSize) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_single_photo_item, parent, false);
        return new SinglePhotoViewHolder(view, imageSize);
    }

    public SinglePhotoViewHolder(View itemView, int imageSize) {
        super(itemView);
        this.imageSize = imageSize;
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
    }

    public void bind(final PhotoInfo photo, final int position, final SinglePhotoSelectListener listener) {
        // The file scheme makes the loader read the local path, resized to an imageSize square
        // using the small image cache.
        ImageLoader.displayResizedImage(image, "file://" + photo.path, imageSize, imageSize, ImageRequest.CacheChoice.SMALL);
        // Each bind replaces the previous listener, so a recycled cell reports its current photo
        // rather than an earlier one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(position, photo);
            }
        });
    }
}
