/*
 * Holds one mutable flag telling whether a gift animation is playing.
 */
package com.cyvozo.gift.fullscreen.state;

public class GiftPlayState {

    public boolean playing;     // 礼物播放

}
