/* Stand-in for the XXPermissions library (com.hjq.permissions): the result callback the app implements. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** The permissions now granted; all is true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The permissions still denied; never is true when Android will no longer ask for one of them. */
    void onDenied(List<String> permissions, boolean never);
}
