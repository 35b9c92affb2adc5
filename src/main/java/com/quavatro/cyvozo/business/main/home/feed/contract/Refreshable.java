/*
 * Marks a component that can be asked to refresh its content.
 */
package com.quavatro.cyvozo.business.main.home.feed.contract;

public interface Refreshable {

    void refresh();

}
