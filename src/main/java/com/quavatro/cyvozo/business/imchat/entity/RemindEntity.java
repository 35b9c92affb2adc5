/*
 * Same four int fields as ReciveRange (official, sys, normal, greet), held as a separate type.
 */
package com.quavatro.cyvozo.business.imchat.entity;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

public class RemindEntity implements ProguardKeep{
    public int official;
    public int sys;
    public int normal;
    public int greet;
}
