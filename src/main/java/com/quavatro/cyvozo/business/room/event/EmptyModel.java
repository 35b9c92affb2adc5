package com.quavatro.cyvozo.business.room.event;

/**
 * 提供一个空的 model.
 */
public class EmptyModel {
}
