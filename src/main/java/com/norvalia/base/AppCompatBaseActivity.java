/*
 * Renumbers activity-result requests whose code does not fit in 16 bits. startActivityForResult
 * swaps in a small code and remembers the original, and onActivityResult maps it back and hands
 * the result to the activity result registry.
 */
package com.norvalia.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common AppCompat base of the login screen and of every drawer page (BasePage). Pages are also
 * created with new (for their helper methods), so nothing here may need a Context before
 * onCreate.
 */
public class AppCompatBaseActivity extends AppCompatActivity {

    /**
     * The activity-result launchers (registerForActivityResult) start their activity under a
     * request code above 16 bits, which FragmentActivity of androidx.fragment 1.1 refuses, and
     * whose result it would take for a fragment's. They go out under a 16-bit code instead, and
     * the result goes back to the launcher.
     */
    private final SparseIntArray launcherCodes = new SparseIntArray();
    private int nextCode = 0xF000;

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Any code with a bit set above the low 16 is remapped; codes that already fit pass
        // through unchanged.
        if ((requestCode & 0xFFFF0000) != 0) {
            // Codes run 0xF000, 0xF001 and on up to 0xFFFE, after which the counter goes back to
            // 0xF000.
            int code = nextCode < 0xFFFF ? nextCode++ : (nextCode = 0xF000);
            launcherCodes.put(code, requestCode);
            requestCode = code;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A stored original always has high bits set, so it is never 0, and 0 here means the code
        // was not remapped.
        int launcherCode = launcherCodes.get(requestCode, 0);
        if (launcherCode != 0) {
            launcherCodes.delete(requestCode);
            getActivityResultRegistry().dispatchResult(launcherCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
