// Stand-in for an obfuscated runtime-permission helper library that could not be identified
// (d.g.a.*): the permission groups a request can ask for.
package d.g.a.a;

import android.Manifest;

public enum a {
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

    final String[] permissions;

    a(String... permissions) {
        this.permissions = permissions;
    }

    public String[] permissions() {
        return permissions.clone();
    }
}
