/*
 * Stand-in for MobLink: reads the scene (path and query parameters) from the link in an activity's
 * intent and restores it in that activity, telling the listener and ShareSDK's loop-share listener.
 */
package com.mob.moblink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;

public class MobLink {
    private static RestoreSceneListener restoreSceneListener;

    public static void setRestoreSceneListener(RestoreSceneListener listener) {
        restoreSceneListener = listener;
    }

    public static void updateNewIntent(Intent intent, Activity activity) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null) return;
        HashMap<String, Object> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) params.put(name, uri.getQueryParameter(name));
        Scene scene = new Scene(uri.getPath(), params);
        ShareSDK.deliverLoopShare(new HashMap<>(params));
        Class<? extends Activity> target = restoreSceneListener == null ? null : restoreSceneListener.willRestoreScene(scene);
        if (target != null && !target.isInstance(activity)) {
            activity.startActivity(new Intent(activity, target).setData(uri));
            if (restoreSceneListener != null) restoreSceneListener.completeRestore(scene);
        } else if (activity instanceof SceneRestorable) {
            ((SceneRestorable) activity).onReturnSceneData(scene);
            if (restoreSceneListener != null) restoreSceneListener.completeRestore(scene);
        } else if (restoreSceneListener != null) {
            restoreSceneListener.notFoundScene(scene);
        }
    }
}
