/*
 * Binds one contributor entry of a gift contribution board into a RecyclerView row, and is the
 * base class that ContributorViewHolder extends. In compact mode every row shows a plain rank
 * offset by four; otherwise positions 0 to 2 get medal backgrounds and later rows show their
 * 1-based rank. bind then shows the rank movement, hides identity for anonymous entries, fills in
 * the privilege icons, portrait, name, gender and verification tags, and highlights the row that
 * belongs to the logged-in user. onClick opens the info of the last bound contributor through
 * ContributorAction.
 */
package com.quavatro.cyvozo.newcontributor.widget.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.gift.enterroom.manager.IconBitmapManager;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.plugin.model.PrivilegeModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.fresco.widget.SafetySimpleDraweeView;
import com.quavatro.cyvozo.mechanism.font.FontManager;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.newcontributor.action.ContributorAction;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import java.util.List;

public class FirstContributorHeaderViewHolder extends BaseRecycleViewHolder<GiftContributorModel> implements View.OnClickListener{

    protected TextView rankText;
    protected View nameGenderView;
    protected SafetySimpleDraweeView portrait;
    protected TextView nameText;
    protected ImageView genderIcon;
    protected ImageView contributorIcon;
    protected TextView coinText;
    protected ImageView secretIcon; // 隐藏时显示
    protected ImageView guardIcon;  // 守护图标
    protected Context context;
    protected LinearLayout statusLayout;

    protected TextView rankDiffText;

    protected View selectedLeftView;
    protected View contentLayout;

    // 前三名的背景
    protected LinearLayout topBgLayout;
    protected ImageView topBgIcon;  // 底图
    protected ImageView topRankIcon;    // 名次图片
    protected View topMosaicView;   // 马赛克

    /**
     * Both are set by bind from the latest non-null model; onClick passes contributor along, and
     * it stays null until the first such bind.
     */
    protected UserModel user;
    protected GiftContributorModel contributor;
    protected TextView seizeText;
    protected Drawable downDrawable;
    protected Drawable upDrawable;
    /**
     * When true, rows are numbered from 4 and the top background is hidden; the constructor always
     * overwrites this default.
     */
    protected boolean compactMode = true;
    private ImageView heartIcon;
    private LinearLayout verifyLayout;
    protected boolean showExtra;

    /**
     * The context is stored before initViews runs because initViews loads drawables through it.
     */
    public FirstContributorHeaderViewHolder(View convertView, Context context, boolean compactPattern, boolean showExtra) {
        super(convertView);
        this.compactMode = compactPattern;
        this.context = context;
        this.showExtra = showExtra;
        initViews();
    }

    private void initViews(){

        topMosaicView = findView(R.id.gift_contributor_top_mosaic_iv);

        rankText = findView(R.id.txt_rank);

        nameGenderView = findView(R.id.name_gender);
        portrait = findView(R.id.user_portrait);
        nameText = findView(R.id.tv_username);
        genderIcon = findView(com.wellara.chorus.R.id.img_gender);
        contributorIcon = findView(R.id.img_contributor);
        coinText = findView(R.id.txt_coin_count);
        secretIcon = findView(R.id.head_secret);
        guardIcon = findView(R.id.img_guard);
        statusLayout = findView(R.id.gift_contributor_status_llyt);
        rankDiffText = findView(R.id.cell_gift_contributor_new_nopic_tv);
        seizeText = findView(R.id.gift_contributor_top_name_seize_tv);

        topBgLayout = findView(R.id.gift_new_contributor_top_bg_llyt);
        topBgIcon = findView(R.id.gift_new_contributor_top_bg_iv);
        topRankIcon = findView(R.id.gift_new_contributor_top_bg_rank_iv);

        // setCompoundDrawables, used in bind, draws a drawable only inside bounds set beforehand,
        // so each arrow is given its own minimum size here.
        downDrawable = context.getResources().getDrawable(R.drawable.gift_new_contributor_down_img);
        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
        upDrawable = context.getResources().getDrawable(R.drawable.gift_new_contributor_top_img);
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());

        contentLayout = findView(R.id.content_layout);
        selectedLeftView = findView(R.id.selected_left_view);
        Typeface typeface = FontManager.getInstance().getTypeface(getContext().getAssets(), "Komet_Pro_Heavy_Italic.otf");
        coinText.setTypeface(typeface);
        heartIcon = findView(R.id.iv_gender_heart);
        verifyLayout = findView(R.id.flowlayout);
    }

    protected void setName(String username, int uid) {
        nameText.setText(UserViewUtils.getNickText(username, uid));
    }

    @Override
    public void onClick(View v) {
        ContributorAction.showUserInfo(context, contributor);
    }

    @Override
    public void bind(GiftContributorModel model, int position) {

        // A null model returns before any view is touched, so a recycled row keeps its previous
        // contents.
        if (model == null) {
            return;
        }
        contributor = model;
        user = model.user;
        // Compact lists start after the top three, so position 0 shows "4". Only this branch
        // checks topBgLayout for null; the full-mode branch below calls it directly.
        if (compactMode) {
            if (topBgLayout != null) topBgLayout.setVisibility(View.INVISIBLE);
            rankText.setText("" + (position + 4));
        } else {
            // Positions 0, 1 and 2 hide the number and show the first, second and third place
            // background and flag; position 5, for example, falls to the default case and shows
            // "6".
            switch (position) {
                case 0:
                    rankText.setVisibility(View.GONE);
                    topBgLayout.setVisibility(View.VISIBLE);
                    topBgIcon.setImageResource(R.drawable.gift_new_contributor_top_one_bg);
                    topRankIcon.setImageResource(R.drawable.gift_new_contributor_top_one_flag);
                    break;
                case 1:
                    rankText.setVisibility(View.GONE);
                    topBgLayout.setVisibility(View.VISIBLE);
                    topBgIcon.setImageResource(R.drawable.gift_new_contributor_top_two_bg);
                    topRankIcon.setImageResource(R.drawable.gift_new_contributor_top_two_flag);
                    break;
                case 2:
                    rankText.setVisibility(View.GONE);
                    topBgLayout.setVisibility(View.VISIBLE);
                    topBgIcon.setImageResource(R.drawable.gift_new_contributor_top_three_bg);
                    topRankIcon.setImageResource(R.drawable.gift_new_contributor_top_three_flag);
                    break;
                default:
                    rankText.setVisibility(View.VISIBLE);
                    rankText.setText("" + (position + 1));
                    topBgLayout.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // Any is_new other than 0 shows "NEW". Otherwise rank_diff 0 shows "-", a positive value
        // such as 3 shows "3" with the up arrow, and a negative value such as -2 shows "-2" with
        // the down arrow.
        if (model.is_new == 0) {
            if (model.rank_diff == 0) {
                rankDiffText.setText("-");
                rankDiffText.setCompoundDrawables(null, null, null, null);
            } else if (model.rank_diff > 0) {
                rankDiffText.setText(model.rank_diff + "");
                rankDiffText.setCompoundDrawables(upDrawable, null, null, null);
            } else {
                rankDiffText.setText(model.rank_diff + "");
                rankDiffText.setCompoundDrawables(downDrawable, null, null, null);
            }
        } else {
            rankDiffText.setText("NEW");
            rankDiffText.setCompoundDrawables(null, null, null, null);
        }

        // A hide value of 1 swaps the identity views for the secret icon and the placeholder text;
        // any other value shows them. guardIcon is reset to GONE in both branches, so a recycled
        // row shows it only when this model has a headline.
        if (model.hide == 1) {
            secretIcon.setVisibility(View.VISIBLE);
            portrait.setVisibility(View.INVISIBLE);
            guardIcon.setVisibility(View.GONE);
            genderIcon.setVisibility(View.GONE);
            contributorIcon.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            seizeText.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        } else {
            statusLayout.setVisibility(View.VISIBLE);
            secretIcon.setVisibility(View.GONE);
            portrait.setVisibility(View.VISIBLE);
            guardIcon.setVisibility(View.GONE);
            genderIcon.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            seizeText.setVisibility(View.GONE);

            // Only the first headline's icon is shown, as the bitmap IconBitmapManager returns for
            // it; the privilege icon is set whenever privilege_info is present, even with no
            // headlines.
            if (model.privilege_info != null) {
                List<PrivilegeModel.DialogInfoBean.HeadLineBean> headLines = model.privilege_info.getHead_line();
                if (headLines != null && !headLines.isEmpty()) {
                    PrivilegeModel.DialogInfoBean.HeadLineBean headLine = headLines.get(0);
                    guardIcon.setVisibility(View.VISIBLE);
                    guardIcon.setImageBitmap(IconBitmapManager.getInstance().getBitmap(headLine.getIcon()));
                }
                UserViewUtils.setPrivilegeIcon(contributorIcon, model.privilege_info);
            }

            // Without a user, the portrait, name, gender, heart and tags keep what the recycled
            // row last showed.
            if(model.user !=null){
                ImageLoader.loadImage(model.user.getPortrait(), portrait, R.drawable.user_avatar_circle_place_holder, 38, 38);
                setName(model.user.nick, model.user.id);
                UserViewUtils.setGender(genderIcon, model.user.gender);
                // Gender 1 selects the blue heart, and every other value selects the red heart.
                if (model.user.gender == 1) {
                    heartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
                } else {
                    heartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
                }

                UserViewUtils.showVerifyTags(model.user.getSelectedVerifyList(), verifyLayout, model.user.level, model.user.gender, 15);
            }

        }

        // A row whose user id matches UserManager's uid gets the left marker and the tinted
        // background, and every other row is reset to white; this applies to hidden rows as well.
        // Layouts without these views skip the highlight.
        if (user != null && user.id == UserManager.getInstance().getUid()) {
            if (selectedLeftView != null && contentLayout != null) {
                selectedLeftView.setVisibility(View.VISIBLE);
                contentLayout.setBackgroundResource(R.color.color_FFEFF3);
            }
        } else {
            if (selectedLeftView != null && contentLayout != null) {
                selectedLeftView.setVisibility(View.GONE);
                contentLayout.setBackgroundResource(R.color.white);
            }
        }

        // The coin text is the raw contribution followed by " 音票", so 1200 becomes "1200 音票";
        // ContributorViewHolder overwrites this text after calling super.
        topMosaicView.setVisibility(View.GONE);
        coinText.setText(model.contribution + " 音票");
    }
}
