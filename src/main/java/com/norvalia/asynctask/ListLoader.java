/*
 * Adds nothing to PaymentModeLoader: the five arguments are passed straight to its constructor, so
 * all behaviour comes from the parent.
 */
package com.norvalia.asynctask;

import android.content.Context;

import com.norvalia.callback.PaymentModeCallback;
import com.norvalia.receipt.PaymentModeLoader;

/**
 * The payment modes, loaded for TopupRequest as PaymentModeLoader does.
 */
public class ListLoader extends PaymentModeLoader {

    public ListLoader(Context c, PaymentModeCallback listener, String idKey, String nameKey, boolean showProgress) {
        super(c, listener, idKey, nameKey, showProgress);
    }
}
