/* Stand-in for MobSDK: the outcome of an SDK call. */
package com.mob;

public interface OperationCallback<T> {
    void onComplete(T data);

    void onFailure(Throwable t);
}
