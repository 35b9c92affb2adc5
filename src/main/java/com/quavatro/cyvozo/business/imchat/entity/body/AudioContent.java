/*
 * Plain holder for an audio clip's url and its duration.
 */
package com.quavatro.cyvozo.business.imchat.entity.body;

public class AudioContent {
    public String url;
    public int duration;
}
