/*
 * Static null and emptiness checks; an array counts as empty when it is null or has length zero.
 */
package com.quavatro.cyvozo.business.imchat.util;

public class EmptyChecks
{
    public static boolean isEmptyArray(Object[] data) {
        return (data == null || data.length == 0 );
    }

    public static boolean isNull(Object data){
        return data == null;
    }
}
