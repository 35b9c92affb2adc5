/*
 * Builds a lookup table from each ItemKey constant's ordinal to a small case number, so a switch
 * can branch on ItemKey through an int array. The static initializer fills the table once when the
 * class loads, and callers index it with key.ordinal().
 */
package com.quavatro.cyvozo.business.user.account.ui;

import com.quavatro.cyvozo.business.user.account.constant.ItemKey;

/**
 * Maps ItemKey ordinals to switch case indices.
 */
public final class ItemKeySwitchMap {
    /**
     * Sized to the number of ItemKey constants, so every ordinal is a valid index; any constant
     * not assigned below keeps the default 0, which no case number uses.
     */
    public static final int[] $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey = new int[ItemKey.values().length];

    static {
        // Case numbers start at 1 and follow assignment order, so NICK gives 1 and CAR gives 15,
        // whatever each constant's own ordinal is.
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.NICK.ordinal()] = 1;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.GENDER.ordinal()] = 2;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.CONSTELLATION_AGE.ordinal()] = 3;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.HOMETOWN.ordinal()] = 4;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.PROFILE.ordinal()] = 5;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.EMOTIONAL.ordinal()] = 6;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.HEIGHT.ordinal()] = 7;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.WEIGHT.ordinal()] = 8;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.JOB.ordinal()] = 9;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.INCOME.ordinal()] = 10;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.APPOINTMENT.ordinal()] = 11;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.LIVING.ordinal()] = 12;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.COHABIT.ordinal()] = 13;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.ESTATE.ordinal()] = 14;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.CAR.ordinal()] = 15;
    }
}
