/*
 * Looks up transactions by either a transaction number or a customer mobile number, but not both.
 * The click checks that exactly one field is filled, checks the network, and hands both texts to
 * TransactionStatusTask together with the reply keys to read. Its callback opens
 * TransactionStatusReport, which shows TransactionStatusTask.transactionList, when UserSession
 * holds response code "0".
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.BasePage;
import com.norvalia.asynctask.TransactionStatusTask;
import com.norvalia.interfaces.TransactionStatusCallback;
import com.norvalia.model.TransactionReportItem;
import com.norvalia.model.UserSession;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class TransactionStatus extends BaseActivity {


    EditText transactionNoInput;
    EditText customerMobileInput;
    Button statusButton;

    @Override
    public void onBackPressed() {
        // Back always goes to HomePage with backpage "home" and finishes this screen.
        Intent i = new Intent(TransactionStatus.this, HomePage.class);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transactionstatus);
        setupToolbar();
        showTitle(getResources().getString(R.string.trnstatus));

        transactionNoInput = findViewById(R.id.trnno);

        customerMobileInput = findViewById(R.id.trn_custMob);

        statusButton = findViewById(R.id.btn_trnstatus);

        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String transactionNo = transactionNoInput.getText().toString();

                String customerMobile = customerMobileInput.getText().toString();

                // Both filled and both empty are rejected with different messages, so the task
                // runs only when exactly one field is non-empty. Length counts spaces, so a field
                // holding only spaces counts as filled.
                if ((transactionNo.length() > 0) && (customerMobile.length() > 0)) {
                    BasePage.showErrorDialog(TransactionStatus.this,
                            TransactionStatus.this.getResources().getString(R.string.plsenterone),
                            R.drawable.error);

                }else if ((transactionNo.length() == 0) && (customerMobile.length() == 0)) {
                    BasePage.showErrorDialog(TransactionStatus.this,
                            TransactionStatus.this.getResources().getString(R.string.plsenteranyone),
                            R.drawable.error);

                }else{

                    try {
                        if (!BasePage.isNetworkConnected(TransactionStatus.this)) {

                            BasePage.showErrorDialog(TransactionStatus.this,
                                    TransactionStatus.this.getResources().getString(R.string.checkinternet),
                                    R.drawable.error);

                        } else {

                            // The texts are read again here, and during a click they equal the
                            // values checked above. The empty one is passed as an empty string.
                            // The trailing strings are reply keys for the task, nine of the
                            // thirteen that fetchTransactionReport in TransactionReportInput
                            // reads.
                            TransactionStatusTask statusTask = new TransactionStatusTask(
                                    TransactionStatus.this, new TransactionStatusCallback() {
                                @Override
                                public void onResult(ArrayList<TransactionReportItem> transactions) {
                                    // The callback ignores its list argument and reads the result
                                    // code from UserSession. Any code other than "0" leaves this
                                    // screen open, with no message from this callback.
                                    if(UserSession.getResponseCode().equals("0")) {

                                        Intent i = new Intent(TransactionStatus.this, TransactionStatusReport.class);
                                        startActivity(i);
                                        TransactionStatus.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                        // This screen finishes, so Back from the report starts a
                                        // new TransactionStatus.
                                        TransactionStatus.this.finish();
                                    }

                                }
                            },transactionNoInput.getText().toString(),
                                    customerMobileInput.getText().toString(), "TRNNO", "TRNDATE",
                                    "CUSTOMERMOBILE", "AMOUNT", "STATUSTEXT",
                                    "SERVICENAME", "SERVICEID", "SERVICETYPE",
                                    "OPRID");
                            statusTask.sendRequest("GetTransactionStatus");

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                        // Setup or send failures are logged to Crashlytics as non-fatal and are
                        // otherwise only printed.
                        Crashlytics.logException(e);
                    }

                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
    }

}
