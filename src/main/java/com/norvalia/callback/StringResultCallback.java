/*
 * SaveAmountOptionTask and SendTopupRequest pass the reply's status code as the argument.
 */
package com.norvalia.callback;

/**
 * Called when a request has finished; the outcome itself is read from UserSession.
 */
public interface StringResultCallback {
    void onResult(String result);
}
