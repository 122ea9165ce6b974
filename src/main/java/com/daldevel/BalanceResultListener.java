/*
 * Handles the reply to a wallet balance request. The result string is not read; the outcome comes
 * from UserSession's status code. On "0" it fills the given dialog builder with the session
 * message and balance, sends a balance update and shows the dialog, whose OK button reports
 * payment success. Any other status calls onWalletChanged(0) and shows the error message.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.callbacks.WalletListener;
import com.norvalia.model.UserSession;

class BalanceResultListener implements StringResultCallback
{

    final AlertDialog.Builder builder;
    /**
     * Both outcomes cast this to WalletListener, so it must implement that interface.
     */
    final Context context;

    BalanceResultListener(BaseActivity baseActivity, AlertDialog.Builder builder, Context context)
    {
        super();
        this.builder = builder;
        this.context = context;
    }

    @Override
    public void onResult(String result)
    {
        if (UserSession.getStatusCode().equals("0"))
        {
            builder.setTitle(R.string.app_name);
            // For message "Done" and balance 150 this gives "Done\n Balance: 150".
            builder.setMessage((new StringBuilder()).append(UserSession.getStatusMessage()).append("\n Balance: ").append(UserSession.getBalance()).toString());
            builder.setPositiveButton("OK", new DismissOkListener(this));
            BasePage.sendBalanceUpdate(context);
            builder.show();
            return;
        } else
        {
            ((WalletListener)context).onWalletChanged(0);
            BasePage.showErrorDialog(context, UserSession.getStatusMessage(), R.drawable.error);
            return;
        }
    }
}
