/*
 * Fills a leaderboard header with the top three gift contributors and shows a tip layer when
 * hiding is switched on. initView caches each slot's views and attaches tap handlers. bindData
 * needs those cached views: it stores the ranked list, sets the tip, then has bindTopContributors
 * fill slots one to three in list order. The stored list is shared state, and the tap handlers
 * read it at click time, so they act on the most recently bound list. updateHideTip switches the
 * tip alone, without rebinding the slots.
 */
package com.quavatro.cyvozo.newcontributor.normalcontributor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.audio.club.view.MakeFriendLoveValueListDialog;
import com.quavatro.cyvozo.common.util.CommonUtil;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.font.FontManager;
import com.quavatro.cyvozo.newcontributor.helper.ContributorAction;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import java.util.ArrayList;

public class GiftNormalContributorHeader extends CustomBaseViewLinear {
  private View hideTipLayout;// 隐身开启时的提示层

  /**
   * Both fields are set by bindData. contributorList is the list the three tap handlers read when
   * clicked.
   */
  private GiftContributorListModel contributorListModel;
  private ArrayList<GiftContributorModel> contributorList;

  private LinearLayout twoStatusLayout;
  private LinearLayout threeStatusLayout;
  private LinearLayout oneStatusLayout;

  private SimpleDraweeView topTwoImg;
  private SimpleDraweeView topOneImg;
  private SimpleDraweeView topThreeImg;
  private TextView topOneName;
  private TextView topTwoName;
  private TextView topThreeName;
  private ImageView topOneGender;
  private ImageView topTwoGender;
  private ImageView topThreeGender;
  private ImageView topOneLevel;
  private ImageView topOneDignitary;
  private ImageView topTwoDignitary;
  private ImageView topThreeDignitary;
  private TextView topTwoCoinCount;
  private ImageView heartLv2;
  private TextView topThreeCoinCount;
  private TextView topOneCoinCount;
  private TextView topOneStats;
  private TextView topTwoStats;
  private TextView topThreeStats;
  private View topThreeMosaic;
  private View topOneMosaic;
  private View topTwoMosaic;
  private ImageView topOneSecret;
  private TextView topOneNameSeize;
  private ImageView topTwoSecret;
  private TextView topTwoNameSeize;
  private ImageView topThreeSecret;
  private TextView topThreeNameSeize;
  private ImageView heartLv1;
  private ImageView heartLv3;

  private LinearLayout flowLayoutOne;
  private LinearLayout flowLayoutTwo;
  private LinearLayout flowLayoutThree;

  private int type;

  public GiftNormalContributorHeader(Context context) {
    super(context);
  }

  public GiftNormalContributorHeader(Context context, int type) {
    super(context);
    this.type = type;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  protected void initView() {
    // The bind methods use these fields without null checks, so each ID must exist in the header
    // layout.
    hideTipLayout = findViewById(R.id.host_hide_tip_layout);
    twoStatusLayout = (LinearLayout) findViewById(R.id.gift_contributor_two_status_llyt);
    threeStatusLayout = (LinearLayout) findViewById(R.id.gift_contributor_three_status_llyt);
    oneStatusLayout = (LinearLayout) findViewById(R.id.gift_contributor_one_status_llyt);
    topTwoImg = (SimpleDraweeView) findViewById(R.id.gift_contributor_top_two_img);
    topOneImg = (SimpleDraweeView) findViewById(R.id.gift_new_contributor_top_one_img);
    topThreeImg = (SimpleDraweeView) findViewById(R.id.gift_new_contributor_top_three_img);
    topOneName = (TextView) findViewById(R.id.gift_contributor_top_one_name_tv);
    topTwoName = (TextView) findViewById(R.id.gift_contributor_top_two_name_tv);
    topThreeName = (TextView) findViewById(R.id.gift_contributor_top_three_name_tv);
    topOneGender = (ImageView) findViewById(R.id.gift_contributor_top_one_gender_iv);
    topTwoGender = (ImageView) findViewById(R.id.gift_contributor_top_two_gender_iv);
    topThreeGender = (ImageView) findViewById(R.id.gift_contributor_top_three_gender_iv);
    topOneLevel = (ImageView) findViewById(R.id.gift_contributor_top_one_level_iv);
    topOneDignitary = (ImageView) findViewById(R.id.gift_contributor_top_one_dignitary_iv);
    topTwoDignitary = (ImageView) findViewById(R.id.gift_contributor_top_two_dignitary_iv);
    topThreeDignitary = (ImageView) findViewById(R.id.gift_contributor_top_three_dignitary_iv);
    topTwoCoinCount = (TextView) findViewById(R.id.gift_contributor_top_two_coin_count_tv);
    heartLv2 = (ImageView) findViewById(R.id.iv_gender_heart_lv2);
    topThreeCoinCount = (TextView) findViewById(R.id.gift_contributor_top_three_coin_count_tv);
    topOneCoinCount = (TextView) findViewById(R.id.gift_contributor_top_one_coin_count_tv);
    heartLv1 = (ImageView) findViewById(R.id.iv_gender_heart_lv1);
    heartLv3 = (ImageView) findViewById(R.id.iv_gender_heart_lv3);
    topOneStats = (TextView) findViewById(R.id.gift_contributor_top_one_stats_tv);
    topTwoStats = (TextView) findViewById(R.id.gift_contributor_top_two_stats_tv);
    topThreeStats = (TextView) findViewById(R.id.gift_contributor_top_three_stats_tv);
    topThreeMosaic = findViewById(R.id.gift_contributor_top_three_mosaic_iv);
    topOneMosaic = findViewById(R.id.gift_contributor_top_one_mosaic_iv);
    topTwoMosaic = findViewById(R.id.gift_contributor_top_two_mosaic_iv);
    topOneSecret = (ImageView) findViewById(R.id.gift_new_contributor_top_one_secret_iv);
    topTwoSecret = (ImageView) findViewById(R.id.gift_new_contributor_top_two_secret_iv);
    topThreeSecret = (ImageView) findViewById(R.id.gift_new_contributor_top_three_secret_iv);
    topOneNameSeize = (TextView) findViewById(R.id.gift_contributor_top_one_name_seize_tv);
    topTwoNameSeize = (TextView) findViewById(R.id.gift_contributor_top_two_name_seize_tv);
    topThreeNameSeize = (TextView) findViewById(R.id.gift_contributor_top_three_name_seize_tv);

    // Each slot maps to a fixed list index: the second slot opens index 1, the first index 0 and
    // the third index 2. A repeated fast tap is dropped first. The size guard makes a tap on a
    // slot with no contributor do nothing, for example tapping the third slot when only two are
    // bound.
    findViewById(R.id.gift_contributor_top_two_item_llyt).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v)) {
          return;
        }
        if (contributorList != null && contributorList.size() >= 2) {
          ContributorAction.handleContributorClick(context, contributorList.get(1));
        }
      }
    });
    findViewById(R.id.gift_contributor_top_one_item_llyt).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v)) {
          return;
        }
        if (contributorList != null && contributorList.size() >= 1) {
          ContributorAction.handleContributorClick(context, contributorList.get(0));
        }
      }
    });
    findViewById(R.id.gift_contributor_top_three_item_llyt).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick(v)) {
          return;
        }
        if (contributorList != null && contributorList.size() >= 3) {
          ContributorAction.handleContributorClick(context, contributorList.get(2));
        }
      }
    });

    // The font comes from the app's assets and is applied only to the three contribution counts.
    Typeface typeFace = FontManager.getInstance().getTypeface(getContext().getAssets(), "Komet_Pro_Heavy_Italic.otf");
    topOneCoinCount.setTypeface(typeFace);
    topTwoCoinCount.setTypeface(typeFace);
    topThreeCoinCount.setTypeface(typeFace);

    // These rows receive each slot's verify tags in bindTopContributors.
    flowLayoutOne = (LinearLayout) findViewById(R.id.flowlayout_one);
    flowLayoutTwo = (LinearLayout) findViewById(R.id.flowlayout_two);
    flowLayoutThree = (LinearLayout) findViewById(R.id.flowlayout_three);
  }

  public void bindData(boolean isMsgCard, GiftContributorListModel contributorListModel, ArrayList<GiftContributorModel> contributorLists) {

    // Both values are stored before the null check, so the tap handlers see the new list even when
    // the list model is null.
    this.contributorListModel = contributorListModel;

    this.contributorList = contributorLists;

    if (contributorListModel == null) {
      return;
    }

    // The tip shows only when both conditions hold. For example, a message card with open_all 1
    // shows it, while open_all 0, or any call that is not for a message card, hides it.
    if (isMsgCard && contributorListModel.open_all == 1) {
      hideTipLayout.setVisibility(View.VISIBLE);
    } else {
      hideTipLayout.setVisibility(View.GONE);
    }

    bindTopContributors(contributorLists);
  }

  /**
   * Applies the same rule as bindData but takes the status value directly. This lets a caller
   * change the tip without passing the list again.
   */
  public void updateHideTip(boolean isMsgCard, int status) {
    if (isMsgCard && status == 1) {
      hideTipLayout.setVisibility(View.VISIBLE);
    } else {
      hideTipLayout.setVisibility(View.GONE);
    }
  }


  /**
   * Slots are filled in rank order. Each slot reads the user data when user is non-null and then
   * sets visibility from the hide flag. Slots past the end of the list are not touched, so they
   * keep whatever an earlier bind put there. A null entry leaves its own slot unchanged, but later
   * slots are still filled.
   */
  private void bindTopContributors(ArrayList<GiftContributorModel> contributors) {
    if (contributors == null || contributors.size() == 0) {
      return;
    }
    // Index 0 is the top contributor and fills the first-place views.
    GiftContributorModel contri = contributors.get(0);
    if (contri != null) {
      if (contri.user != null) {
        // The avatar is requested at 50 by 50.
        loadAvatar(contri.user.getPortrait(), topOneImg, 50, 50);

        topOneName.setText(CommonUtil.getNickName(contri.user.nick, contri.user.id));

        CommonUtil.setGender(topOneGender, contri.user.gender);

        topOneCoinCount.setText(MakeFriendLoveValueListDialog.formatPoint(contri.contribution));

        // Gender 1 gets the blue heart, and every other value, 0 included, gets the red one.
        if (contri.user.gender == 1) {
          heartLv1.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
        } else {
          heartLv1.setBackgroundResource(R.drawable.make_friend_link_heart_red);
        }

        // The verify tags go into this slot's own flow row, using the user's level and gender.
        CommonUtil.showVerifyTags(contri.user.getSelectedVerifyList(), flowLayoutOne, contri.user.level, contri.user.gender,15);
      }

      //头像遮罩
      if (contri.hide == 1) {
        // For a hidden contributor only the secret icon is shown. Avatar, name, gender, level and
        // privilege views are hidden, and the name and tags set above stay in place but out of
        // sight.
        oneStatusLayout.setVisibility(GONE);
        topOneMosaic.setVisibility(View.GONE);
        topOneSecret.setVisibility(View.VISIBLE);
        topOneImg.setVisibility(View.GONE);
        topOneGender.setVisibility(View.GONE);
        topOneLevel.setVisibility(View.GONE);
        topOneDignitary.setVisibility(View.GONE);
        topOneName.setVisibility(View.GONE);
        topOneNameSeize.setVisibility(View.GONE);
      } else {
        // For a visible contributor the avatar, name and gender are shown and the privilege view
        // is set from privilege_info. The level view stays hidden in both branches.
        oneStatusLayout.setVisibility(View.GONE);
        topOneMosaic.setVisibility(View.GONE);
        topOneSecret.setVisibility(View.GONE);
        topOneImg.setVisibility(View.VISIBLE);
        topOneGender.setVisibility(View.VISIBLE);
        topOneLevel.setVisibility(View.GONE);
        topOneName.setVisibility(View.VISIBLE);
        topOneNameSeize.setVisibility(View.GONE);
        CommonUtil.setPrivilege(topOneDignitary ,contri.privilege_info);
      }
    }

    // A one-item list stops here, so only the first slot is updated.
    if (contributors.size() <= 1) {
      return;
    }

    // Index 1 fills the second-place views in the same way, setting the slot-two heart and flow
    // row.
    GiftContributorModel contri2 = contributors.get(1);
    if (contri2 != null) {
      if (contri2.user != null) {
        loadAvatar(contri2.user.getPortrait(), topTwoImg, 50, 50);

        topTwoName.setText(CommonUtil.getNickName(contri2.user.nick, contri2.user.id));

        CommonUtil.setGender(topTwoGender, contri2.user.gender);

        topTwoCoinCount.setText(MakeFriendLoveValueListDialog.formatPoint(contri2.contribution));

        if (contri2.user.gender == 1) {
          heartLv2.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
        } else {
          heartLv2.setBackgroundResource(R.drawable.make_friend_link_heart_red);
        }

        CommonUtil.showVerifyTags(contri2.user.getSelectedVerifyList(), flowLayoutTwo, contri2.user.level, contri2.user.gender,15);
      }

      //头像遮罩
      if (contri2.hide == 1) {
        // As in slot one, hiding leaves only the secret icon showing. The status layout, mosaic
        // and name-seize views are hidden in both branches.
        twoStatusLayout.setVisibility(GONE);
        topTwoMosaic.setVisibility(View.GONE);
        topTwoSecret.setVisibility(View.VISIBLE);
        topTwoImg.setVisibility(View.GONE);
        topTwoGender.setVisibility(View.GONE);
        topTwoDignitary.setVisibility(View.GONE);
        topTwoName.setVisibility(View.GONE);
        topTwoNameSeize.setVisibility(View.GONE);
      } else {
        twoStatusLayout.setVisibility(View.GONE);
        topTwoName.setVisibility(View.VISIBLE);
        topTwoMosaic.setVisibility(View.GONE);
        topTwoSecret.setVisibility(View.GONE);
        topTwoImg.setVisibility(View.VISIBLE);
        topTwoGender.setVisibility(View.VISIBLE);
        topTwoNameSeize.setVisibility(View.GONE);
        CommonUtil.setPrivilege(topTwoDignitary ,contri2.privilege_info);
      }
    }

    // A two-item list stops here, leaving the third slot as it was.
    if (contributors.size() <= 2) {
      return;
    }

    // Index 2 fills the third-place views. It is the last slot, so any entries after it are never
    // shown in the header.
    GiftContributorModel contri3 = contributors.get(2);
    if (contri3 != null) {
      if (contri3.user != null) {
        loadAvatar(contri3.user.getPortrait(), topThreeImg, 50, 50);

        topThreeName.setText(CommonUtil.getNickName(contri3.user.nick, contri3.user.id));

        CommonUtil.setGender(topThreeGender, contri3.user.gender);

        topThreeCoinCount.setText(MakeFriendLoveValueListDialog.formatPoint(contri3.contribution));

        if (contri3.user.gender == 1) {
          heartLv3.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
        } else {
          heartLv3.setBackgroundResource(R.drawable.make_friend_link_heart_red);
        }

        CommonUtil.showVerifyTags(contri3.user.getSelectedVerifyList(), flowLayoutThree, contri3.user.level, contri3.user.gender,15);
      }

      //头像遮罩
      if (contri3.hide == 1) {
        // The status layout is hidden in both branches for this slot as well, so it is never shown
        // by this method.
        threeStatusLayout.setVisibility(GONE);
        topThreeName.setVisibility(View.GONE);
        topThreeMosaic.setVisibility(View.GONE);
        topThreeSecret.setVisibility(View.VISIBLE);
        topThreeImg.setVisibility(View.GONE);
        topThreeGender.setVisibility(View.GONE);
        topThreeDignitary.setVisibility(View.GONE);
        topThreeNameSeize.setVisibility(View.GONE);
      } else {
        threeStatusLayout.setVisibility(GONE);
        topThreeName.setVisibility(View.VISIBLE);
        topThreeMosaic.setVisibility(View.GONE);
        topThreeSecret.setVisibility(View.GONE);
        topThreeImg.setVisibility(View.VISIBLE);
        topThreeGender.setVisibility(View.VISIBLE);
        topThreeNameSeize.setVisibility(View.GONE);
        CommonUtil.setPrivilege(topThreeDignitary ,contri3.privilege_info);
      }

    }

  }

  /**
   * Protected so a subclass can change how avatars load. Here it passes the URL, target view and
   * size straight to ImageLoader.
   */
  protected void loadAvatar(String avatarUrl, SimpleDraweeView simpleDraweeView, int width, int height) {
    ImageLoader.loadImage(avatarUrl, simpleDraweeView, 0, width, height);
  }

  /**
   * This layout must contain every ID looked up in initView.
   */
  @Override
  protected int getLayoutId() {
    return R.layout.gift_new_normal_contributor_header;
  }
}
