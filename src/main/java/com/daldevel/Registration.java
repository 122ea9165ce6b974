/*
 * Builds the registration form from the session's member type and the locally stored states, then
 * validates the input and sends it as one MemberRegistration request. The spinners' positions
 * index two parallel lists, typeCodes and states, which supply the codes and ids actually sent. On
 * success the text fields are cleared and the member list is reloaded; the server's reply is shown
 * either way.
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
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.StateItem;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;

import java.util.ArrayList;

/**
 * Registers a new member under the logged-in one (MemberRegistration): a member type below the
 * user's own, firm and member name, mobile number (the new member's user id), e-mail, address and
 * state (from the local state list). The server sends the new member's login details to that
 * mobile number; the member list is then loaded again so the new member is in it.
 */
public class Registration extends BaseActivity {

    /**
     * Position i holds the name of member type code i + 1, so "1" is Super Distributor and "3" is
     * Retailer.
     */
    static final String[] MEMBER_TYPES = {"Super Distributor", "Distributor", "Retailer"};

    Spinner memberTypeSpinner, stateSpinner;
    EditText firmInput, nameInput, mobileInput, emailInput, addressInput;
    Button submitButton;
    /**
     * Kept in the same order as the member type spinner: typeCodes.get(position) is the code sent
     * for the chosen label.
     */
    ArrayList<String> typeCodes = new ArrayList<>();
    ArrayList<StateItem> states;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        setupToolbar();
        showTitle(getResources().getString(R.string.txt_Registration));

        memberTypeSpinner = (Spinner) findViewById(R.id.reg_membertype);
        stateSpinner = (Spinner) findViewById(R.id.reg_state);
        firmInput = (EditText) findViewById(R.id.reg_firm);
        nameInput = (EditText) findViewById(R.id.reg_name);
        mobileInput = (EditText) findViewById(R.id.reg_mobile);
        emailInput = (EditText) findViewById(R.id.reg_email);
        addressInput = (EditText) findViewById(R.id.reg_address);
        submitButton = (Button) findViewById(R.id.btn_reg_submit);

        // only the member types below the user's own
        ArrayList<String> typeLabels = new ArrayList<>();
        // The session's member type must be numeric. The loop starts one above it: a user of type
        // "1" gets Distributor and Retailer with codes "2" and "3", while a user of type "3" gets
        // none, which register reports as a missing member type.
        for (int type = Integer.parseInt(UserSession.getMemberType()) + 1; type <= MEMBER_TYPES.length; type++) {
            typeLabels.add(MEMBER_TYPES[type - 1]);
            typeCodes.add(String.valueOf(type));
        }
        memberTypeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, typeLabels));

        states = loadStates(this, DbHelper.STATE_TABLE);
        ArrayList<String> stateNames = new ArrayList<>();
        // stateNames matches states by position, so the selected spinner index also picks the
        // StateItem whose id is sent.
        for (StateItem state : states) {
            stateNames.add(state.getStateName());
        }
        stateSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, stateNames));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    void register() {
        String error = null;
        // Checks run in order and only the first failure is shown; nothing is sent while any check
        // fails.
        if (typeCodes.isEmpty()) {
            error = getResources().getString(R.string.plsselectmembertype);
        } else if (firmInput.getText().toString().trim().length() == 0) {
            error = getResources().getString(R.string.plsenterfirm);
        } else if (nameInput.getText().toString().trim().length() == 0) {
            error = getResources().getString(R.string.plsentername);
        } else if (!mobileInput.getText().toString().trim().matches("[0-9]{10}")) {
            error = getResources().getString(R.string.plsentermobile);
        } else if (!BasePage.isValidEmail(emailInput.getText().toString().trim())) {
            error = getResources().getString(R.string.plsenteremail);
        } else if (states.isEmpty()) {
            error = getResources().getString(R.string.plsselectstate);
        } else if (!BasePage.isNetworkConnected(this)) {
            error = getResources().getString(R.string.checkinternet);
        }
        if (error != null) {
            BasePage.showErrorDialog(this, error, R.drawable.error);
            return;
        }
        // Every field goes through FormRequest.tag between the request head and the closing MRREQ
        // tag; the member type and state come from the selected spinner positions.
        String request = RequestXml.head("MREG")
                + FormRequest.tag("MEMBERTYPE", typeCodes.get(memberTypeSpinner.getSelectedItemPosition()))
                + FormRequest.tag("FIRMNAME", firmInput.getText().toString())
                + FormRequest.tag("MEMBERNAME", nameInput.getText().toString())
                + FormRequest.tag("MOBILE", mobileInput.getText().toString())
                + FormRequest.tag("EMAIL", emailInput.getText().toString())
                + FormRequest.tag("ADDRESS", addressInput.getText().toString())
                + FormRequest.tag("STATEID", String.valueOf(states.get(stateSpinner.getSelectedItemPosition()).getStateId())) + "</MRREQ>";
        new FormRequest(this, "631", new StringResultCallback() {
            @Override
            public void onResult(String result) {
                // Only the text fields are cleared; both spinners keep their choice for the next
                // registration.
                if (result.equals("0")) {
                    firmInput.setText("");
                    nameInput.setText("");
                    mobileInput.setText("");
                    emailInput.setText("");
                    addressInput.setText("");
                    fetchMemberList();
                }
                // Runs on success and failure alike, so the user always sees the server's answer.
                FormRequest.showReply(Registration.this, result);
            }
        }).load("MemberRegistration", request);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(Registration.this, HomePage.class);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left from a running request when the page goes to the
        // background.
        BasePage.dismissProgress();
    }
}
