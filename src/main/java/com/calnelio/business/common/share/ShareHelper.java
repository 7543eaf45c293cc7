/*
 * Checks whether a client app is installed and sends link-card shares through ShareSDK. The
 * install checks ask PackageManager about fixed package names. share builds the card parameters,
 * attaches the listener to the named platform and starts the share. The result arrives later
 * through the listener.
 */
package com.calnelio.business.common.share;

import android.content.pm.PackageManager;

import com.calnelio.base.BaseApplication;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares through ShareSDK. The screens share only when the target's client app is installed,
 * which they ask here first.
 */
public final class ShareHelper {

    /**
     * The package names that the install checks look up.
     */
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private ShareHelper() {
    }

    /** Whether the QQ client is installed. */
    public static boolean isQQInstalled() {
        return isInstalled(QQ_PACKAGE);
    }

    /** Whether the WeChat client is installed; it serves both WeChat and Moments. */
    public static boolean isWeChatInstalled() {
        return isInstalled(WECHAT_PACKAGE);
    }

    private static boolean isInstalled(String packageName) {
        try {
            // Flag 0 requests no extra package data. Only whether the lookup throws matters.
            BaseApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is the signal that the package is absent.
            return false;
        }
    }

    /**
     * Shares a link card on the named platform (QQ.NAME, Wechat.NAME or WechatMoments.NAME). The
     * result comes back to listener's onComplete, onError or onCancel.
     */
    public static void share(String platformName, String title, String text, String imageUrl, String url,
                             PlatformActionListener listener) {
        // The four fields of the card are passed through unchanged, including any nulls.
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setImageUrl(imageUrl);
        params.setUrl(url);
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is set before share so that every result reaches it.
        platform.setPlatformActionListener(listener);
        // The share runs asynchronously. The listener may be called on a thread other than the
        // main one.
        platform.share(params);
    }
}
