/*
 * Builds the charge page lazily. The two strings are passed through fragment arguments and read
 * back in onCreate. Only on the first lazy load do they become a ChargeView with its
 * PayPresenterImpl and PayModel. Later visibility callbacks forward a resume to that view once it
 * exists.
 */
package com.quavatro.cyvozo.business.commercial.pay.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.galleza.common.ui.fragment.LazyFragment;
import com.quavatro.cyvozo.business.commercial.pay.model.PayModel;
import com.quavatro.cyvozo.business.commercial.pay.presenter.PayPresenterImpl;
import com.quavatro.cyvozo.business.commercial.pay.ui.view.ChargeView;
import com.quavatro.cyvozo.common.widget.ViewParam;

public class ChargeFragment extends LazyFragment {
    private String enterType = null;
    private String chargeType = null;

    public static ChargeFragment newInstance(String enterType, String chargeType) {
        ChargeFragment fragment = new ChargeFragment();
        // Fragment arguments are used instead of constructor fields so the values are kept when
        // the system recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putString("enter_type", enterType);//区分进入充值页面的位置
        bundle.putString("charge_type", chargeType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments both fields stay null, and the view later receives null data and type.
        if (bundle != null) {
            enterType = bundle.getString("enter_type");
            chargeType = bundle.getString("charge_type");
        }
    }

    @Override
    public void onLazyLoad(Bundle bundle) {
        super.onLazyLoad(bundle);

        // enterType goes into data and chargeType into type of the ViewParam, which is handed to
        // the view before initView runs.
        ViewParam param = new ViewParam();
        param.data = enterType;
        param.type = chargeType;
        ChargeView chargeView = new ChargeView(getContext());
        chargeView.setViewParam(param);
        chargeView.initView();
        setContentView(chargeView);
        // onViewShown runs before setPresenter, so the view has no presenter at this point.
        chargeView.onViewShown();
        PayModel payModel = new PayModel();
        PayPresenterImpl payPresenter = new PayPresenterImpl(getActivity(), chargeView, payModel);
        chargeView.setPresenter(payPresenter);
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        // The content view exists only after onLazyLoad has run. Before that the check is false,
        // and instanceof is also false for null, so onActivityResume is skipped.
        if (getContentView() instanceof ChargeView) {
            ((ChargeView) getContentView()).onActivityResume();
        }
    }

    /**
     * This only forwards to the base class; the view gets no stop notice here.
     */
    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
    }

}
