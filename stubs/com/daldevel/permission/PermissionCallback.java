// Stand-in for a runtime-permission helper library that could not be identified: the callback
// of a permission request (PermissionRequest).
package com.daldevel.permission;

import java.util.ArrayList;

public interface PermissionCallback {

    /** Some permissions were refused: the request code and the refused permissions. */
    void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions);

    /** Every permission asked for is held. */
    default void onPermissionsGranted() {
    }
}
