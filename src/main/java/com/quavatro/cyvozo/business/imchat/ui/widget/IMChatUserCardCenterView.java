/*
 * Shows a user's mini card inside a one-to-one chat: avatar, gender, name, level and verify icons,
 * signature, an optional skill card and up to three album thumbnails. initViews binds the child
 * views. loadUserInfo requests the profile; on success the callback fills the card, stores the
 * user model and then starts an album request whose result goes to setAlbumUrls. Tapping the
 * header opens the user's page, and tapping a visible thumbnail opens the album preview at that
 * index. The head-animation methods pass lifecycle control to the avatar view.
 */
package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageBusinessCardContent;
import com.quavatro.cyvozo.business.imchat.ui.commons.message.UiUser;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.album.presenter.AlbumPresenter;
import com.quavatro.cyvozo.business.user.album.callback.EmptyAlbumListener;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.business.user.portrait.widget.UserHeadView;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.util.UserViewUtils;
import com.quavatro.cyvozo.mechanism.image2.PicLoader;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackPhotoClick;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.tracker.Trackers;
import com.quavatro.cyvozo.user.skill.widget.SkillCardView;

import java.util.ArrayList;

/**
 * 一对一中心消息的用户迷你卡片
 */
public class IMChatUserCardCenterView extends IMChatBaseView implements View.OnClickListener {


    private View cardTopView;

    private UserHeadView userHeadView;
    private ImageView genderIcon;
    private TextView nameText;
    private TextView genderText;

    private LinearLayout verifyLayout;//用户等级和认证信息

    private TextView summaryText;//用户个性签名

    private View skillCardPanel;
    private SkillCardView skillCardView;

    private View roomView;
    private RelativeLayout albumLayout;
    private SimpleDraweeView albumView1;
    private SimpleDraweeView albumView2;
    private SimpleDraweeView albumView3;

    /**
     * Replaced only by a non-empty list in setAlbumUrls. Thumbnail taps pass an index into this
     * list.
     */
    private ArrayList<String> albumUrls = new ArrayList<String>();

    /**
     * Stays null until the first successful profile response; the header click checks it before
     * reading the id.
     */
    private UserModel userModel;


    /**
     * Receives the profile result. Failures are ignored, so the card keeps whatever the layout
     * showed before.
     */
    private HttpCallback<ModelHttpResponse<UserResultModel>> userInfoCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse httpResponse) {
            handleUserInfo((ModelHttpResponse) httpResponse);
        }

        @Override
        public void onFail(int code, String msg) {
        }

        public void handleUserInfo(ModelHttpResponse<UserResultModel> userInfo) {
            // Returns without touching any view when the response or its entity is missing, or
            // when the response reports no success.
            if (userInfo == null || userInfo.getResultEntity() == null) {
                return;
            }
            UserResultModel model = userInfo.getResultEntity();
            if (model == null) {
                return;
            }
            if (!userInfo.isSuccess()) {
                return;
            }
            // Stored so that a later header tap can read the user id.
            userModel = model.user;
            //头像
            userHeadView.setHeadUrls(userModel.getPortrait(), userModel.head_frame_url, userModel.head_frame_dy_url, userModel.head_frame_dy_diy_url);
            //性别
            if (genderIcon != null) {
                UserViewUtils.setGenderIcon(genderIcon, userModel.gender);
                // A gender of 1 shows 男; any other value, 0 included, shows 女.
                if (userModel.gender != 1) {
                    genderText.setText("女");
                } else {
                    genderText.setText("男");
                }
            }
            //昵称
            String name = UserViewUtils.getDisplayName(userModel.nick, userModel.id);
            if (nameText != null) {
                nameText.setTextColor(ContextUtils.getResources().getColor(R.color.inke_color_100));
                nameText.setText(name);
            }
            //等级，认证信息等
            UserViewUtils.showVerifyIcons(userModel.getSelectedVerifyList(), verifyLayout, userModel.level, userModel.gender, 15);
            //签名
            if (summaryText != null && !TextUtils.isEmpty(userModel.description)) {
                summaryText.setText(userModel.description);
            }
            // Albums load only after the profile succeeds, and they use the id from the response.
            loadAlbum(userModel.id);

            // The panel is shown and bound with source "msg" only when hasActiveCard is true;
            // otherwise it is hidden with GONE.
            if (SkillCardView.SkillCardCompanion.hasActiveCard(userModel.skillCardInfo)) {
                skillCardPanel.setVisibility(View.VISIBLE);
                skillCardView.setFrom("msg");
                skillCardView.bind(userModel.skillCardInfo, 0, null);
            } else {
                skillCardPanel.setVisibility(View.GONE);
            }
        }
    };

    public IMChatUserCardCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {

        roomView = findViewById(R.id.room_view);
        albumLayout = findViewById(R.id.layout_has_album);

        cardTopView = findViewById(R.id.card_top);
        userHeadView = (UserHeadView) findViewById(R.id.img_user_portrait);
        genderIcon = (ImageView) findViewById(com.wellara.chorus.R.id.img_gender);
        nameText = (TextView) findViewById(R.id.tv_item_name);
        genderText = (TextView) findViewById(R.id.txt_gender);
        verifyLayout = findViewById(R.id.flowlayout);
        summaryText = findViewById(R.id.user_summary);
        skillCardPanel = findViewById(R.id.skill_card_panel);
        skillCardView = findViewById(R.id.skill_card);


        // Here only the header and the room view get click listeners. The thumbnails get theirs in
        // initAlbumViews.
        initAlbumViews();


        cardTopView.setOnClickListener(this);
        roomView.setOnClickListener(this);
    }

    public void loadUserInfo(final IMChatMessageBusinessCardContent info, UiUser user) {
        // user.getId() must be a decimal int string, or Integer.parseInt throws
        // NumberFormatException. The result arrives in userInfoCallback; DefaultSubscriber is what
        // subscribes to the request.
        UserInfoCtrl.getUserInfo(userInfoCallback, Integer.parseInt(user.getId())).subscribe(new DefaultSubscriber("IMChatUserCardCenterView getUserInfo()"));
    }

    private void initAlbumViews() {
        albumView1 = findViewById(R.id.iv_user_album_1);
        albumView2 = findViewById(R.id.iv_user_album_2);
        albumView3 = findViewById(R.id.iv_user_album_3);

        // Every thumbnail routes to onClick, which checks visibility before opening a preview.
        albumView1.setOnClickListener(this);
        albumView2.setOnClickListener(this);
        albumView3.setOnClickListener(this);
    }

    public void setAlbumUrls(ArrayList<String> urls) {
        // An empty list returns with no changes, so the previous URLs and visibility stay.
        // Example: 2 URLs show thumbnails 1 and 2 and hide 3. 5 URLs show all three thumbnails and
        // load only the first three images, but the preview still gets all five.
        if (urls.size() > 0) {
            this.albumUrls = urls;
            albumLayout.setVisibility(VISIBLE);
            switch (urls.size()) {
                case 1:
                    albumView1.setVisibility(VISIBLE);
                    albumView2.setVisibility(GONE);
                    albumView3.setVisibility(GONE);

                    loadAlbumImage(1);
                    break;
                case 2:
                    albumView1.setVisibility(VISIBLE);
                    albumView2.setVisibility(VISIBLE);
                    albumView3.setVisibility(GONE);

                    loadAlbumImage(1);
                    loadAlbumImage(2);
                    break;
                default:
                    albumView1.setVisibility(VISIBLE);
                    albumView2.setVisibility(VISIBLE);
                    albumView3.setVisibility(VISIBLE);

                    loadAlbumImage(1);
                    loadAlbumImage(2);
                    loadAlbumImage(3);
                    break;
            }
        }
    }

    /**
     * order is 1-based and reads index order minus 1. setAlbumUrls calls it only for orders up to
     * the list size, so get() stays in range. Each image loads at 76 by 76 with the circular
     * placeholder.
     */
    private void loadAlbumImage(int order) {
        switch (order) {
            case 1:
                if (albumView1 != null) {
                    PicLoader.loadPicDp(albumUrls.get(0), albumView1, R.drawable.user_avatar_circle_place_holder, 76, 76);
                }
                break;
            case 2:
                if (albumView2 != null) {
                    PicLoader.loadPicDp(albumUrls.get(1), albumView2, R.drawable.user_avatar_circle_place_holder, 76, 76);
                }
                break;
            case 3:
                if (albumView3 != null) {
                    PicLoader.loadPicDp(albumUrls.get(2), albumView3, R.drawable.user_avatar_circle_place_holder, 76, 76);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.card_top:
                // Needs a loaded profile with a positive id; a tap before the response arrives
                // does nothing.
                if (userModel != null) {
                    if (userModel.id > 0) {
                        DMGT.openUserCenter(getContext(), userModel.id, "private_msg");
                    }
                }
                break;
            case R.id.iv_user_album_1:
                // Only a visible thumbnail opens the preview, and setAlbumUrls makes one visible
                // only when its list entry exists.
                if (albumView1.getVisibility() == VISIBLE) {
                    previewAlbumPhoto(0);
                }
                break;
            case R.id.iv_user_album_2:
                if (albumView2.getVisibility() == VISIBLE) {
                    previewAlbumPhoto(1);
                }
                break;
            case R.id.iv_user_album_3:
                if (albumView3.getVisibility() == VISIBLE) {
                    previewAlbumPhoto(2);
                }
                break;
        }

    }

    /**
     * Opens the preview with the full URL list and a starting position, then sends a tracking
     * event with entry "msg_page".
     */
    private void previewAlbumPhoto(int position) {
        DMGT.openAlbumPreview(getContext(), albumUrls, position, "type_preview");
        TrackPhotoClick track = new TrackPhotoClick();
        track.enter = "msg_page";
        Trackers.getInstance().sendTrackData(track);
    }

    private void loadAlbum(int userId) {
        // Each call builds a new presenter. The callback turns each AlbumItem into its pic URL, in
        // order, so an empty result leaves the album row unchanged.
        new AlbumPresenter(new EmptyAlbumListener() {
            @Override
            public void onAlbumLoaded(ArrayList<AlbumItem> list) {
                ArrayList<String> photoList = new ArrayList<>();
                for (AlbumItem item : list) {
                    photoList.add(item.pic);
                }
                setAlbumUrls(photoList);
            }
        }).loadAlbum(userId, false);
    }

    public void stopHeadAnimation() {
        // The null check matters because userHeadView stays unset if initViews never completed,
        // for example after the base constructor caught an OutOfMemoryError.
        if (userHeadView != null) {
            userHeadView.stopDyAnimation();
        }
    }

    public void startHeadAnimation() {
        if (userHeadView != null) {
            userHeadView.startDyAnimation();
        }
    }

    public void pauseHeadAnimation() {
        if (userHeadView != null) {
            userHeadView.pauseDyAnimation();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.imchat_layout_user_card_center;
    }

}
