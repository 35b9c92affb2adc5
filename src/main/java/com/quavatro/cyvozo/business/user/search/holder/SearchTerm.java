/*
 * Holds a single search keyword in one public, mutable string field.
 */
package com.quavatro.cyvozo.business.user.search.holder;

public class SearchTerm {
    public String keyword;
}
