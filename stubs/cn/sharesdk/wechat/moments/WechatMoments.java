/* Stand-in for ShareSDK (share to QQ / WeChat): the platform name constant. */
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
