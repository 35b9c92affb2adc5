/*
 * Adapts a list of gift contributor models to a RecyclerView, giving every row the same small
 * contributor cell. Binding goes through bindItem, which passes the row's model to the holder, or
 * null when no data is set.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.newcontributor.widget.viewholder.ContributorViewHolder;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

public class GiftNormalContributorAdapter extends BaseRecyclerAdapter {
  private Context context;
  private boolean showBadge;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Binding is delegated to bindItem, which picks the model for this position.
    bindItem((BaseRecycleViewHolder) holder, position);
  }

  public GiftNormalContributorAdapter(Context context, boolean showBadge) {
    super(context);
    this.context = context;
    this.showBadge = showBadge;
  }

  @Override
  public BaseRecycleViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int type) {
    View convertView = this.inflater.inflate(R.layout.cell_contributor_new_infor_small,
        viewGroup, false);
    // The view type is ignored here, so rows of type 0 and type 1 both get this cell and holder,
    // built with the fixed true flag and the adapter's showBadge setting.
    BaseRecycleViewHolder holder = new ContributorViewHolder(convertView, context, true,
        showBadge);
    return holder;
  }

  @Override
  public void setOnItemClick(OnItemClickListener onItemClick) {
    super.setOnItemClick(onItemClick);
  }

  public void bindItem(BaseRecycleViewHolder holder, int position) {

    // With null or empty data the holder receives null instead of an indexed item.
    Object currentModel = getData() != null && getData().size() != 0 ? getData().get(position) : null;

    holder.bindData(currentModel, position);
  }

  @Override
  public int getItemViewType(int position) {
    if (getData() != null && getData().size() != 0) {
      Object item = getData().get(position);
      if (item != null) {
        // Every item is cast to GiftContributorModel, so the list must hold only that type. An
        // isNoneData placeholder gives type 0 and a real row gives type 1.
        if (((GiftContributorModel) item).isNoneData) {
          return 0;
        }
        return 1;
      }
    }
    return 0;
  }
}
