/*
 * Fetches the user's balances and profile for the presenter's view and formats amounts for
 * display. getUserStatisticInfo runs userAccountInfoListener as a side effect of the account
 * request, and the listener pushes gold and the shortened silver to the view and writes gold and
 * point into the shared self-center cache. getUserInfo hands userInfoCallback to UserInfoCtrl,
 * which reports success or failure to the view. Each callback checks the presenter and view when a
 * result arrives, so results that come after the view is gone are dropped.
 */
package com.quavatro.cyvozo.business.user.account.model;

import com.quavatro.cyvozo.business.user.SelfCenterCacheManager;
import com.quavatro.cyvozo.business.user.SelfCenterCacheModel;
import com.quavatro.cyvozo.business.user.account.presenter.MyPresenter;
import com.quavatro.cyvozo.business.user.entity.UserResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ModelHttpResponse;
import com.quavatro.cyvozo.user.account.BalanceManager;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class MyViewModelImpl implements IMyViewModel {
    private static final String TAG = "MyViewModelImpl";
    /**
     * Holds every request subscription so that release can cancel the ones still running.
     */
    private CompositeSubscription mSubscription;
    private MyPresenter mPresenter;

    public MyViewModelImpl(MyPresenter presenter) {
        this.mSubscription = new CompositeSubscription();
        this.mPresenter = presenter;
    }

    private Action1<ModelHttpResponse<UserAccountResultModel>> userAccountInfoListener = new Action1<ModelHttpResponse<UserAccountResultModel>>() {
        @Override
        public void call(ModelHttpResponse<UserAccountResultModel> result) {
            // The UI and the cache change only on a successful response that carries an account
            // and dm_error 0. Everything else is dropped without notice.
            if (result.isSuccess()) {
                UserAccountResultModel userAccountResult = result.getData();
                if (userAccountResult != null && userAccountResult.account != null && userAccountResult.dm_error == 0) {
                    if (MyViewModelImpl.this.mPresenter != null && MyViewModelImpl.this.mPresenter.getView() != null) {
                        // No grouping and up to 11 optional fraction digits, so 1234.5 gives
                        // "1234.5" and 100.0 gives "100".
                        DecimalFormat df = new DecimalFormat("###################.###########");
                        String gold = df.format(userAccountResult.account.gold).toString();
                        // Gold goes through the DecimalFormat above and silver through
                        // formatSilver, while point and cash_money are passed on unformatted.
                        MyViewModelImpl.this.mPresenter.getView().showAccountInfo(gold, MyViewModelImpl.this.formatSilver(userAccountResult.account.silver), userAccountResult.account.point, userAccountResult.account.cash_money);
                    }
                    // The cache is updated even when no view is attached.
                    SelfCenterCacheModel sModel = SelfCenterCacheManager.getInstance().getCacheModel();
                    if (sModel != null) {
                        // Only gold and point are cached; silver and cash_money are not kept.
                        sModel.gold_count = userAccountResult.account.gold;
                        sModel.point_count = userAccountResult.account.point;
                    }
                }
            }
        }
    };

    @Override
    public void getUserStatisticInfo() {
        // doOnNext calls the listener for each emitted response before it reaches
        // DefaultSubscriber.
        this.mSubscription.add(BalanceManager.getInstance().buildAccountRequest().doOnNext(this.userAccountInfoListener).subscribe(new DefaultSubscriber("MyViewModelImpl getUserStatisticInfo()")));
    }

    private HttpCallback<ModelHttpResponse<UserResultModel>> userInfoCallback = new HttpCallback<ModelHttpResponse<UserResultModel>>() {
        @Override
        public void onSuccess(ModelHttpResponse<UserResultModel> result) {
            // A null result is ignored rather than reported as a failure.
            if (!(MyViewModelImpl.this.mPresenter == null || MyViewModelImpl.this.mPresenter.getView() == null || result == null)) {
                // result.getData() may still be null here and is passed to the view as is.
                MyViewModelImpl.this.mPresenter.getView().showUserInfo(true, result.getData());
            }
        }

        @Override
        public void onFail(int code, String msg) {
            if (!(MyViewModelImpl.this.mPresenter == null || MyViewModelImpl.this.mPresenter.getView() == null)) {
                // Failures reach the view as false with no data, whatever the code and message.
                MyViewModelImpl.this.mPresenter.getView().showUserInfo(false, null);
            }
        }
    };

    @Override
    public void getUserInfo() {
        // Uses the current uid at call time, so the profile fetched is for whoever is signed in
        // then.
        this.mSubscription.add(UserInfoCtrl.getUserInfo(this.userInfoCallback, UserManager.getInstance().getUid()).subscribe(new DefaultSubscriber("MyViewModelImpl getUserInfo()")));
    }

    /**
     * After unsubscribe, the composite also unsubscribes anything added later, so this instance
     * cannot issue requests again.
     */
    @Override
    public void release() {
        if (this.mSubscription != null) {
            this.mSubscription.unsubscribe();
        }
    }

    /**
     * Shortens large amounts, always truncating. 99999.9 gives "99999", 123456 gives "12.3万",
     * 12345678 gives "1234万", 123456789 gives "1.2亿", 5e10 gives "500亿", and 9.99e10 or more gives
     * "999+亿". Negative values fall into the first branch.
     */
    private String formatSilver(double silver) {
        String s;
        if (silver < 100000.0d) {
            // The int cast truncates toward zero, so 99999.9 gives "99999" and -5.7 gives "-5".
            return String.valueOf((int) silver);
        }
        if (silver >= 100000.0d && silver < 1000000.0d) {
            // The ".0" pattern always keeps one fraction digit, so 100000 gives "10.0" before the
            // suffix.
            DecimalFormat format = new DecimalFormat("###.0");
            format.setRoundingMode(RoundingMode.DOWN);
            // 123456 / 10000 = 12.3456, cut down to "12.3".
            s = format.format(silver / 10000.0d);
        } else if (silver >= 1000000.0d && silver < 1.0E8d) {
            // 12345678 / 10000 = 1234.5678, and the cast keeps 1234.
            return ((int) (silver / 10000.0d)) + "万";
        } else {
            if (silver >= 1.0E8d && silver < 1.0E10d) {
                DecimalFormat format2 = new DecimalFormat("###.0");
                format2.setRoundingMode(RoundingMode.DOWN);
                // 123456789 / 1e8 = 1.23456789, cut down to "1.2亿"; the largest value in this
                // range gives "99.9亿".
                return format2.format(silver / 1.0E8d) + "亿";
            } else if (silver < 9.99E10d) {
                // Covers 1e10 up to but not including 9.99e10, giving whole numbers from 100 to
                // 998 before "亿".
                return ((int) (silver / 1.0E8d)) + "亿";
            } else {
                return "999+亿";
            }
        }
        return s + "万";
    }
}
