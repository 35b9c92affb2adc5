/*
 * Receives list pages: setData gets the first page or null, and appendData gets later pages.
 */
package com.quavatro.cyvozo.business.room.acco.view;

import java.util.List;

public interface AccoListView<T> {

    public void setData(List<T> data);

    public void appendData(List<T> data);
}
