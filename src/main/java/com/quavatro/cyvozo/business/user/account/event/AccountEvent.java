/*
 * Event class with no fields or methods, so an instance carries no data beyond its type.
 */
package com.quavatro.cyvozo.business.user.account.event;

public class AccountEvent {
}
