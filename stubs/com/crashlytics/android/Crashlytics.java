// Stand-in for Crashlytics crash reporting (com.crashlytics.android.Crashlytics), which no
// registry here serves: a caught exception is written to the device log instead of being sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Caught exception", throwable);
    }
}
