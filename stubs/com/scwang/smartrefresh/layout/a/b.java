/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

/** Creates the load-more footer of a layout. */
public interface b {
    f a(Context context, j layout);
}
