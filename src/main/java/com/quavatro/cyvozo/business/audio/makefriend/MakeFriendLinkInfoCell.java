/*
 * Renders one ranked entry of a friend-making list: initViews looks up the child views of
 * cell_make_friend_link_info once, and bind fills them from a MakeFriendLoveModel. The row for the
 * logged-in user is marked with the select view and a highlight colour. The shown rank is the list
 * position offset by four, and the heart and gender icons follow the model's gender.
 */
package com.quavatro.cyvozo.business.audio.makefriend;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.business.audio.club.view.MakeFriendLoveValueListDialog;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendLoveModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrls;
import com.quavatro.cyvozo.mechanism.font.FontManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;

public class MakeFriendLinkInfoCell extends CustomBaseViewRelative implements ListCell<MakeFriendLoveModel> {

    private ImageView iv_gender_heart;
    private LinearLayout ll_flowlayout;
    private View selectView;
    private SimpleDraweeView portraitView;
    private TextView text_name;
    private TextView text_position;
    private TextView text_gold;
    private ImageView img_gender;

    public MakeFriendLinkInfoCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        selectView = findViewById(R.id.selectView);
        text_position = (TextView) findViewById(R.id.text_position);
        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        text_name = (TextView) findViewById(R.id.text_name);
        // The gender icon's id is taken from another module's R class, not this package's.
        img_gender = (ImageView) findViewById(com.wellara.chorus.R.id.img_gender);
        text_gold = (TextView) findViewById(R.id.text_gold);
        iv_gender_heart = (ImageView) findViewById(R.id.iv_gender_heart);
        // The gold amount uses a heavy italic font loaded from assets through FontManager, and
        // only text_gold gets it.
        Typeface fontType = FontManager.getInstance().getTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf");
        text_gold.setTypeface(fontType);
        ll_flowlayout = (LinearLayout) findViewById(R.id.flowlayout);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.cell_make_friend_link_info;
    }

    @Override
    public void bind(MakeFriendLoveModel data, int position) {
        // Entries with id -1 are not bound at all, so the views keep whatever they showed before.
        if (data.getId() != -1) {
            // Comparing the entry's id with the current uid picks the own-row style, which shows
            // the select view and uses the highlight colour for rank and gold. Other rows hide the
            // select view with INVISIBLE, which keeps its space, and use grey.
            if (UserManager.getInstance().getUid() == data.getId()) {
                selectView.setVisibility(VISIBLE);
                text_position.setTextColor(0xFFFF6793);
                text_gold.setTextColor(0xFFFF6793);
            } else {
                selectView.setVisibility(INVISIBLE);
                text_position.setTextColor(0xFF666666);
                text_gold.setTextColor(0xFF666666);
            }
            // The portrait is requested at 100x100 and loaded into the small image cache.
            String portrait = ImageUrls.getResizedUrl(data.getPortrait(), 100, 100);
            ImageLoader.load(portraitView, portrait, ImageRequest.CacheChoice.SMALL);
            UserViewUtils.setGenderIcon(img_gender, data.getGender());
            text_name.setText(data.getNick());
            text_gold.setText(MakeFriendLoveValueListDialog.formatPoint(data.getPoint()));
            // Rank text is position plus four, so position 0 shows "4" and position 2 shows "6".
            text_position.setText(String.valueOf(position + 4));
            // Gender 1 gets the blue heart, and every other value, including unknown ones, gets
            // the red heart.
            if (data.getGender() == 1) {
                iv_gender_heart.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
            } else {
                iv_gender_heart.setBackgroundResource(R.drawable.make_friend_link_heart_red);
            }
            // Verification icons are laid out into the flow layout using the entry's level and
            // gender, with 15 passed as given.
            UserViewUtils.showVerifyIcons(data.getSelectedVerifyList(), ll_flowlayout, data.getLevel(), data.getGender(), 15);
        }
    }
}
