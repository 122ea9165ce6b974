/*
 * Checks the current PIN, then the new PIN and its confirmation, and shows only the first failure.
 * If all pass, it sends one XML request through FormRequest. On result "0" the session's SMS PIN
 * becomes the new one and the fields are cleared. The reply is shown whatever the result.
 */
package com.daldevel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.BasePage;
import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;

/**
 * Settings, change SMS PIN: the current PIN (checked as every PIN entry is, BasePage.validatePin)
 * and a new 4-digit PIN twice, sent with ChangeSmsPin (NEWPIN). The new PIN is the SMSPWD of the
 * later requests.
 */
public class ChangeSmsPin extends BaseActivity {

    EditText oldPinInput, newPinInput, confirmPinInput;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_smspin);
        setupToolbar();
        showTitle(getResources().getString(R.string.txt_changesmspin));

        oldPinInput = (EditText) findViewById(R.id.csp_old);
        newPinInput = (EditText) findViewById(R.id.csp_new);
        confirmPinInput = (EditText) findViewById(R.id.csp_confirm);
        submitButton = (Button) findViewById(R.id.btn_csp_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newPin = newPinInput.getText().toString();
                String error = null;
                // The message shown is BasePage.pinErrorMessage, read right after validatePin
                // fails.
                if (!validatePin(ChangeSmsPin.this, oldPinInput.getText().toString())) {
                    error = BasePage.pinErrorMessage;
                } else if (!newPin.matches("[0-9]{4}")) {
                    error = getResources().getString(R.string.plsdigitsmspin);
                } else if (!newPin.equals(confirmPinInput.getText().toString())) {
                    error = getResources().getString(R.string.pin_mismatch);
                } else if (!BasePage.isNetworkConnected(ChangeSmsPin.this)) {
                    error = getResources().getString(R.string.checkinternet);
                }
                if (error != null) {
                    BasePage.showErrorDialog(ChangeSmsPin.this, error, R.drawable.error);
                    return;
                }
                // Only the new PIN is sent. The old PIN is checked locally and is not part of the
                // request.
                String request = RequestXml.head("CSPIN") + FormRequest.tag("NEWPIN", newPin) + "</MRREQ>";
                new FormRequest(ChangeSmsPin.this, "681", new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // On any result other than "0", the session PIN and the typed fields are
                        // left as they are.
                        if (result.equals("0")) {
                            UserSession.setSmsPassword(newPin);
                            oldPinInput.setText("");
                            newPinInput.setText("");
                            confirmPinInput.setText("");
                        }
                        FormRequest.showReply(ChangeSmsPin.this, result);
                    }
                }).load("ChangeSmsPin", request);
            }
        });
    }

    /**
     * settingList stays open below this screen, so back only closes it.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any progress dialog still up from the request when the screen goes to the
        // background.
        BasePage.dismissProgress();
    }
}
