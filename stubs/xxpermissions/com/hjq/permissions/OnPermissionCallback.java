/* Stand-in for XXPermissions: the answer to a request. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** The permissions now granted; all is true when every requested one is. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions refused; never is true when the system will not ask again for one of them. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
