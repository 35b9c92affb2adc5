package com.quavatro.cyvozo.business.commercial.pay;

import com.quavatro.cyvozo.business.commercial.pay.entity.PaymentInfoListModel;
import com.quavatro.cyvozo.user.account.UserAccountResultModel;

/**
 * Contract of the old charge screens (ChargeView, ChargeCardDialog, FirstChargeDialog) and
 * their presenter: the balance, the diamond packages of a pay channel, and ordering one package.
 */
public interface PayContract {

    interface PayView {

        /** The account (balance) answer of {@link PayPresenter#refresh()}. */
        void setUserAccount(UserAccountResultModel data);

        /** The package list answer of {@link PayPresenter#requestPayChannel(String)}. */
        void setDiamondPackage(PaymentInfoListModel list);

        /** The package list is being loaded (the page's loading state). */
        default void showStateLoading() {
        }

        /** The package list request has ended, with or without data. */
        default void hideStateLoading() {
        }

        /** Same moment as {@link #hideStateLoading()}, for the dialogs' loading spinner. */
        default void hideLoading() {
        }

        /** An order is being created. */
        default void showLoading() {
        }

        /** The order request has ended (the pay app is starting, or it failed). */
        default void dismissLoadingDialog() {
        }

        /** The package list or the order could not be loaded. */
        default void onDataError() {
        }
    }

    interface PayPresenter {

        /** Reloads the account; answers with {@link PayView#setUserAccount}. */
        void refresh();

        /**
         * Loads the packages of a pay channel ("1" Alipay, "0" the others); answers with
         * {@link PayView#setDiamondPackage}.
         */
        void requestPayChannel(String channel);

        /** Orders package chargeId and pays it with manner ("weixin" or "alipay"). */
        void pay(int chargeId, String manner);

        /** As {@link #pay(int, String)}, with the order's extend_act and extend_data. */
        void pay(int chargeId, String manner, String extendAct, String extendData);
    }
}
