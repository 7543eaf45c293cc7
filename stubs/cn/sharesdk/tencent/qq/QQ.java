/* Stand-in for ShareSDK (share to QQ / WeChat): the platform name constant. */
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
