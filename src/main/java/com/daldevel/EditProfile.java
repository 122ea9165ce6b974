/*
 * Lets the member view and change their own details. onCreate shows the mobile number and member
 * code from UserSession, wires the save button, then fills the editable fields with GetProfile.
 * saveProfile checks the inputs and sends UpdateProfile through a separate FormRequest. On a "0"
 * save reply the trimmed name is written back to UserSession, so the session holds the new name.
 */
package com.daldevel;

import android.content.Intent;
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

import org.json.JSONObject;

/**
 * The member's own details, opened by the edit icon of the drawer header (the implicit action
 * "com.daldevel.EditProfile"): GetProfile fills name, firm, e-mail and address, UpdateProfile
 * saves them, and the new name is the one the header shows.
 */
public class EditProfile extends BaseActivity {

    TextView mobileText, memberCodeText;
    EditText nameInput, firmInput, emailInput, addressInput;
    Button saveButton;
    FormRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        setupToolbar();
        showTitle(getResources().getString(R.string.mydetails));

        mobileText = (TextView) findViewById(R.id.ep_mobile);
        memberCodeText = (TextView) findViewById(R.id.ep_membercode);
        nameInput = (EditText) findViewById(R.id.ep_name);
        firmInput = (EditText) findViewById(R.id.ep_firm);
        emailInput = (EditText) findViewById(R.id.ep_email);
        addressInput = (EditText) findViewById(R.id.ep_address);
        saveButton = (Button) findViewById(R.id.btn_ep_save);
        mobileText.setText(UserSession.getMobileNo());
        memberCodeText.setText(UserSession.getMemberCode());

        // The listener is set before the network check, so saving stays possible when the initial
        // load is skipped offline; saveProfile makes its own network check.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        if (!BasePage.isNetworkConnected(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        request = new FormRequest(this, "711", new StringResultCallback() {
            @Override
            public void onResult(String result) {
                // The first row is read only when the reply is "0" and has rows; a "0" reply with
                // no rows goes to the error dialog.
                if (result.equals("0") && !request.rows.isEmpty()) {
                    JSONObject profile = request.rows.get(0);
                    nameInput.setText(profile.optString("NAME"));
                    firmInput.setText(profile.optString("FIRM"));
                    emailInput.setText(profile.optString("EMAIL"));
                    addressInput.setText(profile.optString("ADDRESS"));
                } else {
                    BasePage.showErrorDialog(EditProfile.this, UserSession.getStatusMessage(), R.drawable.error);
                }
            }
        });
        request.load("GetProfile", RequestXml.head("GPRF") + "</MRREQ>");
    }

    /**
     * Checks run in order and only the first failure is shown: empty name, empty firm, invalid
     * e-mail, then no network, so input errors appear even offline. The address may be empty.
     */
    void saveProfile() {
        final String name = nameInput.getText().toString().trim();
        String error = null;
        if (name.length() == 0) {
            error = getResources().getString(R.string.plsentername);
        } else if (firmInput.getText().toString().trim().length() == 0) {
            error = getResources().getString(R.string.plsenterfirm);
        } else if (!BasePage.isValidEmail(emailInput.getText().toString().trim())) {
            error = getResources().getString(R.string.plsenteremail);
        } else if (!BasePage.isNetworkConnected(this)) {
            error = getResources().getString(R.string.checkinternet);
        }
        if (error != null) {
            BasePage.showErrorDialog(this, error, R.drawable.error);
            return;
        }
        // Only the name is sent trimmed; firm, e-mail and address go as typed, although they were
        // checked after trimming.
        String update = RequestXml.head("UPRF") + FormRequest.tag("NAME", name)
                + FormRequest.tag("FIRM", firmInput.getText().toString())
                + FormRequest.tag("EMAIL", emailInput.getText().toString())
                + FormRequest.tag("ADDRESS", addressInput.getText().toString()) + "</MRREQ>";
        // A new FormRequest is used, so the field request, which holds the loaded profile rows, is
        // left as it was.
        new FormRequest(this, "711", new StringResultCallback() {
            @Override
            public void onResult(String result) {
                if (result.equals("0")) {
                    // The session takes the trimmed name only on success; the reply is shown
                    // either way.
                    UserSession.setUserName(name);
                }
                FormRequest.showReply(EditProfile.this, result);
            }
        }).load("UpdateProfile", update);
    }

    /**
     * Back opens HomePage with the "home" backpage extra and finishes this screen, using the left
     * slide animation.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(EditProfile.this, HomePage.class);
        i.putExtra("backpage", "home");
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
