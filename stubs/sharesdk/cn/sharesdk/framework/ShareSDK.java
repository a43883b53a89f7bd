/*
 * Stand-in for ShareSDK: hands out one Platform per name. No real service is reached; a run says
 * what a platform answers with setUser / setFailure.
 */
package cn.sharesdk.framework;

import cn.sharesdk.framework.loopshare.LoopShareResultListener;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();
    private static boolean enableAuthTag;
    private static LoopShareResultListener<Object> loopShareListener;

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** Whether sign-ins are tagged as this app's; no service is reached here, so it is only kept. */
    public static void setEnableAuthTag(boolean enable) {
        enableAuthTag = enable;
    }

    /**
     * The account the named platform signs in as: the user data showUser reports (keys as the
     * platform sends them, e.g. unionid, nickname, headimgurl, sex). null means the user cancels.
     */
    public static void setUser(String platformName, HashMap<String, Object> user) {
        getPlatform(platformName).user = user;
    }

    /** Makes the named platform's next actions fail with this error; null clears it. */
    public static void setFailure(String platformName, Throwable failure) {
        getPlatform(platformName).failure = failure;
    }

    @SuppressWarnings("unchecked")
    public static <T> void prepareLoopShare(LoopShareResultListener<T> listener) {
        loopShareListener = (LoopShareResultListener<Object>) listener;
    }

    /** Called when the app is opened from a shared link: passes its parameters to the loop-share listener. */
    public static void deliverLoopShare(HashMap<String, Object> params) {
        if (loopShareListener != null) loopShareListener.onResult(params);
    }
}
