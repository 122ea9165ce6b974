/*
 * Has the server send the SMS PIN to the member's registered mobile number once the login password
 * is entered. The mobile number shown comes from UserSession. The submit listener checks for a
 * password and the network, then sends ForgetSmsPin with the password in a PASSWORD tag. It passes
 * the result to FormRequest.showReply, clearing the password field first on a "0" reply.
 */
package com.daldevel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;

/**
 * Settings, forget SMS PIN: with the login password (PASSWORD) ForgetSmsPin has the server send
 * the SMS PIN to the member's registered mobile number, shown here.
 */
public class ForgetSmsPin extends BaseActivity {

    TextView mobileText;
    EditText passwordInput;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_smspin);
        setupToolbar();
        showTitle(getResources().getString(R.string.forgetsmspin));

        mobileText = (TextView) findViewById(R.id.fsp_mobile);
        passwordInput = (EditText) findViewById(R.id.fsp_password);
        submitButton = (Button) findViewById(R.id.btn_fsp_submit);
        mobileText.setText(UserSession.getMobileNo());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is not trimmed, so only an empty field is refused; spaces are sent
                // as typed.
                if (passwordInput.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(ForgetSmsPin.this, getResources().getString(R.string.plsenterpassword), R.drawable.error);
                    return;
                }
                if (!BasePage.isNetworkConnected(ForgetSmsPin.this)) {
                    BasePage.showErrorDialog(ForgetSmsPin.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
                // RequestXml.head supplies the opening of the MRREQ for FSPIN, and the literal
                // closes it.
                String request = RequestXml.head("FSPIN") + FormRequest.tag("PASSWORD", passwordInput.getText().toString()) + "</MRREQ>";
                new FormRequest(ForgetSmsPin.this, "691", new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result.equals("0")) {
                            // Clearing only on success keeps the typed password for another try
                            // after a failure.
                            passwordInput.setText("");
                        }
                        FormRequest.showReply(ForgetSmsPin.this, result);
                    }
                }).load("ForgetSmsPin", request);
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
        BasePage.dismissProgress();
    }
}
