// Stand-in for a runtime-permission helper library that could not be identified: the permission
// groups a request can ask for.
package com.daldevel.permission;

import android.Manifest;

public enum PermissionGroup {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    final String[] permissions;

    PermissionGroup(String... permissions) {
        this.permissions = permissions;
    }

    public String[] permissions() {
        return permissions.clone();
    }
}
