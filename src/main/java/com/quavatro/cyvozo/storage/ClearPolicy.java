/*
 * Defines a directory clear rule as an accepts test plus a clear action, and combines several
 * rules into one that runs, in list order, each rule that accepts the directory.
 */
package com.quavatro.cyvozo.storage;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 存储目录的清除策略
 */
public interface ClearPolicy {
    boolean accepts(File whereToClear);

    void clear(File whereToClear);

    class CompositePolicy implements ClearPolicy {
        private final List<ClearPolicy> policies;

        CompositePolicy(List<ClearPolicy> policies) {
            // Wraps the given list as a read-only view without copying it.
            this.policies = Collections.unmodifiableList(policies);
        }

        @Override
        public boolean accepts(File whereToClear) {
            for (ClearPolicy item : policies) {
                if (item.accepts(whereToClear)) return true;
            }
            // With no rules, or none accepting, the composite accepts nothing.
            return false;
        }

        @Override
        public void clear(File whereToClear) {
            for (ClearPolicy item : policies) {
                if (item.accepts(whereToClear))
                    item.clear(whereToClear);
            }
        }
    }
}
