/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Told when the list asks for more. */
public interface a {
    void a(RefreshLayout refreshLayout);
}
