/*
 * Handles the CONFIRM button of the transfer summary dialog: it makes the button unclickable,
 * closes the dialog and asks the WalletTransfer held by the handler to send the confirm request
 * for the handler's amount.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final TransferResponseHandler handler;

    ConfirmClickListener(TransferResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        Button confirmButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmButton.setClickable(false);
        dialog.dismiss();
        handler.transfer.confirmTransfer(String.valueOf(handler.amount));
    }

}
