/*
 * Declares a single contract that returns the current creator id as an int.
 */
package com.quavatro.cyvozo.mechanism.servicecenter.creator;

/**
 * 提供当前creator_id的服务协议
 */
public interface CurrentCreatorProvider {
    int getCurrentCreatorId();
}
