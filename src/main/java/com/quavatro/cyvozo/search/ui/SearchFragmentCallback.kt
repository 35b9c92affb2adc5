/*
 * Lets SearchActivity reset result fragments or pass them a new search keyword.
 */
package com.quavatro.cyvozo.search.ui

interface SearchFragmentCallback {

    fun reset()

    fun search(keyword: String)
}
