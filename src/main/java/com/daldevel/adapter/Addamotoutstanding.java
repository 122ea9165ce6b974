/*
 * Lets the user enter an amount and a description. On submit, it posts them as an OS request, with
 * the stored mobile number and SMS password, wrapped by BasePage.buildSoapRequest, to the
 * service's Service.asmx endpoint. The member values arrive as intent extras in onCreate. The
 * click handler reads the fields, validates the amount, shows a progress dialog and sends the
 * request. The JSON inside the response decides between a success dialog and an error dialog.
 * Pressing OK on success reloads the member list; once that reports a result, it returns to
 * Addoutstanding with the member code, the same screen the back button opens.
 */
package com.daldevel.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.receipt.MemberListRequest;
import com.norvalia.model.AppConfig;
import com.norvalia.model.MemberItem;
import com.norvalia.model.UserSession;
import com.norvalia.callbacks.MemberResultCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.daldevel.Addoutstanding;
import com.daldevel.BaseActivity;
import com.daldevel.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class Addamotoutstanding extends BaseActivity {
    LinearLayout amountLayout;
    EditText amountField, descriptionField;
    EditText memberField;
    Button submitButton;
    /**
     * memberCode is handed back to Addoutstanding as the "position" extra. memberId fills the TMID
     * element of the request.
     */
    String description, memberCode, memberId, amount;
    /**
     * One builder serves every submit of this activity. Each success sets its title, message, icon
     * and OK action again before showing it.
     */
    AlertDialog.Builder alertBuilder;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back always opens Addoutstanding. If an
        // Addoutstanding is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the activities
        // above it, this one included.
        Intent backIntent = new Intent(Addamotoutstanding.this, Addoutstanding.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backIntent.putExtra("position", memberCode);
        backIntent.putExtra("backpage", "home");
        startActivity(backIntent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Addoutstanding layout is reused: the amount block is shown below and the member
        // field is hidden.
        setContentView(R.layout.activity_addoutstanding);
        setupToolbar();
        showTitle(getResources().getString(R.string.add_outstanding));
        Intent intent = getIntent();
        String memberName = intent.getStringExtra("membername");
        memberCode = intent.getStringExtra("membercode");
        String firmName = intent.getStringExtra("memberfname");
        String discount = intent.getStringExtra("memberdiscount");
        String mob = intent.getStringExtra("membermob");
        // TMID is sent with whatever string came in the "memberbalance" extra.
        memberId = intent.getStringExtra("memberbalance");
        String pageType = intent.getStringExtra("pagetype");
        alertBuilder = new AlertDialog.Builder(this);
        RecyclerView memberList = findViewById(R.id.listMemberlist);

        amountField = findViewById(R.id.edt_amount);
        descriptionField = findViewById(R.id.edt_discription);
        amountLayout = findViewById(R.id.ll_addamt);
        submitButton = findViewById(R.id.btn_submit);
        amountLayout.setVisibility(View.VISIBLE);

        memberField = findViewById(R.id.dialog_et_member);
        memberField.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount = amountField.getText().toString();
                description = descriptionField.getText().toString();
                // The emptiness check comes first so that parseInt is never given an empty string.
                if (amountField.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(Addamotoutstanding.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    return;
                }
                // Zero and negative amounts are refused before any request; for example "0" shows
                // the correct-amount error.
                if (Integer.parseInt(amount) <= 0) {
                    BasePage.showErrorDialog(Addamotoutstanding.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    return;
                }

                // The progress dialog is dismissed in both onResponse and onError.
                BasePage.showProgressDialog(Addamotoutstanding.this);
                // Only the description is escaped. "&" must be replaced first, or the "&" inside
                // "&lt;" would be escaped again; for example "a<b" becomes "a&lt;b", not
                // "a&amp;lt;b".
                String reqData = BasePage.buildSoapRequest(" <MRREQ><REQTYPE>OS</REQTYPE><MOBILENO>" + UserSession.getMobileNumber() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD><TMID>" + memberId + "</TMID><AMT>" + amount + "</AMT><DES>" + description.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</DES></MRREQ>",
                        "OtherSales");

                ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppConfig.getBaseUrl() + "Service.asmx");
                // The SOAP envelope is sent as raw bytes with the soap+xml content type, tagged
                // "OtherSales" and at high priority.
                builder.setContentType("application/soap+xml").addByteBody(reqData.getBytes())
                        .setTag("OtherSales")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("PayUMoneySDK Sample", response);
                                BasePage.dismissProgress();
                                // An empty response only dismisses the progress dialog; no message
                                // is shown.
                                if (!response.isEmpty()) {
                                    try {
                                        // The JSON is cut out from the first "{" to the last "}"
                                        // inclusive, so any SOAP wrapping around it is dropped;
                                        // for "<r>{"MRRESP":{...}}</r>" the object
                                        // {"MRRESP":{...}} is parsed. With no brace, indexOf gives
                                        // -1, substring throws, and the catch below shows the
                                        // common error.
                                        JSONObject jOBJ = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                        Log.d("PayUMoneySDK Sample", jOBJ + "");
                                        JSONObject msg = jOBJ.getJSONObject("MRRESP");
                                        // STCODE 0 means success and shows STMSG. Any other code
                                        // shows STMSG as the error.
                                        int flag = msg.getInt("STCODE");
                                        if (flag == 0) {
                                            alertBuilder.setTitle(R.string.app_name);
                                            alertBuilder.setMessage(msg.getString("STMSG"));
                                            alertBuilder.setIcon(R.drawable.success);
                                            // The OK action reloads the member list through
                                            // MemberListRequest, using the GetMemberList method
                                            // and these column names. It opens Addoutstanding only
                                            // from that request's result callback.
                                            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    BasePage.dismissProgress();
                                                    try {
                                                        new MemberListRequest(Addamotoutstanding.this, new MemberResultCallback() {
                                                            @Override
                                                            public void onResult(ArrayList<MemberItem> str_Result) {
                                                                // The list screen gets the member code as
                                                                // "position", with CLEAR_TOP as in onBackPressed.
                                                                Intent listIntent = new Intent(Addamotoutstanding.this, Addoutstanding.class);
                                                                listIntent.putExtra("position", memberCode);
                                                                listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                startActivity(listIntent);
                                                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                                                            }

                                                        }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL").load("GetMemberList");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            // The balance update is sent as soon as success is
                                            // known, before the user presses OK.
                                            BasePage.sendBalanceUpdate(Addamotoutstanding.this);
                                            // Not cancelable, so leaving the dialog always goes
                                            // through OK and its list reload.
                                            alertBuilder.setCancelable(false);
                                            alertBuilder.show();
                                        } else {
                                            BasePage.showErrorDialog(Addamotoutstanding.this, msg.getString("STMSG"), R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A parse failure, or a missing MRRESP, STCODE or STMSG
                                        // field, lands here and shows the common error.
                                        BasePage.showErrorDialog(Addamotoutstanding.this, getResources().getString(R.string.common_error), R.drawable.error);
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // A non-zero error code is logged with its body and detail; code 0
                                // logs only the detail. Either way the progress dialog is closed
                                // and the common error shown.
                                if (anError.getErrorCode() != 0) {
                                    Log.d("PayUMoneySDK Sample", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("PayUMoneySDK Sample", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());
                                } else {
                                    Log.d("PayUMoneySDK Sample", "onError errorDetail : " + anError.getErrorDetail());
                                }
                                BasePage.dismissProgress();
                                BasePage.showErrorDialog(Addamotoutstanding.this, getResources().getString(R.string.common_error), R.drawable.error);
                            }
                        });
            }
        });
    }
}
