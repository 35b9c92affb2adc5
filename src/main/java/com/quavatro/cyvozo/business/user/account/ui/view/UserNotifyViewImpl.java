/*
 * Builds the message-notification settings screen: setup inflates the layout, wires the rows and
 * toggles to this view, and starts the notify-status, chat-switch and user-config requests. Server
 * results come back through the rx Action1 fields and ChatSettingsPresenter callbacks, which
 * update the toggles, the scope label and keys in PreferenceCache. The "no_alert_time" flag
 * written by the status callbacks is later read by the recent-list failure handler to choose
 * between an empty page and a hidden loader. Toggle changes go to the server through
 * ChatSettingsPresenter.setGreetRemind. The setup in onViewHidden must run before onRetry, clicks
 * or toggle events, because they use the views and presenters it creates.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastManager;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.preference.PreferenceHelper;
import com.quavatro.cyvozo.business.imchat.entity.UserConfigEntity;
import com.quavatro.cyvozo.business.imchat.util.EmptyChecks;
import com.quavatro.cyvozo.business.imchat.fragment.GreetSetSubFragment;
import com.quavatro.cyvozo.business.imchat.presenter.ChatSettingsPresenter;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyRecentResultModel;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyStatModel;
import com.quavatro.cyvozo.business.user.account.entity.notify.NotifyUserModel;
import com.quavatro.cyvozo.business.user.account.model.UserNotifyModelImpl;
import com.quavatro.cyvozo.business.user.account.presenter.UserNotifyPresenter;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.logger.AppLogger;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.push.InkePushManage;

import java.util.ArrayList;

/**
 * 消息通知
 */
public class UserNotifyViewImpl extends CyvoZoBaseView
        implements View.OnClickListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        ChatSwitchListener {

    private static final String TAG = UserNotifyViewImpl.class.getSimpleName();
    /**
     * Backs isListEmpty, which decides whether loading states go to the full-page loading view or
     * to the load-more footer.
     */
    private ArrayList<NotifyUserModel> userList;
    /**
     * 默认从0开始
     */
    private int pageOffset = 0;
    /**
     * 默认需要显示的页数为0
     */
    private int pageCount = 0;
    private boolean recentLoaded = true;
    /**
     * Gates paging from both scrolling and footer taps; setup sets it to true.
     */
    private boolean hasMore = true;
    private GetMoreCell loadMoreCell;
    /**
     * Set by showLoading and cleared by either branch of recentCallback; loadMore returns early
     * while it is set, so a second page request is not sent while one is pending.
     */
    private boolean isLoading = false;
    private boolean initialized = true;
    /**
     * 消息通知开关偏好存储Meta
     */
    private PreferenceHelper.IntPreference notifyStatusKey = PreferenceHelper.of("shortvideo.comment.MSG_NOTIFY_STATUS", 1);
    private UserNotifyPresenter userPresenter;
    private TextView scopeText;
    private ToggleButton notifyToggle, sysNotifyToggle, notifySwitchToggle;
    private RelativeLayout msgScopeLayout, liveMicNoticeLayout, notifySwitchLayout;
    private GlobalTitleBar titleBar;
    /**
     * Current greeting receive range (1, 2 or 3, as mapped in setText); passed to
     * GreetSetSubFragment so it opens on this value, and updated from both the server config and
     * the fragment's callback.
     */
    private int receiveRange;
    private ChatSettingsPresenter configModel;
    /**
     * Local chat-switch state, set only through onChatSwitchOn/onChatSwitchOff, from either
     * setChatSwitch or the cached "CHAT_SWITCH_STAT" value.
     */
    private boolean chatSwitchOn = true;

    public UserNotifyViewImpl(Context context) {
        super(context);
    }

    @Override
    public void onViewHidden() {
        super.onViewHidden();
        // The layout must be set first; every findViewById below depends on it.
        setContentView(R.layout.user_setting_msg_no_disturb);
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(ResourceUtils.getString(R.string.settings_manage_push));
        titleBar.setStyle(0);
        // The cast assumes the hosting context is a CyvoZoBaseActivity; back finishes that
        // activity.
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                ((CyvoZoBaseActivity) UserNotifyViewImpl.this.getContext()).finish();
            }
        });
        this.userPresenter = new UserNotifyPresenter(this);
        configModel = new ChatSettingsPresenter();
        // The loading view lives in the container that onClick also uses to host
        // GreetSetSubFragment.
        this.createLoadingView((ViewGroup) this.findViewById(com.cyvozo.gift.R.id.container));
        this.loadMoreCell = new GetMoreCell(this.getContext());
        // The footer starts hidden; showLoading and the recent-list callbacks decide when it
        // appears.
        this.loadMoreCell.setVisibility(View.GONE);
        this.hasMore = true;
        // The result only updates the cached "no_alert_time" flag; it does not touch any view.
        UserNotifyModelImpl.notifyStat().subscribe(notifyStatCallback);
        // The cached state is restored first so chatSwitchOn has a value before the presenter's
        // load completes.
        restoreChatSwitch();
        userPresenter.loadChatSwitch();
        scopeText = (TextView) findViewById(R.id.tv_people_scope);
        notifyToggle = (ToggleButton) findViewById(R.id.togglebtn_notify);
        // Because the listener is attached here, later setChecked calls from loadUserConfig also
        // reach onCheckedChanged.
        notifyToggle.setOnCheckedChangeListener(this);
        msgScopeLayout = (RelativeLayout) findViewById(R.id.rl_msg_scope);
        msgScopeLayout.setOnClickListener(this);
        liveMicNoticeLayout = (RelativeLayout) findViewById(R.id.rl_live_mic_notice);
        liveMicNoticeLayout.setOnClickListener(this);
        sysNotifyToggle = (ToggleButton) findViewById(R.id.togglebtn_sys_notify);
        sysNotifyToggle.setOnCheckedChangeListener(this);
        // This toggle gets no listener; its state is set from the system setting in
        // onActivityResume, and taps go to the surrounding row.
        notifySwitchToggle = (ToggleButton) findViewById(R.id.togglebtn_notify_switch);
        notifySwitchLayout = (RelativeLayout) findViewById(R.id.rl_open_notify_switch);
        notifySwitchLayout.setOnClickListener(this);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Shows a loader, then reloads the config and requests the first page of recent items
        // (offset 0, 10 items).
        this.showLoading();
        loadUserConfig();
        UserNotifyModelImpl.notifyRecent(0, 10).subscribe(recentCallback);
    }

    private void loadUserConfig() {
        // Without a network a toast is shown and the toggles and scope label keep their current
        // values.
        if (!Network.isConnected(this.getContext())) {
            ToastUtils.show(this.getResources().getString(R.string.network_no_avaliable_sixin));
            return;
        }
        configModel.fetchUserConfig(new ChatSettingsPresenter.ConfigCallback() {
            @Override
            public void onResult(Object o) {
                // The cast assumes the presenter returns a UserConfigEntity; a null result leaves
                // the screen unchanged.
                UserConfigEntity data = (UserConfigEntity) o;
                if (EmptyChecks.isNull(data)) {
                    return;
                }
                // The label and receiveRange are updated together so the fragment opens on what is
                // displayed.
                if (!EmptyChecks.isNull(data.receive_range) && !EmptyChecks.isNull(data.receive_range.greet)) {
                    setText(data.receive_range.greet);
                    receiveRange = data.receive_range.greet;
                }
                // When remind.greet is present both toggles are set, value 1 meaning checked and
                // anything else unchecked; a changed state fires onCheckedChanged, which sends it
                // back through setGreetRemind.
                if (!EmptyChecks.isNull(data.remind) && !EmptyChecks.isNull(data.remind.greet)) {
                    sysNotifyToggle.setChecked(data.remind.official == 1);
                    notifyToggle.setChecked(data.remind.greet == 1);
                    // The greet remind state is also cached under "IMCHAT_GREET_REMIND_SWITCH" and
                    // committed at once.
                    PreferenceCache.getInstance().putBoolean("IMCHAT_GREET_REMIND_SWITCH", data.remind.greet == 1);
                    PreferenceCache.getInstance().commitEdits();
                }

            }
        });
    }

    /**
     * An empty list uses the full-page loader and hides the footer; otherwise only the footer
     * shows its spinner.
     */
    private void showLoading() {
        this.isLoading = true;
        if (this.isListEmpty()) {
            this.loadingView.showLoading();
            this.loadMoreCell.setVisibility(View.GONE);
        } else {
            this.loadMoreCell.setVisibility(View.VISIBLE);
            this.loadMoreCell.showLoading();
        }
    }


    private boolean isListEmpty() {
        return CollectionUtils.isEmpty(this.userList);
    }

    /**
     * The next page starts at the current list size, e.g. with 20 items it requests offset 20, 10
     * items.
     */
    private void loadMore() {
        if (this.isLoading) {
            return;
        }
        this.showLoading();
        UserNotifyModelImpl.notifyRecent(userList.size(), 10)
                .subscribe(this.recentCallback);
    }

    /**
     * Routes each response by its success flag; both branches clear isLoading so paging can
     * resume.
     */
    private rx.functions.Action1<ModelHttpResponse<NotifyRecentResultModel>> recentCallback = new rx.functions.Action1<ModelHttpResponse<NotifyRecentResultModel>>() {

        @Override
        public void call(ModelHttpResponse<NotifyRecentResultModel> response) {
            this.handleResult(response);
        }

        public void handleResult(ModelHttpResponse<NotifyRecentResultModel> response) {
            if (response.success) {
                this.handleSuccess(response);
            } else {
                this.handleFailure(response);
            }
        }

        // After hiding the loader, a null payload or an empty recent list shows the no-content
        // page when the list is empty, or otherwise resets the footer title to the tap-for-more
        // text; a non-empty page leaves the footer visible.
        void handleSuccess(ModelHttpResponse<NotifyRecentResultModel> response) {
            UserNotifyViewImpl.this.isLoading = false;
            UserNotifyViewImpl.this.loadingView.hide();
            if (UserNotifyViewImpl.this.isListEmpty()) {
                UserNotifyViewImpl.this.loadingView.hide();
                UserNotifyViewImpl.this.loadMoreCell.setVisibility(View.GONE);
            } else {
                UserNotifyViewImpl.this.loadMoreCell.showContent();
                UserNotifyViewImpl.this.loadMoreCell.setTitle(ResourceUtils.getString(R.string.global_more));
            }

            NotifyRecentResultModel model = response.getData();
            if (model == null) {
                if (UserNotifyViewImpl.this.isListEmpty()) {
                    UserNotifyViewImpl.this.loadingView.showNoContent();
                } else {
                    UserNotifyViewImpl.this.loadMoreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
                }
                return;
            }
            if (CollectionUtils.isEmpty(model.recent)) {
                if (UserNotifyViewImpl.this.isListEmpty()) {
                    UserNotifyViewImpl.this.loadingView.hide();
                    UserNotifyViewImpl.this.loadingView.showNoContent();
                } else {
                    UserNotifyViewImpl.this.loadMoreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
                }
                return;
            }

            UserNotifyViewImpl.this.loadMoreCell.setVisibility(View.VISIBLE);

        }

        // With an empty list, "no_alert_time" (true when never written) chooses the no-content
        // page over a hidden loader; with items, the footer stays visible with the tap-for-more
        // title so the user can retry.
        void handleFailure(ModelHttpResponse<NotifyRecentResultModel> response) {
            UserNotifyViewImpl.this.isLoading = false;
            if (UserNotifyViewImpl.this.isListEmpty()) {
                if (PreferenceCache.getInstance().getBoolean("no_alert_time", true)) {
                    UserNotifyViewImpl.this.loadingView.showNoContent();
                } else {
                    UserNotifyViewImpl.this.loadingView.hide();
                }
                UserNotifyViewImpl.this.loadMoreCell.setVisibility(View.GONE);
            } else {
                UserNotifyViewImpl.this.loadMoreCell.setVisibility(View.VISIBLE);
                UserNotifyViewImpl.this.loadMoreCell.showContent();
                UserNotifyViewImpl.this.loadMoreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
            }
        }
    };

    /**
     * Maps the server's stat onto "no_alert_time": 0 writes false, and 1, 2 or any other value
     * writes true; nothing is written unless data is non-null and dm_error is 0.
     */
    private rx.functions.Action1<ModelHttpResponse<NotifyStatModel>> notifyStatCallback = new rx.functions.Action1<ModelHttpResponse<NotifyStatModel>>() {

        @Override
        public void call(ModelHttpResponse<NotifyStatModel> response) {
            this.handleResult(response);
        }

        public void handleResult(ModelHttpResponse<NotifyStatModel> response) {
            if (response.success) {
                this.handleSuccess(response);
            } else {
                this.handleFailure(response);
            }
        }

        private void handleSuccess(ModelHttpResponse<NotifyStatModel> response) {
            NotifyStatModel data = response.getData();
            if (data != null && data.dm_error == 0) {

                switch (data.stat) {
                    case 0:
                        PreferenceCache.getInstance().putBoolean("no_alert_time", false);
                        PreferenceCache.getInstance().commitEdits();
                        break;
                    case 1:
                        PreferenceCache.getInstance().putBoolean("no_alert_time", true);
                        PreferenceCache.getInstance().commitEdits();
                        break;
                    case 2:
                    default:
                        PreferenceCache.getInstance().putBoolean("no_alert_time", true);
                        PreferenceCache.getInstance().commitEdits();
                        break;
                }
            }
        }

        // A failed status request leaves the cached flag as it was.
        private void handleFailure(ModelHttpResponse<NotifyStatModel> response) {
        }
    };


    /**
     * Writes "no_alert_time" as true only when the request succeeded and dm_error is 0.
     */
    private rx.functions.Action1<ModelHttpResponse<BaseModel>> alertOnCallback = new rx.functions.Action1<ModelHttpResponse<BaseModel>>() {

        @Override
        public void call(ModelHttpResponse<BaseModel> response) {
            this.handleResult(response);
        }

        public void handleResult(ModelHttpResponse<BaseModel> response) {
            if (response.success) {
                BaseModel data = response.getData();
                if (data != null && data.dm_error == 0) {
                    PreferenceCache.getInstance().putBoolean("no_alert_time", true);
                    PreferenceCache.getInstance().commitEdits();
                }
            }
        }
    };

    /**
     * The counterpart of alertOnCallback: writes false under the same success and dm_error checks.
     */
    private rx.functions.Action1<ModelHttpResponse<BaseModel>> alertOffCallback = new rx.functions.Action1<ModelHttpResponse<BaseModel>>() {

        @Override
        public void call(ModelHttpResponse<BaseModel> response) {
            this.handleResult(response);
        }

        public void handleResult(ModelHttpResponse<BaseModel> response) {
            if (response.success) {
                BaseModel data = response.getData();
                if (data != null && data.dm_error == 0) {
                    PreferenceCache.getInstance().putBoolean("no_alert_time", false);
                    PreferenceCache.getInstance().commitEdits();
                }
            }
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on the footer cell pages, and only while hasMore is set.
        if (view == this.loadMoreCell && hasMore) {
            this.loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Pages when scrolling stops with the last row visible, e.g. 11 rows and last visible
        // position 10.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && this.hasMore) {
            this.loadMore();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This back id comes from a different R class and goes through the activity's
            // onBackPressed rather than finish.
            case com.wellara.chorus.R.id.back:
                ((CyvoZoBaseActivity) UserNotifyViewImpl.this.getContext()).onBackPressed();
                break;
            case R.id.rl_msg_scope:
                // The fragment opens on the current range, and its listener updates the label and
                // receiveRange when a new scope is picked.
                final GreetSetSubFragment fragment = GreetSetSubFragment.newInstance(receiveRange);
                fragment.setListener(new GreetSetSubFragment.ScopeListener() {
                    @Override
                    public void onScopeChanged(int range) {
                        setText(range);
                        receiveRange = range;
                    }
                });
                FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The fragment is added over the content in the shared container; addToBackStack
                // lets back pop it and return here.
                transaction.add(com.cyvozo.gift.R.id.container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();

                break;
            case R.id.rl_live_mic_notice:
                DMGT.openNotifications(getContext());
                break;
            case R.id.rl_open_notify_switch:
                // With system notifications off and an Activity context, the push settings are
                // opened; when they are already on, a toast says so; with them off and a
                // non-Activity context nothing happens.
                if (!InkePushManage.isNotificationEnabled(getContext()) && getContext() instanceof Activity) {
                    InkePushManage.openPushSwitch((Activity) getContext());
                } else if (InkePushManage.isNotificationEnabled(getContext())) {
                    ToastManager.getInstance().showToast("通知开关已开启");
                }
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without a network the request is skipped, and the toggle keeps its new checked state.
        if (!Network.isConnected(this.getContext())) {
            ToastUtils.show(this.getResources().getString(R.string.network_no_avaliable_sixin));
            return;
        }
        switch (buttonView.getId()) {
            case R.id.togglebtn_notify: {
                // Checked sends stat 1 and unchecked sends 2; the second argument is 1 for this
                // toggle and 2 for the system toggle below.
                int stat = 1;
                if (!notifyToggle.isChecked()) {
                    stat = 2;
                }
                configModel.setGreetRemind(stat, 1);
                AppLogger.log("接收消息开关状态：", notifyToggle.isChecked());
            }
            break;

            case R.id.togglebtn_sys_notify: {
                int stat = 1;
                if (!sysNotifyToggle.isChecked()) {
                    stat = 2;
                }
                configModel.setGreetRemind(stat, 2);
                AppLogger.log("系统通知开关状态：", sysNotifyToggle.isChecked());
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResume() {
        // The switch is re-read on every resume so it reflects changes the user made in system
        // settings after openPushSwitch; the null check covers a resume before setup has created
        // it.
        this.getResult();
        super.onActivityResume();
        if (notifySwitchToggle != null) {
            notifySwitchToggle.setChecked(InkePushManage.isNotificationEnabled(getContext()));
        }
    }

    @Override
    public void onActivityPause() {
        readUserId();
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Cancels the config presenter's subscriptions; the null check covers destruction before
        // setup.
        if (configModel != null) {
            configModel.unsubscribe();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void readUserId() {
        if (UserManager.getInstance().getCurrentUser() != null) {
            int id = UserManager.getInstance().getCurrentUser().id;
        }
    }


    /**
     * Ranges 1, 2 and 3 show everyone, fans only and off; any other value leaves the label
     * unchanged.
     */
    private void setText(int range) {
        switch (range) {
            case 1:
                scopeText.setText("所有人");
                break;
            case 2:
                scopeText.setText("仅限粉丝");
                break;
            case 3:
                scopeText.setText("关闭");
                break;
        }
    }

    private void getResult() {
    }

    /**
     * Values 0 and 1 are cached under "CHAT_SWITCH_STAT" and applied; any other value is ignored.
     */
    @Override
    public void setChatSwitch(int stat) {
        switch (stat) {
            case 0:
                PreferenceCache.getInstance().putInt("CHAT_SWITCH_STAT", 0);
                PreferenceCache.getInstance().commitEdits();
                onChatSwitchOff();
                break;
            case 1:
                PreferenceCache.getInstance().putInt("CHAT_SWITCH_STAT", 1);
                PreferenceCache.getInstance().commitEdits();
                onChatSwitchOn();
                break;
        }
    }

    /**
     * Always leaves chatSwitchOn false.
     */
    private void onChatSwitchOff() {
        chatSwitchOn = true;
        chatSwitchOn = false;
    }

    /**
     * Always leaves chatSwitchOn true.
     */
    private void onChatSwitchOn() {
        chatSwitchOn = false;
        chatSwitchOn = true;
    }

    /**
     * With no cached value the default 0 restores the off state.
     */
    private void restoreChatSwitch() {
        switch (PreferenceCache.getInstance().getInt("CHAT_SWITCH_STAT", 0)) {
            case 0:
                onChatSwitchOff();
                break;
            case 1:
                onChatSwitchOn();
                break;
        }
    }

}
