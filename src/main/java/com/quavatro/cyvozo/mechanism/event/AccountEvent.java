package com.quavatro.cyvozo.mechanism.event;

/**
 * The account's balance changed. It is the user module's AccountEvent, so its subscribers hear it too.
 */
public class AccountEvent extends com.quavatro.cyvozo.business.user.account.event.AccountEvent {
}
