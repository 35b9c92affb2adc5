/*
 * Keeps a lookup table from ItemKey ordinals to case numbers 1 to 10, which code can switch on in
 * place of the enum constants themselves.
 */
package com.quavatro.cyvozo.business.user.account.constant;

/**
 * Maps each ItemKey ordinal to its case index in switches over ItemKey.
 */
public final class ItemKeyOrdinalMap {
    /**
     * The array is sized by ItemKey.values().length, so every ordinal has a slot. A constant not
     * assigned below keeps the array default 0, which matches none of the numbers 1 to 10.
     */
    public static final int[] $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey = new int[ItemKey.values().length];

    static {
        // Case numbers follow the order written here, not the ordinals. For example, EMOTIONAL
        // gets 1 whatever its ordinal is.
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.EMOTIONAL.ordinal()] = 1;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.HEIGHT.ordinal()] = 2;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.WEIGHT.ordinal()] = 3;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.JOB.ordinal()] = 4;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.INCOME.ordinal()] = 5;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.APPOINTMENT.ordinal()] = 6;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.LIVING.ordinal()] = 7;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.COHABIT.ordinal()] = 8;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.ESTATE.ordinal()] = 9;
        $SwitchMap$com$quavatro$cyvozo$business$user$account$constant$ItemKey[ItemKey.CAR.ordinal()] = 10;
    }
}
