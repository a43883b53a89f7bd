/*
 * Builds ShareSDK parameters for a WeChat chat and starts the share, either as an image with title
 * and text or as a web page with a link and image. Each method gets the platform, sets the
 * listener passed to the constructor, then calls share. Success, failure or cancellation is
 * reported only through that listener.
 */
package com.draletor.app.utils.share;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class WechatShare {
    private PlatformActionListener platformActionListener;

    public WechatShare(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void shareImage( String shareTitle,String shareText,String shareImg){
        // A new ShareParams is filled on every call, so nothing carries over between shares.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(shareTitle);
        shareParams.setText(shareText);
        shareParams.setImageUrl(shareImg);
        //2是图片
        shareParams.setShareType(2);
        wechat.setPlatformActionListener(platformActionListener);
        // 执行图文分享
        wechat.share(shareParams);
    }

    //分享网页
    public void shareWebpager(Activity context,String shareTitle,String shareText,String sharePager,String shareImg) {
        // The web page share sets the link and uses SHARE_WEBPAGE as its type, where the image
        // share uses type 2.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setText(shareText);
        shareParams.setTitle(shareTitle);
        shareParams.setUrl(sharePager);
        shareParams.setImageUrl(shareImg);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        wechat.setPlatformActionListener(platformActionListener);//回调信息，可以在这里获取详细的分享信息
        wechat.share(shareParams);

    }
}
