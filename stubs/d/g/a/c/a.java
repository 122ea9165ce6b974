// Stand-in for an obfuscated runtime-permission helper library that could not be identified
// (d.g.a.*): the callback of a permission request (d.g.a.b.b).
package d.g.a.c;

import java.util.ArrayList;

public interface a {

    /** Some permissions were refused: the request code and the refused permissions. */
    void w(int requestCode, ArrayList<String> deniedPermissions);

    /** Every permission asked for is held. */
    default void e() {
    }
}
