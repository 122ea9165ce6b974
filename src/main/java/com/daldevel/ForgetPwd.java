/*
 * Requests a forgotten password for a user id. The submit listener checks the id with the same
 * rules as the login screen, then checks the network, then sends ForgetPassword through a
 * FormRequest. A "0" reply shows the status message in a dialog whose Ok calls onBackPressed; any
 * other reply shows the message as an error. onBackPressed starts LoginActivity rather than just
 * finishing, since the login screen is not left below this one.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.BasePage;
import com.norvalia.base.AppCompatBaseActivity;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.AppConfig;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;

/**
 * Forgot password, opened from the login screen (which finishes itself): the user id is sent with
 * ForgetPassword and the server sends the password to the member's registered mobile number.
 * Back, and Ok after success, return to the login screen.
 */
public class ForgetPwd extends AppCompatBaseActivity {

    EditText userIdInput;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpwd);

        userIdInput = (EditText) findViewById(R.id.fp_userid);
        submitButton = (Button) findViewById(R.id.btn_fp_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is trimmed, so surrounding spaces are dropped before both the checks and
                // the request.
                String userId = userIdInput.getText().toString().trim();
                // the same checks as the user id of the login screen
                if (userId.length() == 0) {
                    BasePage.showErrorDialog(ForgetPwd.this, getResources().getString(R.string.plsenteruseid), R.drawable.error);
                    return;
                }
                // Every character must be a letter or digit, so "ab_1" fails at the underscore.
                // Character.isLetterOrDigit also accepts letters and digits of other scripts.
                for (int i = 0; i < userId.length(); i++) {
                    if (!Character.isLetterOrDigit(userId.charAt(i))) {
                        BasePage.showErrorDialog(ForgetPwd.this, getResources().getString(R.string.uid_error), R.drawable.error);
                        return;
                    }
                }
                if (!BasePage.isNetworkConnected(ForgetPwd.this)) {
                    BasePage.showErrorDialog(ForgetPwd.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
                // The callback treats only "0" as success.
                new FormRequest(ForgetPwd.this, "611", new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result.equals("0")) {
                            new AlertDialog.Builder(ForgetPwd.this)
                                    .setTitle(AppConfig.getAppName())
                                    .setIcon(R.drawable.success)
                                    .setMessage(UserSession.getStatusMessage())
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Ok reuses onBackPressed, so success and back both
                                            // reach the login screen the same way.
                                            onBackPressed();
                                        }
                                    }).show();
                        } else {
                            BasePage.showErrorDialog(ForgetPwd.this, UserSession.getStatusMessage(), R.drawable.error);
                        }
                    }
                }).load("ForgetPassword", "<MRREQ><REQTYPE>FPWD</REQTYPE>" + FormRequest.tag("MOBILENO", userId) + "</MRREQ>");
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(ForgetPwd.this, LoginActivity.class);
        // With CLEAR_TOP, any activities above an existing LoginActivity in the task are closed.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
    }
}
