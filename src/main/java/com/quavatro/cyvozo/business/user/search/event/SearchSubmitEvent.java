package com.quavatro.cyvozo.business.user.search.event;

/**
 * Posted when a search is submitted; the search screen then shows its results.
 */
public class SearchSubmitEvent {
}
