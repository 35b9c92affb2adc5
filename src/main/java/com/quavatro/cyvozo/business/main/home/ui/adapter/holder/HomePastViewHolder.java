/*
 * Shows a horizontally scrolling strip of past-view entries inside one row of the home list. The
 * constructor builds the horizontal layout manager and a single HomePastViewHeadAdapter and
 * attaches them to the nested BetterRecyclerView once. Each bindData replaces the adapter's
 * contents with the item's past_view list.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeContentResultModel;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomePastViewHeadAdapter;
import com.quavatro.cyvozo.business.main.ui.view.BetterRecyclerView;

public class HomePastViewHolder extends BaseRecycleViewHolder {
    private BetterRecyclerView recyclerView = null;
    private final LinearLayoutManager layoutManager;
    private HomePastViewHeadAdapter headAdapter = null;

    public HomePastViewHolder(View view) {
        super(view);
        // The list id is resolved through the com.wellara.chorus R class, while create inflates a
        // layout from com.quavatro.cyvozo.R.
        recyclerView = (BetterRecyclerView) findView(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // One adapter lives for the whole life of the holder; it is created with two empty strings
        // and is refilled on each bind rather than replaced.
        headAdapter = new HomePastViewHeadAdapter(getContext(), "", "");
        recyclerView.setAdapter(headAdapter);
    }
    public static HomePastViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new HomePastViewHolder(inflater.inflate(com.quavatro.cyvozo.R.layout.layout_home_past, parent, false));
    }

    @Override
    public void bindData(Object item, int position) {
        // A null item or one of any other type returns early, leaving the previous entries in
        // place.
        if (null == item || !(item instanceof HomeContentResultModel.HomePastViewListModel)) {
            return;
        }
        HomeContentResultModel.HomePastViewListModel data = (HomeContentResultModel.HomePastViewListModel) item;
        if (data != null) {
            // Clearing before adding keeps a recycled row from adding the new entries after the
            // old ones.
            headAdapter.clearAll();
            headAdapter.addItems(data.past_view);
        }

    }
}
