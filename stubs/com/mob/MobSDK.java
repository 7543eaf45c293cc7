/* Stand-in for the Mob SDK that ShareSDK runs on; it talks to no service. */
package com.mob;

import android.content.Context;

public class MobSDK {

    /** Nothing to register: the stand-in has no account or server. */
    public static void init(Context context) {
    }
}
