/*
 * Stand-in for ShareSDK: a sign-in and share platform. Sign-in answers with the user set by
 * ShareSDK.setUser; sharing to WeChat needs its client installed. Results arrive on the main
 * thread after the call returns, as from the platform's app.
 */
package cn.sharesdk.framework;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.mob.MobSDK;

import org.json.JSONObject;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class Platform {
    public static final int ACTION_USER_INFO = 8;
    public static final int ACTION_SHARE = 9;
    /** Share types, as the app's share helpers number them. */
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private final String name;
    private PlatformActionListener listener;
    private boolean authorized;
    private ShareParams lastShare;
    HashMap<String, Object> user;
    Throwable failure;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    private String clientPackage() {
        if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) return "com.tencent.mm";
        if (SinaWeibo.NAME.equals(name)) return "com.sina.weibo";
        return null;
    }

    /** Whether the platform's own app is installed. */
    public boolean isClientValid() {
        String pkg = clientPackage();
        if (pkg == null) return false;
        try {
            MobSDK.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether a sign-in is kept from an earlier showUser. */
    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    /** Signs in and reports the signed-in user's data (account null: the user's own). */
    public void showUser(String account) {
        PlatformActionListener l = listener;
        Throwable error = failure;
        HashMap<String, Object> data = user == null ? null : new HashMap<>(user);
        main.post(() -> {
            if (l == null) return;
            if (error != null) {
                l.onError(this, ACTION_USER_INFO, error);
            } else if (data == null) {
                l.onCancel(this, ACTION_USER_INFO);
            } else {
                authorized = true;
                l.onComplete(this, ACTION_USER_INFO, data);
            }
        });
    }

    public void share(ShareParams params) {
        lastShare = params;
        PlatformActionListener l = listener;
        Throwable error = failure;
        if (error == null && !SinaWeibo.NAME.equals(name) && !isClientValid()) {
            error = new IllegalStateException(name + " client is not installed");
        }
        Throwable result = error;
        main.post(() -> {
            if (l == null) return;
            if (result != null) l.onError(this, ACTION_SHARE, result);
            else l.onComplete(this, ACTION_SHARE, new HashMap<>());
        });
    }

    /** What was last shared to this platform. */
    public ShareParams getLastShare() {
        return lastShare;
    }

    /** The fields of a share, kept by name. */
    public static class ShareParams extends HashMap<String, Object> {
        public void setShareType(int shareType) { put("shareType", shareType); }
        public void setTitle(String title) { put("title", title); }
        public void setText(String text) { put("text", text); }
        public void setUrl(String url) { put("url", url); }
        public void setImageUrl(String imageUrl) { put("imageUrl", imageUrl); }
        public void setLcCreateAt(String createAt) { put("lcCreateAt", createAt); }
        public void setLcDisplayName(String displayName) { put("lcDisplayName", displayName); }
        public void setLcImage(JSONObject image) { put("lcImage", image); }
        public void setLcObjectType(String objectType) { put("lcObjectType", objectType); }
        public void setLcSummary(String summary) { put("lcSummary", summary); }
        public void setLcUrl(String url) { put("lcUrl", url); }
    }
}
