package com.quavatro.cyvozo.business.user.search.event;

/**
 * Posted when a keyword from the history list is picked, to search for it again.
 */
public class SearchKeywordEvent {

    public final String keyword;

    public SearchKeywordEvent(String keyword) {
        this.keyword = keyword;
    }
}
