/*
 * Loads the DTH operators into a spinner whose row 0 is a header, and preselects one if the
 * launching intent names it. Submit checks the form in order and disables itself. It then shows a
 * confirmation that leads either to payment options or to the wallet, chosen by the member's
 * levels and a session flag. The WalletListener callbacks re-enable submit once the payment ends.
 * A successful payment also sends a balance update and returns to HomePage.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.callbacks.WalletListener;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.UserSession;
import com.daldevel.adapter.SpinnerAdapter;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;

/**
 * DTH recharge, as Prepaid does it for mobiles: a DTH operator, the subscriber's customer id and
 * an amount (and the PIN when the session asks for one), a confirmation, then payment options or
 * the wallet (MobileRecharge, the operator's code telling the server it is DTH). Opened from the
 * DTH operator grid, the extra "oprid" preselects that operator.
 */
public class DTH extends BaseActivity implements WalletListener {

    /**
     * Passed as the last argument to loadOperatorServices.
     */
    String logTag = "556";
    ArrayList<OperatorItem> operatorList;
    SpinnerAdapter operatorAdapter;
    Spinner operatorSpinner;
    EditText customerIdField, amountField, pinField;
    Button submitButton;
    String operatorName, operatorCode;
    AlertDialog.Builder confirmDialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dth);
        // Installs the crash handler only if one is not already the default, so re-creating the
        // screen does not wrap it again.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showTitle(getResources().getString(R.string.lbl_dth));

        operatorSpinner = (Spinner) findViewById(R.id.oprList);
        customerIdField = (EditText) findViewById(R.id.pCustomermobile);
        amountField = (EditText) findViewById(R.id.pAmount);
        pinField = (EditText) findViewById(R.id.pPin);
        submitButton = (Button) findViewById(R.id.button4);
        confirmDialogBuilder = new AlertDialog.Builder(this);
        pinField.setVisibility(UserSession.isPinRequired() ? View.VISIBLE : View.GONE);

        // Both levels decide, as in Prepaid, whether the payment options are offered.
        try {
            // If a level is not numeric, the exception is only printed and AppStrings keeps its
            // earlier value. If only the secondary level fails, the primary level is still
            // updated. These stored values later choose the payment path.
            AppStrings.primaryLevel = Integer.parseInt(UserSession.getPrimaryLevel());
            AppStrings.secondaryLevel = Integer.parseInt(UserSession.getSecondaryLevel());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Row 0 is the "Operator" header row.
        operatorList = loadOperatorServices(this, getResources().getString(R.string.dthserviceid), "d", logTag);
        operatorAdapter = new SpinnerAdapter(this, R.layout.spinner_item_row, operatorList, "d");
        operatorSpinner.setAdapter(operatorAdapter);
        String chosenOperator = getIntent().getStringExtra("oprid");
        // Starts at 1 to skip the header row. A null extra skips the loop, and an unknown id
        // leaves the header selected. The loop does not stop at a match, so with duplicate ids the
        // last one wins.
        for (int i = 1; chosenOperator != null && i < operatorList.size(); i++) {
            if (chosenOperator.equals(operatorList.get(i).getOperatorId())) {
                operatorSpinner.setSelection(i);
            }
        }
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Also fires for the header row at position 0, so the name and code hold the header's
            // values until a real operator is picked. Submit rejects position 0 anyway.
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                OperatorItem item = operatorAdapter.getItem(pos);
                // Written to a static shared through BaseActivity, so the last selection on any
                // screen that sets it is what other code reads.
                BaseActivity.selectedOperatorCode = item.getOperatorCode();
                operatorName = item.getOperatorName();
                operatorCode = item.getOperatorCode();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String amountText = amountField.getText().toString();
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                } else if (customerIdField.getText().toString().trim().length() == 0) {
                    BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsentercustid), R.drawable.error);
                    customerIdField.requestFocus();
                } else if (amountText.length() == 0) {
                    BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                } else if (Integer.parseInt(amountText) <= 0) {
                    BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                } else if (UserSession.isPinRequired() && !validatePin(DTH.this, pinField.getText().toString())) {
                    BasePage.showErrorDialog(DTH.this, BasePage.pinErrorMessage, R.drawable.error);
                    pinField.requestFocus();
                } else {
                    // Submit stays off until CANCEL or the payment's outcome.
                    submitButton.setClickable(false);
                    // Trimmed once and kept final, so the confirm callback pays exactly the id
                    // shown in the dialog.
                    final String customerId = customerIdField.getText().toString().trim();
                    String userText = "Operator : " + operatorName + "\n" +
                            "Customer ID : " + customerId + "\n" +
                            "Amount : " + amountText;
                    confirmDialogBuilder.setTitle(R.string.app_name);
                    confirmDialogBuilder.setIcon(R.drawable.confirmation);
                    confirmDialogBuilder.setMessage(userText);
                    confirmDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
                            dialog.dismiss();
                            // Payment options are offered only when the primary level is greater
                            // than the secondary and the flag is "1". For example, levels 3 and 2
                            // with flag "1" give options, while equal levels go straight to the
                            // wallet. The amount is parsed again from the field as a double.
                            if (AppStrings.primaryLevel > AppStrings.secondaryLevel && UserSession.getPaymentOptionFlag().equals("1")) {
                                showPaymentOptions(DTH.this, customerId, Double.parseDouble(amountField.getText().toString()),
                                        "0", "MobileRecharge", operatorCode);
                            } else {
                                payFromWallet(DTH.this, customerId, Double.parseDouble(amountField.getText().toString()),
                                        "0", "MobileRecharge", operatorCode);
                            }
                        }
                    });
                    // CANCEL is the only path in the dialog that re-enables submit.
                    confirmDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            submitButton.setClickable(true);
                            dialog.dismiss();
                        }
                    });
                    // Not cancelable, so back or an outside touch cannot close it and leave submit
                    // disabled.
                    confirmDialogBuilder.setCancelable(false);
                    // The builder is reused on every submit. Title, message and both buttons are
                    // set again each time, so listeners from an earlier submit are replaced.
                    confirmDialogBuilder.show();
                }
            }
        });
    }

    @Override
    public void onPaymentSuccess() {
        submitButton.setClickable(true);
        // The balance is refreshed before leaving, and onBackPressed then takes the member to
        // HomePage.
        BasePage.sendBalanceUpdate(this);
        onBackPressed();
    }

    @Override
    public void onWalletChanged(int status) {
        // Any status re-enables submit, so the member can try again after a failed or cancelled
        // payment.
        submitButton.setClickable(true);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        // CLEAR_TOP brings an existing HomePage forward and removes the activities above it,
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
    }
}
