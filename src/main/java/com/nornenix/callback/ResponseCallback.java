package com.nornenix.callback;

import android.util.Log;

import org.json.JSONObject;

/**
 * Reply of MainActivity.callWebService: the MRRESP object of the SOAP reply (STCODE, STMSG, ...).
 */
public interface ResponseCallback {

    default void onResponse(JSONObject response) {
        DefaultImpls.onResponse(this, response);
    }

    /**
     * The default body, in the form the Java screens call it.
     */
    final class DefaultImpls {
        private DefaultImpls() {
        }

        public static void onResponse(ResponseCallback callback, JSONObject response) {
            Log.d("ResponseCallback", "onResponse: " + response);
        }
    }
}
