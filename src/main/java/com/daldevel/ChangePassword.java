/*
 * Checks the three password fields on submit and reports only the first problem found. If all
 * pass, it sends an XML request through FormRequest. On result "0" it updates the session
 * password, rewrites the remembered login with the new password and clears the fields. The
 * server's reply is shown in every case. onPause dismisses any progress dialog left by the
 * request.
 */
package com.daldevel;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;

/**
 * Settings, change password: the current password and the new one twice, sent with
 * ChangePassword (OLDPWD, NEWPWD). The new password has the login screen's rules (no quote,
 * double quote or space); once changed it goes into the SOAP header of the later requests and
 * into the remembered login, if there is one.
 */
public class ChangePassword extends BaseActivity {

    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        setupToolbar();
        showTitle(getResources().getString(R.string.txt_changepwd));

        oldPasswordInput = (EditText) findViewById(R.id.cp_old);
        newPasswordInput = (EditText) findViewById(R.id.cp_new);
        confirmPasswordInput = (EditText) findViewById(R.id.cp_confirm);
        submitButton = (Button) findViewById(R.id.btn_cp_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oldPassword = oldPasswordInput.getText().toString();
                final String newPassword = newPasswordInput.getText().toString();
                String error = null;
                // Checks run in order and only the first failure is shown. The old password only
                // has to be non-empty; its characters are not checked. The confirmation is
                // compared only after the new password passes the character rule, so "a b" fails
                // at the space check even when the confirmation matches.
                if (oldPassword.length() == 0 || newPassword.length() == 0) {
                    error = getResources().getString(R.string.plsenterpassword);
                } else if (newPassword.contains("'") || newPassword.contains("\"") || newPassword.contains(" ")) {
                    error = getResources().getString(R.string.pwd_errormsg);
                } else if (!newPassword.equals(confirmPasswordInput.getText().toString())) {
                    error = getResources().getString(R.string.pwd_mismatch);
                } else if (!BasePage.isNetworkConnected(ChangePassword.this)) {
                    error = getResources().getString(R.string.checkinternet);
                }
                if (error != null) {
                    BasePage.showErrorDialog(ChangePassword.this, error, R.drawable.error);
                    return;
                }
                // The shared header for CPWD, two tags, and then the closing MRREQ tag, which the
                // header leaves open.
                String request = RequestXml.head("CPWD") + FormRequest.tag("OLDPWD", oldPassword)
                        + FormRequest.tag("NEWPWD", newPassword) + "</MRREQ>";
                new FormRequest(ChangePassword.this, "671", new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // "0" is the success result. Any other result leaves the fields and the
                        // stored password as they are.
                        if (result.equals("0")) {
                            // The session is updated first, so every later request authenticates
                            // with the new password.
                            UserSession.setSoapPassword(newPassword);
                            DbHelper dbHelper = new DbHelper(ChangePassword.this);
                            Cursor saved = dbHelper.getTableData(DbHelper.SAVED_LOGIN_TABLE);
                            // Only the first saved row is read. The table is emptied and one row
                            // is written back with the same user id and the new password, so a
                            // remembered login keeps working. With no saved row, nothing is
                            // stored.
                            if (saved != null && saved.moveToFirst()) {
                                String userId = saved.getString(saved.getColumnIndex("UserID"));
                                dbHelper.deleteAll(DbHelper.SAVED_LOGIN_TABLE);
                                dbHelper.saveLogin(userId, newPassword);
                            }
                            // The close sits outside the if, so an empty cursor is closed too.
                            if (saved != null) saved.close();
                            oldPasswordInput.setText("");
                            newPasswordInput.setText("");
                            confirmPasswordInput.setText("");
                        }
                        FormRequest.showReply(ChangePassword.this, result);
                    }
                }).load("ChangePassword", request);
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
        // Dismisses a progress dialog the request may still be showing, so it does not stay up
        // once this screen leaves the foreground.
        BasePage.dismissProgress();
    }
}
