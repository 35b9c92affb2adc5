/*
 * Runs the greeting settings screen: a remind toggle, a clear-messages action and a row showing
 * the current greeting scope. Each onResume fetches the user config through ChatSettingsPresenter.
 * It copies the config's scope into the label and the scope field, and its remind flag into the
 * toggle and PreferenceCache. The scope row opens GreetSetSubFragment with the current scope and
 * takes the new value back through its listener. Every server call first checks the network and
 * only toasts when it is down, and the presenter is unsubscribed in onDestroy.
 */
package com.quavatro.cyvozo.business.imchat.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentTransaction;

import com.galleza.common.ui.dialog.IkAlertDialog;
import com.ralmevia.chatdata.ChatManager;
import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.imchat.util.EmptyChecks;
import com.quavatro.cyvozo.business.imchat.entity.UserConfigEntity;
import com.quavatro.cyvozo.business.imchat.manager.IMChatDataManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.presenter.ChatSettingsPresenter;
import com.quavatro.cyvozo.business.imchat.presenter.IMActionPresenter;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.network.Network;
import com.quavatro.cyvozo.mechanism.storage.PreferenceCache;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackMessGreatClear;
import com.quavatro.cyvozo.tracker.Trackers;

import java.util.List;

public class GreetSettingFragment extends CyvoZoBaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View rootView;

    private GlobalTitleBar titleBar;

    private ToggleButton greetToggle;
    private TextView clearMsgView;
    private RelativeLayout scopeRow;
    private TextView scopeText;

    ChatSettingsPresenter greetController;

    /**
     * Last known scope, 1 to 3 as in GreetSetSubFragment; it stays 0 until a config or sub-screen
     * result arrives, and it is passed on when the scope row opens.
     */
    int scope;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are built once, and initViews also creates the presenter, so loadSettings in
        // onResume can rely on it.
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_greet_setting, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the screen in step with the server settings.
        loadSettings();
    }

    private void loadSettings() {
        if (!Network.isNetworkAvailable(getContext())) {
            ToastUtils.show(getResources().getString(R.string.network_no_avaliable_sixin));
            return;
        }
        // The callback result is cast to UserConfigEntity; a null result or a missing field leaves
        // that part of the screen unchanged.
        greetController.fetchUserConfig(new ChatSettingsPresenter.ConfigCallback() {
            @Override
            public void onResult(Object result) {
                UserConfigEntity config = (UserConfigEntity) result;
                if (EmptyChecks.isNull(config)) {
                    return;
                }

                if (!EmptyChecks.isNull(config.receive_range)
                        && !EmptyChecks.isNull(config.receive_range.greet)) {
                    showScope(config.receive_range.greet);
                    scope = config.receive_range.greet;

                }

                if (!EmptyChecks.isNull(config.remind)
                        && !EmptyChecks.isNull(config.remind.greet)) {
                    // A remind.greet of 1 checks the toggle and any other value unchecks it;
                    // because the listener is already attached, a real change also runs
                    // onCheckedChanged.
                    greetToggle.setChecked(config.remind.greet == 1 ? true : false);
                    // The same flag is cached under IMCHAT_GREET_REMIND_SWITCH and committed at
                    // once with commitEdits.
                    PreferenceCache.getInstance().putBoolean("IMCHAT_GREET_REMIND_SWITCH",
                                                  config.remind.greet == 1 ? true : false);
                    PreferenceCache.getInstance().commitEdits();
                }
            }
        });
    }

    private void initViews() {
        titleBar = (GlobalTitleBar) rootView.findViewById(R.id.titlebar);
        greetToggle = (ToggleButton) rootView
                .findViewById(R.id.togglebtn_greet);
        clearMsgView = (TextView) rootView.findViewById(R.id.tv_clear_msg);
        scopeRow = (RelativeLayout) rootView.findViewById(R.id.rl_msg_scope);
        scopeText = (TextView) rootView.findViewById(R.id.tv_people_scope);

        titleBar.setTitle(ContextUtils.getString(R.string.greet_setting_title));
        titleBar.setStyle(2);
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBack() {
                // Back finishes the whole activity rather than popping a fragment.
                getActivity().finish();
            }
        });
        greetToggle.setOnCheckedChangeListener(this);
        clearMsgView.setOnClickListener(this);
        scopeRow.setOnClickListener(this);
        greetController = new ChatSettingsPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_clear_msg:
                Trackers.getInstance().sendTrackData(new TrackMessGreatClear());
                // The clear runs only from the dialog's positive button, but the tracking event is
                // sent on every tap, even if the user cancels.
                new IkAlertDialog.Builder(getContext()).setMessage(R.string.tip_clear_msg)
                        .setPositiveButton(R.string.str_clear, (dialog, which) -> clearGreetMessages(dialog, which))
                        .setNegativeButton(R.string.str_common_cancel, null)
                        .show();

                break;
            case R.id.rl_msg_scope:
                // Passes the current scope so the sub-screen marks the right row; while scope is
                // still 0, the code marks no row.
                GreetSetSubFragment subFragment = GreetSetSubFragment.newInstance(scope);
                subFragment.setListener(new GreetSetSubFragment.ScopeListener() {
                    @Override
                    public void onScopeChanged(int newScope) {
                        showScope(newScope);
                        scope = newScope;
                    }
                });
                // The sub-screen is added, not replaced, and put on the back stack, so its back
                // button pops it and this screen shows again.
                FragmentTransaction tran = getFragmentManager().beginTransaction();
                tran.add(com.cyvozo.gift.R.id.container, subFragment);
                tran.addToBackStack(null);
                tran.commit();
                break;
            default:
                break;
        }
    }

    private void clearGreetMessages(DialogInterface dialog, int which) {
        if (!Network.isNetworkAvailable(getContext())) {
            ToastUtils.show(getResources().getString(R.string.network_no_avaliable_sixin));
            return;
        }
        // The server delete comes first; local messages are removed only after onDone.
        greetController.deleteSession(1, new IMActionPresenter.OnActionDoneListener() {
            @Override
            public void onDone() {
                // Each greet contact's peer messages are deleted locally; an empty list deletes
                // nothing, but the contact sync and the success toast still run.
                List<IChatContact> contactList = IMChatStatisticsManager.getInstance().getGreetContacts();
                for(IChatContact contact : contactList){
                    ChatManager.getInstance().deletePeerMessages(contact.getPeer_id());
                }
                IMChatDataManager.getInstance().startSyncImChatContacts();
                ToastUtils.show(ContextUtils.getString(R.string.str_clear_greet_success));
            }
        });

    }

    /**
     * Maps 1, 2 and 3 to fixed label strings; any other value leaves the label as it was.
     */
    private void showScope(int scope) {
        switch (scope) {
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


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!Network.isNetworkAvailable(getContext())) {
            ToastUtils.show(getResources().getString(R.string.network_no_avaliable_sixin));
            return;
        }
        // Checked sends 1 and unchecked sends 2; the network check only toasts, so the toggle
        // keeps its new state even when nothing is sent.
        greetController.setGreetRemind(isChecked ? 1 : 2, 1);
    }


    /**
     * Consumes only the back key on ACTION_DOWN, finishing the activity; every other key or action
     * returns false for the caller to handle.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (greetController != null) {
            greetController.unsubscribe();
        }
    }
}
