/*
 * Shows the blacklisted users in a paged ListView. A tap opens a user's profile, and a long press
 * removes the user after confirmation. onViewHidden builds the layout and wires the listeners.
 * Each activity resume requests the first page, and its callback replaces the shared users list
 * and creates or refreshes the adapter. Scrolling to the end while hasMore is set posts a Handler
 * message that loads the next page, starting at the current row count, through a separate
 * appending callback. A removal sends a delete request and records removePosition, which
 * removeCallback and the BlackListChangedEvent handler use to drop that row.
 */
package com.quavatro.cyvozo.business.user.blacklist.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackListChangedEvent;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackListModel;
import com.quavatro.cyvozo.business.user.blacklist.model.BlackManager;
import com.quavatro.cyvozo.business.user.blacklist.ui.adapter.BlackListAdapter;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.event.IntPair;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.HttpResponse;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * The type Black list view.
 */
public class BlackListView extends CyvoZoBaseView implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private final static String TAG = BlackListView.class.getSimpleName();
    /**
     * The Title bar.
     */
    private GlobalTitleBar titleBar;
    /**
     * The Adapter.
     */
    BlackListAdapter adapter;
    /**
     * The First load.
     */
    private boolean firstLoad = true;
    /**
     * The List view.
     */
    private ListView listView;
    /**
     * The Empty image.
     */
    private ImageView emptyImage;
    /**
     * The Empty text.
     */
    private TextView emptyText;
    /**
     * The Progress bar.
     */
    private ProgressBar progressBar;
    /**
     * The Offset.
     */
    private int offset = 0;
    /**
     * The Page size.
     */
    private int pageSize = 100;
    /**
     * The Users.
     */
    private ArrayList<UserModel> users = new ArrayList<>();
    /**
     * The Tip title.
     */
    private final String tipTitle = ContextUtils.getString(R.string.global_tip);
    /**
     * The Remove tip.
     */
    private final String removeTip = ContextUtils.getString(R.string.black_list_remove_tip);
    /**
     * The Cancel text.
     */
    private final String cancelText = ContextUtils.getString(R.string.global_cancel);
    /**
     * The Remove text.
     */
    private final String removeText = ContextUtils.getString(R.string.black_list_remove);
    /**
     * The Long click tip.
     */
    private final String longClickTip = ContextUtils.getString(R.string.black_list_longclick);
    /**
     * The Has more.
     */
    private boolean hasMore = false;
    /**
     * The Handler.
     */
    private Handler handler = new Handler() {
        // Any message, whatever its what value, triggers a next-page load. The no-argument Handler
        // runs on the looper of the thread that created the view.
        @Override
        public void handleMessage(Message msg) {
            loadNextPage();
        }
    };

    /**
     * Instantiates a new Black list view.
     *
     * @param context the context
     */
    public BlackListView(Context context) {
        super(context);

    }

    /**
     * Handles the first-page response, which replaces the list rather than appending to it.
     */
    private HttpCallback initialLoadCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            handleInitialResponse((ModelHttpResponse<BlackListModel>) response);
        }

        /**
         * Handle initial response.
         *
         * @param response the response
         */
        public void handleInitialResponse(ModelHttpResponse<BlackListModel> response) {
            // A null response, a null model or a non-zero dm_error returns early, leaving the
            // progress bar and the list untouched.
            if (response == null) {
                return;
            }
            BlackListModel model = response.getModel();
            if (model == null) {
                return;
            }
            if (model.dm_error != 0) {
                return;
            }
            // The cast relies on the parsed user list being an ArrayList.
            ArrayList<UserModel> data = (ArrayList<UserModel>) model.getUser();
            if (CollectionUtils.isEmpty(data)) {
                // An empty first page clears the list and hasMore, so the refreshList call below
                // shows the empty view.
                hasMore = false;
                users.clear();
            } else {
                // The long-press hint is toasted once per view instance, on the first non-empty
                // load.
                if (firstLoad) {
                    firstLoad = false;
                    ToastUtils.show(longClickTip);
                }
                // A full page means more may follow. With pageSize 100, a page of 100 sets
                // hasMore, while a page of 60 leaves it as it was.
                if (data.size() >= pageSize) {
                    hasMore = true;
                }
                // Clearing before adding means each resume reload rebuilds the list instead of
                // adding duplicate rows.
                users.clear();
                users.addAll(data);
            }
            refreshList();
            progressBar.setVisibility(View.INVISIBLE);

        }

        @Override
        public void onFail(int code, String msg) {
            // On failure, refreshList still runs. It creates the adapter if needed, so the empty
            // view can appear and later pages can load.
            progressBar.setVisibility(View.INVISIBLE);
            refreshList();
        }
    };
    /**
     * Handles a next page, appending it to the rows already shown.
     */
    private HttpCallback loadMoreCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            handleLoadMoreResponse((ModelHttpResponse<BlackListModel>) response);
        }

        /**
         * Handle load more response.
         *
         * @param response the response
         */
        public void handleLoadMoreResponse(ModelHttpResponse<BlackListModel> response) {
            if (response == null) {
                return;
            }
            BlackListModel model = response.getModel();
            if (model == null) {
                return;
            }
            if (model.dm_error != 0) {
                return;
            }
            ArrayList<UserModel> data = (ArrayList<UserModel>) model.getUser();

            // Only an empty page clears hasMore, and that case leaves the list and adapter
            // untouched.
            if (CollectionUtils.isEmpty(data)) {
                hasMore = false;
            } else {
                if (data.size() >= pageSize) {
                    hasMore = true;
                }
                // New rows go into the same list the adapter holds, and refreshList then redraws.
                users.addAll(data);
                refreshList();
            }
        }

        // A failed page load changes nothing, so hasMore stays as it was and the next idle scroll
        // at the end can try again.
        @Override
        public void onFail(int code, String msg) {

        }
    };
    /**
     * Handles the delete request started by removeUserAt.
     */
    private HttpCallback removeCallback = new HttpCallback() {
        @Override
        public void onSuccess(HttpResponse response) {
            handleRemoveResponse((ModelHttpResponse<BaseModel>) response);
        }

        /**
         * Handle remove response.
         *
         * @param response the response
         */
        public void handleRemoveResponse(ModelHttpResponse<BaseModel> response) {
            if (response == null) return;
            BaseModel model = response.getModel();
            if (model == null) return;
            if (model.dm_error != 0) return;
            // Posts IntPair(3) to the default EventBus before removing the row, while onFail posts
            // IntPair(4) instead.
            EventBus.getDefault().post(new IntPair(3));
            // The row removed is the one recorded in removePosition. The bounds check skips
            // removal when that index is outside the current list.
            if (users != null && removePosition >= 0 && removePosition < users.size()) {
                users.remove(removePosition);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }

        @Override
        public void onFail(int code, String msg) {
            EventBus.getDefault().post(new IntPair(4));
        }
    };
    /**
     * The Remove position.
     */
    private int removePosition = 0;

    /**
     * Refresh list.
     */
    private void refreshList() {
        // The adapter only exists after the first response, so loadNextPage does nothing before
        // then.
        if (adapter == null) {
            // The adapter gets this same users list, so later changes to users are what it shows.
            adapter = new BlackListAdapter(users, getContext());
            listView.setAdapter(adapter);
        } else {
            // Because the adapter shares the list, getCount already counts rows just added: after
            // appending 100 rows to 100, the selection moves to index 199.
            if (adapter.getCount() >= 1) {
                listView.setSelection(adapter.getCount() - 1);
            }
            // Re-sets the same reference, then notifies so the ListView redraws.
            adapter.setUsers(users);
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * Update empty view.
     */
    private void updateEmptyView() {
        // This shows the empty view when there are no rows and hides it once rows exist.
        if (adapter != null && adapter.getCount() <= 0) {
            emptyImage.setVisibility(VISIBLE);
            emptyText.setVisibility(VISIBLE);
        } else {
            emptyImage.setVisibility(GONE);
            emptyText.setVisibility(GONE);
        }
    }

    /**
     * The layout is inflated here and every view field is looked up. The callbacks use listView,
     * progressBar and the empty views, so this must run before any load response is handled.
     */
    @Override
    public void onViewHidden() {
        super.onViewHidden();
        setContentView(R.layout.activity_black_list);
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(ContextUtils.getString(R.string.settings_balck_list));
        titleBar.setVisibleTitleBarView(View.GONE);
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });
        // The isRegistered check keeps a repeated call from registering this view twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        emptyImage = (ImageView) findViewById(R.id.null_blacklist);
        emptyText = (TextView) findViewById(R.id.null_text);
        progressBar = (ProgressBar) findViewById(com.cyvozo.gift.R.id.progress_loading);
        listView = (ListView) findViewById(R.id.blacklist_listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);

    }

    @Override
    public void onActivityResume() {
        // Every resume reloads from offset, which this code never changes from 0. Because
        // initialLoadCallback replaces the list, returning to the screen shows freshly loaded
        // rows.
        BlackManager.getInstance().loadBlackList(offset, pageSize, initialLoadCallback).subscribe();
        super.onActivityResume();
    }

    @Override
    public void onClick(View v) {
        // Only the back view's id is acted on. Any exception from the cast or finish is caught and
        // printed.
        if (v.getId() == com.wellara.chorus.R.id.back) {
            try {
                ((CyvoZoBaseActivity) getContext()).finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the next page, starting after the users already shown.
     */
    protected void loadNextPage() {
        if (adapter != null) {
            // The current row count becomes the next start index, so with 100 rows loaded it asks
            // for start 100, count 100.
            BlackManager.getInstance().loadBlackList(adapter.getCount(), pageSize, loadMoreCallback).subscribe();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rapid repeat taps are ignored.
        if (ClickUtils.isFastClick(parent)) {
            return;
        }
        // The position indexes users directly, and a null entry opens nothing.
        if (users.get(position) != null) {
            DMGT.openUserProfileDefault(getContext(), users.get(position).id);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // A long press asks for confirmation, and only the positive button removes the user.
        new IkAlertDialog.Builder(getContext())
                .setTitle3(tipTitle)
                .setMessage(removeTip)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(removeText, (DialogInterface.OnClickListener) (dialog, which) -> removeUserAt(position, dialog, which))
                .show();
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    /**
     * dialog and which come from the click listener and are not used here.
     */
    private void removeUserAt(int position, DialogInterface dialog, int which) {
        ArrayList<Integer> list = new ArrayList<>();
        // An out-of-range position or a null entry leaves the list empty, and the delete request
        // is still sent with no ids.
        if (position >= 0 && position < users.size() && users.get(position) != null) {
            list.add(users.get(position).id);
        }
        BlackManager.getInstance().popoutBlack(list, removeCallback).subscribe();
        // removePosition is set after the request is started, and removeCallback reads it when the
        // response is handled.
        removePosition = position;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading more is considered only once scrolling stops and the last page was full.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && hasMore) {
            // With 100 rows, a last visible index of 99 equals getCount() - 1, so a message is
            // posted to the handler.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                handler.sendEmptyMessage(0);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * On event main thread.
     *
     * @param event the event
     */
    public void onEventMainThread(BlackListChangedEvent event) {
        // Only events with the removed flag act. The row dropped is the one last recorded by
        // removeUserAt.
        if (event.isRemoved()) {
            if (users != null && removePosition >= 0 && removePosition < users.size()) {
                users.remove(removePosition);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here balances the registration made in onViewHidden.
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Clearing queued messages keeps a pending next-page load from running after the view
            // leaves the window.
            handler.removeCallbacksAndMessages(null);
        }

        super.onDetachedFromWindow();
    }
}
