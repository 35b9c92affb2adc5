/*
 * Static view and data helpers for user-facing screens. The follow relationship is passed around
 * as one of five plain strings: "following", "befollow", "mutual", "null" and "self".
 * mapFollowStatus and updateFollowText move it to the next state after a follow or unfollow, while
 * applyFollowStyle, updateFollowButton and isFollowing only render or test it. showVerifyIcons
 * rebuilds a row of badges: it empties the parent, adds the rank icon first and then one icon per
 * verify entry, and each icon is filled later by an asynchronous bitmap load that posts back to
 * its view. The other members wrap platform services (clipboard, keyguard and power, MediaStore,
 * telephony) or build stat JSON from the current room in RoomManager.
 */
package com.quavatro.cyvozo.common.util;

import android.Manifest;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.SdkVersion;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.concurrent.AsyncTask;
import com.quavatro.cyvozo.base.utils.device.emulator.EmulatorChecker;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.imchat.manager.IMChatAccountManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.model.manager.RoomStateHolder;
import com.quavatro.cyvozo.business.room.ui.view.DrawableCenterButton;
import com.quavatro.cyvozo.business.router.RouterRegistry;
import com.quavatro.cyvozo.business.user.account.ui.view.UserSettingView;
import com.quavatro.cyvozo.business.user.follow.model.manager.FollowManager;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.storage.StorageDirs;
import com.quavatro.cyvozo.common.widget.ScreenUtil;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.image.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image2.ImageLoader;
import com.quavatro.cyvozo.mechanism.image2.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.permission.PermissionHelper;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.mechanism.user.resource.UserResManager;
import com.quavatro.cyvozo.mechanism.user.resource.ranklevel.RankLevelModel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UserViewUtils {

    public static void postEvent3023() {
        // Posts event id 3023 to the shared EventManager with both integer arguments 0 and no
        // payload.
        EventManager.getInstance().post(3023, 0, 0, null);
    }

    public static String getDisplayName(String name, int userId) {
        String nickName = name;
        // A null or empty name becomes the default_nick_name string with the user id appended, for
        // example that prefix followed by 1024. A name that is present is trimmed and then passed
        // through UnicodeUtil.sanitize.
        if(StringUtils.isEmpty(name)) {
            nickName = ContextUtils.getString(R.string.default_nick_name) + String.valueOf(userId);
        } else {
            nickName = UnicodeUtil.sanitize(name.trim());
        }

        return nickName;
    }

    /** On leaving the app: drops the decoded images that showAvatar and the badge icons keep in memory. */
    public static void clear() {
        // The initialization check keeps this call from reaching Fresco's pipeline before Fresco
        // has been set up. Only the memory caches are cleared; the disk caches stay.
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    public static synchronized void showAvatar(SimpleDraweeView avatarIv, String url, Object... obj) {
        // Synchronized on the class. A null or empty url hides the view rather than clearing its
        // image. Otherwise the view is shown, and the url is rewritten by ImageUrlBuilder to a 100
        // by 100 variant and loaded through Fresco's SMALL cache choice.
        if(avatarIv == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            avatarIv.setVisibility(View.GONE);
        } else {
            avatarIv.setVisibility(View.VISIBLE);
            ImageLoader.load(avatarIv, ImageUrlBuilder.getSizedUrl(url,100,100), ImageRequest.CacheChoice.SMALL);
        }

    }

    public static String mapFollowStatus(String oldStatus, boolean isFollow) {
        // A pure string mapping to the state after a follow (isFollow true) or an unfollow.
        // "following" plus unfollow gives "null", "befollow" plus follow gives "mutual", "mutual"
        // plus unfollow gives "befollow", and "null" plus follow gives "following". Repeating the
        // current action keeps the state. "self" never changes, and an empty or unrecognised
        // status yields "". Here "null" is a literal status string, not Java null.
        String result = "";
        if (TextUtils.isEmpty(oldStatus)) {
            return result;
        }
        if (oldStatus.equals("following")) {
            if (isFollow) {
                result = "following";
            } else {
                result = "null";
            }
        } else if (oldStatus.equals("befollow")) {
            if (isFollow) {
                result = "mutual";
            } else {
                result = "befollow";
            }
        } else if (oldStatus.equals("mutual")) {
            if (isFollow) {
                result = "mutual";
            } else {
                result = "befollow";
            }
        } else if (oldStatus.equals("null")) {
            if (isFollow) {
                result = "following";
            } else {
                result = "null";
            }
        } else if (oldStatus.equals("self")) {
            result = "self";
        }
        return result;
    }

    public static String updateFollowText(TextView tv, String status, boolean followStatus) {
        // Applies the same transitions as mapFollowStatus and also labels tv from the new state.
        // It shows the cancel-follow text when the result is "following" or "mutual", the
        // add-attention text otherwise, and hides the view for "self". An empty status returns ""
        // without touching tv.
        String newStatus = "";
        if (TextUtils.isEmpty(status)) {
            return newStatus;
        }
        // The view is made visible before matching, so an unrecognised status leaves tv visible
        // with its previous text and returns "".
        tv.setVisibility(View.VISIBLE);
        if (status.equals("following")) {
            if (followStatus) {
                newStatus = "following";
                tv.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_cancel_follow));
            } else {
                newStatus = "null";
                tv.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_add_attention));
            }
        } else if (status.equals("befollow")) {
            if (followStatus) {
                newStatus = "mutual";
                tv.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_cancel_follow));

            } else {
                newStatus = "befollow";
                tv.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_add_attention));

            }
        } else if (status.equals("mutual")) {
            if (followStatus) {
                newStatus = "mutual";
                tv.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_cancel_follow));
            } else {
                newStatus = "befollow";
                tv.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_add_attention));
            }
        } else if (status.equals("null")) {
            if (followStatus) {
                newStatus = "following";
                tv.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_cancel_follow));
            } else {
                newStatus = "null";
                tv.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_add_attention));
            }
        } else if (status.equals("self")) {
            newStatus = "self";
            tv.setVisibility(View.GONE);
        }
        return newStatus;
    }

    public static void updateFollowButton(Button button, boolean follow, String newStatus) {
        // follow picks the background and the hard-coded label together: user_follow_normal with
        // the followed label, or user_follow_selected with the follow label. newStatus only
        // decides visibility, and only exactly "self" hides the button, so a null or "" status
        // keeps it visible.
        button.setBackgroundResource(follow ? com.quavatro.cyvozo.R.drawable.user_follow_normal : com.quavatro.cyvozo.R.drawable.user_follow_selected);
        button.setText(follow ? "已关注" : "关注");
        button.setVisibility("self".equals(newStatus) ? View.GONE : View.VISIBLE);
    }

    public static void applyFollowStyle(TextView lotsBtn, String followStatus) {
        // Renders a status without changing it, unlike updateFollowText. "following" and "mutual"
        // get the cancel-follow text, grey 0xff999999 and the following icon. "befollow" and
        // "null" get the add-attention text, the search_top_bar_line_end colour and the follow
        // icon. "self" hides the view. Colour and icon are set only on a DrawableCenterButton; any
        // other TextView gets just the text. An unknown non-empty status makes the view visible
        // and changes nothing else.
        if (lotsBtn == null) {
            return;
        }

        if (TextUtils.isEmpty(followStatus)) {
            return;
        }
        lotsBtn.setVisibility(View.VISIBLE);
        if (followStatus.equals("following")) {
            lotsBtn.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_cancel_follow));
            if (lotsBtn instanceof DrawableCenterButton) {
                lotsBtn.setTextColor(0xff999999);
                // The icon goes in the left compound slot at its intrinsic size, with the other
                // three slots cleared.
                lotsBtn.setCompoundDrawablesWithIntrinsicBounds(lotsBtn.getContext().getResources().getDrawable(com.quavatro.cyvozo.R.drawable.room_userinfo_bottom_btn_following), null, null, null);
                lotsBtn.invalidate();
            }
        } else if (followStatus.equals("befollow")) {
            lotsBtn.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_add_attention));
            if (lotsBtn instanceof DrawableCenterButton) {
                lotsBtn.setTextColor(ContextUtils.getAppContext().getResources().getColor(com.quavatro.cyvozo.R.color.search_top_bar_line_end));
                lotsBtn.setCompoundDrawablesWithIntrinsicBounds(lotsBtn.getContext().getResources().getDrawable(com.quavatro.cyvozo.R.drawable.dialog_room_userinfo_follow), null, null, null);
                lotsBtn.invalidate();
            }
        } else if (followStatus.equals("mutual")) {
            lotsBtn.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_cancel_follow));
            if (lotsBtn instanceof DrawableCenterButton) {
                lotsBtn.setTextColor(0xff999999);
                lotsBtn.setCompoundDrawablesWithIntrinsicBounds(lotsBtn.getContext().getResources().getDrawable(com.quavatro.cyvozo.R.drawable.room_userinfo_bottom_btn_following), null, null, null);
                lotsBtn.invalidate();
            }
        } else if (followStatus.equals("null")) {
            lotsBtn.setText(ContextUtils.getString(com.quavatro.cyvozo.R.string.userhome_add_attention));
            if (lotsBtn instanceof DrawableCenterButton) {
                lotsBtn.setTextColor(ContextUtils.getAppContext().getResources().getColor(com.quavatro.cyvozo.R.color.search_top_bar_line_end));
                lotsBtn.setCompoundDrawablesWithIntrinsicBounds(lotsBtn.getContext().getResources().getDrawable(com.quavatro.cyvozo.R.drawable.dialog_room_userinfo_follow), null, null, null);
                lotsBtn.invalidate();
            }
        } else if (followStatus.equals("self")) {
            lotsBtn.setVisibility(View.GONE);
        }
    }

    public static boolean isFollowing(String userStatus) {
        // True only for "following" and "mutual", the two states a follow action leads to in
        // mapFollowStatus. Java null, "befollow", "null", "self" and any other string give false.
        if (userStatus == null) {
            return false;
        }
        if (userStatus.equals("following")) {
            return true;
        } else if (userStatus.equals("befollow")) {
            return false;
        } else if (userStatus.equals("mutual")) {
            return true;
        } else if (userStatus.equals("null")) {
            return false;
        } else if (userStatus.equals("self")) {
            return false;
        }
        return false;
    }

    public static void dismissSafely(Dialog dialog) {
        try {
            // Null and non-showing dialogs are skipped. Any exception thrown by dismiss is printed
            // and swallowed, so teardown code can call this without its own try/catch.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static JSONObject buildStatJson(String eventid, String event) {
        // Builds a stat object of the form {"id", "ev", "pass-through": {"token", "card_token",
        // "fan"}}. "id" is left out when eventid is empty, and "pass-through" appears only while
        // RoomManager has a current live. If a put throws JSONException, the object is returned as
        // filled up to that point.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(eventid)) {
                json.put("id", eventid);
            }
            json.put("ev", event);
            if (null != RoomManager.ins().currentLive) {
                JSONObject pass_through = new JSONObject();
                pass_through.put("token", RoomManager.ins().currentLive.token);
                // org.json's put with a null value removes the key, so the empty-string fallback
                // keeps card_token present even when the label is missing.
                pass_through.put("card_token", !TextUtils.isEmpty(RoomStateHolder.getInstance().label) ? RoomStateHolder.getInstance().label : "");
                // fan is 1 only when the live has a creator with a positive id that FollowManager
                // reports as followed. A missing creator or an id of 0 gives 0.
                if (null != RoomManager.ins().currentLive.creator && RoomManager.ins().currentLive.creator.id > 0) {
                    boolean isFollowed = FollowManager.getInstance().isFollowing(RoomManager.ins().currentLive.creator.id);
                    pass_through.put("fan", isFollowed ? 1 : 0);
                } else {
                    pass_through.put("fan", 0);
                }
                json.put("pass-through", pass_through);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 为控件配置排名或者等级图片，在用于显示列表的时候，使用tag对view进行内容的确认返回异步的时候这个view 是否被用于其他位置显示
     */
    public static void loadRankLevelIcon(final ImageView view, int rankUserLevel, int presentRank) {
        if (view == null) {
            return;
        }
        // Level 0 is treated as level 1, so an unset level still gets an icon if UserResManager
        // knows level 1.
        if (rankUserLevel == 0) {
            rankUserLevel = 1;
        }
        RankLevelModel level = UserResManager.getInstance().getRankLevel(rankUserLevel);

        // An unknown level clears the tag as well as the image. Any load still in flight for this
        // view then fails the tag comparison and is dropped.
        if (level == null) {
            view.setTag(null);
            view.setImageBitmap(null);
        } else {
            // presentRank 1 selects the blk url and any other value the glk url. The
            // crop-rewritten url is stored as the tag before the load starts.
            String url = presentRank == 1 ? level.blk : level.glk;
            url = ImageUrlBuilder.getCropUrl(url);
            view.setTag(url);
            BitmapUtils.loadBitmap(url, new BitmapUtils.BitmapCallback() {
                @Override
                public void onResult(final Bitmap bitmap, String url) {
                    // The url handed to the callback is compared with the view's current tag. If a
                    // list row has been rebound to another level in the meantime, this older
                    // result is discarded. view.post runs setImageBitmap on the view's UI thread,
                    // whichever thread delivers the callback.
                    if (BitmapUtils.isValid(bitmap) && TextUtils.equals(url, (String) view.getTag())) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
        }
    }

    public static void showVerifyIcons(List<UserModel.VerifyInfo> verifyInfos, final ViewGroup parent, int rankUserLevel, int presentRank, int iconHeight) {
        if (parent == null) {
            return;
        }
        try {
            // A failure while emptying the parent is only logged; the new icons are still
            // appended.
            parent.removeAllViews();
        } catch (Exception e) {
            AppLogger.log(e.getMessage());
        }
        // The rank icon is always added first and uses the margin-free view, so it sits flush at
        // the start. Verify badges follow in list order, each with a 6dp left margin. With a null
        // or empty list, only the rank icon remains.
        addIconPlaceholder(parent, rankUserLevel, presentRank, iconHeight);
        if (CollectionUtils.isEmpty(verifyInfos)) {
            return;
        }
        addVerifyIcons(verifyInfos, parent, iconHeight);
    }

    private static void addVerifyIcons(List<UserModel.VerifyInfo> verifyInfos, ViewGroup parent, int iconHeight) {
        for (UserModel.VerifyInfo info : verifyInfos) {
            addVerifyInfoIcon(info, parent, iconHeight);
        }
    }

    private static void addIconPlaceholder(ViewGroup parent, int rankUserLevel, int presentRank, int iconHeight) {
        if (parent == null) {
            return;
        }
        ImageView icon = createPlainIconView(parent.getContext(), iconHeight);
        loadRankLevelIcon(icon, rankUserLevel, presentRank);
        parent.addView(icon);
    }

    private static void addVerifyInfoIcon(UserModel.VerifyInfo verifyInfo, ViewGroup parent, int iconHeight) {
        // Null entries in the list are skipped without adding a view.
        if (verifyInfo == null || parent == null) {
            return;
        }
        ImageView icon = createIconView(parent.getContext(), iconHeight);
        loadVerifyIcon(icon, verifyInfo);
        parent.addView(icon);
    }

    private static void loadVerifyIcon(final ImageView imageView, UserModel.VerifyInfo info) {
        // Unlike loadRankLevelIcon, no tag check guards this callback. showVerifyIcons gives each
        // call a newly created ImageView, so a late result lands on that view even if it has since
        // been removed from the parent. An empty url clears the image and starts no load.
        if (imageView == null) {
            return;
        }
        String url = info.url;
        if(TextUtils.isEmpty(url)) {
            imageView.setImageBitmap(null);
            return;
        }
        BitmapUtils.loadBitmap(url, new BitmapUtils.BitmapCallback() {
            @Override
            public void onResult(final Bitmap bitmap, final String url) {
                if (BitmapUtils.isValid(bitmap)) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    public static ImageView createIconView(Context context, int iconHeight) {
        // Builds a badge ImageView of fixed height (iconHeight dp converted to pixels) with
        // WRAP_CONTENT width. adjustViewBounds lets the width follow the bitmap's aspect ratio.
        // The params are LinearLayout ones carrying a 6dp left margin, so the margin applies
        // inside a LinearLayout parent.
        ImageView icon = new ImageView(context);
        icon.setAdjustViewBounds(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtil.dp2px(context, iconHeight));
        layoutParams.setMargins(DensityUtil.dp2px(context, 6.0F), 0 ,0 ,0 );
        icon.setLayoutParams(layoutParams);
        return icon;
    }

    public static ImageView createPlainIconView(Context context, int iconHeight) {
        // Same as createIconView but without the left margin; showVerifyIcons uses it for the
        // leading rank icon.
        ImageView icon = new ImageView(context);
        icon.setAdjustViewBounds(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtil.dp2px(context, iconHeight));
        icon.setLayoutParams(layoutParams);
        return icon;
    }

    public static String formatHundredths(int value) {
        // Divides by 100 and rounds to a whole number with DecimalFormat("0"), whose default
        // rounding is HALF_EVEN: 1234 gives "12", 250 gives "2" and 350 gives "4". The division
        // happens in float, so values above 2^24 can lose precision before rounding.
        return String.valueOf(formatRounded(value / 100.0f));
    }

    private static String formatRounded(float value) {
        DecimalFormat form = new DecimalFormat("0");
        return form.format(value);
    }

    public static Uri pickImageUri(){
        Uri imageUri = null;
        // Without the camera and storage permissions, the method shows a toast and returns null.
        if (!InkePermission.hasPermissions(PermissionHelper.cameraStoragePermissions)) {
            ToastUtils.show("该功能需要相机和存储权限");
            return imageUri;
        }

        String rootPath = StorageDirs.getRootDir();
        if (!rootPath.endsWith("/")) {
            rootPath = rootPath + "/";
        }
        // The title is a path like <root>/tmp_img_<millis>.jpg, with a slash added if the root
        // lacks one. Only a MediaStore row is inserted and its content Uri returned; no file is
        // created here.
        rootPath = rootPath + "tmp_img_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, rootPath);
        try {
            imageUri = ContextUtils.getApplication().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        }catch (Exception ex){
            AppLogger.log(ex.getMessage());
            // If the insert into external storage throws, the row goes into internal storage
            // instead. An exception from this second insert is not caught and reaches the caller.
            imageUri = ContextUtils.getApplication().getContentResolver().insert(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    values);
        }
        return  imageUri;
    }

    /**
     * 获取字符串长度(中文长度+英文长度/2)
     */
    public static int getTextLength(String text) {
        if (android.text.TextUtils.isEmpty(text)) {
            return 0;
        }
        // A character whose default-charset encoding is a single byte counts as half, anything
        // longer counts as one, and the halves are rounded up. For example, "ab中" gives 1 + (2 +
        // 1) / 2 = 2, and "abc" gives (3 + 1) / 2 = 2.
        int result = 0;
        int charLength = 0;
        for (int i = 0; i < text.length(); i++) {
            if (String.valueOf(text.charAt(i)).getBytes().length < 2) {
                charLength++;
            } else {
                result++;
            }
        }

        result = result + (charLength + 1) / 2;
        return result;
    }

    /**
     * 设置性别图标
     *
     * @param gender 1为男，其他为女
     */
    public static void setGenderIcon(ImageView iv, int gender) {
        if (gender == 1) {
            iv.setImageResource(com.quavatro.cyvozo.R.drawable.global_icon_male);
        } else {
            iv.setImageResource(com.quavatro.cyvozo.R.drawable.global_icon_female);
        }
    }

    private static void wakeScreen(Context mContext) {
        // Disables the keyguard through a KeyguardLock tagged "unLock". It then turns the screen
        // on by acquiring a dim wake lock with ACQUIRE_CAUSES_WAKEUP and releasing it at once,
        // after which the screen follows its normal timeout.
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyLock = km.newKeyguardLock("unLock");
        keyLock.disableKeyguard();
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock screenLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        screenLock.acquire();
        screenLock.release();
    }


    /**
     * 处于锁屏状态时唤醒屏幕
     *
     * @return true是处于锁屏状态
     */
    public static boolean unlockAndWake(Context mContext) {
        // Returns whether the keyguard was locked, not whether waking succeeded. If wakeScreen
        // throws after isKeyguardLocked returned true, the exception is printed and true is still
        // returned. An exception from ScreenUtil leaves the result false.
        boolean isAlive = false;
        try {
            isAlive = ScreenUtil.isKeyguardLocked(mContext);
            if (isAlive) {
                wakeScreen(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAlive;
    }

    public static boolean isTouchInsideView(MotionEvent event, View targetView) {
        if (targetView == null || event == null) {
            return false;
        }
        // Only ACTION_DOWN is hit-tested; every other action returns true, so a gesture is judged
        // by where it started. The drawing rect is moved to the view's screen position and
        // compared with raw screen coordinates. For example, a 50x40 view at (100, 200) covers x
        // 100..149 and y 200..239, so a down at (120, 230) is inside and one at (150, 230) is not,
        // because Rect.contains excludes the right and bottom edges.
        Rect targetAreaRect = new Rect();

        boolean isTouchInSide = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getRawX();
            float touchY = event.getRawY();

            int[] targetViewLocation = new int[2];
            targetView.getLocationOnScreen(targetViewLocation);
            targetView.getDrawingRect(targetAreaRect);
            targetAreaRect.offsetTo(targetViewLocation[0], targetViewLocation[1]);

            isTouchInSide = targetAreaRect.contains((int) touchX, (int) touchY);
        } else {
            isTouchInSide = true;
        }
        return isTouchInSide;
    }

    /**
     * 扫描刷新图库
     */
    public static void scanMediaFile(Context context, String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        scanIntent.setData(uri);
        context.sendBroadcast(scanIntent);
    }

    public static void loadGiftImage(final GiftModel model, final SimpleDraweeView simpleDraweeView) {
        // A null model or view is ignored. model.image is passed through
        // ImageUrlBuilder.resolveUrl and loaded with the DEFAULT cache choice and a true final
        // flag to loadAutoPlay.
        if (model == null || simpleDraweeView == null) {
            return;
        }

        ImageLoader.loadAutoPlay(simpleDraweeView, ImageUrlBuilder.resolveUrl(model.image), ImageRequest.CacheChoice.DEFAULT, true);
    }

    /**
     * 根据不同国家，改变手机号码位数
     */
    public static int getPhoneLength(String zoneCode) {
        // Expected digit count of a local phone number by dialling code. +86 gives 11; +81, +1 and
        // +886 give 10; +61 gives 9; +852 gives 8. Any other code, including null, gives 8.
        if ("+86".equals(zoneCode)) {
            return 11;
        } else if ("+81".equals(zoneCode)) {
            return 10;
        } else if ("+1".equals(zoneCode)) {
            return 10;
        } else if ("+61".equals(zoneCode)) {
            return 9;
        } else if ("+852".equals(zoneCode)) {
            return 8;
        } else if ("+886".equals(zoneCode)) {
            return 10;
        } else {
            return 8;
        }
    }

    public static int getPhoneLengthFallback(String zoneCode){
        // Same table as getPhoneLength except for the default: an unlisted code such as +44, or
        // null, gives 11 here instead of 8.
        if("+86".equals(zoneCode)){
            return 11;
        }else if("+81".equals(zoneCode)){
            return 10;
        }else if("+1".equals(zoneCode)){
            return 10;
        }else if("+61".equals(zoneCode)){
            return 9;
        }else if("+852".equals(zoneCode)){
            return 8;
        }else if("+886".equals(zoneCode)){
            return 10;
        }else{
            return 11;
        }
    }

    /**
     * 文本复制到剪切板
     */
    public static void copyToClipboard(Context context, String text) {
        // On Honeycomb and later the text is set as a ClipData labelled "simple text"; the older
        // branch uses the legacy setText. The success toast follows either way.
        if(SdkVersion.atLeastHoneycomb) {
            ClipData clip = ClipData.newPlainText("simple text", text);
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clip);
        }
        else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        ToastUtils.show(ContextUtils.getString(com.quavatro.cyvozo.R.string.global_copy_to_clipboard_success));

    }

    //带Id字眼
    public static void copyToClipboardWithToast(Context context, String text, boolean type) {

        // Performs the same copy as copyToClipboard and differs only in the toast, which uses the
        // global_copy_to_clipboard_success_id string.
        if(SdkVersion.atLeastHoneycomb) {
            ClipData clip = ClipData.newPlainText("simple text", text);
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clip);
        }
        else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);

        }

        ToastUtils.show(ContextUtils.getString(com.quavatro.cyvozo.R.string.global_copy_to_clipboard_success_id));
    }
        /**
         * 跳转页面
         */
        public static void openPage(final Context ctx, String field, String type){
            // Passes all three arguments unchanged to RouterRegistry.routeUrl.
            RouterRegistry.routeUrl(ctx, field, type);
        }

    public static void clearCache(final UserSettingView.CacheClearCallback callback) {
        // callback must not be null, since both hooks call it without a check. onClearStart runs
        // in onPreExecute, StorageDirs.clearCacheDirs runs in doInBackground, and onClearFinish
        // runs in onPostExecute, so a caller can show and then hide progress around the clear.
        AsyncTask<Void,Object, Void> task = new AsyncTask<Void,Object, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callback.onClearStart();
            }

            @Override
            public Void doInBackground(Void... voids) {
                StorageDirs.clearCacheDirs();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                callback.onClearFinish();
            }

        };
        task.execute(new Void[0]);
    }


    /**
     * 输出文件日志
     */
    public static void logToFile(String content, int userId) {
        // Empty content writes nothing. Both branches of the permission-support check write to the
        // same per-user path, so the outcome does not depend on that check. The file is
        // overwritten, not appended to, and an IOException arrives as the RuntimeException thrown
        // by writeTextFile and is printed.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            if (PermissionHelper.isRuntimePermissionSupported()) {
                writeTextFile(LocalObjectCache.getUserBindPhonePath(userId), content);
            }else{
                writeTextFile(LocalObjectCache.getUserBindPhonePath(userId), content);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    public static void reportLog(int userId) {
        // Deletes the file that logToFile writes for the same userId. As in logToFile, both
        // branches do the same thing, and a RuntimeException is printed and swallowed.
        try {
            if (PermissionHelper.isRuntimePermissionSupported()) {
                FileUtils.deleteByPath(LocalObjectCache.getUserBindPhonePath(userId));
            }
            else {
                FileUtils.deleteByPath(LocalObjectCache.getUserBindPhonePath(userId));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static boolean isEmulator(Context context)
    {
        // Without READ_PHONE_STATE, checked on the application context rather than the context
        // argument, the method answers false without looking at the device.
        if(ActivityCompat.checkSelfPermission(ContextUtils.getAppContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED){
            return false;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String ANDROID_TEST_IMEI = "000000000000000";
            String deviceid = tm.getDeviceId();

            // A device id equal to the test constant, a Build.MODEL of "sdk" or "google_sdk", or
            // EmulatorChecker reporting an emulator gives true. Any exception, including one from
            // getDeviceId, gives false.
            if (null != deviceid && deviceid.equals(ANDROID_TEST_IMEI)) {
                return true;
            }
            if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk") || EmulatorChecker.isEmulator()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public static String getUserCachePath() {
        // Builds "/<uid>/<imUserId>/" from UserManager's uid and the IM account's current user id,
        // using "0" when there is no IM user; uid 7 with IM user 42 gives "/7/42/". Both ends
        // carry a separator, so a caller can append it to a root and then add a file name
        // directly.
        UserModel userModel = IMChatAccountManager.getCurrentUser();
        String userId = "0";
        if (userModel != null) {
            userId = userModel.id + "";
        }
        String path = File.separator + UserManager.getInstance().getUid() + File.separator + userId + File.separator;

        return path;
    }

    /**
     * 把字符串写入文本文件
     * @param inputString 输入的字符串
     * @return 执行成功返回true, 否则返回false
     */
   private static boolean writeTextFile(String path, String inputString)
    {
        // 检查参数合法性
        if (TextUtils.isEmpty(inputString))
        {
            return false;
        }

        // Overwrites the file at path with inputString through FileWriter, and therefore in the
        // default charset. It returns false for empty input and true after the write. An
        // IOException from opening or writing is rethrown as RuntimeException. The finally block
        // passes writer to closeQuietly on every path, even when the constructor failed and writer
        // is still null.
        FileWriter writer = null;

        try
        {

            FileUtils.createDirs(path);
                writer = new FileWriter(path, false);

            // 将字符串输出到文本文件中
            writer.write(inputString);
        }
        catch (IOException e)
        {
            throw new RuntimeException("IOException occurred.", e);
        }
        finally
        {
            IoUtils.closeQuietly(writer);
        }

        return true;
    }

    /**
     * 设置动态省略号
     */
    public static CharSequence ellipsizeText(CharSequence text, TextPaint paint, int maxLine, int dstWidth) {
        // Cuts text so it fits in maxLine lines of dstWidth pixels, leaving room on the last line
        // for an ellipsis without appending one; maxLine must be at least 1. Null or empty text
        // gives "". The result is a plain String, so any spans are dropped.
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(text.toString())) {
            return "";
        }
        int ellipsizeIndex = -1;
        StaticLayout staticLayout = new StaticLayout(text, paint, dstWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0f, true);
        if (staticLayout.getLineCount() > maxLine) {
            // A one-element array lets the anonymous callback write its value back into this
            // method.
            final int[] ellipsisIndex = {0};
            int lineStart = staticLayout.getLineStart(maxLine - 1);
            CharSequence subText = text.subSequence(lineStart, text.length());
            TextUtils.ellipsize(subText, paint, dstWidth, TextUtils.TruncateAt.END, false, new TextUtils.EllipsizeCallback() {
                @Override
                public void ellipsized(int start, int end) {
                    ellipsisIndex[0] = start;
                }
            });
            ellipsizeIndex = lineStart + ellipsisIndex[0];
        }
        if (ellipsizeIndex != -1)
            text = text.subSequence(0, ellipsizeIndex);
        // The escape and decode round trip returns ordinary characters unchanged, so its only
        // effect is the trim below, which parses the last escape's hex back into a char. For
        // example, "a" followed by a cut-off emoji whose high surrogate is d83d escapes to entries
        // for 61 and d83d; trimming the last entry and decoding gives "a".
        String escaped = toUnicodeEscape(text.toString());
        // 截断后残留的半个代理对（高位代理）直接截掉
        int lastEscape = escaped.lastIndexOf("\\u");
        if (lastEscape >= 0 && Character.isHighSurrogate((char) Integer.parseInt(escaped.substring(lastEscape + 2), 16))) {
            escaped = escaped.substring(0, lastEscape);
        }
        return fromUnicodeEscape(escaped); //转会字符串形式
    }

    /**
     * Writes each UTF-16 char as a backslash-u marker plus lowercase hex with no zero padding, so
     * 'a' becomes 61 and '中' becomes 4e2d after the marker. Because the widths vary, only a reader
     * that splits on the markers, as fromUnicodeEscape does, can decode it.
     */
    public static String toUnicodeEscape(String gbString) {
        char[] utfBytes = gbString.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < utfBytes.length; i++) {
            String hexB = Integer.toHexString(utfBytes[i]);
            buffer.append("\\u" + hexB);
        }
        return (buffer.toString());
    }

    public static String fromUnicodeEscape(String utfString) {
        StringBuffer sb = new StringBuffer();
        // Splits on the backslash-u marker and parses every piece after the first as hex. Text
        // before the first marker is dropped, and a non-hex piece throws NumberFormatException.
        // The empty string splits into one empty piece and decodes to "".
        String[] gbVal = utfString.split("\\\\u");
        for (int i = 1; i < gbVal.length; i++) {
            sb.append((char) Integer.parseInt(gbVal[i], 16));
        }
        return sb.toString();
    }
}
