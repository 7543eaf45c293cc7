/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout.a;

/** Handed to a header when it is set up. */
public interface i {
}
