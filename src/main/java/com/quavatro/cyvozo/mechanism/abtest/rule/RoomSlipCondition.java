/*
 * Registered in ABTestManager under ROOM_SLIP. It matches only when the active id set is non-empty
 * and contains the id 1002.
 */
package com.quavatro.cyvozo.mechanism.abtest.rule;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;

import java.util.Set;

/**
 * 命中条件：logid 列表包含 1002
 */
public class RoomSlipCondition implements ABTestCondition {

    @Override
    public boolean matches(Set<String> activeLogIds) {
        return !CollectionUtils.isEmpty(activeLogIds) && activeLogIds.contains("1002");
    }
}
