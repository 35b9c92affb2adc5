/*
 * Shows a static header row above the list of live rooms, with its title drawn in fake bold.
 */
package com.quavatro.cyvozo.business.main.home.ui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellara.chorus.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;

/**
 * 直播间列表头
 * holder
 */
public class HomeFeedHeadHolder extends BaseRecycleViewHolder {


    private TextView titleText;

    public static HomeFeedHeadHolder create(LayoutInflater inflater, ViewGroup parent) {
        // The layout comes from the com.quavatro.cyvozo R class, while the title id is resolved
        // through the imported com.wellara.chorus R.
        return new HomeFeedHeadHolder(inflater.inflate(com.quavatro.cyvozo.R.layout.layout_home_feed_head, parent, false));
    }


    public HomeFeedHeadHolder(View view) {
        super(view);
        titleText = (TextView) findView(R.id.tv_title);
        // Bold is applied once here because bindData never changes the title.
        titleText.getPaint().setFakeBoldText(true); // 设置加粗
    }

    @Override
    public void bindData(Object item, int position) {

    }
}
