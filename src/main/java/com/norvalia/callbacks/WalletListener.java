/*
 * Two callbacks: onWalletChanged carries a failure status code, and onPaymentSuccess carries
 * nothing.
 */
package com.norvalia.callbacks;

/**
 * The screen that paid from the wallet: told of a failed payment (with its code) or of the
 * success the user has confirmed.
 */
public interface WalletListener {
    void onWalletChanged(int status);

    void onPaymentSuccess();
}
