/*
 * Callback for the wallet choice; onCancel does nothing unless the implementer overrides it.
 */
package com.norvalia.interfaces;

/**
 * The screen that opened the wallet choice: told the chosen wallet (1 or 2), or that the
 * choice was cancelled.
 */
public interface WalletSelectionListener {
    void onWalletSelected(int wallet);

    default void onCancel() {
    }
}
