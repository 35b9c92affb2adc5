/*
 * Declares loading of user info and statistics for an account view model, plus release.
 */
package com.quavatro.cyvozo.business.user.account.model;

public interface IMyViewModel {

    void getUserInfo();


    void getUserStatisticInfo();

    /**
     * 释放
     */
    void release();

}
