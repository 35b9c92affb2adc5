/*
 * Decides, from the current set of active log ids, whether one experiment is on.
 */
package com.quavatro.cyvozo.mechanism.abtest.rule;

import java.util.Set;

/**
 * abtest实验条件
 */
public interface ABTestCondition {
    boolean matches(Set<String> activeLogIds);
}
