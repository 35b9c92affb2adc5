/*
 * Shows a centred, cancelable dialog that ranks users by love value in a live room. The
 * constructor inflates the layout, binds the views and at once requests the "love" rank list
 * through LiveNetManager. A successful reply goes to bindRankList, which sorts the entries by
 * point, fills three fixed podium slots and passes the remaining entries to a ListView adapter,
 * scrolling toward the current user. An optional reset area clears love values in one of two ways:
 * it posts a ResetLoveValueEvent, or, for audio clubs, it lets the user pick a scope in an
 * AlertDialog and sends the reset through LoveValueService. The LiveModel and AudioLinkInfo passed
 * in supply the ids for the request, the event and the reset calls.
 */
package com.quavatro.cyvozo.business.audio.club.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtil;
import com.quavatro.cyvozo.common.widget.ScreenUtil;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.listview.adapter.CellListAdapter;
import com.quavatro.cyvozo.business.audio.club.link.LoveValueService;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.MakeFriendLinkInfoCell;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendRankListModel;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendLoveModel;
import com.quavatro.cyvozo.business.audio.makefriend.model.ResetLoveValueEvent;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrls;
import com.quavatro.cyvozo.mechanism.font.FontManager;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MakeFriendLoveValueListDialog extends Dialog {
    private View buttonLayout;
    private TextView titleText;
    private TextView valueText;
    private SimpleDraweeView firstPortrait;
    private TextView firstName;
    private TextView firstValue;
    private ImageView firstGenderIcon;
    private LinearLayout firstFlowLayout;
    private ImageView firstHeartIcon;
    private SimpleDraweeView secondPortrait;
    private TextView secondName;
    private TextView secondValue;
    private ImageView secondGenderIcon;
    private LinearLayout secondFlowLayout;
    private ImageView secondHeartIcon;
    private SimpleDraweeView thirdPortrait;
    private TextView thirdName;
    private TextView thirdValue;
    private ImageView thirdGenderIcon;
    private LinearLayout thirdFlowLayout;
    private ImageView thirdHeartIcon;
    private ListView rankListView;
    private CellListAdapter<MakeFriendLoveModel> rankAdapter;
    private View resetLayout;
    private Button resetButton;
    /**
     * Supplies the room id for the rank request, the reset event and every reset call.
     * loadRankData returns early when it is null, but the reset click handler calls isAudioClub on
     * it directly.
     */
    private LiveModel liveModel;
    /**
     * Held separately so that showClearDialog can build its AlertDialog from the caller's context.
     */
    private Context context;
    /**
     * Its u.id names the linked user whose ranking is fetched and whose value a single-user reset
     * targets.
     */
    private AudioLinkInfo audioLinkInfo;

    public MakeFriendLoveValueListDialog(Context context, int showReset, LiveModel liveModel, AudioLinkInfo audioLinkInfo) {
        super(context, R.style.Room_User_BottomShowDialog);
        this.context = context;
        this.audioLinkInfo = audioLinkInfo;

        this.liveModel = liveModel;
        setContentView(R.layout.make_friend_value_list_layout);

        Window w = getWindow();
        WindowManager.LayoutParams wl = w.getAttributes();
        // A ColorDrawable made with no arguments has colour 0, which is transparent. It replaces
        // the themed window background, so only the layout's own drawing shows.
        w.setBackgroundDrawable(new ColorDrawable());
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Leaves 60dp of total horizontal margin. For example, a 1080px-wide screen at density 3
        // gives 1080 - 180 = 900px.
        wl.width = ScreenUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 60.0F);
        w.setGravity(Gravity.CENTER);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        buttonLayout = findViewById(R.id.layoutButton);
        titleText = (TextView) findViewById(R.id.listTitleText);
        valueText = (TextView) findViewById(R.id.listValueText);

        firstPortrait = (SimpleDraweeView) findViewById(R.id.user_portrait_lv1);
        firstName = (TextView) findViewById(R.id.user_name_lv1);
        firstValue = (TextView) findViewById(R.id.user_value_lv1);


        secondPortrait = (SimpleDraweeView) findViewById(R.id.user_portrait_lv2);
        secondName = (TextView) findViewById(R.id.user_name_lv2);
        secondValue = (TextView) findViewById(R.id.user_value_lv2);

        thirdPortrait = (SimpleDraweeView) findViewById(R.id.user_portrait_lv3);
        thirdName = (TextView) findViewById(R.id.user_name_lv3);
        thirdValue = (TextView) findViewById(R.id.user_value_lv3);

        firstHeartIcon = (ImageView) findViewById(R.id.iv_gender_heart_lv1);
        firstGenderIcon = (ImageView) findViewById(R.id.img_gender_lv1);

        secondHeartIcon = (ImageView) findViewById(R.id.iv_gender_heart_lv2);
        secondGenderIcon = (ImageView) findViewById(R.id.img_gender_lv2);

        thirdHeartIcon = (ImageView) findViewById(R.id.iv_gender_heart_lv3);
        thirdGenderIcon = (ImageView) findViewById(R.id.img_gender_lv3);

        rankListView = (ListView) findViewById(R.id.listview);
        resetLayout = findViewById(R.id.resetLayout);
        resetButton = (Button) findViewById(R.id.resetLoveValue);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list closes first, before the scope picker appears or the reset event is
                // posted.
                dismiss();

                // Audio clubs choose a reset scope in a picker. Other rooms post a single-user
                // reset event for some subscriber to handle.
                if (liveModel.isAudioClub()) {
                    showClearDialog();
                } else {
                    EventBus.getDefault().post(new ResetLoveValueEvent(MakeFriendLoveValueListDialog.this.liveModel.id,
                            MakeFriendLoveValueListDialog.this.audioLinkInfo.u.id));
                }
            }
        });
        buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only the value 1 shows the reset area. Any other value leaves the visibility set in the
        // layout.
        if (showReset == 1) {
            resetLayout.setVisibility(View.VISIBLE);
        }

        // The same typeface is applied to the three podium value labels only. The list rows are
        // not affected.
        Typeface typeface = FontManager.getInstance().getTypeface(getContext().getAssets(), "home_komet_pro_heavy_italic.otf");
        firstValue.setTypeface(typeface);
        secondValue.setTypeface(typeface);
        thirdValue.setTypeface(typeface);

        firstFlowLayout = (LinearLayout) findViewById(R.id.flowlayout_lv1);
        secondFlowLayout = (LinearLayout) findViewById(R.id.flowlayout_lv2);
        thirdFlowLayout = (LinearLayout) findViewById(R.id.flowlayout_lv3);

        // Called last, after every view field is bound, because the response callback writes into
        // those views.
        loadRankData();
    }

    /**
     * Offers two scopes. Picking item 0 resets only the linked user, audioLinkInfo.u.id. Any other
     * item passes -1, which resetLoveValue reads as everyone.
     */
    private void showClearDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final CharSequence[] items = {"清空当前主播", "全部清空"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                if (which == 0) {
                    resetLoveValue(liveModel.id, audioLinkInfo.u.id);
                } else {
                    resetLoveValue(liveModel.id, -1);
                }
            }
        });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * -1 is a sentinel for all users and is sent to LoveValueService as an array holding 0. Any
     * other sn is sent as a one-element array. The toast appears as soon as sendToUsers returns;
     * nothing here checks the result.
     */
    private void resetLoveValue(String liveId, int sn) {
        if (sn == -1) {
            LoveValueService.getInstance().sendToUsers(UserManager.getInstance().getUserId(), liveId, new int[]{0});
            ToastUtil.show("所有用户真爱值重置成功");
        } else {
            LoveValueService.getInstance().sendToUsers(UserManager.getInstance().getUserId(), liveId, new int[]{sn});
            ToastUtil.show("重置成功");
        }
    }

    private void loadRankData() {
        if (liveModel == null) {
            return;
        }

        // Fetches the "love" rank list for this room and linked user on behalf of the current
        // user, passing 0 and 10 alongside. The returned request is subscribed with a
        // DefaultSubscriber.
        LiveNetManager.getRankList(new HttpCallback<ModelHttpResponse<MakeFriendRankListModel>>() {
            @Override
            public void onSuccess(ModelHttpResponse<MakeFriendRankListModel> data) {
                // If the response or its payload is null, nothing is bound. The dialog stays open
                // with the views as they were inflated.
                if (data != null && data.getData() != null) {
                    bindRankList(data.getData());
                }
            }

            @Override
            public void onFail(int code, String reason) {
                // On failure the reason is appended to the toast and the dialog closes, so the
                // user never sees an empty ranking.
                ToastUtil.show("获取贡献榜失败!!!" + reason);
                dismiss();
            }
        }, liveModel.id, audioLinkInfo.u.id, UserManager.getInstance().getUserId(), 0, 10, "love")
                .subscribe(new DefaultSubscriber("MakeFriendLoveValueListDialog-->initData"));
    }

    /**
     * Values of ten million or more show a fixed cap. Values from 1,000,000 up are divided by
     * 10,000 and suffixed with "w", for example 1,234,567 becomes "123.5w". Values of 999,999 or
     * less print as plain digits.
     */
    public static String formatPoint(int point) {
        if (point >= 10000000) {
            return "999.9w+";
        } else if (point > 999999) {
            return String.format("%.1f", point / 10000.0) + "w";
        } else {
            return String.valueOf(point);
        }
    }

    /**
     * Fills the title and tips when present. It then fills the top three podium slots and lists
     * everyone else below them.
     */
    private void bindRankList(MakeFriendRankListModel listModel) {
        if (listModel == null) {
            this.dismiss();
            return;
        }

        if (listModel.getTips() != null) {
            valueText.setText(listModel.getTips());
        }

        if (listModel.getTitle() != null) {
            titleText.setText(listModel.getTitle());
        }

        // The raw List is cast to MakeFriendLoveModel per element. A null rank list becomes empty,
        // so all three podium slots show the placeholder.
        List list = listModel.getRank_list();
        if (list == null) {
            list = new ArrayList();
        }
        // Sorts in descending order because the comparator returns b minus a. For example, points
        // 50 and 80 give 80 - 50 > 0, so 80 comes first.
        Collections.sort(list, new Comparator() {
            public int compare(Object a, Object b) {
                return compareByPoint((MakeFriendLoveModel) a, (MakeFriendLoveModel) b);
            }

            public int compareByPoint(MakeFriendLoveModel a, MakeFriendLoveModel b) {
                return b.getPoint() - a.getPoint();
            }
        });
        // The first-place slot takes list index 0. The second and third slots repeat this pattern
        // with indexes 1 and 2.
        if (list.size() > 0) {
            final MakeFriendLoveModel rank = (MakeFriendLoveModel) list.get(0);
            String portraitUrl = ImageUrls.getResizedUrl(rank.getPortrait(), 100, 100);
            ImageLoader.display(firstPortrait, portraitUrl, ImageRequest.CacheChoice.SMALL);
            firstName.setText(rank.getNick());
            firstValue.setText(formatPoint(rank.getPoint()));
            firstGenderIcon.setVisibility(View.VISIBLE);
            UserViewUtils.setGenderIcon(firstGenderIcon, rank.getGender());
            // Gender 1 gets the blue heart. Every other gender value, including 0, gets the red
            // one.
            if (rank.getGender() == 1) {
                firstHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
            } else {
                firstHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
            }

            UserViewUtils.showVerifyIcons(rank.getSelectedVerifyList(), firstFlowLayout, rank.getLevel(), rank.getGender(), 15);
        } else {
            // An empty slot hides the gender icon, shows the placeholder name and blanks the value
            // text.
            firstGenderIcon.setVisibility(View.GONE);
            firstName.setText("虚位以待");
            firstValue.setText("");
        }

        if (list.size() > 1) {
            final MakeFriendLoveModel rank = (MakeFriendLoveModel) list.get(1);
            String portraitUrl = ImageUrls.getResizedUrl(rank.getPortrait(), 100, 100);
            ImageLoader.display(secondPortrait, portraitUrl, ImageRequest.CacheChoice.SMALL);
            secondName.setText(rank.getNick());
            secondValue.setText(formatPoint(rank.getPoint()));
            secondGenderIcon.setVisibility(View.VISIBLE);
            UserViewUtils.setGenderIcon(secondGenderIcon, rank.getGender());
            if (rank.getGender() == 1) {
                secondHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
            } else {
                secondHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
            }

            UserViewUtils.showVerifyIcons(rank.getSelectedVerifyList(), secondFlowLayout, rank.getLevel(), rank.getGender(), 15);
        } else {
            secondGenderIcon.setVisibility(View.GONE);
            secondName.setText("虚位以待");
            secondValue.setText("");
        }

        if (list.size() > 2) {
            final MakeFriendLoveModel rank = (MakeFriendLoveModel) list.get(2);
            String portraitUrl = ImageUrls.getResizedUrl(rank.getPortrait(), 100, 100);
            ImageLoader.display(thirdPortrait, portraitUrl, ImageRequest.CacheChoice.SMALL);
            thirdName.setText(rank.getNick());
            thirdValue.setText(formatPoint(rank.getPoint()));
            thirdGenderIcon.setVisibility(View.VISIBLE);
            UserViewUtils.setGenderIcon(thirdGenderIcon, rank.getGender());
            if (rank.getGender() == 1) {
                thirdHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_blue);
            } else {
                thirdHeartIcon.setBackgroundResource(R.drawable.make_friend_link_heart_red);
            }

            UserViewUtils.showVerifyIcons(rank.getSelectedVerifyList(), thirdFlowLayout, rank.getLevel(), rank.getGender(), 15);
        } else {
            thirdGenderIcon.setVisibility(View.GONE);
            thirdName.setText("虚位以待");
            thirdValue.setText("");
        }

        // subList is a view of the entries from fourth place onward. With three or fewer entries
        // the method returns before any adapter is attached.
        if (list.size() > 3) {
            list = list.subList(3, list.size());
        } else {
            return;
        }

        // A new adapter is created each time entries are bound. Rows are rendered by
        // MakeFriendLinkInfoCell.
        rankAdapter = new CellListAdapter<>(MakeFriendLinkInfoCell.class);
        rankListView.setAdapter(rankAdapter);
        rankAdapter.setData(list);
        // The search starts at sublist index 1, so a current user in fourth place (index 0) causes
        // no scroll. It stops at the first id match.
        for (int i = 1; i < list.size(); i++) {
            if (((MakeFriendLoveModel) list.get(i)).getId() == UserManager.getInstance().getUserId()) {
                final int selectedIndex = i;
                // setSelection(i - 1) puts the row above the current user at the top. For example,
                // sixth place is index 2, so selection 1 shows the user as the second visible row.
                // Posting it lets the ListView process the new adapter data before scrolling.
                rankListView.post(new Runnable() {
                    @Override
                    public void run() {
                        rankListView.setSelection(selectedIndex - 1);
                    }
                });
                break;
            }
        }
    }
}
