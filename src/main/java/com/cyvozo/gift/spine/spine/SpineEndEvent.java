package com.cyvozo.gift.spine.spine;

/**
 * eventbus event
 */
public class SpineEndEvent {
}
