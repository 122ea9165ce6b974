// Stand-in for Fast Android Networking's com.androidnetworking.error.ANError, built from the
// Volley error of a failed request.
package com.androidnetworking.error;

import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    /**
     * A reply with an HTTP error status gives its status code and body, with the detail
     * "ServerError". No reply at all gives code 0 and "ConnectionError: " plus the cause; Volley
     * raises TimeoutError for a socket timeout, so that cause reads as SocketTimeoutException.
     */
    public ANError(VolleyError error) {
        super(error);
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            errorCode = response.statusCode;
            errorBody = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
            // The library sets the detail to responseFromServerError here and connectionError
            // below, not these texts.
            errorDetail = "ServerError";
        } else {
            errorCode = 0;
            errorBody = null;
            Throwable cause = error instanceof TimeoutError ? new SocketTimeoutException()
                    : error.getCause() != null ? error.getCause() : error;
            errorDetail = "ConnectionError: " + cause;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
