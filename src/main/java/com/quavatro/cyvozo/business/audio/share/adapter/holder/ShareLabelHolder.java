/*
 * Draws one label chip. A null model hides the text view. A present model shows its tag_name and
 * takes the background and text colour from its enabled and selected flags. The item view's tag is
 * set to a string that records whether the label is enabled.
 */
package com.quavatro.cyvozo.business.audio.share.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeFeedLabelModel;

public class ShareLabelHolder extends BaseRecycleViewHolder<HomeFeedLabelModel> {

    private final TextView labelText;

    public ShareLabelHolder(View itemView) {
        super(itemView);
        labelText = (TextView) findView(R.id.tv_topic);
    }

    @Override
    public void bindData(HomeFeedLabelModel model, int position) {
        if (model == null) {
            labelText.setText("");
            labelText.setVisibility(View.GONE);
            return;
        }
        labelText.setVisibility(View.VISIBLE);
        labelText.setText(model.tag_name);
        // An enabled label uses the selected background with white text when isSelect is true, and
        // the normal background with gray text otherwise. A disabled label always gets the
        // disabled background and gray text, whatever isSelect holds.
        if (model.isEnabled) {
            itemView.setTag("enable");
            labelText.setBackgroundResource(model.isSelect ? R.drawable.shape_share_label_bg_select : R.drawable.shape_share_label_bg_normal);
            labelText.setTextColor(model.isSelect ? getContext().getResources().getColor(R.color.white) : getContext().getResources().getColor(R.color.text_gray));
            return;
        }
        itemView.setTag("unenable");
        labelText.setBackgroundResource(R.drawable.shape_share_label_bg_unenable);
        labelText.setTextColor(getContext().getResources().getColor(R.color.text_gray));
    }
}
