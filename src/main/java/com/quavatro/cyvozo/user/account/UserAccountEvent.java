/*
 * Carries one snapshot of the wallet as final fields: gold and silver as text, point as a whole
 * number, and blackDiamond and giftPoint as doubles.
 */
package com.quavatro.cyvozo.user.account;

/**
 * Posted when fresh wallet balances arrive from the server.
 */
public class UserAccountEvent {

    public final String gold;
    public final String silver;
    public final int point;
    public final double blackDiamond;
    public final double giftPoint;

    public UserAccountEvent(String gold, String silver, int point, double blackDiamond, double giftPoint) {
        this.gold = gold;
        this.silver = silver;
        this.point = point;
        this.blackDiamond = blackDiamond;
        this.giftPoint = giftPoint;
    }
}
