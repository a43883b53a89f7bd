/*
 * Shares to Sina Weibo through ShareSDK, either as an image post or as a link card. The image path
 * checks whether the Weibo client is usable. If it is not, it falls back to a text post with the
 * image link appended. The link-card path packs the image into a JSON object of fixed size and
 * fills the card fields before sharing. Both paths report through the listener given at
 * construction.
 */
package com.draletor.app.utils.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博分享
 */
public class WeiboShare {
    private PlatformActionListener platformActionListener;

    public WeiboShare(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    //分享图文
    public void shareImage(String shareTitle, String shareText, String shareImg) {
        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        // With a usable client the image link is sent as an image and shareTitle becomes the post
        // text; shareText is not sent on this branch.
        if (platform.isClientValid()) {
            Platform.ShareParams shareParams = new Platform.ShareParams();
            shareParams.setImageUrl(shareImg);
            shareParams.setText(shareTitle);
            shareParams.setShareType(2);

            platform.setPlatformActionListener(platformActionListener);
            // 执行图文分享
            platform.share(shareParams);
        } else {
            Platform.ShareParams shareParams = new Platform.ShareParams();
            // Without a client no image is attached; for example, text "Hi" with image link "u"
            // gives the text "Hi   u", joined by three spaces.
            shareParams.setText(shareText + "   " + shareImg); //在文字后拼接图片连接的方式
            shareParams.setShareType(2);

            platform.setPlatformActionListener(platformActionListener);
            // 执行图文分享
            platform.share(shareParams);
        }
    }

    /**
     * 新浪微博的下链接卡片分享
     *
     * @param lcDisplayName 分享的标题名称
     * @param shareText     分享的内容及摘要
     * @param sharePager    分享网页的地址
     * @param shareImg      分享网页的图片链接
     * @param shareDate     分享时间
     */
    public void shareLinkCard(String lcDisplayName, String shareText, String sharePager, String shareImg, String shareDate) {

        // Card image as JSON, {"url": shareImg, "width": 120, "height": 120}. If a put fails, the
        // error is printed and the share still goes ahead with whatever keys were set.
        JSONObject shareIImg = new JSONObject();

        try {
            shareIImg.put("url", shareImg);
            shareIImg.put("width", 120);
            shareIImg.put("height", 120);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
        Platform.ShareParams shareParams = new Platform.ShareParams();

        //搜索分享内容
        shareParams.setText(shareText);
        //分享网页的时间
        shareParams.setLcCreateAt(shareDate);
        //分享网页的标题
        shareParams.setLcDisplayName(lcDisplayName);
        //分享网页的图片，JsonObject格式：{width:Number,height:Number,url:String}
        shareParams.setLcImage(shareIImg);
        //分享网页的摘要
        shareParams.setLcSummary(shareText);
        //分享网页的地址
        shareParams.setLcUrl(sharePager);
        //分享对象类型
        shareParams.setLcObjectType("webpage");

        // 第三方平台操作回调
        platform.setPlatformActionListener(platformActionListener);

        // 执行分享
        platform.share(shareParams);
    }
}
