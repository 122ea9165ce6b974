/*
 * Receives the reply to the first step of a wallet transfer and, when the server accepts, shows a
 * confirmation dialog on the WalletTransfer activity whose CONFIRM button starts the second step
 * through ConfirmClickListener. It carries the activity and the requested amount so that listener
 * can reach both later. Network failures and unreadable or rejected replies end in an error
 * dialog, and an empty reply is ignored.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.norvalia.BasePage;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

class TransferResponseHandler implements StringRequestListener {

    final WalletTransfer transfer;
    final double amount;

    TransferResponseHandler(WalletTransfer transfer, double amount) {
        this.transfer = transfer;
        this.amount = amount;
    }

    @Override
    public void onError(ANError response) {

        if (response.getErrorCode() != 0) {
            // received error from server
            Log.d("Quill", "onError errorCode : " + response.getErrorCode());
            Log.d("Quill", "onError errorBody : " + response.getErrorBody());
        }

        Log.d("Quill", "onError errorDetail : " + response.getErrorDetail());

        BasePage.showErrorDialog(transfer, transfer.getResources().getString(R.string.common_error), R.drawable.error);
    }

    @Override
    public void onResponse(String response) {
        if (!response.isEmpty()) {

            try {

                JSONObject obj = null;
                // Keeps only the text from the first "{" to the last "}", dropping any wrapper
                // around the JSON; e.g. "<x>{"MRRESP":{...}}</x>" becomes "{"MRRESP":{...}}". A
                // reply without braces makes substring throw, and the catch turns that into the
                // common error dialog.
                response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

                obj = new JSONObject(response);
                obj = obj.getJSONObject("MRRESP");
                int iSTCode = obj.getInt("STCODE");
                BasePage.dismissProgress();

                Log.d("Quill", obj.toString());

                // STCODE 0 means the server accepted the request; STMSG is then an object holding
                // DPER and DRS for the summary, while for other codes STMSG is plain text shown as
                // the error.
                if (iSTCode == 0) {


                    obj = obj.getJSONObject("STMSG");

                    transfer.userText = "Amount : " + String.valueOf(amount) + "\n" +
                            "Disc(%) : " + obj.getString("DPER") +
                            "\nDisc(Rs) : " + obj.getString("DRS") +
                            "\nTransfer Amount : " + String.valueOf(amount) + "\n";

                    transfer.dialogBuilder = new AlertDialog.Builder(transfer);
                    transfer.dialogBuilder.setTitle(R.string.app_name);
                    transfer.dialogBuilder.setIcon(R.drawable.confirmation);

                    transfer.dialogBuilder.setMessage(transfer.userText);

                    transfer.dialogBuilder.setPositiveButton("CONFIRM", new ConfirmClickListener(this));
                    transfer.dialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    // Not cancelable, so the dialog closes only through CONFIRM or CANCEL.
                    transfer.dialogBuilder.setCancelable(false);
                    transfer.dialogBuilder.show();
                } else {
                    String strMessage = obj.getString("STMSG");
                    BasePage.showErrorDialog(transfer, strMessage, R.drawable.error);
                }

            } catch (Exception e) {
                e.printStackTrace();
                BasePage.showErrorDialog(transfer, transfer.getResources().getString(R.string.common_error), R.drawable.error);
            }
        }
    }
}
