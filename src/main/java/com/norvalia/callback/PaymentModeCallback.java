/*
 * Delivers the payment modes as plain names, one String per mode.
 */
package com.norvalia.callback;

import java.util.ArrayList;

/**
 * Receives the payment mode names loaded for top-up requests and vouchers.
 */
public interface PaymentModeCallback {
    void onPaymentModes(ArrayList<String> paymentModes);
}
