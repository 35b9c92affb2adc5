/*
 * Hosts a room screen: onCreate rebuilds a LiveModel from the LiveParcelableParam stored under
 * "live_info" in the intent's "bundle_extra" bundle. It then attaches a KtvRoomFragment carrying
 * that model, or reuses the one the fragment manager already holds. If the bundle or its entry is
 * missing, the activity finishes at once. Back presses go to the fragment. Permission results pass
 * through InkePermission into two callbacks, which post a PermissionEvent or run the media-denial
 * handling. Lifecycle pairs share state: the layout listener added in onCreate is removed in
 * onDestroy, and the SDK log and clipboard set up in onCreate are handled again in finish.
 */
package com.wellara.chorus.ktv.view.room;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.wellara.chorus.R;
import com.wellara.chorus.permission.PermissionConfig;
import com.wellara.chorus.ktv.event.PermissionEvent;
import com.wellara.chorus.ktv.model.LiveModel;
import com.wellara.chorus.ktv.view.base.BaseRoomActivity;
import com.wellara.chorus.ktv.view.room.param.LiveParcelableParam;
import com.wellara.chorus.ktv.view.room.param.UserParcelableParam;
import com.wellara.chorus.user.UserModel;
import com.quavatro.cyvozo.base.ui.util.DensityUtil;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.meelivevideo.VideoManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class KtvRoomActivity extends BaseRoomActivity implements InkePermission.PermissionCallbacks {

    int statusBarHeight;
    /**
     * The room fragment, either created and added in onCreate or the instance the fragment manager
     * restored; back-key handling is delegated to it.
     */
    public KtvRoomFragment fragment;
    /**
     * Model rebuilt from the intent in onCreate. It stays null past onCreate only when the intent
     * itself was null, since every other null case finishes early.
     */
    public LiveModel liveModel;
    @NonNull
    final Handler handler3 = new Handler();
    private LiveModel currentLive;
    private String roomId;
    private Bundle extras;
    private ClipboardManager clipboard;
    /**
     * Kept so onDestroy can remove the exact instance that onCreate registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the intent's extras are read here, not savedInstanceState, so a recreated activity
        // rebuilds its model from the original intent again.
        Intent intent = getIntent();
        if (null != intent) {
            extras = intent.getBundleExtra("bundle_extra");
            // A missing "bundle_extra" bundle ends the activity before any fragment, listener or
            // clipboard setup.
            if (null == extras) {
                finish();
                return;
            } else {
                LiveParcelableParam tempLiveModel = extras.getParcelable("live_info");
                if (null != tempLiveModel) {
                    // rebuild the live model from its parcelable form
                    LiveModel model = new LiveModel();
                    model.slot = tempLiveModel.slot;
                    // A LiveParcelableParam built from a LiveModel always holds a creator object,
                    // so this branch normally runs. A model that had no creator therefore comes
                    // back with a default user (id 0, gender 3) instead of null.
                    if (tempLiveModel.creator != null) {
                        UserParcelableParam creator = tempLiveModel.creator;
                        UserModel user = new UserModel();
                        user.id = creator.id;
                        user.nick = creator.nick;
                        user.portrait = creator.portrait;
                        user.gender = creator.gender;
                        user.location = creator.location;
                        user.description = creator.description;
                        user.third_platform = creator.thirdPlatform;
                        user.rank_veri = creator.rankVeri;
                        user.veri_info = creator.veriInfo;
                        user.level = creator.level;
                        user.relation = creator.relation;
                        user.isFollowing = creator.isFollowing;
                        user.emotion = creator.emotion;
                        user.inke_verify = creator.inkeVerify;
                        user.hometown = creator.hometown;
                        user.verified = creator.verified;
                        user.profession = creator.profession;
                        user.verified_reason = creator.verifiedReason;
                        user.birth = creator.birth;
                        user.verify_type = creator.verifyType;
                        user.verify_info = creator.verifyInfo;
                        user.gmutex = creator.gmutex;
                        user.show_uid = creator.showUid;
                        user.good_id = creator.goodId;
                        model.creator = user;
                    }
                    model.city = tempLiveModel.city;
                    model.image = tempLiveModel.image;
                    model.name = tempLiveModel.name;
                    model.multi = tempLiveModel.multi;
                    model.online_users = tempLiveModel.onlineUsers;
                    model.status = tempLiveModel.status;
                    model.stream_addr = tempLiveModel.streamAddr;
                    model.optimal = tempLiveModel.optimal;
                    model.room_id = tempLiveModel.roomId;
                    model.publish_addr = tempLiveModel.publishAddr;
                    model.share_addr = tempLiveModel.shareAddr;
                    model.top = tempLiveModel.top;
                    model.pub = tempLiveModel.pub;
                    model.pic = tempLiveModel.pic;
                    model.pub_stat = tempLiveModel.pubStat;
                    model.rec = tempLiveModel.rec;
                    model.record_url = tempLiveModel.recordUrl;
                    model.buz_url = tempLiveModel.buzUrl;
                    model.record_seconds = tempLiveModel.recordSeconds;
                    model.create_time = tempLiveModel.createTime;
                    model.group = tempLiveModel.group;
                    model.distance = tempLiveModel.distance;
                    model.position = tempLiveModel.position;
                    // The parameter's source maps back to from. Its spareCount, spareText and
                    // defaultText have no LiveModel counterpart and are dropped here.
                    model.from = tempLiveModel.source;
                    model.logFrom = tempLiveModel.logFrom;
                    model.rotate = tempLiveModel.rotate;
                    model.landscape = tempLiveModel.landscape;
                    model.live_type = tempLiveModel.liveType;
                    model.tab_key = tempLiveModel.tabKey;
                    model.link = tempLiveModel.link;
                    model.ptype = tempLiveModel.ptype;
                    model.token = tempLiveModel.token;
                    model.channel_id = tempLiveModel.channelId;
                    model.extend_type = tempLiveModel.extendType;
                    model.friend_rand_id = tempLiveModel.friendRandId;
                    model.sub_live_type = tempLiveModel.subLiveType;
                    // All three fields refer to the same model, and roomId caches its room_id.
                    liveModel = model;
                    currentLive = liveModel;
                    roomId = liveModel.room_id;
                }

            }
            // Reached when the bundle had no "live_info" entry; nothing below can run without a
            // model.
            if (liveModel == null) {
                this.finish();
                return;
            }
        }

        LiveModel liveModel = this.liveModel;
        // The lookup uses the class name, the same tag the add below uses. After a configuration
        // change or process restore, the existing fragment is reused instead of stacking a second
        // one.
        android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentByTag(KtvRoomFragment.class.getName());
        if (restored instanceof KtvRoomFragment) {
            this.fragment = (KtvRoomFragment) restored;
            // The reused fragment is handed the freshly rebuilt model.
            this.fragment.setLiveModel(liveModel);
        } else {
        this.fragment = new KtvRoomFragment();
        this.fragment.setLiveModel(liveModel);
        android.support.v4.app.Fragment fragment = this.fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment goes into R.id.content with its class name as tag, which the lookup above
        // relies on.
        transaction.add(R.id.content, fragment, fragment.getClass().getName());
        // commit is asynchronous, so the fragment attaches when the main thread next runs pending
        // transactions, not before onCreate returns.
        transaction.commit();
        }

        statusBarHeight = DensityUtil.getStatusBarHeight(ResourceUtils.getContext());
        layoutListener = new LayoutChangeListener(this);
        // The listener is registered on the decor view's tree observer and removed in onDestroy
        // through the stored field.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // This start is paired with stopSDKLog in finish.
        VideoManager.startSDKLog();

        // The clipboard is fetched last, so a finish from one of the early returns above runs
        // while clipboard is still null.
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when no model was built, for example after a null intent.
        if (null != liveModel) {
            outState.putParcelable("live_info", new LiveParcelableParam(liveModel));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            // onCreate has already run, so fragment is the instance it added or found, and the model is
            // handed to it again before fragment state is restored. Exceptions are logged and
            // swallowed, so the activity keeps running.
            if (fragment != null) {
                fragment.setLiveModel(liveModel);
            }
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This replaces what getIntent returns; the model and fragment built in onCreate are not
        // rebuilt from the new intent here.
        this.setIntent(intent);
    }

    @Override
    public void finish() {
        super.finish();

        try {
            // Overwrites the primary clip with a new plain-text clip labelled "Label". Any
            // exception is ignored, including the NullPointerException raised when finish comes
            // from onCreate's early returns, before clipboard is assigned.
            ClipData clip = ClipData.newPlainText("Label", "");
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            // ignored
        }
        // Stops the SDK log started in onCreate, and runs whether or not the clipboard write
        // succeeded.
        VideoManager.stopSDKLog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so the decor view's observer stops referring to
        // this activity.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // A null token makes the Handler drop every pending callback and message.
        handler3.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a fragment exists, the back key never reaches super.onKeyDown. The fragment's
        // handleBack result is returned as whether the event was consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null) {
            return fragment.handleBack();
        }
        // Other keys, and back before a fragment exists, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPermissionsGranted(int requestCode, List<String> perms) {
        // Posts only when InkePermission.hasPermissions accepts the whole
        // PermissionConfig.requiredPermissions set, not just the perms granted in this call;
        // subscribers receive the request code.
        if (InkePermission.hasPermissions(PermissionConfig.requiredPermissions)) {
            EventBus.getDefault().post(new PermissionEvent(requestCode));
        }
    }

    @Override  //拒绝
    public final void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a camera or microphone denial triggers handling: media-denied handling runs first,
        // then the media request is reset. Other denied permissions are ignored.
        if (perms.contains(Manifest.permission.CAMERA) || perms.contains(Manifest.permission.RECORD_AUDIO)) {
            PermissionConfig.handleMediaDenied();
            PermissionConfig.resetMediaRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the raw result to InkePermission with this activity as the PermissionCallbacks
        // receiver, which is how the two callbacks above are reached.
        InkePermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
