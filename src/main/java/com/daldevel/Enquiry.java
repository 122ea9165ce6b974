/*
 * Collects a join enquiry before login and sends it with SendEnquiry. The member type comes from
 * MemberTypeDialog, which writes the static memberType and the text of memberTypeText; those
 * fields are static so the dialog can reach them. The submit listener checks the fields in order
 * and builds the MRREQ with its own REQTYPE head. On a "0" reply it shows the status message in a
 * dialog whose Ok finishes the screen; any other reply shows the message as an error.
 */
package com.daldevel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.base.AppCompatBaseActivity;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.AppConfig;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;

/**
 * Enquiry of someone who wants to join, opened from the login screen: name, mobile number,
 * e-mail, city, the member type (chosen in MemberTypeDialog, which writes memberType and
 * memberTypeText) and a message, sent with SendEnquiry. Ok after success closes the screen.
 */
public class Enquiry extends AppCompatBaseActivity {

    /** Code of the chosen member type, "1" to "4"; "" until one is chosen. */
    public static String memberType = "";
    /**
     * Static so MemberTypeDialog can set the chosen type's text; it points to the view from the
     * latest onCreate.
     */
    public static TextView memberTypeText;

    EditText nameInput, mobileInput, emailInput, cityInput, remarkInput;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enquiry);

        nameInput = (EditText) findViewById(R.id.enq_name);
        mobileInput = (EditText) findViewById(R.id.enq_mobile);
        emailInput = (EditText) findViewById(R.id.enq_email);
        cityInput = (EditText) findViewById(R.id.enq_city);
        remarkInput = (EditText) findViewById(R.id.enq_remark);
        memberTypeText = (TextView) findViewById(R.id.enq_membertype);
        submitButton = (Button) findViewById(R.id.btn_enq_submit);
        // memberType is static and outlives the screen, so it is cleared here; otherwise a type
        // chosen on an earlier visit would pass the check below unseen.
        memberType = "";

        memberTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog writes memberType and memberTypeText itself; nothing here reads a
                // result back.
                new MemberTypeDialog().show(getFragmentManager(), "dialog");
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check is reported, in field order; the network is checked
                // last, so bad input is reported even offline.
                String error = null;
                if (nameInput.getText().toString().trim().length() == 0) {
                    error = getResources().getString(R.string.plsentername);
                } else if (!mobileInput.getText().toString().trim().matches("[0-9]{10}")) {
                    error = getResources().getString(R.string.plsentermobile);
                } else if (!BasePage.isValidEmail(emailInput.getText().toString().trim())) {
                    error = getResources().getString(R.string.plsenteremail);
                } else if (cityInput.getText().toString().trim().length() == 0) {
                    error = getResources().getString(R.string.plsentercity);
                } else if (memberType.isEmpty()) {
                    error = getResources().getString(R.string.plsselectmembertype);
                } else if (!BasePage.isNetworkConnected(Enquiry.this)) {
                    error = getResources().getString(R.string.checkinternet);
                }
                if (error != null) {
                    BasePage.showErrorDialog(Enquiry.this, error, R.drawable.error);
                    return;
                }
                // The checks used trimmed text, but the values are sent as typed; the remark is
                // never checked and may be empty.
                String request = "<MRREQ><REQTYPE>ENQ</REQTYPE>"
                        + FormRequest.tag("MOBILENO", mobileInput.getText().toString())
                        + FormRequest.tag("NAME", nameInput.getText().toString())
                        + FormRequest.tag("EMAIL", emailInput.getText().toString())
                        + FormRequest.tag("CITY", cityInput.getText().toString())
                        + FormRequest.tag("MEMBERTYPE", memberType)
                        + FormRequest.tag("REMARK", remarkInput.getText().toString()) + "</MRREQ>";
                new FormRequest(Enquiry.this, "621", new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result.equals("0")) {
                            // The success dialog cannot be cancelled, so leaving goes through Ok,
                            // which finishes the screen and returns to whatever opened it.
                            new AlertDialog.Builder(Enquiry.this)
                                    .setTitle(AppConfig.getAppName())
                                    .setIcon(R.drawable.success)
                                    .setMessage(UserSession.getStatusMessage())
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).show();
                        } else {
                            BasePage.showErrorDialog(Enquiry.this, UserSession.getStatusMessage(), R.drawable.error);
                        }
                    }
                }).load("SendEnquiry", request);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, returning to the screen below.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BasePage.dismissProgress();
    }
}
