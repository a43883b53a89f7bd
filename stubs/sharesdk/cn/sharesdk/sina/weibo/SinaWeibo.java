/* Stand-in for ShareSDK: the Sina Weibo platform's name (the app also writes it as a literal). */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
