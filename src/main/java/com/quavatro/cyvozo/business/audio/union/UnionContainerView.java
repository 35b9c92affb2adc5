/*
 * Lays out eight seat views for a voice room and keeps them in step with the room's link state.
 * While the view is attached, link lists, mute changes, love-value lists and speaking levels
 * arrive as EventBus events. Each one replaces or patches the shared lists audioLinkInfos,
 * linkSeatModels and loveValues, and updateSeats then redraws the seats from them. A non-empty
 * link list also sends a score request, whose result comes back through updateLoveValues into
 * another updateSeats pass. Seat clicks arrive through UnionLinkUserListener and are passed on to
 * the UnionSeatEventListener when one is set.
 */
package com.quavatro.cyvozo.business.audio.union;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.audio.club.entity.LinkSeatModel;
import com.quavatro.cyvozo.business.audio.club.event.ClubLinkListEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubLinkMemberEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubLoveValuesEvent;
import com.quavatro.cyvozo.business.audio.club.event.ClubSeatChangeEvent;
import com.quavatro.cyvozo.business.audio.club.listener.AudioLinkListener;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosLoveValue;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendAudiosScoreEvent;
import com.quavatro.cyvozo.business.audio.union.seat.UnionSeatCallback;
import com.quavatro.cyvozo.business.audio.union.seat.UnionSeatEventListener;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.render.EmojiEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UnionContainerView extends CustomBaseViewLinear implements AudioLinkListener, UnionLinkUserView.UnionLinkUserListener {

    /**
     * Holds the seats in list order, where position i shows slot i + 1, as slotToIndex assumes.
     * initViews fills this list and reset empties it.
     */
    private List<UnionSeatCallback> linkUserViews;

    private LiveModel liveModel;

    private UnionSeatEventListener eventListener;

    //用户Linked list
    private List<MakeFriendAudiosLoveValue> loveValues = new ArrayList<>();
    /**
     * Holds the current linked users. The same objects are bound into the seat views, so changes a
     * seat writes into an entry, such as its mute value, are seen here too.
     */
    private List<AudioLinkInfo> audioLinkInfos = new ArrayList<>();

    private UnionLinkUserView firstLinkUserView;
    private UnionLinkUserView secondLinkUserView;
    private UnionLinkUserView thirdLinkUserView;
    private UnionLinkUserView fourthLinkUserView;
    private UnionLinkUserView fifthLinkUserView;
    private UnionLinkUserView sixthLinkUserView;
    private UnionLinkUserView seventhLinkUserView;
    private UnionLinkUserView eighthLinkUserView;


    public UnionContainerView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
    }

    public UnionContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnionContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check stops a second attach from registering twice, which greenrobot
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Once unregistered, reset clears all seat data and the listener, so a detached container
        // no longer forwards clicks.
        reset();
        super.onDetachedFromWindow();
    }

    public void setUnionContainerEventListener(UnionSeatEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    protected void initViews() {
        // The order of the adds below fixes which view stands for which slot: linkUserView1 is
        // list position 0 and so slot 1, up to linkUserView8 as slot 8. Each view reports its
        // clicks back to this container.
        linkUserViews = new ArrayList<>();

        firstLinkUserView = (UnionLinkUserView) findViewById(R.id.linkUserView1);
        firstLinkUserView.setiClickLinkUserView(this);
        linkUserViews.add(firstLinkUserView);

        secondLinkUserView = (UnionLinkUserView) findViewById(R.id.linkUserView2);
        secondLinkUserView.setiClickLinkUserView(this);
        linkUserViews.add(secondLinkUserView);

        thirdLinkUserView = (UnionLinkUserView) findViewById(R.id.linkUserView3);
        thirdLinkUserView.setiClickLinkUserView(this);
        linkUserViews.add(thirdLinkUserView);

        fourthLinkUserView = (UnionLinkUserView) findViewById(R.id.linkUserView4);
        fourthLinkUserView.setiClickLinkUserView(this);
        linkUserViews.add(fourthLinkUserView);

        fifthLinkUserView = (UnionLinkUserView) findViewById(R.id.linkUserView5);
        fifthLinkUserView.setiClickLinkUserView(this);
        linkUserViews.add(fifthLinkUserView);

        sixthLinkUserView = (UnionLinkUserView) findViewById(R.id.linkUserView6);
        sixthLinkUserView.setiClickLinkUserView(this);
        linkUserViews.add(sixthLinkUserView);

        seventhLinkUserView = (UnionLinkUserView) findViewById(R.id.linkUserView7);
        seventhLinkUserView.setiClickLinkUserView(this);
        linkUserViews.add(seventhLinkUserView);

        eighthLinkUserView = (UnionLinkUserView) findViewById(R.id.linkUserView8);
        eighthLinkUserView.setiClickLinkUserView(this);
        linkUserViews.add(eighthLinkUserView);

        updateSeats();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.inke_union_container_layout;
    }

    public void setLiveModel(LiveModel liveModel) {
        this.liveModel = liveModel;
    }

    /**
     * Turns off every speaking indicator, then empties the view list and all three data lists and
     * drops the listener. With linkUserViews empty, later updateSeats and refreshSeatImages calls
     * draw nothing.
     */
    public void reset() {
        for (UnionSeatCallback linkUserView : linkUserViews) {
            linkUserView.setStatus(false);
        }
        if (linkUserViews != null && !linkUserViews.isEmpty()) {
            linkUserViews.clear();
        }
        if (!audioLinkInfos.isEmpty()) {
            audioLinkInfos.clear();
        }
        if (!linkSeatModels.isEmpty()) {
            linkSeatModels.clear();
        }
        if (!loveValues.isEmpty()) {
            loveValues.clear();
        }
        eventListener = null;
    }

    //更新麦位
    private void updateSeats() {
        // Works in two passes. The first binds each linked user that has a user object to the view
        // at slot - 1, after copying in the VIP level and love value from loveValues and noting
        // which seats hold the head and last honors. The second sets every seat's rank marker (1
        // head, 2 last, 0 none) and binds null into seats no user claimed, which shows them empty.
        // Example: users in slots 2 and 5 with honors head and last give roseIndex 1 and
        // diamondIndex 4.
        if (audioLinkInfos != null && linkUserViews != null && !linkUserViews.isEmpty()) {
            boolean[] binds = new boolean[this.linkUserViews.size()];
            int size = this.audioLinkInfos.size();
            int roseIndex = -1;
            int diamondIndex = -1;
            for (int i = 0; i < size; ++i) {
                if (this.audioLinkInfos.get(i).u != null) {
                    int index = slotToIndex(audioLinkInfos.get(i).dis_slt);
                    if (index >= 0) {
                        UnionSeatCallback linkUserView = this.linkUserViews.get(index);
                        this.audioLinkInfos.get(i).u.vipLevel = getVipLevel(this.audioLinkInfos.get(i));
                        // Binding must come before setLinkValueText, because that call writes the
                        // value into the view's bound info.
                        linkUserView.bindLinkInfo(this.audioLinkInfos.get(i));
                        linkUserView.setLinkValueText(getLoveValue(this.audioLinkInfos.get(i)));
                        binds[index] = true;
                        String honor = getHonor(this.audioLinkInfos.get(i));
                        // If several users carry the same honor, the one later in the list wins.
                        if (honor != null) {
                            if (honor.equals("head")) {
                                roseIndex = index;
                            } else if (honor.equals("last")) {
                                diamondIndex = index;
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < linkUserViews.size(); i++) {
                if (i == roseIndex) {
                    this.linkUserViews.get(i).onSeatClicked(1);
                } else if (i == diamondIndex) {
                    this.linkUserViews.get(i).onSeatClicked(2);
                } else {
                    this.linkUserViews.get(i).onSeatClicked(0);
                }
                if (!binds[i]) {
                    this.linkUserViews.get(i).bindLinkInfo((AudioLinkInfo) null);
                }
            }
        }
    }

    //刷新麦位
    private void refreshSeatImages() {
        // The view at position i gets the self value of the seat model for slot i + 1, or 0 when
        // none matches; for example, position 2 looks up dis_slt 3. The log prints the position,
        // not the slot.
        if (CollectionUtils.isEmpty(this.linkUserViews)) {
            return;
        }
        int size = linkUserViews.size();
        for (int i = 0; i < size; ++i) {
            UnionSeatCallback linkUserView = linkUserViews.get(i);
            if (linkUserView == null) {
                continue;
            }
            int seat = getSeatForSlot(i + 1);
            AppLogger.logFormat("refreshPositionImage dis_slot:%s:seat:%s", Integer.valueOf(i), Integer.valueOf(seat));
            linkUserView.setSeatPosition(seat);
        }
    }

    //根据位置dis_slot，获取麦克风数据
    private int getSeatForSlot(int slot) {
        // Searches the list in order and returns the first model with a matching dis_slt. An empty
        // list or no match gives 0.
        if (CollectionUtils.isEmpty(linkSeatModels)) {
            return 0;
        }
        for (int i = 0, size = linkSeatModels.size(); i < size; i++) {
            LinkSeatModel linkSeatModel = linkSeatModels.get(i);
            if (linkSeatModel != null && linkSeatModel.dis_slt == slot) {
                return linkSeatModel.self;
            }
        }
        return 0;
    }

    /**
     * Matches the entry by user id. On a match the score is written back into the link info, so it
     * persists into later passes; without one, the info keeps the love_value it already had.
     * linkInfo.u must be non-null, which updateSeats checks before calling.
     */
    private int getLoveValue(AudioLinkInfo linkInfo) {
        for (MakeFriendAudiosLoveValue loadValue : loveValues) {
            if (loadValue.getUid() == linkInfo.u.id) {
                linkInfo.love_value = loadValue.getScore();
                return linkInfo.love_value;
            }
        }
        return linkInfo.love_value;
    }

    /**
     * Returns the first matching entry's honor unchanged, and updateSeats compares it against head
     * and last. With no match it returns an empty string, which matches neither.
     */
    private String getHonor(AudioLinkInfo linkInfo) {
        for (MakeFriendAudiosLoveValue loadValue : loveValues) {
            if (loadValue.getUid() == linkInfo.u.id) {
                return loadValue.getHonor();
            }
        }
        return "";
    }

    /**
     * Returns the first matching entry's vip_level, or 0 when the user has no entry, which the
     * seat view treats as no badge.
     */
    private int getVipLevel(AudioLinkInfo linkInfo) {
        for (MakeFriendAudiosLoveValue loadValue : loveValues) {
            if (loadValue.getUid() == linkInfo.u.id) {
                return loadValue.vip_level;
            }
        }
        return 0;
    }

    /**
     * The seat view passes its 1-based slot as index here. These forwards are dropped while no
     * eventListener is set, including after reset.
     */
    @Override
    public void onUserLongClick(AudioLinkInfo linkInfo, int index) {
        if (eventListener != null) {
            eventListener.onLinkInfoChanged(linkInfo, index);
        }
    }

    @Override
    public void onUserClick(AudioLinkInfo linkInfo) {
        if (eventListener != null) {
            eventListener.onLinkInfoUpdate(linkInfo);
        }
    }

    @Override
    public void onSeatClick(int slot) {
        if (eventListener != null) {
            eventListener.onSeatEvent(slot);
        }
    }

    //连麦所有用户
    public void onEventMainThread(ClubLinkListEvent listEvent) {
        updateLinkData(listEvent.linkedUsers, listEvent.seats);
    }

    /**
     * Seat models are replaced and the seat images redrawn first, so refreshSeatImages reads the
     * new models. The user list is replaced next. When it is non-empty, a score request is sent
     * and updateSeats runs at once with the current loveValues, then runs again when the scores
     * arrive. linkSeatModels must not be null, since setLinkSeats copies it with addAll.
     */
    public void updateLinkData(List<AudioLinkInfo> linkedUsers, List<LinkSeatModel> linkSeatModels) {
        setLinkSeats(linkSeatModels);
        refreshSeatImages();
        if (CollectionUtils.isEmpty(linkedUsers)) {
            audioLinkInfos.clear();
            updateSeats();
        } else {
            audioLinkInfos.clear();
            audioLinkInfos.addAll(linkedUsers);
            getScoreList();
            updateSeats();
        }
    }

    //连麦麦克风所有数据
    private List<LinkSeatModel> linkSeatModels = new ArrayList<>();

    private void setLinkSeats(List<LinkSeatModel> linkSeatModels) {
        this.linkSeatModels.clear();
        this.linkSeatModels.addAll(linkSeatModels);
    }

    public void onEventMainThread(ClubLinkMemberEvent memberEvent) {
        // The event's version field is what arrives here as the speaking level compared against
        // 50.
        onLinkStatusChanged(memberEvent.linkInfo, memberEvent.version);
    }

    /**
     * Only the first entry with the same user id is updated. A muted user is always shown as
     * silent, and otherwise a state above 50 counts as speaking. A slot of 0 or below gives a
     * negative index and is skipped.
     */
    @Override
    public void onLinkStatusChanged(AudioLinkInfo linkedUser, int state) {
        // The mute check reads the entry held in audioLinkInfos, not the one passed in.
        // linkedUser.u must be non-null for the id comparison.
        for (int i = 0; i < audioLinkInfos.size(); ++i) {
            if (this.audioLinkInfos.get(i).u != null && this.audioLinkInfos.get(i).u.id == linkedUser.u.id) {
                int index = slotToIndex(this.audioLinkInfos.get(i).dis_slt);
                if (index < 0) {
                    break;
                }
                if (audioLinkInfos.get(i).mute == 1) {
                    this.linkUserViews.get(index).setStatus(false);
                } else {
                    if (state > 50) {
                        this.linkUserViews.get(index).setStatus(true);
                    } else {
                        this.linkUserViews.get(index).setStatus(false);
                    }
                }
                break;
            }
        }
    }

    //禁麦数据变化
    public void onEventMainThread(ClubSeatChangeEvent event) {
        updateSeatValue(event.seatIndex, event.state);
    }

    /**
     * The value passed as index is compared with each seated user's id, so it must hold a user id.
     * Only the first seat whose id matches gets the new mute state.
     */
    private void updateSeatValue(int index, int state) {
        for (UnionSeatCallback linkUserView : this.linkUserViews) {
            if (linkUserView.getLinkInfo() != null && linkUserView.getLinkInfo().u.id == index) {
                linkUserView.setSeatMode(state);
                break;
            }
        }
    }

    //接口排行榜数据再更新
    private void getScoreList() {
        // Requests scores with liveModel.id and the current user's uid, so setLiveModel must have
        // been called before a non-empty link list arrives. A successful response with data
        // replaces loveValues and redraws the seats; a failure leaves the current values in place.
        AppLogger.log("ClubLogger_AudioClubMessageObserve getScoreList--->");
        LiveNetManager.getAudioScores(new HttpCallback() {

            @Override
            public void onSuccess(HttpResponse response) {

                if (((ModelHttpResponse) response).getData() != null) {
                    handleScore((ModelHttpResponse) response);
                }
            }

            @Override
            public void onFail(int code, String msg) {

            }

            public void handleScore(ModelHttpResponse<MakeFriendAudiosScoreEvent> scoreResponse) {
                updateLoveValues(scoreResponse.getData().getScore());
            }
        }, liveModel.id, UserManager.getInstance().getUid()).subscribe(new DefaultSubscriber("MakeFriendContainerView-->getScoreList"));
    }

    public void onEventMainThread(ClubLoveValuesEvent event) {
        updateLoveValues(event.loveValues);
    }

    /**
     * Replaces the stored values as a whole. A null list leaves them empty, so the next
     * updateSeats sets VIP levels to 0 and removes honors, while love values already written into
     * link infos are kept.
     */
    public void updateLoveValues(List<MakeFriendAudiosLoveValue> loveValues) {
        this.loveValues.clear();
        if (loveValues != null) {
            this.loveValues.addAll(loveValues);
        }

        AppLogger.log("ClubLogger_AudioClubMessageObserve update love--->size" + this.loveValues.size() + "    " + this.loveValues.toString());
        updateSeats();
    }

    /**
     * Offers the emoji to every seated user's view; each view shows it only when the emoji's
     * target uid matches its own user.
     */
    public void showEmoji(EmojiEntity emojiEntity) {
        if (audioLinkInfos == null)
            return;
        int size = audioLinkInfos.size();
        for (int i = 0; i < size; ++i) {
            if (this.audioLinkInfos.get(i).u != null) {
                int index = slotToIndex(this.audioLinkInfos.get(i).dis_slt);
                if (index >= 0) {
                    this.linkUserViews.get(index).showEmoji(emojiEntity);
                }
            }
        }
    }

    /**
     * For example, slot 1 gives 0 and slot 0 gives -1, which updateSeats, onLinkStatusChanged and
     * showEmoji check for.
     */
    private int slotToIndex(int slot) {
        return slot - 1;
    }
}
