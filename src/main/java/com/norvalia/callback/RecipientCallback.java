/*
 * Single-method callback that delivers the whole Recipient list in one call.
 */
package com.norvalia.callback;

import com.norvalia.model.Recipient;

import java.util.ArrayList;

/**
 * Receives the pattern or group list loaded for the user.
 */
public interface RecipientCallback {
    void onRecipients(ArrayList<Recipient> recipients);
}
