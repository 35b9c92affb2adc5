/*
 * Runs a three-column picker over local media. A GalleryMediaLoader fills the grid through the
 * onMediaLoaded callback, and a GalleryAdapter tracks which items the user ticks. The complete
 * button hands that selection back, either as an activity result or as a SelectedItemsEvent on
 * EventBus, depending on an intent extra. Tapping a cell hands the grid list to the shared
 * GalleryManager and opens a preview under request code 200; onActivityResult then re-syncs the
 * grid from GalleryManager or forwards the preview's confirmed selection. All Rx work lives in one
 * CompositeSubscription, and both finish and onDestroy cancel the loader, release the adapter and
 * unsubscribe.
 */
package com.quavatro.cyvozo.common.widget.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtil;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.utils.ActivityUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtil;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtil;
import com.quavatro.cyvozo.business.room.ui.bean.CommonShowParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@com.galleza.common.ui.app.annotation.ScreenStyle(immersive = true, lightStatusBar = true, fitsSystemWindows = true)
public class GalleryActivity extends CyvoZoBaseActivity implements View.OnClickListener,
        GalleryAdapter.GalleryItemListener, GalleryMediaLoader.MediaLoadListener {
    private RecyclerView recyclerView;
    private SafeGridLayoutManager layoutManager;
    private GalleryAdapter adapter;
    private GalleryMediaLoader mediaLoader;
    private TextView completeButton;
    private TextView cancelButton;
    /**
     * This list holds the whole grid. It is handed to the adapter as data, and a
     * preview result refills it with every item or replaces it with the re-marked list.
     */
    private List<GalleryMediaItem> gridItems = new ArrayList<>();
    /**
     * Count already chosen before this screen opened, read from the select_image_num extra; the
     * adapter subtracts it from its limit of 9 and greys out videos whenever it is non-zero.
     */
    private int preSelectedCount = 0;
    /**
     * Holds every Rx subscription started here so finish and onDestroy can cancel them together;
     * once a CompositeSubscription is unsubscribed, RxJava unsubscribes anything added to it
     * afterwards at once.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();
    private boolean showVideo = true;
    /**
     * When true, results go out as a SelectedItemsEvent instead of through setResult.
     */
    private boolean useEvent = false;
    /**
     * Echoed in every SelectedItemsEvent so a receiver can tell which request the selection
     * answers.
     */
    private int token = 0;
    private int spareCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Must follow setContentView because it looks up views in that layout.
        bindViews();
        Intent intent = getIntent();
        // Without an intent the defaults stand: nothing preselected, videos shown, result
        // delivered by setResult, token 0.
        if (intent != null) {
            preSelectedCount = intent.getIntExtra("select_image_num", 0);
            showVideo = intent.getBooleanExtra("extra.show.video", true);
            useEvent = intent.getBooleanExtra("extra.use.event", false);
            token = intent.getIntExtra("extra.token", 0);
        }

        // Three spans match the Decoration's fixed spanCount and the adapter's thumbnail size,
        // which both assume three columns.
        layoutManager = new SafeGridLayoutManager(this, 3);
        layoutManager.setSmoothScrollbarEnabled(true);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new GalleryAdapter(this);

        // Sets the adapter's remaining limit to 9 minus preSelectedCount before anything binds;
        // e.g. 3 already chosen leaves room for 6.
        adapter.setInitialSelected(preSelectedCount);
        // gridItems starts empty; cells arrive one by one through onMediaLoaded.
        adapter.setItems(gridItems);
        // The animator is removed outright, so selection toggles, which call notifyItemChanged or
        // notifyDataSetChanged, redraw cells with no change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new Decoration(adapter, this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        mediaLoader = new GalleryMediaLoader();
        mediaLoader.setListener(this);

        // Pairs with playExitAnimation: the screen slides in from the right here and out to the
        // right on finish.
        overridePendingTransition(R.anim.slide_right_in, R.anim.empyt_anim);

        // Runs last so the loader's listener and the adapter are in place before loading starts.
        subscribeSelection();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindViews() {
        cancelButton = findViewById(R.id.tv_cancel);
        completeButton = findViewById(R.id.tv_complete);
        recyclerView = findViewById(R.id.recycle_view);
        cancelButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    /**
     * Called after super.finish, as finish does, so the transition override applies to that
     * finish.
     */
    protected void playExitAnimation() {
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View view) {
        // Taps within ClickUtil's fast-click window are ignored, so the result is not posted and
        // finish is not called twice.
        if (ClickUtil.isFastClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.tv_complete) {
            if (useEvent) {
                // The event carries the adapter's own selection list together with token; nothing
                // is set as an activity result on this path.
                de.greenrobot.event.EventBus.getDefault().post(new SelectedItemsEvent(adapter.getSelectedItems(), token));
            } else {
                Intent intent = new Intent();
                CommonShowParam param = new CommonShowParam();
                param.selectedItems = adapter.getSelectedItems();
                intent.putExtra("select_data", param);
                // Result code 101 with the select_data extra is the same contract the preview uses
                // for a confirmed selection, which onActivityResult passes through as is.
                setResult(101, intent);
            }
            finish();
        }
    }

    private void subscribeSelection() {
        // The subscriber ignores the emitted list; the grid is filled only by addMediaItemAt,
        // which onMediaLoaded calls, and the subscription is kept so it can be cancelled.
        subscriptions.add(getLoadObservable().subscribe());
        if (showVideo) {
            subscriptions.add(getSelectedObservable().subscribe());
        }
    }

    @Override
    public void onMediaLoaded(GalleryMediaItem item) {
        // A position of -1 means append to the end of the grid.
        addMediaItemAt(item, -1);
    }

    /**
     * May be called from any thread, because the item is handed to the main thread before the
     * adapter is touched; a non-negative position inserts there instead of appending.
     */
    private void addMediaItemAt(final GalleryMediaItem item, final int position) {
        if (item == null) {
            return;
        }
        Subscription subscription = Observable.just(item)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1() {
                    @Override
                    public void call(Object o) {
                        addItem((GalleryMediaItem) o);
                    }

                    public void addItem(GalleryMediaItem item) {
                        // The shared GalleryManager list is extended only when it already holds
                        // items, i.e. after onItemClick has handed it the grid, so it keeps pace
                        // with the adapter.
                        if (position == -1) {
                            adapter.addItem(item);
                            if (!CollectionUtil.isEmpty(GalleryManager.getInstance().getItems(false)))
                                GalleryManager.getInstance().getItems(false).add(item);
                        } else {
                            adapter.insertItem(item, position);
                            List<GalleryMediaItem> items = GalleryManager.getInstance().getItems(false);
                            // Insertion into the shared list needs a position below its size; e.g.
                            // size 5 accepts positions 0 to 4, otherwise only the adapter gets the
                            // item.
                            if (!CollectionUtil.isEmpty(items) && items.size() > position)
                                items.add(position, item);
                        }
                    }
                }).subscribe(new DefaultSubscriber("GalleryActivity-->addData"));
        subscriptions.add(subscription);
    }

    private Observable<List<GalleryMediaItem>> getSelectedObservable() {
        return Observable.empty();
    }

    /**
     * observeOn moves the single emission to an io thread, so flatMap and the blocking
     * loader.load() call run off the main thread.
     */
    private Observable<List<GalleryMediaItem>> getLoadObservable() {
        return Observable.just(mediaLoader)
                .observeOn(Schedulers.io())
                .flatMap(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return loadItems((GalleryMediaLoader) o);
                    }

                    public Observable<List<GalleryMediaItem>> loadItems(GalleryMediaLoader loader) {
                        return Observable.<List<GalleryMediaItem>>just(loader.load());
                    }
                });
    }

    @Override
    public void finish() {
        if (mediaLoader != null) {
            mediaLoader.cancel();
        }
        // Empties the shared GalleryManager store that onItemClick and addMediaItemAt fill.
        GalleryManager.getInstance().clear();
        if (adapter != null) {
            adapter.release();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        // super.finish comes before playExitAnimation so the transition override applies to the
        // finish just requested.
        super.finish();
        playExitAnimation();
    }

    @Override
    public void onItemClick(int position, GalleryMediaItem holder) {
        if (holder == null || adapter == null) {
            return;
        }
        // The preview gets the tapped position, the count chosen before this screen and the
        // current selection; the full list travels through GalleryManager, not the parameter.
        CommonShowParam param = new CommonShowParam();
        param.source = "from_choice";
        param.currentIndex = position;
        param.preSelectedCount = preSelectedCount;
        List<GalleryMediaItem> items = adapter.getItems();
        GalleryManager.getInstance().setItems(items);
        param.selectedItems = adapter.getSelectedItems();
        // Request code 200 is what onActivityResult matches to handle the preview's reply.
        DMGT.openGalleryPreview(this, param, 200);
    }

    @Override
    public void onSelectedCountChanged(int size) {
        // Zero or fewer selected disables the complete button with the plain label; otherwise the
        // label is formatted with the count.
        if (size <= 0) {
            completeButton.setText(ActivityUtils.getString(R.string.inke_complete));
            completeButton.setEnabled(false);
        } else {
            completeButton.setText(ActivityUtils.getString(R.string.issue_choice_complete,
                    size));
            completeButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200) {
            // Result 100: the preview returns its edited selection and this screen stays open to
            // show it.
            if (resultCode == 100) {
                if (data == null) {
                    return;
                }
                CommonShowParam param = data.getParcelableExtra("select_data");
                if (param == null) {
                    return;
                }
                final List<GalleryMediaItem> selected = param.selectedItems;
                if (selected == null) {
                    return;
                }
                // When GalleryManager still holds the list from onItemClick, the grid is refilled
                // from it, the preview's selection becomes the adapter's selection, and the whole
                // grid is redrawn.
                List<GalleryMediaItem> items = GalleryManager.getInstance().getItems(false);
                if (!CollectionUtil.isEmpty(items)) {
                    gridItems.clear();
                    gridItems.addAll(items);
                    adapter.setSelectedItems(selected);
                    adapter.setItems(gridItems);
                    onSelectedCountChanged(selected.size());
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Otherwise each grid item's isSelected flag is recomputed on an io thread from
                // membership in the returned selection, then applied on the main thread.
                Subscription subscription = Observable.just((Object) gridItems)
                        .observeOn(Schedulers.io())
                        .map(new Func1() {
                            @Override
                            public Object call(Object o) {
                                return filterSelected((List<GalleryMediaItem>) o);
                            }

                            public List<GalleryMediaItem> filterSelected(List<GalleryMediaItem> data) {
                                if (CollectionUtil.isEmpty(data)) {
                                    // A null return stands for an empty grid; applySelected then
                                    // returns without touching the adapter.
                                    return null;
                                }
                                for (GalleryMediaItem item : data) {
                                    if (item == null) continue;
                                    // contains relies on GalleryMediaItem equality; e.g. with
                                    // selected [B, D] and grid [A, B, C, D], only B and D end up
                                    // flagged.
                                    item.isSelected = selected.contains(item);
                                }
                                return data;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1() {
                            @Override
                            public void call(Object o) {
                                applySelected((List<GalleryMediaItem>) o);
                            }

                            public void applySelected(List<GalleryMediaItem> data) {
                                if (CollectionUtil.isEmpty(data)) {
                                    return;
                                }
                                adapter.setSelectedItems(selected);
                                onSelectedCountChanged(selected.size());
                                // filterSelected returns the list it received, so gridItems keeps
                                // referring to the same list object.
                                gridItems = data;
                                adapter.notifyDataSetChanged();
                            }
                        }).subscribe(new DefaultSubscriber("GalleryActivity-->onActivityResult"));
                subscriptions.add(subscription);
            } else if (resultCode == 101) {
                if (useEvent) {
                    CommonShowParam param = data.getParcelableExtra("select_data");
                    if (param == null) return;
                    List<GalleryMediaItem> items = param.selectedItems;
                    if (items == null) {
                        return;
                    }
                    de.greenrobot.event.EventBus.getDefault().post(new SelectedItemsEvent(items, token));
                } else {
                    setResult(101, data);
                }
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Repeats finish's cleanup except clearing GalleryManager, so it also runs when the
        // activity is destroyed without finish being called.
        if (mediaLoader != null) {
            mediaLoader.cancel();
        }
        if (adapter != null) {
            adapter.release();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Each cell gives up the same total horizontal width, 2 × spacing, and neighbouring cells end
     * up 3 × spacing apart, e.g. 2 × spacing on the first cell's right plus spacing on the middle
     * cell's left.
     */
    protected static class Decoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private GalleryAdapter adapter;

        Decoration(GalleryAdapter adapter, Context context) {
            // Half a dp converted to pixels; every offset below is a multiple of it.
            this.spacing = DensityUtil.dp2px(context, 0.5f);
            this.adapter = adapter;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (adapter == null) {
                return;
            }
            int position = parent.getChildAdapterPosition(view);
            // getChildAdapterPosition returns NO_POSITION (-1) for views being removed or not yet
            // bound; those get no offsets set here.
            if (position < 0 || position >= adapter.getItemCount()) {
                return;
            }
            // 每行数量
            int spanCount = 3;
            // 列数计算
            int row = (int) position % spanCount + 1;
            // row holds the 1-based column; e.g. position 7 gives 7 % 3 + 1 = 2, so that cell gets
            // spacing on both sides.
            switch (row) { // 每行左右边距分配：第一个 [0，2倍]，中间 [1倍，1倍]，末尾 [2倍，0]
                case 1:
                    outRect.left = 0;
                    outRect.right = 2 * spacing;
                    break;
                case 2:
                    outRect.left = spacing;
                    outRect.right = spacing;
                    break;
                case 3:
                    outRect.left = 2 * spacing;
                    outRect.right = 0;
                    break;
            }
            // Vertical offsets are the same for every cell, so adjacent rows sit 4 × spacing
            // apart.
            outRect.top = 2 * spacing;
            outRect.bottom = 2 * spacing;
        }
    }

    /**
     * Posted on EventBus when useEvent is set, from the complete button or a confirmed preview.
     */
    public static class SelectedItemsEvent {
        public List<GalleryMediaItem> items;
        public int token;

        public SelectedItemsEvent(List<GalleryMediaItem> items, int token) {
            this.items = items;
            this.token = token;
        }
    }
}
