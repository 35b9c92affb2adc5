/*
 * Keeps the state of a user profile screen in LiveData fields. Each field is filled by subscribing
 * to a repository or model call and is written only from that call's callbacks. loadUserProfile is
 * the main entry point: once the profile arrives it publishes the UserModel and then starts the
 * album, super-admin, living-room, blacklist and honor-card loads, so those fields stay empty
 * until the profile succeeds. The caller starts the relation, gift, relation-count, live-item and
 * group-permission loads separately. Every subscription has an error callback that shows a toast,
 * logs, posts a default value or does nothing, and every result is published with setValue, which
 * LiveData allows only on the main thread.
 */
package com.quavatro.cyvozo.business.user.account;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galleza.android.network.ApiDataResult;
import com.galleza.honor.api.HonorCardRepository;
import com.galleza.honor.model.AllHonorCardResult;
import com.galleza.honor.model.HonorCardModel;
import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.business.groupchat.bean.UserGroupPermission;
import com.quavatro.cyvozo.business.groupchat.repo.GroupChatRepository;
import com.quavatro.cyvozo.business.superadmin.model.SuperAdmin;
import com.quavatro.cyvozo.business.superadmin.model.SuperAdminModel;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.permission.UserGroupPermissionBean;
import com.quavatro.cyvozo.business.user.room.data.VipRoomRepository;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.album.model.AlbumModelImpl;
import com.quavatro.cyvozo.business.user.album.model.result.GetAlbumResult;
import com.quavatro.cyvozo.business.user.entity.UserNumrelationsModel;
import com.quavatro.cyvozo.business.user.room.data.LiveItem;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.helper2.ErrorMessages;
import com.quavatro.cyvozo.mechanism.event.EventManager;
import com.quavatro.cyvozo.mechanism.http.ModelResponseHandler;
import com.quavatro.cyvozo.mechanism.servicecenter.user.UserRelationModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftBean;
import com.quavatro.cyvozo.user.room.model.entity.UserRelationRoomModel;

import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

public class UserProfileViewModel extends ViewModel {

    private MutableLiveData<UserModel> userModel = new MutableLiveData<>();
    private MutableLiveData<List<UserGiftBean>> giftList = new MutableLiveData<>();
    private MutableLiveData<List<String>> albumPics = new MutableLiveData<>();
    private MutableLiveData<Boolean> superAdmin = new MutableLiveData<>();
    private MutableLiveData<UserRelationRoomModel.UserRelationRoomData> livingRoom = new MutableLiveData<>();
    private MutableLiveData<UserNumrelationsModel> relationNum = new MutableLiveData<>();
    /**
     * Relation codes written here: 0 for none or unknown, 1 following, 2 befollow, 3 mutual and 4
     * self. Unfollow and a successful unblock reset it to 0.
     */
    private MutableLiveData<Integer> relationType = new MutableLiveData<>();
    /**
     * Set straight from the block result and from the negated unblock result, so a true block
     * result gives true and a true unblock result gives false.
     */
    private MutableLiveData<Boolean> blacklisted = new MutableLiveData<>();
    private MutableLiveData<List<HonorCardModel>> honorCards = new MutableLiveData<>();
    private MutableLiveData<List<LiveItem>> liveItems = new MutableLiveData<>();
    private MutableLiveData<UserGroupPermissionBean> groupPermission = new MutableLiveData<>();

    public MutableLiveData<UserModel> getUserModel() {
        return userModel;
    }

    public MutableLiveData<List<UserGiftBean>> getGiftList() {
        return giftList;
    }

    public MutableLiveData<List<String>> getAlbumPics() {
        return albumPics;
    }

    public MutableLiveData<Boolean> getSuperAdmin() {
        return superAdmin;
    }

    public MutableLiveData<UserRelationRoomModel.UserRelationRoomData> getLivingRoom() {
        return livingRoom;
    }

    public MutableLiveData<UserNumrelationsModel> getRelationNum() {
        return relationNum;
    }

    public MutableLiveData<Integer> getRelationType() {
        return relationType;
    }

    public MutableLiveData<Boolean> getBlacklisted() {
        return blacklisted;
    }

    public MutableLiveData<List<HonorCardModel>> getHonorCards() {
        return honorCards;
    }

    public MutableLiveData<UserGroupPermissionBean> getGroupPermission() {
        return groupPermission;
    }

    /**
     * On failure the error message is shown and an empty list is published, so observers still get
     * a value.
     */
    public void loadLiveItems(int uid) {
        VipRoomRepository.INSTANCE.fetchMineVipRooms(uid)
            .subscribe(this::onLiveItemsLoaded, this::onLiveItemsError);
    }

    private void onLiveItemsLoaded(List<LiveItem> items) {
        liveItems.setValue(items);
    }

    private void onLiveItemsError(Throwable throwable) {
        ToastUtils.show(throwable.getMessage());
        liveItems.setValue(new ArrayList<>());
    }

    /**
     * The dependent loads run only after a successful profile fetch. A failure shows a fixed toast
     * and changes no LiveData.
     */
    public void loadUserProfile(int selfUid) {
        UserProfileRepository.getUserProfile(selfUid)
            .subscribe(user -> applyUserProfile(selfUid, user), UserProfileViewModel::onUserProfileError);
    }

    /**
     * userModel is published before the follow-up loads start. The album load reads the model's id
     * and portrait, while the other loads use the selfUid passed to loadUserProfile.
     */
    private void applyUserProfile(int selfUid, UserModel model) {
        userModel.setValue(model);
        loadAlbumPics(model);
        loadSuperAdmin();
        loadLivingRoom(selfUid);
        loadBlacklisted(selfUid);
        loadHonorCards(selfUid);
    }

    private static void onUserProfileError(Throwable throwable) {
        ToastUtils.show("获取用户信息失败，稍后再试");
    }

    public void loadGiftList(int uid) {
        UserProfileRepository.getUserGifts(uid)
            .subscribe(this::onGiftListLoaded, UserProfileViewModel::onGiftListError);
    }

    private void onGiftListLoaded(List<UserGiftBean> list) {
        giftList.setValue(list);
    }

    private static void onGiftListError(Throwable throwable) {
        ToastUtils.show("");
    }

    /**
     * An unsuccessful response or a null one is only logged, and relationNum keeps its previous
     * value.
     */
    public void loadRelationNum(int uid) {
        UserInfoCtrl.getRelationNum(null, uid)
            .subscribe(this::onRelationNumLoaded, UserProfileViewModel::onRelationNumError);
    }

    private void onRelationNumLoaded(ModelHttpResponse<UserNumrelationsModel> response) {
        if (response != null && response.isSuccess()) {
            relationNum.setValue(response.getData());
        } else if (response != null) {
            AppLogger.e("UserProfileViewModel, getRelationData error : " + response.getErrorMessage());
        } else {
            AppLogger.e("UserProfileViewModel, getRelationData error : unknown");
        }
    }

    private static void onRelationNumError(Throwable throwable) {
        AppLogger.e("UserProfileViewModel, getRelationData error : " + throwable.getMessage());
    }

    /**
     * Failures in the request and in parsing, such as missing data inside map, are turned into the
     * portrait fallback by onErrorResumeNext. They therefore reach onAlbumPicsLoaded rather than
     * onAlbumPicsError.
     */
    private void loadAlbumPics(UserModel model) {
        new AlbumModelImpl()
            .getAlbum(model.id)
            .map(response -> parseAlbumPics(model, response))
            .onErrorResumeNext(throwable -> fallbackAlbumPics(model, throwable))
            .subscribe(this::onAlbumPicsLoaded, UserProfileViewModel::onAlbumPicsError);
    }

    /**
     * Keeps only items whose state is 1, in their original order, and uses the portrait only when
     * none qualify. For example, states 1, 0, 1 give two URLs; all non-1 states give just the
     * portrait, or an empty list if the portrait is empty.
     */
    private static List<String> parseAlbumPics(UserModel model, ModelHttpResponse<GetAlbumResult> response) {
        List<String> urls = new ArrayList<>();
        for (AlbumItem item : response.getData().pics) {
            if (item.state != 1) {
                continue;
            }
            urls.add(item.pic);
        }
        if (urls.isEmpty() && !TextUtils.isEmpty(model.portrait)) {
            urls.add(model.portrait);
        }
        return urls;
    }

    /**
     * Logs the failure and emits a list holding the portrait, or an empty list when there is none,
     * so the album view still gets a value.
     */
    private static Observable<List<String>> fallbackAlbumPics(UserModel model, Throwable throwable) {
        AppLogger.e("UserProfileViewModel, get album list error : " + throwable.getMessage());
        List<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(model.portrait)) {
            urls.add(model.portrait);
        }
        return Observable.just(urls);
    }

    private void onAlbumPicsLoaded(List<String> pics) {
        albumPics.setValue(pics);
    }

    private static void onAlbumPicsError(Throwable throwable) {
        AppLogger.e("UserProfileViewModel, get album list error callback : " + throwable.getMessage());
    }

    private void loadSuperAdmin() {
        SuperAdminModel.INSTANCE
            .getSuperAdminPermission()
            .subscribe(this::onSuperAdminLoaded, this::onSuperAdminError);
    }

    /**
     * The flag is published first. Event 2104 is posted, with zero arguments and null, only when
     * the response succeeded, carries data and has log_flag 1.
     */
    private void onSuperAdminLoaded(ModelHttpResponse<SuperAdmin> response) {
        superAdmin.setValue(response.getData().isSuper() == 1);
        if (response.isSuccess() && response.getData() != null) {
            if (response.getData().getLog_flag() == 1) {
                EventManager.getInstance().post(2104, 0, 0, null);
            }
        }
    }

    /**
     * Publishes false on failure, so observers always receive a boolean.
     */
    private void onSuperAdminError(Throwable throwable) {
        superAdmin.setValue(false);
    }

    /**
     * A failure only logs the uid, and livingRoom keeps its previous value.
     */
    private void loadLivingRoom(int uid) {
        UserProfileRepository.getLiveRoom(uid)
            .subscribe(this::onLivingRoomLoaded, throwable -> onLivingRoomError(uid, throwable));
    }

    private void onLivingRoomLoaded(UserRelationRoomModel.UserRelationRoomData data) {
        livingRoom.setValue(data);
    }

    private static void onLivingRoomError(int uid, Throwable throwable) {
        AppLogger.e("UserProfileViewModel getLivingRoom error, uid = " + uid);
    }

    public void loadRelationType(int uid) {
        UserProfileRepository.getRelation(uid)
            .subscribe(this::onRelationTypeLoaded, throwable -> onRelationTypeError(uid, throwable));
    }

    /**
     * TextUtils.equals treats null as unequal to every literal, so a null or unrecognised relation
     * falls through to 0.
     */
    private void onRelationTypeLoaded(UserRelationModel model) {
        if (TextUtils.equals(model.relation, "following")) {
            relationType.setValue(1);
        } else if (TextUtils.equals(model.relation, "befollow")) {
            relationType.setValue(2);
        } else if (TextUtils.equals(model.relation, "mutual")) {
            relationType.setValue(3);
        } else if (TextUtils.equals(model.relation, "self")) {
            relationType.setValue(4);
        } else {
            relationType.setValue(0);
        }
    }

    /**
     * A failed lookup forces 0, the same as an unknown relation.
     */
    private void onRelationTypeError(int uid, Throwable throwable) {
        AppLogger.e("UserProfileViewModel getRelationalType error, uid = " + uid + " " + throwable.getMessage());
        relationType.setValue(0);
    }

    /**
     * The mapped Boolean is true when the unfollow did not take effect, and the relation is then
     * left unchanged.
     */
    public void unfollowOther(int uid) {
        UserProfileRepository.unfollowUser(uid)
            .map(UserProfileViewModel::parseUnfollowResult)
            .subscribe(this::onUnfollowResult, throwable -> onUnfollowError(uid, throwable));
    }

    /**
     * A success and dm_error codes 1104 and 1502 all count as done and return false. Any other
     * code shows the mapped message, or the response's own message when no mapping exists, and
     * returns true.
     */
    private static Boolean parseUnfollowResult(ModelResponseHandler<BaseModel> response) {
        BaseModel model = response.getModel();
        if (model.isSuccess()) {
            return false;
        }
        if (model.dm_error == 1104) {
            return false;
        }
        if (model.dm_error == 1502) {
            return false;
        }
        String msg = ErrorMessages.getErrorMessage(model.dm_error);
        ToastUtils.show(TextUtils.isEmpty(msg) ? response.getErrorMessage() : msg);
        return true;
    }

    /**
     * Only a false result resets the relation to 0.
     */
    private void onUnfollowResult(Boolean invalid) {
        if (!invalid) {
            relationType.setValue(0);
        }
    }

    private static void onUnfollowError(int uid, Throwable throwable) {
        AppLogger.e("UserProfileViewModel unFollowOther error, uid = " + uid + " " + throwable.getMessage());
    }

    public void followOther(int uid) {
        UserProfileRepository.followUser(uid)
            .map(ModelResponseHandler::getModel)
            .subscribe(this::onFollowResult, throwable -> onFollowError(uid, throwable));
    }

    /**
     * A success sets the relation to 1 (following) and returns before the error switch.
     */
    private void onFollowResult(UserRelationModel model) {
        if (model.isSuccess()) {
            relationType.setValue(1);
            return;
        }
        switch (model.dm_error) {
            // These codes show the server's error_msg and leave the relation unchanged.
            case 1104:
            case 1501:
            case 1502:
                ToastUtils.show(model.error_msg);
                break;

            // Code 1503 is treated like a success and sets the relation to following.
            case 1503:
                relationType.setValue(1);
                break;

            // Unlisted codes show a toast only when ErrorMessages maps the code to a non-empty
            // text.
            default:
                String msg = ErrorMessages.getErrorMessage(model.dm_error);
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
                break;

        }
    }

    private static void onFollowError(int uid, Throwable throwable) {
        AppLogger.e("UserProfileViewModel, followOther error, uid = " + uid + ", " + throwable.getMessage());
    }

    public void blockUser(int uid) {
        UserProfileRepository.blockUser(uid)
            .subscribe(this::onBlockResult, UserProfileViewModel::onBlockError);
    }

    private void onBlockResult(Boolean result) {
        blacklisted.setValue(result);
        if (result) {
            ToastUtils.show("");
        } else {
            ToastUtils.show("");
        }
    }

    private static void onBlockError(Throwable throwable) {
        ToastUtils.show("");
    }

    public void unblockUser(int uid) {
        UserProfileRepository.unblockUser(uid)
            .subscribe(this::onUnblockResult, UserProfileViewModel::onUnblockError);
    }

    /**
     * A true result also resets the relation to 0, because any earlier follow state no longer
     * applies after the block.
     */
    private void onUnblockResult(Boolean result) {
        blacklisted.setValue(!result);
        if (result) {
            ToastUtils.show("解除拉黑成功");
            relationType.setValue(0);
        } else {
            ToastUtils.show("");
        }
    }

    private static void onUnblockError(Throwable throwable) {
        ToastUtils.show("");
    }

    /**
     * Errors are swallowed by ignoreError, so blacklisted keeps its previous value.
     */
    private void loadBlacklisted(int uid) {
        UserProfileRepository.checkBlocked(uid)
            .subscribe(this::onBlacklistedLoaded, UserProfileViewModel::ignoreError);
    }

    private static void ignoreError(Throwable throwable) {
    }

    private void onBlacklistedLoaded(Boolean result) {
        blacklisted.setValue(result);
    }

    /**
     * The fixed second argument 1 is passed as is to fetchAllCards.
     */
    public void loadHonorCards(int uid) {
        HonorCardRepository.INSTANCE
            .fetchAllCards(uid, 1)
            .subscribe(this::onHonorCardsLoaded,
                UserProfileViewModel::onHonorCardsError
            );
    }

    /**
     * Only a successful result with data replaces the list; otherwise the previous cards stay
     * published.
     */
    private void onHonorCardsLoaded(AllHonorCardResult result) throws Exception {
        if (result.success() && result.getData() != null) {
            honorCards.setValue(result.getData().getCardData());
        }
    }

    private static void onHonorCardsError(Throwable throwable) throws Exception {
        ToastManager.show("" + throwable.getMessage());
    }

    /**
     * Returns 0 until a permission bean has been published.
     */
    public int getMinePermission() {
        UserGroupPermissionBean result = groupPermission.getValue();
        return result != null
            ? result.getMine()
            : 0;
    }

    /**
     * AtomicInteger objects act as mutable holders, because lambdas can capture only effectively
     * final locals. flatMap makes the two requests run in sequence: first for uid, then for the
     * signed-in user.
     */
    public void loadGroupPermission(int groupId, int uid) {
        AtomicInteger otherPermission = new AtomicInteger();
        AtomicInteger minePermission = new AtomicInteger();
        GroupChatRepository.INSTANCE
            .getUserGroupPermission(groupId, uid)
            .flatMap(result -> fetchGroupChatStatus(otherPermission, groupId, result))
            .subscribe(result -> onGroupPermissionLoaded(minePermission, otherPermission, result),
                this::onGroupPermissionError
            );
    }

    // Stores the first permission and then requests the current user's permission in the same group
    private static ObservableSource<ApiDataResult<UserGroupPermission>> fetchGroupChatStatus(AtomicInteger status, int groupId, ApiDataResult<UserGroupPermission> result) throws Exception {
        status.set(result.getData().getPermission());
        // The second request always uses UserManager's uid, whatever uid the first request used.
        // An error here goes to onGroupPermissionError.
        return GroupChatRepository.INSTANCE.getUserGroupPermission(groupId, UserManager.getInstance().getUid());
    }

    /**
     * Receives minePermission as statusReference and otherPermission as permissionReference. It
     * stores the signed-in user's permission and then builds the bean from the first user's
     * permission followed by the signed-in user's; for example, permissions 2 and 1 give a bean of
     * true, "", 2, 1.
     */
    private void onGroupPermissionLoaded(AtomicInteger statusReference,
                                         AtomicInteger permissionReference,
                                         ApiDataResult<UserGroupPermission> result) throws Exception {
        statusReference.set(result.getData().getPermission());
        groupPermission.setValue(
            new UserGroupPermissionBean(
                true, "", permissionReference.get(), statusReference.get()
            )
        );
    }

    /**
     * A failure in either request, or a missing result while reading the first permission,
     * publishes false with both permissions at 0.
     */
    private void onGroupPermissionError(Throwable throwable) throws Exception {
        groupPermission.setValue(
            new UserGroupPermissionBean(false, "", 0, 0)
        );
    }
}
