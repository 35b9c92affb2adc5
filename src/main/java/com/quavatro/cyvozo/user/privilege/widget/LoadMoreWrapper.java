/*
 * Adapts another RecyclerView adapter by appending one footer row that shows a loading, idle or
 * end-of-data state. Every position before the last goes to the inner adapter for creation and
 * binding, while the last position always yields the footer view type. Callers switch the footer
 * with setLoadState, which rebinds the whole list, and the span lookup installed on attach makes
 * the footer fill a full grid row.
 */
package com.quavatro.cyvozo.user.privilege.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;

/**
 * Description: RecyclerView
 * 描述：RecyclerView列表分页数据上拉加载更多
 */
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * All non-footer positions report this type, so the inner adapter's onCreateViewHolder always
     * receives 1 rather than its own view types.
     */
    private final int normalViewType = 1;
    private final int footerViewType = 2;
    private int loadState; // 1.正在加载更多数据 2.显示上拉加载更多 3.没有更多数据
    private RecyclerView.Adapter innerAdapter;

    public LoadMoreWrapper(RecyclerView.Adapter innerAdapter) {
        // A new wrapper shows the idle footer, with progress bar and text invisible but still
        // taking space.
        loadState = 2;
        this.innerAdapter = innerAdapter;
    }

    @Override
    public int getItemViewType(int position) {
        // The count includes the footer, so with 5 inner items position 5 is the footer; with an
        // empty inner adapter position 0 is the footer alone.
        if (position + 1 == getItemCount()) {
            return footerViewType;
        }
        return normalViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == footerViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_refresh_footer, parent, false);
            return new FooterViewHolder(view);
        }

        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is recognised by holder class rather than position, so every other holder
        // goes to the inner adapter's binding with the same position.
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = ((FooterViewHolder) holder);
            // 为 footer view 设置不同加载状态，便于更新
            switch (loadState) {
                case 1: // 正在加载
                    footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                    footerViewHolder.loadingText.setVisibility(View.VISIBLE);
                    footerViewHolder.endView.setVisibility(View.GONE);
                    break;
                case 2: // 默认状态
                    footerViewHolder.progressBar.setVisibility(View.INVISIBLE);
                    footerViewHolder.loadingText.setVisibility(View.INVISIBLE);
                    footerViewHolder.endView.setVisibility(View.GONE);
                    break;
                case 3: // 没有更多数据
                    footerViewHolder.progressBar.setVisibility(View.GONE);
                    footerViewHolder.loadingText.setVisibility(View.GONE);
                    footerViewHolder.endView.setVisibility(View.VISIBLE);
                    break;
            }

        } else {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        // Only grid layouts get a span lookup, and it replaces any lookup set earlier; with a span
        // count of 3 the footer takes 3 spans and every other position takes 1.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);

            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == footerViewType ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        // notifyDataSetChanged rebinds all rows, not only the footer.
        notifyDataSetChanged();
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView loadingText;
        LinearLayout endView;

        FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pb_loading);
            loadingText = itemView.findViewById(R.id.tv_loading);
            endView = itemView.findViewById(R.id.ll_end);
        }

    }

    public int getLoadState() {
        return loadState;
    }

}
