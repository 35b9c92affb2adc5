package com.quavatro.cyvozo.business.user.search.event;

/**
 * Posted when a search result (a user or a room) is opened.
 */
public class SearchEvent {
}
