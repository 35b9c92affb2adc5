package com.quavatro.cyvozo.business.main.home.feed.contract;

public interface Pageable {

    /**
     * True while another page can still be requested.
     */
    boolean hasMore();

}
