// Stand-in for SmartRefreshLayout 1.x's RefreshLayout (com.scwang.smartrefresh.layout.api, not
// served by any registry): the layout handed to listeners and headers.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
