/*
 * Callback for callWebService. The default method only logs the reply, so callers override
 * onResponse to act on it.
 */
package com.nornenix.callback;

import android.util.Log;

import org.json.JSONObject;

/**
 * Reply of MainActivity.callWebService: the MRRESP object of the SOAP reply (STCODE, STMSG, ...).
 */
public interface ResponseCallback {

    default void onResponse(JSONObject response) {
        Log.d("ResponseCallback", "onResponse: " + response);
    }
}
