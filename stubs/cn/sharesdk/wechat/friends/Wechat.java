/* Stand-in for ShareSDK (share to QQ / WeChat): the platform name constant. */
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
