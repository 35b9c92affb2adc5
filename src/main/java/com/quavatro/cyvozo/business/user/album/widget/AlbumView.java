/*
 * Builds an album editor from a hint line and a three-column RecyclerView. The items list is the
 * same object the adapter draws, so setItems, addPhoto, removePhoto and replacePhoto change it in
 * place and then call notifyDataSetChanged. Below nine photos the list ends with an add tile, an
 * AlbumItem with an empty pic, and the hint shows the count of free slots.
 */
package com.quavatro.cyvozo.business.user.album.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.logger.AppLogger;

import java.util.ArrayList;

/**
 * 相册View,把相册Adapter，各种事件处理写在来，外界只需要调用add/delete/replace方法
 * 以及setItems()来赋值
 */

public class AlbumView extends FrameLayout {

    /**
     * RecyclerView
     */
    private RecyclerView recyclerView;
    /**
     * RecyclerView的Adapter
     */
    private AlbumGridAdapter gridAdapter;
    /**
     * 提示信息
     */
    private TextView hintView;
    /**
     * 相册数据
     */
    private ArrayList<AlbumItem> items;

    /**
     * 提示语句
     */
    private String hintFormat;

    public interface OnItemClickListener {
        /**
         * hasPhoto is false when the add tile was tapped and true for a photo tile.
         */
        void onItemClick(View view, int position, boolean hasPhoto);
    }

    public AlbumView(Context context) {
        this(context, null);
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintFormat = ContextUtils.getString(R.string.album_edit_hint);
        items = new ArrayList<>();
        init(context);
    }

    private void init(Context ctx) {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.album_editor_layout, this);
        hintView = (TextView) findViewById(R.id.album_hint_text);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_edit_album);
        recyclerView.setHasFixedSize(true);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.getItemAnimator().setChangeDuration(0);
        final GridLayoutManager manager = new GridLayoutManager(ctx, 3);
        recyclerView.setLayoutManager(manager);
        setupAdapter();
    }

    private void setupAdapter() {
        // Starts with only the add tile, so an empty album shows the add icon and the hint counts
        // nine free slots.
        items.add(new AlbumItem("", 1));
        gridAdapter = new AlbumGridAdapter(getContext(), items);
        recyclerView.setAdapter(gridAdapter);
        hintView.setText(String.format(hintFormat, 9));
    }

    /**
     * Replaces the contents but keeps the same list object, because the adapter holds that
     * reference.
     */
    public void setItems(ArrayList<AlbumItem> items) {
        if (gridAdapter == null || items == null)
            return;
        this.items.clear();
        if (items.size() < 9)
            this.items.add(new AlbumItem("", 1));

        // Inserting at index 0 from the last item back keeps the original order ahead of the add
        // tile; for [A, B] the list goes [tile], then [B, tile], then [A, B, tile], and the hint
        // shows 9 - 2 = 7.
        for (int i = items.size() - 1; i >= 0; --i) {
            this.items.add(0, items.get(i));
        }
        hintView.setText(String.format(hintFormat, 9 - items.size()));
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 获取合法的图片链接
     *
     * @return 合法的图片链接
     */
    public ArrayList<String> getImgUrls() {
        ArrayList<String> urlList = new ArrayList<>();
            for (AlbumItem item : items) {
                urlList.add(item.pic);
            }
        // Drops the last URL when it is empty, which marks the add tile, so [A, B, tile] yields
        // [A, B].
        if (urlList.get(urlList.size() - 1).equals("")) {
            urlList.remove(urlList.size() - 1);
        }
        return urlList;
    }

    public void addPhoto(String url, int state) {
        if (CollectionUtils.isEmpty(items)) {
            AppLogger.e("AlbumView-addPhoto-mAlbumItems is null!");
            return;
        }
        items.add(items.size() - 1, new AlbumItem(url, state));
        updateHint();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 删除一项
     */
    public void removePhoto(int position) {
        // With nine photos and no add tile, one is appended first, so that after the removal the
        // list again ends with the add tile.
        if (items.size() == 9 && !items.get(8).pic.equals("")) {
            items.add(new AlbumItem("", 1));
        }
        // Nothing is removed when only the add tile is left.
        if (items.size() == 1 && items.get(0).pic.equals(""))
            return;
        items.remove(position);
        updateHint();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 替换一项
     */
    public void replacePhoto(int position, AlbumItem item) {
        items.set(position, item);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * 更新提示语句
     */
    private void updateHint() {
        int count = 0;
        // Ten items means nine photos plus the add tile, so the tile is dropped and the hint shows
        // 0 free slots.
        if (items.size() == 10) {
            items.remove(items.size() - 1);
        } else {
            // Otherwise the last item is the add tile, so [A, B, tile] gives 9 - (3 - 1) = 7.
            count = 9 - (items.size() - 1);
        }
        hintView.setText(String.format(hintFormat, count));
    }

    /**
     * 获取相册总数
     */
    public int getCount() {
        return items.size();
    }

    /**
     * 设置add/item点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        if (gridAdapter != null) {
            gridAdapter.setOnItemClickListener(listener);
        }
    }
}
