/*
 * Shows a three-row picker for who may send greetings, and saves a choice to the server before
 * showing it. newInstance puts the starting scope in the arguments, and onCreateView builds the
 * views once and calls applyArguments to mark the matching row. A row click checks the network,
 * then asks IMActionPresenter.setReceiveRange for the new value. Only its onDone callback moves
 * the check mark, updates scope and tells the ScopeListener, so the parent screen's label follows
 * the saved value.
 */
package com.quavatro.cyvozo.business.imchat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ContextUtils;
import com.quavatro.cyvozo.business.imchat.presenter.IMActionPresenter;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseFragment;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.network.Network;

public class GreetSetSubFragment extends CyvoZoBaseFragment implements
        View.OnClickListener {

    private View rootView;

    private GlobalTitleBar titleBar;

    private View everyoneRow;
    private View fanRow;
    private View closeRow;

    private ImageView everyoneCheck;
    private ImageView fanCheck;
    private ImageView closeCheck;

    private TextView tipText;

    IMActionPresenter greetController;

    // 1: everyone, 2: fans only, 3: closed
    int scope;

    private ScopeListener listener;

    /**
     * Stores scope under the "mValue" key that applyArguments reads back; values other than 1, 2
     * and 3 leave every check mark as the layout draws it.
     */
    public static GreetSetSubFragment newInstance(int scope) {
        GreetSetSubFragment f = new GreetSetSubFragment();
        Bundle args = new Bundle();
        args.putInt("mValue", scope);
        f.setArguments(args);
        return f;
    }

    /**
     * Set before the fragment is shown; with no listener the choice is still saved, but nobody
     * outside is told.
     */
    public void setListener(ScopeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is kept across view recreation, so returning from the back stack reuses the
        // same views and does not reread the arguments.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting_sub, container, false);

            titleBar = (GlobalTitleBar) rootView.findViewById(R.id.titlebar);
            titleBar.setTitle(ContextUtils.getAppContext().getString(R.string.str_msg_scope));
            titleBar.setStyle(2);
            titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
                @Override
                public void onBack() {
                    // Pops this fragment off the back stack, returning to the screen that added
                    // it.
                    getFragmentManager().popBackStack();
                }
            });

            everyoneRow = rootView.findViewById(R.id.rl_everyone);
            everyoneRow.setOnClickListener(this);

            fanRow = rootView.findViewById(R.id.rl_only_fan);
            fanRow.setOnClickListener(this);

            closeRow = rootView.findViewById(R.id.rl_close);
            closeRow.setOnClickListener(this);

            everyoneCheck = (ImageView) rootView.findViewById(R.id.iv_everyone_check);
            fanCheck = (ImageView) rootView.findViewById(R.id.iv_fan_check);
            closeCheck = (ImageView) rootView.findViewById(R.id.iv_close_check);

            tipText = (TextView) rootView.findViewById(R.id.top_text_tip);

            applyArguments();
        }

        return rootView;
    }

    private void applyArguments() {
        // The presenter is made here, inside the first view build, so onClick can use it once the
        // rows exist.
        greetController = new IMActionPresenter();
        if (getArguments() != null) {
            scope = getArguments().getInt("mValue");
            switch (scope) {
                case 1:
                    showAllScope();
                    break;
                case 2:
                    showFanScope();
                    break;
                case 3:
                    showCloseScope();
                    break;
            }
        }
    }

    /**
     * Each show method makes exactly one check mark visible and sets the matching tip text; the
     * other two marks go INVISIBLE, so the rows keep their size.
     */
    private void showCloseScope() {
        closeCheck.setVisibility(View.VISIBLE);
        everyoneCheck.setVisibility(View.INVISIBLE);
        fanCheck.setVisibility(View.INVISIBLE);
        tipText.setText(ContextUtils.getAppContext().getString(R.string.str_scope_close));
    }

    private void showFanScope() {
        fanCheck.setVisibility(View.VISIBLE);
        everyoneCheck.setVisibility(View.INVISIBLE);
        closeCheck.setVisibility(View.INVISIBLE);
        tipText.setText(ContextUtils.getAppContext().getString(R.string.str_scope_fan));
    }

    private void showAllScope() {
        everyoneCheck.setVisibility(View.VISIBLE);
        fanCheck.setVisibility(View.INVISIBLE);
        closeCheck.setVisibility(View.INVISIBLE);
        tipText.setText(ContextUtils.getAppContext().getString(R.string.str_scope_all));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_everyone:
                // Without a network the toast is shown and nothing is sent or changed.
                if (!Network.isNetworkAvailable(getContext())) {
                    ToastUtils.show(ContextUtils.getAppContext().getResources().getString(R.string.network_no_avaliable_sixin));
                    return;
                }
                // The first argument is the new scope; the view and scope change only in onDone,
                // so if the call never reports done the old choice stays shown.
                greetController.setReceiveRange(1, 1, new IMActionPresenter.OnActionDoneListener() {
                    @Override
                    public void onDone() {
                        showAllScope();
                        // scope is updated before the listener call, so the parent receives 1
                        // here.
                        scope = 1;
                        if (listener != null) {
                            listener.onScopeChanged(scope);
                        }
                    }
                });
                break;
            case R.id.rl_only_fan:
                if (!Network.isNetworkAvailable(getContext())) {
                    ToastUtils.show(ContextUtils.getAppContext().getResources().getString(R.string.network_no_avaliable_sixin));
                    return;
                }
                // Same flow as the everyone row, with scope 2.
                greetController.setReceiveRange(2, 1, new IMActionPresenter.OnActionDoneListener() {
                    @Override
                    public void onDone() {
                        showFanScope();
                        scope = 2;
                        if (listener != null) {
                            listener.onScopeChanged(scope);
                        }
                    }
                });
                break;
            case R.id.rl_close:
                if (!Network.isNetworkAvailable(getContext())) {
                    ToastUtils.show(ContextUtils.getAppContext().getResources().getString(R.string.network_no_avaliable_sixin));
                    return;
                }
                // Same flow, with scope 3.
                greetController.setReceiveRange(3, 1, new IMActionPresenter.OnActionDoneListener() {
                    @Override
                    public void onDone() {
                        showCloseScope();
                        scope = 3;
                        if (listener != null) {
                            listener.onScopeChanged(scope);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Receives the scope (1, 2 or 3) only after the server confirmed the change through onDone.
     */
    public interface ScopeListener {
        void onScopeChanged(int newScope);
    }
}
