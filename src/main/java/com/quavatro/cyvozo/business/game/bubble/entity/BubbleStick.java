/*
 * One stick option; BubbleStickHolder shows count and count times price, and highlights it when
 * selected.
 */
package com.quavatro.cyvozo.business.game.bubble.entity;

public class BubbleStick {
    public boolean selected;
    public int count;
    public int price;
}
