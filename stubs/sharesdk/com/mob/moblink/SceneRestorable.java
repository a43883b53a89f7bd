/* Stand-in for MobLink: an activity that takes the scene of the link it was opened with. */
package com.mob.moblink;

public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
