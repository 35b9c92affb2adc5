/*
 * Receives a title and an id; the dialog tracks the id and may show the title.
 */
package com.quavatro.cyvozo.business.room.ui;

public interface TitleChangeListener {
    void onTitleChanged(String title, String id);
}
