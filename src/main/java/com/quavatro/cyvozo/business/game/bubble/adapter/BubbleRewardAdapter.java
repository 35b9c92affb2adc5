/*
 * Builds the holders for a reward history list: view type 1 inflates a reward row whose
 * BubbleRewardHolder looks up gift details through the shared presenter, and type 2 inflates a
 * footer that binds nothing.
 */
package com.quavatro.cyvozo.business.game.bubble.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.game.bubble.adapter.holder.BubbleRewardHolder;
import com.quavatro.cyvozo.business.game.bubble.present.GameBubbleContract;

public class BubbleRewardAdapter extends InkeBaseRecyclerAdapter {
    /**
     * Passed unchanged to every reward holder; if it is null, those holders skip binding.
     */
    private GameBubbleContract presenter;

    public BubbleRewardAdapter(Context mContext, GameBubbleContract presenter) {
        super(mContext);
        this.presenter = presenter;
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup p, int type) {
        BaseRecycleViewHolder holder = null;
        switch (type) {
            case 1:
                // Inflating with attachToRoot false lets RecyclerView add the row itself while
                // still taking layout params from the parent.
                View v = this.inflater
                        .inflate(R.layout.bubble_reward_item, p, false);
                holder = new BubbleRewardHolder(v, presenter);
                break;
            case 2:
                View view = this.inflater.inflate(R.layout.bubble_item_footview, p, false);
                holder = new FooterViewHolder(view);
                break;
        }
        // Any type other than 1 or 2 leaves holder null, so null is returned.
        return holder;
    }

    private class FooterViewHolder extends BaseRecycleViewHolder<Integer> {

        public FooterViewHolder(View view) {
            super(view);
        }

        /**
         * Footer binding is empty, so the footer shows only what its layout inflates.
         */
        @Override
        public void bindData(Integer object, int position) {

        }
    }
}
