/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout.api;

/** The layout as its listeners see it: m() finishes a refresh, l() finishes a load-more. */
public interface RefreshLayout {
    void m();

    void l();
}
