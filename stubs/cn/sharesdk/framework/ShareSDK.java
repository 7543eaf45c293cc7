/* Stand-in for ShareSDK (share to QQ / WeChat); a share reports back without reaching a service. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** Nothing to set up: the stand-in platforms need no configuration. */
    public static void initSDK(Context context) {
    }

    /** The platform of the given name, e.g. QQ.NAME. The stand-in platforms all share alike. */
    public static Platform getPlatform(String name) {
        // The name is ignored here; ShareSDK returns the platform registered under that name.
        return new Platform();
    }
}
