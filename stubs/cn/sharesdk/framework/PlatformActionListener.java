/* Stand-in for ShareSDK (share to QQ / WeChat); a share reports back without reaching a service. */
package cn.sharesdk.framework;

import java.util.HashMap;

/** Hears how a share on a platform ended. */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
