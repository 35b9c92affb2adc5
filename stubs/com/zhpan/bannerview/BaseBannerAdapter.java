// Stand-in for BannerViewPager's BaseBannerAdapter (com.zhpan.bannerview, not served by any
// registry): the page adapter a BannerViewPager shows. Subclasses give the layout, the holder and
// the binding; this class inflates pages full size, maps looping positions back to the data and
// forwards page clicks to the banner's click listener.
package com.zhpan.bannerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T, VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {

    /** Copies of the data per side in loop mode; the item count is twice this times the data. */
    static final int LOOP_HALF = 500;

    private final List<T> data = new ArrayList<>();
    private boolean canLoop = false;
    private BannerViewPager.OnPageClickListener pageClickListener;

    /** Binds data (page position of pageSize pages) to holder. */
    protected abstract void onBind(VH holder, T data, int position, int pageSize);

    /** Makes the holder for an inflated page. */
    public abstract VH createViewHolder(View itemView, int viewType);

    /** Layout of a page of viewType. */
    public abstract int getLayoutId(int viewType);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        // ViewPager2 only takes pages that fill it.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        VH holder = createViewHolder(itemView, viewType);
        if (holder == null) {
            throw new IllegalStateException("createViewHolder returned no holder");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final int realPosition = getRealPosition(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageClickListener != null) {
                    pageClickListener.onPageClick(realPosition);
                }
            }
        });
        onBind(holder, data.get(realPosition), realPosition, data.size());
    }

    @Override
    public int getItemCount() {
        return isLooping() ? data.size() * LOOP_HALF * 2 : data.size();
    }

    List<T> getData() {
        return data;
    }

    void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    boolean isLooping() {
        return canLoop && data.size() > 1;
    }

    void setPageClickListener(BannerViewPager.OnPageClickListener listener) {
        pageClickListener = listener;
    }

    int getRealPosition(int position) {
        int size = data.size();
        return size == 0 ? 0 : position % size;
    }

    /** Adapter position of data page 0 in the middle of the loop range. */
    int getStartPosition() {
        return isLooping() ? data.size() * LOOP_HALF : 0;
    }
}
