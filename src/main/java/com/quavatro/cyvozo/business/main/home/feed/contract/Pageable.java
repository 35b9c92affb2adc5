package com.quavatro.cyvozo.business.main.home.feed.contract;

public interface Pageable {

    /**
     * True while the timer loop is running.
     */
    boolean isTimerLoopRunning();

}
