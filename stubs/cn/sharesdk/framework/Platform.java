/* Stand-in for ShareSDK (share to QQ / WeChat); a share reports back without reaching a service. */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/** A share target. share() hands the content over and reports completion on the main thread. */
public class Platform {

    private static final int ACTION_SHARE = 1;

    private static HashMap<String, Object> lastShare;

    private PlatformActionListener listener;

    /** The fields of the last share handed over (title, text, imageUrl, url), or null. */
    public static HashMap<String, Object> getLastShare() {
        return lastShare;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The listener's onComplete receives the shared fields. */
    public void share(ShareParams params) {
        final HashMap<String, Object> res = new HashMap<String, Object>(params.values);
        lastShare = res;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // This stub never calls onError or onCancel, so every share completes; the
                    // real ShareSDK reports failed and cancelled shares through them.
                    listener.onComplete(Platform.this, ACTION_SHARE, res);
                }
            }
        });
    }

    /** What to share. */
    public static class ShareParams {

        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }
    }
}
