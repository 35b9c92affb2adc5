/*
 * Shows up to six recommended lives for one tag in a three-column grid fed by
 * HomePopularPresenter. onViewHidden inflates the layout, reads tagId and tagName from the
 * ViewParam and builds the grid before it creates the presenter. Each showLives refills the shared
 * items list with placeholders added by padList, posts ActiveFlag(true) and restarts a 10-second
 * timer that calls onRetry. One second later it reports the shown items to the tracker. Reloads
 * pass the ids from the latest report to loadTagLives.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.feed.HomePopularPresenter;
import com.quavatro.cyvozo.business.main.home.feed.contract.HomePopularView;
import com.quavatro.cyvozo.business.main.home.model.HomeRecommendTagManager;
import com.quavatro.cyvozo.business.main.home.ui.state.ActiveFlag;
import com.quavatro.cyvozo.business.main.home.ui.state.EnabledFlag;
import com.quavatro.cyvozo.business.main.home.ui.adapter.HomePastViewHeadAdapter;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHomeRecommendShow;
import com.quavatro.cyvozo.tracker.Trackers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class HomeHeadRecommendView extends CyvoZoBaseView implements HomePopularView {

    /**
     * The current interval subscription. It is non-null only between scheduleReload and
     * cancelTimer.
     */
    private Subscription subscription;

    private HomePopularPresenter presenter;

    private RecyclerView recyclerView = null;
    private HomePastViewHeadAdapter adapter = null;
    private SafeGridLayoutManager layoutManager;
    /**
     * The same LinkedList instance is given to the adapter. showLives changes it in place, so it
     * must not be reassigned.
     */
    private LinkedList<LiveModel> items = new LinkedList<>();

    /**
     * Taken from ViewParam.index. For tag 0, an empty result stops the timer and posts
     * ActiveFlag(false), and only tag 0 posts EnabledFlag.
     */
    private int tagId = 0;
    private String tagName = "";
    /**
     * Set through setStrategy and sent as the token of each tracked item.
     */
    private int strategy = 0;

    /**
     * Posted one second after each showLives. It reports whatever items holds at that moment,
     * placeholders included.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!items.isEmpty()) {
                trackShow(items);
            }
        }
    };
    /**
     * Ids reported by the latest trackShow. They are sent with each reload.
     */
    private List<String> shownIds = new ArrayList<>();

    public HomeHeadRecommendView(Context context) {
        super(context);
    }

    public HomeHeadRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();

        setContentView(R.layout.layout_home_past);

        ViewParam params = getViewParam();
        if (params != null) {
            tagId = params.index;
            tagName = params.title;
        }

        initRecyclerView();
        initPresenter();
    }


    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_past);
        recyclerView.setHasFixedSize(true);

        // A 6 dp gap between columns and 10 dp below each row.
        final int spacing = DensityUtil.dpToPx(getContext(), 6.0F);
        int bottomSpacing = DensityUtil.dpToPx(getContext(), 10.0F);
        recyclerView.addItemDecoration(
                new HomeHeadRecViewDecoration(spacing, bottomSpacing));

        layoutManager = new SafeGridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getAdapterSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomePastViewHeadAdapter(getContext(), "", "");
        adapter.setHasStableIds(true);
        // The adapter keeps a reference to items, so the in-place changes in showLives reach it.
        adapter.setItems(items);

        recyclerView.setAdapter(adapter);
    }

    private void initPresenter() {
        presenter = new HomePopularPresenter(this);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Reached from the base retry and from the 10-second timer in scheduleReload.
        presenter.loadTagLives(tagId, shownIds.toArray(new String[0]));
    }

    @Override
    public void showLives(List<LiveModel> models) {
        AppLogger.debug(
                "HomeHeadRecommendView refreshView:tagId=" + tagId + "-size = " + (CollectionUtils
                        .isEmpty(models) ? "0" : models.size()));

        // A nonzero tag with an empty result goes on and shows three placeholders instead.
        if (tagId == 0 && CollectionUtils.isEmpty(models)) {
            cancelTimer();
            EventBus.getDefault().post(new ActiveFlag(false));
            return;
        }

        items.clear();
        items.addAll(padList(models));
        AppLogger.debug("HomeHeadRecommendView refreshView: count = " + adapter.getItemCount());
        adapter.notifyDataSetChanged();

        setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new ActiveFlag(true));

        // Each successful show restarts the timer, so reloads keep coming every 10 seconds while
        // results arrive.
        scheduleReload();

        postDelayed(refreshTask, 1000L);
    }

    @Override
    public void setStrategy(int type) {
        strategy = type;
        HomeRecommendTagManager.getInstance().setNewCount(type);
    }

    private void trackShow(List<LiveModel> models) {
        if (CollectionUtils.isEmpty(models)) {
            return;
        }

        if (shownIds != null) {
            // Cleared before refilling, so it holds only the ids from this report.
            shownIds.clear();
        }

        // Only the first six are reported, with pos counted from 1.
        int maxCount = 6;
        if (models.size() > maxCount) {
            models = models.subList(0, maxCount);
        }

        int count = models.size();
        TrackHomeRecommendShow show = new TrackHomeRecommendShow();
        List<TrackHomeRecommendShow.Info> infos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            LiveModel live = models.get(i);
            // A skipped entry still uses up its index, so pos matches the grid slot. If entry 2
            // has no creator, the next entry is still pos 3.
            if (live == null || live.creator == null) {
                continue;
            }

            TrackHomeRecommendShow.Info info = new TrackHomeRecommendShow.Info();
            info.live_id = live.id;
            info.live_uid = "" + live.creator.id;
            info.pos = "" + (i + 1);

            info.start = live.start;
            info.end = live.end;
            info.stime = live.stime;
            info.etime = live.etime;

            info.room_title = live.room_title;

            info.tagid = "" + tagId;
            info.tag_name = tagName;

            // The strategy from setStrategy is sent as text, for example "1".
            info.token = String.valueOf(strategy);

            infos.add(info);

            shownIds.add(live.id);
        }
        show.infos = infos;

        Trackers.getInstance().sendTrackData(show);
    }

    @Override
    public void showHasMore(boolean hasMore) {
        // Only tag 0 broadcasts whether more items exist.
        if (tagId != 0) {
            return;
        }

        EventBus.getDefault().post(new EnabledFlag(hasMore));
    }

    @Override
    public void showError() {
        cancelTimer();
        EventBus.getDefault().post(new ActiveFlag(false));
    }

    @Override
    public void onActivityPause() {
        // Drops any pending tracking post before the base pause, then stops the timer.
        removeCallbacks(refreshTask);
        super.onActivityPause();
        cancelTimer();
    }

    /**
     * Sizes map as follows: empty gives three placeholders, 1 to 3 stay as they are, 4 becomes 6
     * with two placeholders, 5 becomes 6 with one, 6 stays, and more are cut to a subList of the
     * first six. For 4 or 5 items it adds to the caller's list, so that list must accept add.
     */
    private List<LiveModel> padList(List<LiveModel> models) {
        if (CollectionUtils.isEmpty(models)) {
            ArrayList<LiveModel> rawList = new ArrayList<>();
            rawList.add(new LiveModel(true));
            rawList.add(new LiveModel(true));
            rawList.add(new LiveModel(true));
            return rawList;
        }

        if (models.size() <= 3) {
            return models;
        }

        if (models.size() <= 4) {
            models.add(new LiveModel(true));
            models.add(new LiveModel(true));
            return models;
        }

        if (models.size() <= 5) {
            models.add(new LiveModel(true));
            return models;
        }

        if (models.size() <= 6) {
            return models;
        }

        return models.subList(0, 6);
    }

    /**
     * The adapter's content type is used directly as the span size out of 3.
     */
    private int getAdapterSpanSize(int position) {
        if (adapter == null) {
            return 1;
        }

        return adapter.getContentType(position);
    }

    // Reloads the recommended lives after 10 seconds.
    public void scheduleReload() {
        // Cancels any earlier timer first. Observable.interval first fires 10 seconds after
        // subscribing and then every 10 seconds until cancelTimer.
        cancelTimer();
        this.subscription = Observable.interval(10L, TimeUnit.SECONDS).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object arg) {
                // The raw Subscriber receives Object, so the value is cast to Long and passed to
                // the typed overload.
                onNext((Long) arg);
            }

            public void onNext(Long t) {
                HomeHeadRecommendView.this.onRetry();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        cancelTimer();
    }

    public void cancelTimer() {
        unsubscribeTimer();
    }

    private void unsubscribeTimer() {
        // Unsubscribes only a live subscription. Setting the field to null afterwards lets
        // scheduleReload start a fresh one.
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
    }

    @Override
    public void onActivityDestroy() {
        // Releases the presenter but keeps the reference.
        if (presenter != null) {
            presenter.release();
        }

        super.onActivityDestroy();
    }
}
