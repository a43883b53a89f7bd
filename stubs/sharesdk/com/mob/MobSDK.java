/* Stand-in for MobSDK: the application context and the user's privacy-policy answer. */
package com.mob;

import android.content.Context;

public class MobSDK {

    /** The running application, found as the SDK finds it without an init call. */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Nothing is collected or sent by this stand-in, so the answer is only acknowledged. */
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) callback.onComplete(null);
    }
}
