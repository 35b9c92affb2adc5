/*
 * Adapter for picking one photo from a grid. It holds the current album's photo list and creates
 * and binds SinglePhotoViewHolder cells. Each cell click goes to the outer listener, which handles
 * the pick.
 */
package com.quavatro.cyvozo.photoselector.recyclerview.single;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.photoselector.album.PhotoAlbum;
import com.quavatro.cyvozo.photoselector.album.PhotoInfo;

import java.util.List;

public class SinglePhotoAdapter extends RecyclerView.Adapter implements SinglePhotoSelectListener {

    private List<PhotoInfo> photoList;
    private int imageSize;
    /**
     * Receives each click forwarded by onPhotoClick; when null, clicks do nothing.
     */
    private SinglePhotoSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindItem((SinglePhotoViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createItemHolder(viewGroup, viewType);
    }

    public SinglePhotoAdapter(List<PhotoInfo> photoList, int imageSize, SinglePhotoSelectListener listener) {
        this.photoList = photoList;
        this.imageSize = imageSize;
        this.listener = listener;
    }

    /**
     * Swaps in the album's list and redraws every cell; no selection state is kept here.
     */
    public void setAlbum(PhotoAlbum album) {
        this.photoList = album.photoList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid.
        return photoList == null ? 0 : photoList.size();
    }

    public SinglePhotoViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        return SinglePhotoViewHolder.create(viewGroup, imageSize);
    }

    public void bindItem(SinglePhotoViewHolder holder, int position) {
        PhotoInfo photo = photoList.get(position);
        holder.bind(photo, position, this);
    }

    @Override
    public void onPhotoClick(int position, PhotoInfo photo) {
        if (listener != null) {
            listener.onPhotoClick(position, photo);
        }
    }

}
