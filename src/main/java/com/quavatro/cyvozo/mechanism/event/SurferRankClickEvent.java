package com.quavatro.cyvozo.mechanism.event;

/**
 * Posted when the own row of the contributor rank is tapped.
 */
public class SurferRankClickEvent {
}
