/* Stand-in for ShareSDK: receives the parameters of the shared link the app was opened from. */
package cn.sharesdk.framework.loopshare;

public interface LoopShareResultListener<T> {
    void onResult(T result);

    void onError(Throwable t);
}
