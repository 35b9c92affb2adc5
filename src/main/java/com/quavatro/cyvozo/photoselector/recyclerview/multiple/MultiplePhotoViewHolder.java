/*
 * One cell in the multiple-photo grid. create inflates the item layout, and the constructor looks
 * up its views. bind loads a square thumbnail, sets the cover and selection number from the shared
 * selectedList, and rebinds both click listeners with this bind's position and photo. None of this
 * updates by itself, so the adapter must rebind cells after each selection change.
 */
package com.quavatro.cyvozo.photoselector.recyclerview.multiple;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.photoselector.R;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.photoselector.album.PhotoInfo;

import java.util.ArrayList;

public class MultiplePhotoViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView image;
    private View cover;
    private FrameLayout selectFrame;
    private TextView selectText;
    private int imageSize;

    public static MultiplePhotoViewHolder create(ViewGroup parent, int imageSize) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_multiple_photo_item, parent, false);
        return new MultiplePhotoViewHolder(view, imageSize);
    }

    public MultiplePhotoViewHolder(View itemView, int imageSize) {
        super(itemView);
        this.imageSize = imageSize;
        image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        cover = itemView.findViewById(R.id.cover);
        selectFrame = (FrameLayout) itemView.findViewById(R.id.select_frame);
        selectText = (TextView) itemView.findViewById(R.id.tv_select);
    }

    public void bind(final PhotoInfo photo, final int position, final ArrayList<PhotoInfo> selectedList,
                     final int maxCount, final MultiplePhotoSelectListener listener) {

        // Loads the local file resized to imageSize on each side, using the small image cache.
        ImageLoader.displayResizedImage(image, "file://" + photo.path, imageSize, imageSize, ImageRequest.CacheChoice.SMALL);

        final int size = selectedList.size();
        // The cover shows only on unselected photos once the selection is full; selected photos
        // stay uncovered.
        if (!photo.isSelected && size == maxCount) {
            cover.setVisibility(View.VISIBLE);
        } else {
            cover.setVisibility(View.GONE);
        }

        if (photo.isSelected) {
            selectText.setSelected(true);
            // The label is the photo's 1-based place in selection order, so the third photo picked
            // shows "3".
            int indexOf = selectedList.indexOf(photo);
            selectText.setText(String.valueOf(indexOf + 1));
        } else {
            selectText.setSelected(false);
            selectText.setText("");
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClick(position, photo);
            }
        });

        selectFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // size is the selection count captured at bind time; the adapter reads the current
                // count instead.
                listener.onSelectionChanged(position, size, maxCount);
            }
        });
    }
}
