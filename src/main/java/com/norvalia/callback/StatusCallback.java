/*
 * Takes no arguments; the receiver reads the status from UserSession.
 */
package com.norvalia.callback;

/**
 * Called when a status reply has been stored in UserSession.
 */
public interface StatusCallback {
    void onStatusReceived();
}
