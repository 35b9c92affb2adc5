/*
 * Row holder for board entries that reuses the parent's binding and then overwrites the coin text
 * with the contribution formatted by MakeFriendLoveValueListDialog.formatPoint, which replaces the
 * parent's raw number followed by " 音票".
 */
package com.quavatro.cyvozo.newcontributor.widget.viewholder;

import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.business.audio.club.view.MakeFriendLoveValueListDialog;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

public class ContributorViewHolder extends FirstContributorHeaderViewHolder{

    public ContributorViewHolder(View convertView, Context context, boolean compactMode, boolean showExtra) {
        super(convertView, context, compactMode, showExtra);
    }

    @Override
    public void bind(GiftContributorModel data, int position) {
        super.bind(data, position);

        if (data == null) {
            return;
        }
        coinText.setText(MakeFriendLoveValueListDialog.formatPoint(data.contribution));
    }
}
