/*
 * Full-width dialog anchored to the bottom of the screen that lists the albums held by
 * PhotoAlbumManager and lets the user pick one. The constructor reads the shared list once and
 * hands it to a RecyclerView adapter. Each bound row shows cover, name, count and a check icon.
 * Tapping a row marks that album as the only chosen one, tells the listener, then dismisses the
 * dialog.
 */
package com.quavatro.cyvozo.photoselector.album;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.photoselector.R;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

import java.util.List;

public class PhotoAlbumChooseDialog extends Dialog {

  private RecyclerView recyclerView;
  private List<PhotoAlbum> albums;
  private AlbumAdapter adapter;

  private AlbumChosenListener listener;

  public PhotoAlbumChooseDialog(@NonNull Activity activity) {
    super(activity, R.style.BottomShowDialog);
    setContentView(R.layout.layout_choose_photo_album);
    Window window = getWindow();
    if (window != null) {
      WindowManager.LayoutParams lp = window.getAttributes();
      if (lp != null) {
        // Full width and content height, with bottom gravity below, so the dialog sits along the
        // bottom edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      }
      window.setGravity(Gravity.BOTTOM);
    }
    setCanceledOnTouchOutside(true);
    // Holds the manager's list itself, not a copy, so setAlbums refills what this adapter reads; a
    // list created after the manager's clear() is not seen here.
    albums = PhotoAlbumManager.getInstance().getAlbums();
    recyclerView = findViewById(R.id.recycle_view);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    adapter = new AlbumAdapter();
    recyclerView.setAdapter(adapter);
  }

  public void setOnPhotoAlbumChosenListener(AlbumChosenListener listener) {
    this.listener = listener;
  }

  /**
   * 标记选中的相册
   */
  private void markChosen(List<PhotoAlbum> albums, int position) {
    // Clears every other flag so at most one album is chosen; e.g. position 2 of four albums sets
    // only index 2, and a position outside the list clears all.
    for (int i = 0; i < albums.size(); i++) {
      PhotoAlbum album = albums.get(i);
      if (i == position) {
        album.isChosen = true;
      } else {
        album.isChosen = false;
      }
    }
  }

  public class AlbumAdapter extends RecyclerView.Adapter {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      bindHolder((AlbumViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
      // A null list shows zero rows.
      return albums == null ? 0 : albums.size();
    }

    public AlbumViewHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.layout_album_item, parent, false);
      return new AlbumViewHolder(view);
    }

    public void bindHolder(AlbumViewHolder holder, int position) {
      holder.bind(albums.get(position), position);
    }
  }

  public class AlbumViewHolder extends RecyclerView.ViewHolder {

    private ImageView chosenIcon;
    private SimpleDraweeView image;
    private TextView nameText;
    private TextView sizeText;

    public AlbumViewHolder(@NonNull View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.img_album);
      nameText = itemView.findViewById(R.id.txt_album_name);
      sizeText = itemView.findViewById(R.id.txt_album_size);
      chosenIcon = itemView.findViewById(R.id.img_chosen);
    }

    public void bind(PhotoAlbum album, int position) {
      ImageLoader.display(image, "file://" + album.path, ImageRequest.CacheChoice.DEFAULT);
      nameText.setText(album.name);
      // Count followed by the "张" unit, e.g. 12 shows as 12张.
      sizeText.setText(album.count + "张");
      // GONE removes the icon from layout for rows that are not chosen.
      chosenIcon.setVisibility(album.isChosen ? View.VISIBLE : View.GONE);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Uses the position captured at bind time; the flag lives on the shared PhotoAlbum, so
          // the check shows when the list is bound again.
          markChosen(albums, position);
          if (listener != null) {
            listener.onAlbumChosen(album);
          }
          // Dismissed after the listener runs, so the listener sees the dialog still showing.
          PhotoAlbumChooseDialog.this.dismiss();
        }
      });
    }
  }

  public interface AlbumChosenListener {

    void onAlbumChosen(PhotoAlbum album);
  }
}
