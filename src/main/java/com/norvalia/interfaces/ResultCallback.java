/*
 * Callback with no arguments; the outcome it shows is read from UserSession.
 */
package com.norvalia.interfaces;

/**
 * Asked to show the outcome of an action on a pending request, stored in UserSession.
 */
public interface ResultCallback {
    void showResult();
}
