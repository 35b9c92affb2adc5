/*
 * Shows the top three gift contributors of a live room as three avatars. setUID stores the room
 * and requests the week's first three contributors; the callback stores them in contributors, and
 * showContributors fills each slot, putting the placeholder image in any slot without a
 * contributor. While registered between onShow and onHide, EventBus main-thread events can reset
 * the avatars or replace them with a pushed top-three list. A click on the whole view opens the
 * room's full contributor list.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.user.account.event.UpdateTop3Rank;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.newcontributor.NewContributorTracker;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class UserGiftContributorThreeView extends CustomBaseViewLinear implements View.OnClickListener {
    private Uri defaultImage = Uri.parse("res://com.quavatro.cyvozo/2131232309");
    private SimpleDraweeView firstRankView;
    private SimpleDraweeView secondRankView;
    private SimpleDraweeView thirdRankView;

    private LiveModel liveModel;
    /**
     * Set to null by failures and empty results, so showContributors checks for null as well as
     * for empty.
     */
    private ArrayList<GiftContributorModel> contributors = new ArrayList<>();

    public UserGiftContributorThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        this.firstRankView = (SimpleDraweeView) findViewById(R.id.ic_rank_first);
        this.secondRankView = (SimpleDraweeView) findViewById(R.id.ic_rank_second);
        this.thirdRankView = (SimpleDraweeView) findViewById(R.id.ic_rank_third);
        this.setOnClickListener(this);
    }

    public void registerEventBus() {
        // EventBus throws when the same subscriber registers twice, so the check makes repeated
        // onShow calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public void setUID(LiveModel liveModel) {

        this.liveModel = liveModel;
        if (this.liveModel != null && this.liveModel.creator != null) {
            // A new callback for each call; the request asks for offset 0, three entries and the
            // "week" period, passing the viewer's uid. Nothing is requested without a room
            // creator.
            this.contributorCallback = new ContributorListCallback();
            ContributeListCtrl.fetchContributorList(this.contributorCallback, this.liveModel.id, this.liveModel.creator.id, 0, 3, UserManager.getInstance().getUid(), "week").subscribe();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_contribution_view;
    }

    public void onShow() {
        this.registerEventBus();
    }

    public void onHide() {
        this.unregisterEventBus();
    }

    private ContributorListCallback contributorCallback;

    private class ContributorListCallback implements HttpCallback {

        @Override
        public void onSuccess(HttpResponse httpResponse) {
            this.onContributorsLoaded((ModelHttpResponse<GiftContributorListModel>) httpResponse);
        }

        public void onContributorsLoaded(ModelHttpResponse<GiftContributorListModel> res) {
            // A null response or null data leaves the current avatars unchanged.
            if (res != null && res.getData() != null) {
                GiftContributorListModel model = res.getData();
                if (model != null && !CollectionUtils.isEmpty(model.contributions)) {
                    UserGiftContributorThreeView.this.contributors = model.contributions;
                    UserGiftContributorThreeView.this.showContributors();
                } else {
                    UserGiftContributorThreeView.this.contributors = null;
                    UserGiftContributorThreeView.this.showContributors();

                }
            }
        }

        @Override
        public void onFail(int code, String message) {
            // A failure with code 0 leaves the avatars as they are; any other code resets all
            // three to the placeholder.
            if (code != 0) {
                contributors = null;
                showContributors();
            }
        }
    }

    private void showContributors() {
        if (this.contributors == null || this.contributors.size() == 0) {
            this.resetRankImages();
            return;
        }

        int size = this.contributors.size();
        // Example: two contributors give size 2, so only the third slot gets the placeholder and
        // the first two load portraits; with one contributor, the second and third slots get it.
        if (size <= 2) {
            thirdRankView.setImageURI(defaultImage);
            this.thirdRankView.setTag("");
        }

        if (size <= 1) {
            this.secondRankView.setImageURI(defaultImage);
            this.secondRankView.setTag("");
        }

        loadRankImage(this.firstRankView, this.contributors.get(0));

        if (size >= 2) {
            loadRankImage(this.secondRankView, this.contributors.get(1));
        }
        if (size >= 3) {
            loadRankImage(this.thirdRankView, this.contributors.get(2));
        }
    }

    private void loadRankImage(SimpleDraweeView img, GiftContributorModel model) {
        img.setVisibility(VISIBLE);
        // A null entry only makes the slot visible and keeps whatever image it had.
        if (model == null) {
            return;
        }
        img.setImageURI(model.user.getPortrait());
    }

    private void resetRankImages() {
        this.firstRankView.setImageURI(defaultImage);
        this.secondRankView.setImageURI(defaultImage);
        this.thirdRankView.setImageURI(defaultImage);
        this.firstRankView.setTag("");
        this.secondRankView.setTag("");
        this.thirdRankView.setTag("");
    }

    @Override
    public void onClick(View view) {
        // Repeated taps in quick succession are dropped, and without a room nothing opens.
        if (ClickUtils.isFastClick(view)) {
            return;
        }
        if (this.liveModel != null) {
            DMGT.openContributorList(getContext(), this.liveModel);
            NewContributorTracker.trackEntry("live");
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread for each posted event whose type
     * matches the parameter, and only while this view is registered.
     */
    public void onEventMainThread(ToggleEvent event) {
        if (event == null) return;
        if (event.isEnabled()) {
            this.resetRankImages();
        }
    }

    public void onEventMainThread(UpdateTop3Rank top3) {
        // Only slots with an entry are updated; with two entries the third slot keeps its current
        // image.
        if (top3 == null || CollectionUtils.isEmpty(top3.score_info)) return;

        if (top3.score_info.size() > 0) {
            this.firstRankView.setImageURI(top3.score_info.get(0).getPortrait());
        }
        if (top3.score_info.size() > 1) {
            this.secondRankView.setImageURI(top3.score_info.get(1).getPortrait());
        }
        if (top3.score_info.size() > 2) {
            this.thirdRankView.setImageURI(top3.score_info.get(2).getPortrait());
        }
    }
}
