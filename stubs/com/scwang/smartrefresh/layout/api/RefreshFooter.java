/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** A load-more footer. */
public interface RefreshFooter {
    View getView();
}
