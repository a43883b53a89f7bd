/* Stand-in for MobLink: told about each scene restored from a link. */
package com.mob.moblink;

import android.app.Activity;

public interface RestoreSceneListener {
    /** The activity to show the scene in; null keeps the one that received the link. */
    Class<? extends Activity> willRestoreScene(Scene scene);

    void notFoundScene(Scene scene);

    void completeRestore(Scene scene);
}
