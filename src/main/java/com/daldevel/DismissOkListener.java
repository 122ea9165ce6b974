/*
 * OK handler for the balance success dialog: it dismisses the dialog, then casts the listener's
 * context to WalletListener and reports that payment succeeded.
 */
package com.daldevel;

import android.content.DialogInterface;

import com.norvalia.callbacks.WalletListener;

class DismissOkListener implements DialogInterface.OnClickListener
{
    final BalanceResultListener resultListener;

    DismissOkListener(BalanceResultListener resultListener)
    {
        this.resultListener = resultListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        ((WalletListener) resultListener.context).onPaymentSuccess();
    }
}
