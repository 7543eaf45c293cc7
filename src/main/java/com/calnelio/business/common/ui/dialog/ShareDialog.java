/*
 * A bottom-sheet dialog that offers three share targets. It is its own click listener and its own
 * share listener. setShareData must be called before a target is tapped, because share reads the
 * fields of shareData. A tap dismisses the dialog and checks whether the target's client is
 * installed. If it is, the SDKs are initialised and the share starts, with this dialog as the
 * listener. The result toasts go through ToastUtils because the SDK callbacks may arrive off the
 * main thread.
 */
package com.calnelio.business.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calnelio.base.util.ToastUtils;
import com.calnelio.business.common.share.ShareHelper;
import com.calnelio.video.lib.R;
import com.mob.MobSDK;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The share picker at the bottom of a list screen: QQ, WeChat and Moments. A target shares the
 * data given to setShareData when its client app is installed and says so when it is not. The
 * dialog hears the share result itself and shows it as a toast.
 */
public class ShareDialog extends Dialog implements View.OnClickListener, PlatformActionListener {

    /**
     * Read directly by share; the dialog never checks it for null.
     */
    private ShareData shareData;

    public ShareDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        // Pins the dialog to the bottom of the screen at full width, after its content is set.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_moments).setOnClickListener(this);
    }

    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog is dismissed first so it does not stay over the share client. It still
        // receives the share result, because it remains the listener.
        dismiss();
        if (id == R.id.tv_share_qq) {
            share(QQ.NAME, ShareHelper.isQQInstalled(), "QQ");
        } else if (id == R.id.tv_share_wechat) {
            share(Wechat.NAME, ShareHelper.isWeChatInstalled(), "微信");
        } else if (id == R.id.tv_share_moments) {
            // Moments uses the same install check and the same client name in the toast, because
            // the WeChat app serves both targets.
            share(WechatMoments.NAME, ShareHelper.isWeChatInstalled(), "微信");
        }
    }

    private void share(String platform, boolean installed, String clientName) {
        if (!installed) {
            // The toast names the missing client.
            ToastUtils.show("未安装" + clientName);
            return;
        }
        // The share SDKs are initialized right before each share, as on the detail screens.
        MobSDK.init(getContext().getApplicationContext());
        ShareSDK.initSDK(getContext());
        // The four private fields of ShareData are readable here because ShareData is nested in
        // this class.
        ShareHelper.share(platform, shareData.title, shareData.content, shareData.imageUrl, shareData.url, this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // The toast goes through ToastUtils, so it is shown on the main looper.
        ToastUtils.show("分享成功");
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        ToastUtils.show("分享失败");
    }

    @Override
    public void onCancel(Platform platform, int action) {
        ToastUtils.show("分享取消");
    }

    /** What a share sends: title, text, picture and the link it opens. */
    public static class ShareData {

        /**
         * Final and set only in the constructor, so one ShareData always describes a single share.
         */
        private final String title;
        private final String content;
        private final String imageUrl;
        private final String url;

        public ShareData(String title, String content, String imageUrl, String url) {
            this.title = title;
            this.content = content;
            this.imageUrl = imageUrl;
            this.url = url;
        }
    }
}
