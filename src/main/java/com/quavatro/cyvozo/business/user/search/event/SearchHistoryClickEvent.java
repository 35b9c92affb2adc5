package com.quavatro.cyvozo.business.user.search.event;

/**
 * Posted when a search history tag is tapped; carries the keyword to search again.
 */
public class SearchHistoryClickEvent {

    public final String keyword;

    public SearchHistoryClickEvent(String keyword) {
        this.keyword = keyword;
    }
}
