/*
 * Implements the MobLink RestoreSceneListener by logging each of its three scene callbacks. It
 * returns null from willRestoreScene, so the SDK falls back to its own built-in restore Activity.
 */
package com.draletor.app.utils;

import android.app.Activity;
import android.util.Log;

import com.mob.moblink.RestoreSceneListener;
import com.mob.moblink.Scene;

public class SceneListener implements RestoreSceneListener {
    /**
     * 回调类
     * @param scene 非空，场景参数对象
     * @return 指定的Activity，如果为null，使用SDK自带Activity（com.mob.moblink.app.AutoRestoreActivity）
     */
    @Override
    public Class<? extends Activity> willRestoreScene(Scene scene) {
        // Each callback logs under the tag "moblinkTest" and appends scene.getParams() through
        // toString(). getParams() is dereferenced directly, so a scene with null params would
        // throw here.
        Log.i("moblinkTest", "将要处理回调 willRestoreScene" + scene.getParams().toString());
        scene.getPath();
        // 返回null，使用SDK内置com.mob.moblink.app.AutoRestoreActivity
        return null;
    }

    /**
     * 未找到处理相应scene的activity时回调
     * @param scene final，场景参数对象
     */
    @Override
    public void notFoundScene(final Scene scene) {
        // This logs only; nothing else is done when no Activity handles the scene.
        Log.i("moblinkTest", "未找到处理scene的activity时回调" + scene.getParams().toString());
    }

    /**
     * 在拉起处理场景的Activity之后调用
     * @param scene final，场景参数对象
     */
    @Override
    public void completeRestore(Scene scene) {
        Log.i("moblinkTest", "在拉起处理场景的Activity之后调用" + scene.getParams().toString());
    }
}
