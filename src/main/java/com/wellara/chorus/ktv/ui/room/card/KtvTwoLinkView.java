/*
 * A container that inflates two KtvOneLinkView children and keeps them in a list so it can act as
 * a single KtvLinkView. Of the interface methods, only hide() does anything: it forwards to both
 * children. setUserInfo, setMute and stopRotation are left empty.
 */
package com.wellara.chorus.ktv.ui.room.card;

import android.content.Context;
import android.util.AttributeSet;

import com.wellara.chorus.R;
import com.wellara.chorus.ktv.view.link.KtvLinkView;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;

import java.util.ArrayList;
import java.util.List;

public class KtvTwoLinkView extends CustomBaseViewLinear implements KtvLinkView {
    /**
     * Filled in initViews, so it is null until the layout has been inflated; hide() depends on it
     * being set.
     */
    public List<KtvLinkView> linkViews;
    public KtvOneLinkView linkView1;
    private KtvOneLinkView linkView2;

    public KtvTwoLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_ktv_two_link;
    }

    @Override
    protected void initViews() {
        linkViews = new ArrayList<>();

        linkView1 = (KtvOneLinkView) findViewById(R.id.link_view_1);
        linkView2 = (KtvOneLinkView) findViewById(R.id.link_view_2);

        // The order of the list is the order in which hide() visits the children.
        linkViews.add(linkView1);
        linkViews.add(linkView2);
    }

    @Override
    public void setUserInfo(UserModel userInfo) {
    }

    @Override
    public void setMute(boolean mute) {
    }

    @Override
    public void hide() {
        for (KtvLinkView linkView : linkViews) {
            linkView.hide();
        }
    }

    @Override
    public void stopRotation() {
    }

}
