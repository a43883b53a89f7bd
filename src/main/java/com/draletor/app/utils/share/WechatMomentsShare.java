/*
 * Builds ShareSDK parameters for WeChat Moments and starts the share: either an image alone, or a
 * web page with title, text, link and image. Each method fetches the platform, attaches the
 * listener given to the constructor and then calls share. Results come back only through that
 * listener.
 */
package com.draletor.app.utils.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

public class WechatMomentsShare {
    private PlatformActionListener platformActionListener;

    public WechatMomentsShare(PlatformActionListener platformActionListener) {

        this.platformActionListener = platformActionListener;
    }

    //只分享一张图片
    public void shareImage(String shareImg){
        // Only the image link and the image share type are set; no title or text go to Moments on
        // this path.
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setImageUrl(shareImg);
        shareParams.setShareType(Platform.SHARE_IMAGE);
        wechatMoments.setPlatformActionListener(platformActionListener);//回调信息，可以在这里获取详细的分享信息
        wechatMoments.share(shareParams);
    }

    //分享网页
    public void shareWebpager(String shareTitle, String shareText, String sharePager, String shareImg) {
        // Same fields and share type as the WeChat chat web-page share, aimed at Moments instead.
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setText(shareText);
        shareParams.setTitle(shareTitle);
        shareParams.setUrl(sharePager);
        shareParams.setImageUrl(shareImg);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        wechatMoments.setPlatformActionListener(platformActionListener);//回调信息，可以在这里获取详细的分享信息
        wechatMoments.share(shareParams);
    }


}
