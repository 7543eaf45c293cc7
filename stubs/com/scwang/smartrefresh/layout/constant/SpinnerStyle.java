/* Stand-in for the SmartRefreshLayout library (pull to refresh), under the names this app calls. */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
