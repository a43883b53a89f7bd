/*
 * Shares content to one platform fixed at construction. A numeric type selects an image, web page
 * or link-card share, and each is delegated to a new PlatformShareManager. The platform's name
 * then steers that manager to a per-platform helper. When no listener is supplied, an inner
 * listener reports completion, failure or cancellation as a long toast, posted through the stored
 * activity to its UI thread.
 */
package com.draletor.app.utils.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.MobSDK;

import java.util.HashMap;

/*
分享功能
 */
public class ShareTypeManager {
    /**
     * Read by the default listener to reach the UI thread when a share result arrives.
     */
    private Activity context = null;

    //分享的平台
    private Platform platform = null;
    //分享完成的回调
    private PlatformActionListener myPlatformActionListener;
    private Context contextThis;

    public ShareTypeManager(Activity context, Platform platform, PlatformActionListener platformActionListener) {
        this.context = context;
        this.platform = platform;
        // A null argument is replaced by the default toast listener, so myPlatformActionListener
        // is never null after construction.
        if (platformActionListener == null) {
            this.myPlatformActionListener = new MyPlatformActionListener();
        } else {
            this.myPlatformActionListener = platformActionListener;
        }
        contextThis = context;
    }

    //分享显示

    /**
     * @param shareType   分享类型（2（单图片）4（网页分享）14（链接卡片））
     * @param shareTitle 消息的标题
     * @param shareText 消息的内容
     * @param sharePager 网页链接（ 对于web分享是网页的链接  ，对于链接卡片分享 是 跳转的网页链接地址  ）
     * @param shareImg 网络图片链接
     * @param shareDate 链接卡片分享时使用 ，时间
     * @param activity  上下文
     */
    public void shareShow(int shareType, String shareTitle, String shareText, String sharePager, String shareImg, String shareDate, Activity activity) {
        // Type codes follow the doc above: 2 is image, 4 is web page and 14 is link card. Any
        // other value does nothing and no callback fires. For example, shareShow(4, ...) calls
        // shareWebPage with sharePager as the link. shareDate is read only for type 14.
        switch (shareType) {
            case 2:
                shareImage(activity,shareTitle, shareText, shareImg);
                break;
            case 4:
                shareWebPage(activity,shareTitle, shareText,  sharePager, shareImg);
                break;
            case 14:
                shareLinkCard(shareTitle, shareText,  sharePager, shareImg, shareDate);
                break;
        }
    }

    //分享图片
    public void shareImage(Activity activity,String shareTitle, String shareText, String shareImg) {

        PlatformShareManager platformShareManager = new PlatformShareManager();
        platformShareManager.setPlatformActionListener(myPlatformActionListener);

        // platform must be non-null; its getName() picks the branch inside PlatformShareManager.
        platformShareManager.shareImage(platform.getName(),shareTitle, shareText, shareImg, activity);

    }

    //分享网页或链接
    public void shareWebPage(Activity activity,String shareTitle, String shareText,String sharePager, String shareImg) {

        PlatformShareManager platformShareManager = new PlatformShareManager();
        platformShareManager.setPlatformActionListener(myPlatformActionListener);

        platformShareManager.shareWebPager(platform.getName(),shareTitle, shareText, sharePager, shareImg, activity);
    }

    //分享链接卡片
    public void shareLinkCard(String shareTitle, String shareText,  String sharePager, String shareImg, String shareDate) {

        PlatformShareManager platformShareManager = new PlatformShareManager();
        platformShareManager.setPlatformActionListener(myPlatformActionListener);
        // This yields a share only when the platform is Sina Weibo, since PlatformShareManager
        // skips link cards for other names.
        platformShareManager.shareLinkCard(platform.getName(), shareTitle, shareText, sharePager, shareImg, shareDate);

    }


    /**
     * Inner (non-static) class, so it reads the outer context field. Each callback builds its long
     * toast on MobSDK.getContext() and logs any Throwable raised while showing it, so nothing
     * escapes the posted Runnable.
     */
    class MyPlatformActionListener implements PlatformActionListener  {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(MobSDK.getContext(), "分享完成", Toast.LENGTH_LONG).show();
                    } catch (Throwable e) {
                        Log.e("QQQ", " ShareTypeManager  onComplete===> " + e);
                    }
                }
            });
        }

        @Override
        public void onError(Platform platform, int i, final Throwable throwable) {
            // The error's stack trace is printed before the failure toast is posted.
            throwable.printStackTrace();
            throwable.toString();
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(MobSDK.getContext(), "分享失败", Toast.LENGTH_LONG).show();
                    } catch (Throwable e) {
                        Log.e("QQQ", " ShareTypeManager  onError===> " + e);
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int i) {

            // Posted through the Activity like the other callbacks, so the toast runs on the main
            // thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(MobSDK.getContext(), "取消分享", Toast.LENGTH_LONG).show();
                    } catch (Throwable e) {
                        Log.e("QQQ", " ShareTypeManager  onCancel===> " + e);
                    }
                }
            });

        }
    }
}
