/*
 * Collects the details of a bank transfer from the DMR wallet and checks each field in a fixed
 * order, showing only the first failure. When the session requires an SMS PIN, it is checked
 * through the host BasePage, and then a confirmation dialog appears. Only the dialog's Send button
 * calls transfer, which checks the network and posts the fields through ModuleRequest. A
 * successful reply updates the balances in UserSession, broadcasts them and clears every field
 * except the sender's mobile.
 */
package com.solritra.nppmoneytransfer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norvalia.BasePage;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.ModuleRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Money transfer to a bank account from the DMR wallet: sender mobile, beneficiary name, account
 * number, IFSC and amount, the SMS PIN when the session requires one, then a confirmation. The
 * transfer is the SOAP call MoneyTransfer (REQTYPE MT with SMOB, BNAME, ACNO, IFSC, AMT); its reply
 * carries TRNID, STATUS and the new BALANCE and DMRBAL. The host activity must be a BasePage.
 */
public class MoneyTransferFragment extends Fragment {

    TextView balanceText;
    EditText senderEdit, beneNameEdit, accountNoEdit, ifscEdit, amountEdit, smsPinEdit;
    Button sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mt_money_transfer, container, false);
        balanceText = view.findViewById(R.id.mt_balance);
        senderEdit = view.findViewById(R.id.mt_sender);
        beneNameEdit = view.findViewById(R.id.mt_bene_name);
        accountNoEdit = view.findViewById(R.id.mt_account_no);
        ifscEdit = view.findViewById(R.id.mt_ifsc);
        amountEdit = view.findViewById(R.id.mt_amount);
        smsPinEdit = view.findViewById(R.id.mt_smspin);
        sendButton = view.findViewById(R.id.mt_send);

        // Read from the session once at creation. It is refreshed after a successful transfer.
        balanceText.setText(UserSession.getDmrBalance());
        // When no PIN is required, the field stays hidden and its value is never checked.
        smsPinEdit.setVisibility(UserSession.isPinRequired() ? View.VISIBLE : View.GONE);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndConfirm();
            }
        });
        return view;
    }

    private void checkAndConfirm() {
        final String sender = senderEdit.getText().toString().trim();
        final String beneName = beneNameEdit.getText().toString().trim();
        final String accountNo = accountNoEdit.getText().toString().trim();
        // Upper-cased before the pattern check, so "abcd0123456" is accepted and sent as
        // "ABCD0123456".
        final String ifsc = ifscEdit.getText().toString().trim().toUpperCase();
        String amountText = amountEdit.getText().toString().trim();
        // Text that does not parse becomes 0. For example, "abc" fails the amount > 0 check with
        // plsentercrectamnt instead of throwing.
        double amount = 0;
        try {
            amount = amountText.isEmpty() ? 0 : Double.parseDouble(amountText);
        } catch (NumberFormatException e) {
            amount = 0;
        }

        // The sender must be exactly ten digits. The checks run top to bottom and stop at the
        // first failure.
        if (!sender.matches("[0-9]{10}")) {
            showError(getString(R.string.mt_err_sender), senderEdit);
        } else if (beneName.isEmpty()) {
            showError(getString(R.string.mt_err_bene_name), beneNameEdit);
        } else if (!accountNo.matches("[0-9]{6,20}")) {
            showError(getString(R.string.mt_err_account_no), accountNoEdit);
        } else if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            showError(getString(R.string.mt_err_ifsc), ifscEdit);
        } else if (amountText.isEmpty()) {
            showError(getString(R.string.plsenteramnt), amountEdit);
        } else if (amount <= 0) {
            showError(getString(R.string.plsentercrectamnt), amountEdit);
        } else {
            // The cast needs the host activity to be a BasePage. The PIN is checked before the
            // dialog, so a wrong PIN never reaches the confirmation.
            if (UserSession.isPinRequired()
                    && !((BasePage) getActivity()).validatePin(getActivity(), smsPinEdit.getText().toString())) {
                showError(BasePage.pinErrorMessage, smsPinEdit);
                return;
            }
            // The amount is sent as typed, so "100.50" goes out as "100.50" and not as the parsed
            // double.
            final String amountValue = amountText;
            String message = "Sender : " + sender
                    + "\nBeneficiary : " + beneName
                    + "\nAccount No : " + accountNo
                    + "\nIFSC : " + ifsc
                    + "\nAmount : " + amountValue
                    + "\n\n" + getString(R.string.mt_confirm);
            // The dialog cannot be dismissed by tapping outside. Only the positive button starts
            // the transfer, and Cancel just closes it.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.mtransfer))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.mt_send), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            transfer(sender, beneName, accountNo, ifsc, amountValue);
                        }
                    })
                    .setNegativeButton(getString(R.string.mt_cancel), null)
                    .show();
        }
    }

    private void transfer(String sender, String beneName, String accountNo, String ifsc, String amount) {
        // Connectivity is checked when the transfer starts, after confirmation, not during
        // validation.
        if (!BasePage.isNetworkConnected(getActivity())) {
            BasePage.showErrorDialog(getActivity(), getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        // Only the beneficiary name is HTML-encoded. The sender, account number and IFSC have
        // passed their patterns, so they hold only letters and digits.
        String fields = "<SMOB>" + sender + "</SMOB><BNAME>" + TextUtils.htmlEncode(beneName) + "</BNAME><ACNO>"
                + accountNo + "</ACNO><IFSC>" + ifsc + "</IFSC><AMT>" + amount + "</AMT>";
        new ModuleRequest(getActivity(), "MT", fields, new ModuleRequest.ReplyListener() {
            @Override
            public void onReply(JSONObject mrResp, String statusCode) throws JSONException {
                // The reply can arrive after the fragment is detached. getActivity and getString
                // would then fail, so the reply is ignored.
                if (!isAdded()) {
                    return;
                }
                if (statusCode.equals("0")) {
                    // The session balances are set before sendBalanceUpdate, so anything reacting
                    // to the update reads the new values.
                    UserSession.setBalance(mrResp.getString("BALANCE"));
                    UserSession.setDmrBalance(mrResp.getString("DMRBAL"));
                    BasePage.sendBalanceUpdate(getActivity());
                    balanceText.setText(UserSession.getDmrBalance());
                    String message = mrResp.getString("STMSG")
                            + "\nTxn ID : " + mrResp.getString("TRNID")
                            + "\nStatus : " + mrResp.getString("STATUS");
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.mtransfer))
                            .setIcon(R.drawable.success)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialog_ok_button), null)
                            .show();
                    // The sender's mobile is kept for the next transfer, while the PIN and the
                    // transfer details are cleared.
                    beneNameEdit.setText("");
                    accountNoEdit.setText("");
                    ifscEdit.setText("");
                    amountEdit.setText("");
                    smsPinEdit.setText("");
                } else {
                    // Shows the status message held in UserSession for a non-zero STCODE.
                    BasePage.showErrorDialog(getActivity(), UserSession.getStatusMessage(), R.drawable.error);
                }
            }
        }).load("MoneyTransfer");
    }

    private void showError(String message, EditText field) {
        BasePage.showErrorDialog(getActivity(), message, R.drawable.error);
        // Moves focus to the field that failed, so the user lands on it after closing the dialog.
        field.requestFocus();
    }
}
