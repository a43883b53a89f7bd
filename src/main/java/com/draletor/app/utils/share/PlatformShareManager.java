/*
 * Routes a share request to a per-platform helper chosen by platform name: WeiboShare, WechatShare
 * or WechatMomentsShare. A fresh helper is built on each call and given this object's listener.
 * Web page shares to any other platform are built here directly through ShareSDK. Image and
 * link-card shares for unmatched names do nothing. Set the listener before sharing, or the helpers
 * register a null one.
 */
package com.draletor.app.utils.share;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

//分享工作
public class PlatformShareManager {
    /**
     * Handed to every helper or platform the share methods create; it is null until
     * setPlatformActionListener is called.
     */
    private PlatformActionListener platformActionListener;

    public PlatformShareManager() {
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    //分享单个图片 （平台名称（分享的平台），消息标题，消息内容,图片链接，上下文）
    public void shareImage(String platName, String shareTitle, String shareText, String shareImg, Activity activity) {
        // platName must be non-null since equals is called on it. For WeChat Moments only the
        // image link is passed on, so title and text do not reach that platform.
        if (platName.equals(SinaWeibo.NAME)) {
            WeiboShare weiboShare = new WeiboShare(platformActionListener);
            weiboShare.shareImage(shareTitle, shareText, shareImg);
        } else if (platName.equals(Wechat.NAME)) {
            WechatShare wechatShare = new WechatShare(platformActionListener);
            wechatShare.shareImage(shareTitle, shareText, shareImg);
        } else if (platName.equals(WechatMoments.NAME)) {
            WechatMomentsShare wechatMomentsShare = new WechatMomentsShare(platformActionListener);
            wechatMomentsShare.shareImage(shareImg);
        }

    }

    //分享网页链接 （平台名称（分享的平台），消息标题，消息内容,网页链接,图片链接，上下文）
    public void shareWebPager(String platName, String shareTitle, String shareText, String sharePager, String shareImg, Activity activity) {
        if (platName.equals(Wechat.NAME)) {
            WechatShare wechatShare = new WechatShare(platformActionListener);
            wechatShare.shareWebpager(activity, shareTitle, shareText, sharePager, shareImg);
        } else if (platName.equals(WechatMoments.NAME)) {
            WechatMomentsShare wechatMomentsShare = new WechatMomentsShare(platformActionListener);
            wechatMomentsShare.shareWebpager(shareTitle, shareText, sharePager, shareImg);
        } else {
            // Fallback for any other name: a generic web-page share carrying text, title, image
            // and link, with ShareSDK resolving the name to a platform.
            Platform platform = ShareSDK.getPlatform(platName);
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setText(shareText);
            shareParams.setTitle(shareTitle);
            shareParams.setImageUrl(shareImg);
            shareParams.setUrl(sharePager);
            shareParams.setShareType(Platform.SHARE_WEBPAGE);

            platform.setPlatformActionListener(platformActionListener);
            platform.share(shareParams);
        }

    }

    /**
     * 分享新浪微博的链接卡片分享
     *
     * @param platName      分享的平台
     * @param lcDisplayName 分享的标题名称
     * @param shareText     分享的内容
     * @param sharePager    跳转的网页链接地址
     * @param shareImg      网络图片链接
     * @param shareDate     分享时间
     */
    public void shareLinkCard(String platName, String lcDisplayName, String shareText, String sharePager, String shareImg, String shareDate) {
        // Only the Sina Weibo name produces a link card; any other name returns without sharing or
        // calling the listener.
        if (platName.equals(SinaWeibo.NAME)) {
            WeiboShare weiboShare = new WeiboShare(platformActionListener);
            weiboShare.shareLinkCard(lcDisplayName, shareText, sharePager, shareImg, shareDate);
        }
    }
}
