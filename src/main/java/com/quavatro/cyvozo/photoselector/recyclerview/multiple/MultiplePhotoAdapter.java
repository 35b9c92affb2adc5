/*
 * Grid adapter for picking several photos up to maxCount. Each cell's select frame calls
 * onSelectionChanged here, which updates selectedList and the photo's isSelected flag together. It
 * then refreshes either one cell or all of them and forwards the new count to the outer listener.
 * selectedList keeps selection order, which the view holder shows as 1-based numbers.
 */
package com.quavatro.cyvozo.photoselector.recyclerview.multiple;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.photoselector.album.PhotoAlbum;
import com.quavatro.cyvozo.photoselector.album.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class MultiplePhotoAdapter extends RecyclerView.Adapter implements MultiplePhotoSelectListener {

    private List<PhotoInfo> photoList;
    /**
     * After setAlbum this is the album's own list, so changes here also change album.selectedList.
     */
    private ArrayList<PhotoInfo> selectedList = new ArrayList<>();
    private int imageSize;
    private MultiplePhotoSelectListener listener;
    public int maxCount;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindItem((MultiplePhotoViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return this.createItemHolder(viewGroup, viewType);
    }

    public MultiplePhotoAdapter(List<PhotoInfo> photoList, int selectLimit, int imageSize, MultiplePhotoSelectListener listener) {
        this.photoList = photoList;
        this.imageSize = imageSize;
        this.listener = listener;
        this.maxCount = selectLimit;
    }

    /**
     * isResetList clears every photo's flag and empties the shared selection before the refresh.
     */
    public void setAlbum(PhotoAlbum album, boolean isResetList) {
        this.photoList = album.photoList;
        this.selectedList = album.selectedList;
        if (isResetList) {
            for (PhotoInfo photoInfo : photoList) {
                photoInfo.isSelected = false;
            }
            selectedList.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photoList == null ? 0 : photoList.size();
    }

    public MultiplePhotoViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        return MultiplePhotoViewHolder.create(viewGroup, imageSize);
    }

    public void bindItem(MultiplePhotoViewHolder holder, int position) {
        PhotoInfo photo = photoList.get(position);
        holder.bind(photo, position, selectedList, maxCount, this);
    }

    @Override
    public void onPhotoClick(int position, PhotoInfo photo) {
        if (listener != null) {
            listener.onPhotoClick(position, photo);
        }
    }

    @Override
    public void onSelectionChanged(int position, int selectedCount, int selectedLimit) {
        int selectSize = selectedList.size();
        PhotoInfo photo = photoList.get(position);
        int indexOf = selectedList.indexOf(photo);
        if (!photo.isSelected) {
            if (selectedList.size() < maxCount) {
                selectedList.add(photo);
                photo.isSelected = true;
                // Filling the last slot changes every unselected cell, which must now show its
                // cover, so all cells are redrawn.
                if (selectedList.size() == maxCount) {
                    notifyDataSetChanged();
                } else {
                    notifyItemChanged(position);
                }
            } else {
                // A click on a full selection changes nothing and only reports the limit. The
                // outer listener still gets onSelectionChanged with the unchanged count.
                if (listener != null) {
                    listener.onSelectionLimitReached(position, selectedList.size(), maxCount);
                }
            }
        } else {
            selectedList.remove(photo);
            photo.isSelected = false;
            // 取消的是最后选中的一项且之前未选满时只刷新该项，否则全部刷新
            if (indexOf == selectSize - 1 && selectSize != maxCount) {
                notifyItemChanged(position);
            } else {
                notifyDataSetChanged();
            }
        }
        if (listener != null) {
            listener.onSelectionChanged(position, selectedList.size(), maxCount);
        }
    }

    /**
     * The view holder never makes this call; the adapter only sends it on to the outer listener.
     */
    @Override
    public void onSelectionLimitReached(int position, int selectedCount, int selectedLimit) {
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<PhotoInfo> getSelectedList() {
        return selectedList;
    }

}
