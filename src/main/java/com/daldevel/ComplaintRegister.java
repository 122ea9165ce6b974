/*
 * Fills a complaint type spinner from the complaint_types array and checks the description and
 * network on submit. It then sends one XML request through FormRequest. On result "0" the two text
 * fields are cleared, and the reply is shown either way. Back always returns to HomePage instead
 * of the previous screen.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvalia.BasePage;
import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.receipt.FormRequest;

/**
 * Registers a complaint (ComplaintRegister: CTYPE, DESC, and TRNNO when it is about a
 * transaction); the reply message holds the complaint id that ComplaintStatus looks up.
 */
public class ComplaintRegister extends BaseActivity {

    Spinner typeSpinner;
    EditText trnNoInput, descriptionInput;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint_register);
        setupToolbar();
        showTitle(getResources().getString(R.string.txt_complaint));

        typeSpinner = (Spinner) findViewById(R.id.cr_type);
        trnNoInput = (EditText) findViewById(R.id.cr_trnno);
        descriptionInput = (EditText) findViewById(R.id.cr_desc);
        submitButton = (Button) findViewById(R.id.btn_cr_submit);
        typeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.complaint_types)));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the description is required, and whitespace-only text counts as empty. The
                // transaction number is optional.
                if (descriptionInput.getText().toString().trim().length() == 0) {
                    BasePage.showErrorDialog(ComplaintRegister.this, getResources().getString(R.string.plsenterdesc), R.drawable.error);
                    return;
                }
                if (!BasePage.isNetworkConnected(ComplaintRegister.this)) {
                    BasePage.showErrorDialog(ComplaintRegister.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
                // The selected spinner text itself is sent as CTYPE, so editing an entry in
                // complaint_types changes what the server receives. TRNNO is always sent, as an
                // empty tag when left blank.
                String request = RequestXml.head("CREG")
                        + FormRequest.tag("CTYPE", typeSpinner.getSelectedItem().toString())
                        + FormRequest.tag("DESC", descriptionInput.getText().toString())
                        + FormRequest.tag("TRNNO", trnNoInput.getText().toString()) + "</MRREQ>";
                new FormRequest(ComplaintRegister.this, "651", new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // On success only the text fields are cleared; the chosen type stays
                        // selected for the next complaint.
                        if (result.equals("0")) {
                            trnNoInput.setText("");
                            descriptionInput.setText("");
                        }
                        FormRequest.showReply(ComplaintRegister.this, result);
                    }
                }).load("ComplaintRegister", request);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Opens HomePage with backpage "home" and finishes this screen, so it is not left on the
        // back stack.
        Intent i = new Intent(ComplaintRegister.this, HomePage.class);
        i.putExtra("backpage", "home");
        startActivity(i);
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
