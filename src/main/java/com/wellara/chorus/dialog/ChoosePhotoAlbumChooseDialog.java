/*
 * Shows a bottom-anchored list of photo albums and reports the one the user taps. The constructor
 * fills a cell adapter with the caller's album list. A tap marks only that album as selected,
 * closes the dialog, and passes the album to the listener set through
 * setOnPhotoAlbumChosenListener. The albums field is the caller's own list reference, so the
 * selected flags changed here are visible to whoever passed it in.
 */
package com.wellara.chorus.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellara.chorus.R;
import com.wellara.chorus.model.AlbumItem;
import com.wellara.chorus.utils.localimage.ChoosePhotoAlbumCell;
import com.quavatro.cyvozo.base.ui.listview.adapter.CellListAdapter;

import java.util.ArrayList;

/**
 * 选择相册
 *
 */
public class ChoosePhotoAlbumChooseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ArrayList<AlbumItem> albums;
    private CellListAdapter<AlbumItem> adapter;
    private OnPhotoAlbumChosenListener listener;
    private ListView listView;

    @SuppressLint("InlinedApi")
    public ChoosePhotoAlbumChooseDialog(Activity activity, ArrayList<AlbumItem> albums) {
        super(activity, R.style.BottomShowDialog);
        setContentView(R.layout.dialog_choose_photoalbum);

        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();

        // An empty ColorDrawable replaces the theme window background, and the window is sized to
        // its content and pinned to the bottom edge.
        win.setBackgroundDrawable(new ColorDrawable());
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        this.albums = albums;
        adapter = new CellListAdapter<AlbumItem>(ChoosePhotoAlbumCell.class);
        listView.setAdapter(adapter);

        adapter.setData(albums);
    }

    public void setOnPhotoAlbumChosenListener(OnPhotoAlbumChosenListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes both the adapter and albums, so the two line up only while the
        // adapter shows that same list in the same order. For example, tapping position 2 of four
        // albums leaves the flags as false, false, true, false.
        AlbumItem item = adapter.getItem(position);
        for (int i = 0; i < albums.size(); i++) {
            AlbumItem album = albums.get(i);
            if (i == position) {
                album.selected = true;
            } else {
                album.selected = false;
            }
        }
        adapter.notifyDataSetChanged();
        // The dialog closes before the listener runs, so the callback sees it already dismissed.
        dismiss();
        if (listener != null) {
            listener.onPhotoAlbumChosen(item);
        }
    }

    /**
     * 选择相册回调
     *
     */
    public interface OnPhotoAlbumChosenListener {

        void onPhotoAlbumChosen(AlbumItem item);

    }

}
