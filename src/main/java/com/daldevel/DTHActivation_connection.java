/*
 * Loads the DTH operators into a spinner with a header row. On submit it checks the customer's
 * details in order and stops at the first failure. If all pass, confirm shows a summary. Only
 * after CONFIRM does it check the network and send one XML request through FormRequest, kept in a
 * field. On result "0" the status message goes to showDone; otherwise it is shown as an error.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvalia.BasePage;
import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;
import com.daldevel.adapter.SpinnerAdapter;
import com.daldevel.crash.CrashHandler;

/**
 * A new DTH connection (activation) sold to a customer: the operator, the customer's name, mobile
 * number, installation address and PIN code, and the amount of the connection, paid from the
 * wallet (DTHConnectionRequest: OPCODE, CUSTNAME, CUSTMOB, ADDRESS, PINCODE, AMT). The server
 * registers the request for the operator to install; the balance is fetched again afterwards.
 */
public class DTHActivation_connection extends BaseActivity {

    Spinner operatorSpinner;
    SpinnerAdapter operatorAdapter;
    EditText nameField, mobileField, addressField, pinCodeField, amountField, pinField;
    Button submitButton;
    /**
     * Holds the request in flight. A new one is created on each confirmation.
     */
    FormRequest connectionRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dthactivation);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            // Installs the crash handler only if one is not already the default.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showTitle(getResources().getString(R.string.dth_activation));

        operatorSpinner = (Spinner) findViewById(R.id.oprList);
        nameField = (EditText) findViewById(R.id.dc_name);
        mobileField = (EditText) findViewById(R.id.dc_mobile);
        addressField = (EditText) findViewById(R.id.dc_address);
        pinCodeField = (EditText) findViewById(R.id.dc_pincode);
        amountField = (EditText) findViewById(R.id.pAmount);
        pinField = (EditText) findViewById(R.id.pPin);
        submitButton = (Button) findViewById(R.id.btn_dc_submit);
        pinField.setVisibility(UserSession.isPinRequired() ? View.VISIBLE : View.GONE);

        // Row 0 of the operator list is a header, which the submit check rejects. "557" is passed
        // as the log tag.
        operatorAdapter = new SpinnerAdapter(this, R.layout.spinner_item_row,
                loadOperatorServices(this, getResources().getString(R.string.dthserviceid), "d", "557"), "d");
        operatorSpinner.setAdapter(operatorAdapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is shown; the confirmation
                // appears only when every check passes.
                String error = null;
                String amountText = amountField.getText().toString();
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    error = getResources().getString(R.string.plsselectoperatoroption);
                } else if (nameField.getText().toString().trim().isEmpty()) {
                    error = getResources().getString(R.string.plsentercustname);
                } else if (!mobileField.getText().toString().matches("^[6-9][0-9]{9}$")) {
                    error = getResources().getString(R.string.plsenterdigitmobno);
                } else if (addressField.getText().toString().trim().isEmpty()) {
                    error = getResources().getString(R.string.plsenteraddress);
                } else if (!pinCodeField.getText().toString().matches("^[1-9][0-9]{5}$")) {
                    error = getResources().getString(R.string.plsenterpincode);
                } else if (amountText.isEmpty()) {
                    error = getResources().getString(R.string.plsenteramnt);
                } else if (Double.parseDouble(amountText) <= 0) {
                    error = getResources().getString(R.string.plsentercrectamnt);
                } else if (UserSession.isPinRequired() && !validatePin(DTHActivation_connection.this, pinField.getText().toString())) {
                    error = BasePage.pinErrorMessage;
                }
                if (error != null) {
                    BasePage.showErrorDialog(DTHActivation_connection.this, error, R.drawable.error);
                } else {
                    confirm();
                }
            }
        });
    }

    void confirm() {
        // Read from the spinner's current selection when the dialog is built, and kept final for
        // the request callback.
        final String operatorCode = operatorAdapter.getItem(operatorSpinner.getSelectedItemPosition()).getOperatorCode();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.confirmation);
        builder.setMessage("Operator : " + operatorAdapter.getItem(operatorSpinner.getSelectedItemPosition()).getOperatorName()
                + "\nCustomer : " + nameField.getText().toString().trim()
                + "\nMobile No : " + mobileField.getText().toString()
                + "\nAmount : " + amountField.getText().toString());
        builder.setCancelable(false);
        // A null listener just dismisses the dialog. Submit is never disabled on this screen, so
        // nothing needs re-enabling.
        builder.setNegativeButton("CANCEL", null);
        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The network is checked only after confirmation. A failure shows an error and
                // leaves the form filled for another try.
                if (!BasePage.isNetworkConnected(DTHActivation_connection.this)) {
                    BasePage.showErrorDialog(DTHActivation_connection.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
                connectionRequest = new FormRequest(DTHActivation_connection.this, "631", new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // Either way the server's status message is what the member sees; success
                        // hands it to showDone.
                        if (result.equals("0")) {
                            showDone(UserSession.getStatusMessage());
                        } else {
                            BasePage.showErrorDialog(DTHActivation_connection.this, UserSession.getStatusMessage(), R.drawable.error);
                        }
                    }
                });
                // Values are read from the fields again here, untrimmed. A name that passed the
                // trimmed check is therefore sent with any surrounding spaces, and the amount goes
                // exactly as typed.
                connectionRequest.load("DTHConnectionRequest", RequestXml.head("DTHCON") + FormRequest.tag("OPCODE", operatorCode)
                        + FormRequest.tag("CUSTNAME", nameField.getText().toString()) + FormRequest.tag("CUSTMOB", mobileField.getText().toString())
                        + FormRequest.tag("ADDRESS", addressField.getText().toString()) + FormRequest.tag("PINCODE", pinCodeField.getText().toString())
                        + FormRequest.tag("AMT", amountField.getText().toString()) + "</MRREQ>");
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any progress dialog still up from the request when the screen goes to the
        // background.
        BasePage.dismissProgress();
    }
}
