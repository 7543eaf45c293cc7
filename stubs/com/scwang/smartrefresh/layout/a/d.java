/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout.a;

import android.content.Context;

/** Creates the refresh header of a layout. */
public interface d {
    g a(Context context, j layout);
}
