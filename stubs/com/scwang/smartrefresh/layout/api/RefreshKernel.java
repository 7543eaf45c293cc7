/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout.api;

/** Handed to a header when it is set up. */
public interface RefreshKernel {
}
