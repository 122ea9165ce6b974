/*
 * Runs a two-step wallet transfer. The submit button checks the entered amount against the
 * available balance shown in a read-only field and calls requestTransfer, which posts a WTR SOAP
 * request; TransferResponseHandler shows the returned summary, and its CONFIRM button calls
 * confirmTransfer, which posts WTCR with the remarks. On success the new balance, discount and
 * outstanding go into UserSession and the form is reset. Both requests carry the session mobile
 * number and SMS password and open a progress dialog that is dismissed once a reply yields a
 * status code.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.BasePage;
import com.norvalia.model.UserSession;
import com.daldevel.crash.CrashHandler;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

public class WalletTransfer extends BaseActivity {

    private EditText availableAmountField, amountField, remarksField;
    private Button submitButton;

    /**
     * Shared with TransferResponseHandler, which builds the confirmation dialog into it; this
     * class only declares it.
     */
    AlertDialog.Builder dialogBuilder;

    /**
     * Back finishes this screen and returns to HomePage with backpage "home"; CLEAR_TOP removes
     * any activities above an existing HomePage in the task, and the slide animations replace the
     * default transition.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        finish();
        intent = new Intent(WalletTransfer.this, HomePage.class);
        intent.putExtra("backpage", "home");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_transfer);

        // The crash handler is installed only if the current default is not already one, so
        // recreating this activity does not replace it again.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this));
        }

        setupToolbar();

        showTitle(getResources().getString(R.string.txt_wallet_transfer));

        availableAmountField = findViewById(R.id.avamount);
        amountField = findViewById(R.id.samount);
        remarksField = findViewById(R.id.remarks);
        submitButton = findViewById(R.id.buttonSubmit);

        String availableAmount = "0.0";

        // The available amount is the second entry of the "|"-separated wallet balances, used only
        // when the session has exactly two wallets; otherwise the field shows "0.0". Example:
        // "120.50|300.00" gives "300.00".
        if (UserSession.getWalletCount() == 2) {
            if (UserSession.getWalletBalances().contains("|")) {
                String[] tmp = UserSession.getWalletBalances().split("\\|");
                availableAmount = tmp[1];
            }
        }

        availableAmountField.setText(availableAmount);

        // Disabled so the user cannot edit the balance that the submit check compares against.
        availableAmountField.setEnabled(false);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String availableAmountText = availableAmountField.getText().toString();
                String amountText = amountField.getText().toString();
                String remarks = remarksField.getText().toString();

                // The empty checks come before parsing because Double.parseDouble throws on an
                // empty string. Other text that is no number, such as ".", counts as 0.
                if (availableAmountText.isEmpty()) {
                    BasePage.showErrorDialog(WalletTransfer.this, "Current Available Amount Not Found", R.drawable.error);
                    availableAmountField.requestFocus();
                    return;
                }

                if (amountText.isEmpty()) {
                    BasePage.showErrorDialog(WalletTransfer.this, "Please Enter Transfer Amount", R.drawable.error);
                    amountField.requestFocus();
                    return;
                }

                double amount;
                try {
                    amount = Double.parseDouble(amountText);
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                double currentAmount = Double.parseDouble(availableAmountText);

                // Example with 300.00 available: 0.5 fails this check, 400 fails the next one, and
                // 250 passes both and goes to requestTransfer. Amounts must be at least 1 and at
                // most the available amount.
                if (amount < 1) {
                    BasePage.showErrorDialog(WalletTransfer.this, "Please Enter Valid Transfer Amount", R.drawable.error);
                    amountField.requestFocus();
                    return;
                }

                if (currentAmount < amount) {
                    BasePage.showErrorDialog(WalletTransfer.this, "Insufficient Available Amount for Settlement", R.drawable.error);
                    amountField.requestFocus();
                    return;
                }

                requestTransfer(amount);

            }
        });
    }

    /**
     * First step: sends the amount without remarks and hands the reply to TransferResponseHandler,
     * which keeps the same amount for the confirm step. Without a connection only the
     * check-internet dialog appears.
     */
    private void requestTransfer(double Amount) {
        try {
            if (BasePage.isNetworkConnected(WalletTransfer.this)) {

                final String url = "https://www.service.example/WSA/OtherService.asmx";
                final String TAG = "WalletTransferRequest";

                // The amount is appended with Java's double formatting, e.g. 250 becomes "250.0";
                // the mobile number and SMS password are trimmed before insertion.
                String parameter = "<MRREQ><REQTYPE>WTR</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO>" +
                        "<SMSPWD>" + UserSession.getSmsPassword().trim() + "</SMSPWD>" +
                        "<SAMOUNT>" + Amount + "</SAMOUNT></MRREQ>";

                // buildSoapRequest wraps the XML parameter with the tag; the result is sent as
                // body bytes in the platform default charset.
                String request = BasePage.buildSoapRequest(parameter, TAG);

                // The progress dialog opened here is dismissed by the response handler only after
                // STCODE has been read.
                BasePage.showProgressDialog(WalletTransfer.this);

                ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(url);
                requestBuilder.setContentType("application/soap+xml");
                requestBuilder.addByteBody(request.getBytes());
                // The tag lets the networking library identify or cancel this request by name.
                requestBuilder.setTag(TAG);
                requestBuilder.setPriority(Priority.HIGH);
                requestBuilder.build().getAsString(new TransferResponseHandler(WalletTransfer.this, Amount));
            } else {
                BasePage.showErrorDialog(WalletTransfer.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }

        } catch (Exception ex) {
            // Exceptions here are only printed; the user sees no dialog for them.
            ex.printStackTrace();
        }
    }

    /**
     * Second step, called from ConfirmClickListener with the amount as String.valueOf of the
     * double, e.g. "250.0". It reads the remarks field at this moment into a WTCR request; reply
     * handling matches TransferResponseHandler, except that success updates the session and clears
     * the form.
     */
    final void confirmTransfer(String Amount) {
        try {
            if (BasePage.isNetworkConnected(WalletTransfer.this)) {

                final String url = "https://www.service.example/WSA/OtherService.asmx";
                final String TAG = "WalletTransferConfirmRequest";

                // remarks are user input, so they are escaped before going into the XML request
                String parameter = "<MRREQ><REQTYPE>WTCR</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO>" +
                        "<SMSPWD>" + UserSession.getSmsPassword().trim() + "</SMSPWD>" +
                        "<SAMOUNT>" + Amount + "</SAMOUNT>" +
                        "<REMARKS>" + TextUtils.htmlEncode(remarksField.getText().toString()) + "</REMARKS></MRREQ>";

                String request = BasePage.buildSoapRequest(parameter, TAG);

                BasePage.showProgressDialog(WalletTransfer.this);

                ANRequest.PostRequestBuilder requestBuilder = AndroidNetworking.post(url);
                requestBuilder.setContentType("application/soap+xml");
                requestBuilder.addByteBody(request.getBytes());
                requestBuilder.setTag(TAG);
                requestBuilder.setPriority(Priority.HIGH);
                requestBuilder.build().getAsString(new StringRequestListener() {

                    @Override
                    public void onError(ANError response) {

                        if (response.getErrorCode() != 0) {
                            // received error from server
                            Log.d("Quill", "onError errorCode : " + response.getErrorCode());
                            Log.d("Quill", "onError errorBody : " + response.getErrorBody());
                        }

                        Log.d("Quill", "onError errorDetail : " + response.getErrorDetail());

                        BasePage.showErrorDialog(WalletTransfer.this, getResources().getString(R.string.common_error), R.drawable.error);
                    }

                    @Override
                    public void onResponse(String response) {

                        if (!response.isEmpty()) {

                            try {

                                JSONObject obj = null;
                                // Same JSON extraction as the first step: the text between the
                                // first "{" and the last "}" is parsed, and a reply without braces
                                // ends in the common error dialog.
                                response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

                                obj = new JSONObject(response);
                                obj = obj.getJSONObject("MRRESP");
                                int iSTCode = obj.getInt("STCODE");
                                BasePage.dismissProgress();

                                Log.d("Quill", obj.toString());

                                // On success the server message is shown with the success icon
                                // through showErrorDialog, and BALANCE, DISCOUNT and OS are copied
                                // into UserSession before sendBalanceUpdate is called.
                                if (iSTCode == 0) {
                                    String strMessage = obj.getString("STMSG");

                                    BasePage.showErrorDialog(WalletTransfer.this, strMessage, R.drawable.success);

                                    UserSession.setBalance(obj.getString("BALANCE"));
                                    UserSession.setDiscount(obj.getString("DISCOUNT"));
                                    UserSession.setOutstanding(obj.getString("OS"));

                                    BasePage.sendBalanceUpdate(WalletTransfer.this);

                                    // The field is refilled from the session wallet balances,
                                    // falling back to "0.00" when there are not exactly two
                                    // wallets or no "|" separator.
                                    String availableAmount = "0.00";

                                    if (UserSession.getWalletCount() == 2) {
                                        if (UserSession.getWalletBalances().contains("|")) {
                                            String[] tmp = UserSession.getWalletBalances().split("\\|");
                                            availableAmount = tmp[1];
                                        }
                                    }

                                    availableAmountField.setText(availableAmount);
                                    amountField.setText("");

                                    availableAmountField.setEnabled(false);
                                    remarksField.setText("");
                                } else {
                                    String strMessage = obj.getString("STMSG");
                                    BasePage.showErrorDialog(WalletTransfer.this, strMessage, R.drawable.error);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                BasePage.showErrorDialog(WalletTransfer.this, getResources().getString(R.string.common_error), R.drawable.error);
                            }
                        }
                    }
                });
            } else {
                BasePage.showErrorDialog(WalletTransfer.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
