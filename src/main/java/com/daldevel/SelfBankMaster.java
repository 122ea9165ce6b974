/*
 * Lets a signed-in user register a bank account of their own with the recharge service and view
 * the accounts already registered. When the screen opens it fetches the bank list with a SOAP POST
 * through the shared Volley queue and attaches the result to an autocomplete field. Picking an
 * entry stores its name and numeric id in fields that the submit handler later checks. Tapping the
 * list view fetches the member's saved accounts and shows them in a RecyclerView dialog, while
 * submitting validates the form and posts the add request through AndroidNetworking. Every request
 * carries the session mobile number and SMS password, and every reply is read as JSON cut out from
 * between its first "{" and last "}".
 */
package com.daldevel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.model.UserSession;
import com.daldevel.adapter.DescriptionListAdapter;
import com.daldevel.model.TransactionInfo;

import com.androidnetworking.common.ANRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfBankMaster extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this screen. It is replaced each time the bank
     * list reply has status 0, and the autocomplete click handler reads the picked entry back from
     * it.
     */
    static DescriptionListAdapter bankAdapter;
    AutoCompleteTextView bankNameField;
    EditText branchNameField, accountNoField, accountNameField, ifscField,
            accountTypeField, upiIdField;
    Button submitButton;
    /**
     * Name of the last bank picked from the dropdown, or "" before any pick. Submit compares it
     * with the field text, so a name typed by hand or edited after picking is rejected.
     */
    String selectedBankName;
    private CheckBox upiCheckBox;
    /**
     * Id of the picked bank, set in the same click as selectedBankName from the entry's timestamp
     * slot and sent as BKID on submit.
     */
    Long bankId;
    /**
     * TransactionInfo is used here as a generic holder, so values sit in slots whose names do not
     * match their content. Each list is rebuilt from scratch on every reply with status 0.
     */
    ArrayList<TransactionInfo> bankItems, memberBankList;
    Dialog bankListDialog;
    TextView selfBankListView;
    /**
     * Built anew each time the saved-accounts dialog opens, over the memberBankList of that
     * moment.
     */
    BankListAdapter memberBankAdapter;

    /**
     * Starting selectedBankName as "" gives the submit checks a non-null value to call equals on
     * before any bank is picked.
     */
    public SelfBankMaster() {

        this.selectedBankName = "";
        this.memberBankAdapter = null;
    }

    /**
     * Requests the bank list (REQTYPE GBL, TYPE 12) and fills the bank autocomplete. When offline
     * it shows an error and sends nothing. The reply is handled later by the listeners below,
     * which Volley calls on the main thread, so they may touch views.
     */
    private void loadBankList() {
        try {
            if (!isNetworkConnected(this)) {
                showErrorDialog(this,
                        getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }


            String SOAP_ACTION = "GetBankList";
            // Session values are pasted into the XML as they are, with no encoding, unlike the
            // free-text fields in the add request.
            String originalParamXML = "<MRREQ><REQTYPE>GBL</REQTYPE><MOBILENO>" + UserSession.getMobileNumber() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD><TYPE>12</TYPE></MRREQ>";
            String xml = buildSoapRequest(originalParamXML, SOAP_ACTION);

            // The anonymous subclass overrides the body and content type below, so the SOAP
            // envelope is posted as raw bytes instead of as form parameters.
            Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://www.topup-portal.example/mRechargeWSA/service.asmx",

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {


                            Log.d(SOAP_ACTION, response);

                            // Drops any other request still queued under the same tag, which is
                            // the tag used when this request is enqueued at the end of the method.
                            AppController.getInstance().getRequestQueue().cancelAll(SOAP_ACTION);
                            try {
                                // Keeps only the JSON inside the SOAP wrapper, from the first "{"
                                // through the last "}". For <x>{"MRRESP":{}}</x>, indexOf gives 3
                                // and lastIndexOf gives 15, so substring(3, 16) yields
                                // {"MRRESP":{}}. A reply with no braces makes substring throw, and
                                // the general catch below handles it.
                                final JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                Log.d("jsonObject", "" + jsonObject);
                                JSONObject jObj = jsonObject.getJSONObject("MRRESP");


                                // The status code is stored in UserSession before it is tested, so
                                // it stays there after this reply whatever its value.
                                UserSession.setStatusCode(jObj.getString("STCODE"));
                                if (UserSession.getStatusCode().equals("0")) {
                                    bankItems = new ArrayList<>();
                                    // STMSG changes shape: an array holds several banks, a single
                                    // object holds one, and anything else is read as a text
                                    // message. In the last case bankItems stays empty.
                                    Object stmsg = jObj.get("STMSG");

                                    if (stmsg instanceof JSONArray) {
                                        JSONArray itemArray = jObj.getJSONArray("STMSG");
                                        for (int i = 0; i < itemArray.length(); i++) {

                                            JSONObject item = itemArray.getJSONObject(i);

                                            TransactionInfo objItem = new TransactionInfo();
                                            // BANKID goes into the timestamp slot and BANKNAME
                                            // into the reference slot, and the item-click handler
                                            // in onCreate reads them back from those same slots.
                                            objItem.setTimestamp(item.getLong("BANKID"));
                                            objItem.setReference(item.getString("BANKNAME"));
                                            bankItems.add(objItem);
                                            dismissProgress();
                                        }
                                    } else if (stmsg instanceof JSONObject) {
                                        // A single bank comes as an object rather than a
                                        // one-element array, so it is mapped the same way without
                                        // a loop.
                                        JSONObject item = jObj.getJSONObject("STMSG");
                                        TransactionInfo objItem = new TransactionInfo();

                                        objItem.setTimestamp(item.getLong("BANKID"));
                                        objItem.setReference(item.getString("BANKNAME"));
                                        bankItems.add(objItem);
                                        dismissProgress();

                                    } else {
                                        UserSession.setStatusMessage(jObj.getString("STMSG"));
                                        dismissProgress();

                                    }
                                    dismissProgress();
                                    // A new adapter replaces any earlier one, so a reply with a
                                    // text STMSG leaves the dropdown with no entries.
                                    if (bankItems != null) {
                                        bankAdapter = new DescriptionListAdapter(SelfBankMaster.this, R.layout.listview_raw, bankItems);
                                        bankNameField.setAdapter(bankAdapter);
                                        dismissProgress();
                                    }
                                } else {
                                    // On a non-zero status STMSG is taken as the reason text,
                                    // stored in the session and shown to the user.
                                    UserSession.setStatusMessage(jObj.getString("STMSG"));
                                    showErrorDialog(SelfBankMaster.this, UserSession.getStatusMessage(), R.drawable.error);
                                    dismissProgress();
                                }
                                dismissProgress();
                            } catch (JSONException e) {
                                dismissProgress();
                                e.printStackTrace();
                                showErrorDialog(SelfBankMaster.this, SOAP_ACTION + "  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);

                            } catch (Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                showErrorDialog(SelfBankMaster.this, SOAP_ACTION + "  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);

                            }


                            return;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Called for timeouts, connection failures and non-2xx replies once
                            // the retry is used up. The text shown comes from
                            // getVolleyErrorMessage.
                            VolleyLog.d(SOAP_ACTION, "Error: " + error.getMessage());
                            dismissProgress();
                            dismissProgress();
                            showErrorDialog(SelfBankMaster.this, getVolleyErrorMessage(SelfBankMaster.this, SOAP_ACTION, error), R.drawable.error);
                        }
                    }) {
                @Override
                public byte[] getBody() {
                    // Encodes with the platform default charset, which is UTF-8 on Android.
                    return xml.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // Allows one retry. With a backoff multiplier of 1.0 Volley adds the current timeout
            // to itself, so for a timeoutMillis of 30000 the retry waits 60000 ms.
            stringRequest
                    .setRetryPolicy(new DefaultRetryPolicy(timeoutMillis,
                            1, 1.0f));
            // Access the RequestQueue through your singleton class.
            AppController.getInstance().addToRequestQueue(stringRequest, SOAP_ACTION);
        } catch (Exception e) {

            // Failures while building or enqueuing the request are only printed, and the user sees
            // nothing.
            e.printStackTrace();
        }


    }

    /**
     * Requests the member's saved accounts (REQTYPE GSBL) from the second service endpoint and
     * opens the list dialog when the status is 0. It uses the same offline check, JSON extraction
     * and STMSG shape handling as loadBankList.
     */
    private void loadMemberSelfBank() {
        try {
            if (!isNetworkConnected(this)) {
                showErrorDialog(this,
                        getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            String SOAP_ACTION = "GetMemberSelfBank";
            String originalParamXML = "<MRREQ><REQTYPE>GSBL</REQTYPE><MOBILENO>" + UserSession.getMobileNumber() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD></MRREQ>";
            String xml = buildSoapRequest(originalParamXML, SOAP_ACTION);
            Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://www.topup-portal.example/mRechargeWSA/OtherService.asmx",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {


                            Log.d(SOAP_ACTION, response);

                            // The tag cancelled here is "getMemberSelfBank", the tag used when
                            // this request is enqueued, not the SOAP_ACTION string.
                            AppController.getInstance().getRequestQueue().cancelAll("getMemberSelfBank");
                            try {
                                final JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                Log.d("jsonObject", "" + jsonObject);
                                JSONObject jObj = jsonObject.getJSONObject("MRRESP");


                                UserSession.setStatusCode(jObj.getString("STCODE"));
                                if (UserSession.getStatusCode().equals("0")) {
                                    memberBankList = new ArrayList<>();
                                    // Same three STMSG shapes as the bank list. A text message is
                                    // stored, and the list it leaves behind is empty.
                                    Object stmsg = jObj.get("STMSG");

                                    if (stmsg instanceof JSONArray) {
                                        JSONArray itemArray = jObj.getJSONArray("STMSG");
                                        for (int i = 0; i < itemArray.length(); i++) {


                                            JSONObject item = itemArray.getJSONObject(i);

                                            TransactionInfo objItem = new TransactionInfo();
                                            // Mapping of server keys to holder slots: BNM to
                                            // reference, BRNM to branchName, ACNO to operator,
                                            // ACNM to date, IFSC to ifsc, ACTY to amount, UA to
                                            // ua, UPIID to mobile and AUTONO to autoNo. Whatever
                                            // displays these objects must read the same slots.
                                            objItem.setReference(item.getString("BNM"));
                                            objItem.setBranchName(item.getString("BRNM"));
                                            objItem.setOperator(item.getString("ACNO"));
                                            objItem.setDate(item.getString("ACNM"));
                                            objItem.setIfsc(item.getString("IFSC"));
                                            objItem.setAmount(item.getString("ACTY"));
                                            objItem.setUa(item.getString("UA"));
                                            objItem.setMobile(item.getString("UPIID"));
                                            objItem.setAutoNo(item.getString("AUTONO"));
                                            memberBankList.add(objItem);
                                            dismissProgress();
                                        }
                                    } else if (stmsg instanceof JSONObject) {
                                        // The single-object case fills the same slots as the loop
                                        // above, only with the setter calls in a different order.
                                        JSONObject item = jObj.getJSONObject("STMSG");
                                        TransactionInfo objItem = new TransactionInfo();

                                        objItem.setReference(item.getString("BNM"));
                                        objItem.setBranchName(item.getString("BRNM"));
                                        objItem.setDate(item.getString("ACNM"));
                                        objItem.setOperator(item.getString("ACNO"));
                                        objItem.setIfsc(item.getString("IFSC"));
                                        objItem.setAmount(item.getString("ACTY"));
                                        objItem.setUa(item.getString("UA"));
                                        objItem.setMobile(item.getString("UPIID"));
                                        objItem.setAutoNo(item.getString("AUTONO"));
                                        memberBankList.add(objItem);

                                    } else {
                                        UserSession.setStatusMessage(jObj.getString("STMSG"));
                                    }
                                    // The dialog opens on every status-0 reply, including one
                                    // where STMSG was text and the list is empty.
                                    if (memberBankList != null) {
                                        showBankListDialog();

                                    }
                                } else {
                                    // On a non-zero status only the error is shown, and no dialog
                                    // opens.
                                    UserSession.setStatusMessage(jObj.getString("STMSG"));
                                    showErrorDialog(SelfBankMaster.this, UserSession.getStatusMessage(), R.drawable.error);
                                }

                            } catch (JSONException e) {
                                dismissProgress();
                                e.printStackTrace();
                                showErrorDialog(SelfBankMaster.this, SOAP_ACTION + "  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);

                            } catch (Exception e) {
                                dismissProgress();
                                e.printStackTrace();
                                showErrorDialog(SelfBankMaster.this, SOAP_ACTION + "  Sorry for the inconvenience. \n Please Try Later", R.drawable.error);

                            }


                            return;
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            VolleyLog.d(SOAP_ACTION, "Error: " + error.getMessage());
                            dismissProgress();
                            showErrorDialog(SelfBankMaster.this, getVolleyErrorMessage(SelfBankMaster.this, SOAP_ACTION, error), R.drawable.error);
                        }
                    }) {
                @Override
                public byte[] getBody() {
                    return xml.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 1, 1.0f));
            // Access the RequestQueue through your singleton class.
            AppController.getInstance().addToRequestQueue(stringRequest, "getMemberSelfBank");

        } catch (Exception e) {

            e.printStackTrace();
            // Also closes any progress dialog if building the request fails.
            dismissProgress();
        }


    }

    /**
     * Builds a fresh dialog on every call, so opening the list twice creates two dialogs. It is
     * untitled, uses the slide style and can be closed with the back key. The adapter wraps
     * memberBankList as it stands at the moment of the call.
     */
    private void showBankListDialog() {
        bankListDialog = new Dialog(SelfBankMaster.this, R.style.DialogSlideAnim);

        bankListDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
        bankListDialog.setContentView(R.layout.selfbanklist);
        bankListDialog.setCancelable(true);
        final RecyclerView bankListView = bankListDialog.findViewById(R.id.bankList_lv);

        memberBankAdapter = new BankListAdapter(SelfBankMaster.this, memberBankList, R.layout.selfbank_list);
        // A RecyclerView shows nothing until it has a layout manager, so this vertical list
        // manager must be set before the adapter displays any rows.
        bankListView.setLayoutManager(new LinearLayoutManager(SelfBankMaster.this));
        bankListView.setItemAnimator(new DefaultItemAnimator());
        bankListView.setAdapter(memberBankAdapter);
        bankListDialog.show();
    }

    /**
     * Back always returns to HomePage with the extra backpage=home instead of the previous screen.
     * CLEAR_TOP removes anything stacked above an existing HomePage, and finish closes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent back = new Intent(SelfBankMaster.this, HomePage.class);
        back.putExtra("backpage", "home");
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(back);
        finish();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds the form views, hides the UPI controls and starts the bank list request at once, so
     * the dropdown fills in once the reply arrives. Click handlers are attached after the request
     * is queued, which is fine because the reply can only be handled after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selfbankmaster);
        setupToolbar();
        showTitle(getResources().getString(R.string.selfbamk));
        bankNameField = findViewById(R.id.bankList);
        selfBankListView = findViewById(R.id.selfbanklist);
        branchNameField = findViewById(R.id.branchName);
        accountNoField = findViewById(R.id.AccountNo);
        accountNameField = findViewById(R.id.AccountName);
        ifscField = findViewById(R.id.ifscCode);
        accountTypeField = findViewById(R.id.accType);
        submitButton = findViewById(R.id.btnSubmit);
        upiIdField = findViewById(R.id.upiid);
        upiCheckBox = findViewById(R.id.upichk);
        boolean isChannel = UserSession.getUserRole().equals("3");
        // Both UPI controls start hidden and nothing in this class makes them visible again.
        upiIdField.setVisibility(View.GONE);
        upiCheckBox.setVisibility(View.GONE);
        loadBankList();
        bankNameField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the filtered dropdown, and getItem(position) on the
                // adapter returns the entry the user actually tapped. The count check skips the
                // update when the adapter is empty.
                if (bankAdapter.getCount() > 0) {
                    TransactionInfo objInfo = bankAdapter.getItem(position);
                    selectedBankName = objInfo.getReference();
                    bankId = objInfo.getTimestamp();
                    bankNameField.setText(selectedBankName);
                }
            }
        });

        // Each tap sends a new request and, if the reply succeeds, opens another dialog.
        selfBankListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMemberSelfBank();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checks run in form order, and only the first empty field is reported and
                // focused. The bank field must still show the bank picked from the list. Account
                // type and UPI ID are optional and may be sent empty.
                if (selectedBankName.equals("") || !selectedBankName.equals(bankNameField.getText().toString())) {
                    showErrorDialog(SelfBankMaster.this, "Please Select Bank", R.drawable.error);
                    bankNameField.requestFocus();
                } else if (bankId == 0) {
                    showErrorDialog(SelfBankMaster.this, "Please Select Bank", R.drawable.error);
                    bankNameField.requestFocus();
                } else if (branchNameField.getText().toString().equals("")) {
                    showErrorDialog(SelfBankMaster.this, "Please Enter Branch Name", R.drawable.error);
                    branchNameField.requestFocus();
                } else if (accountNoField.getText().toString().equals("")) {
                    showErrorDialog(SelfBankMaster.this, "Please Enter Account Number", R.drawable.error);
                    accountNoField.requestFocus();
                } else if (accountNameField.getText().toString().equals("")) {
                    showErrorDialog(SelfBankMaster.this, "Please Enter Account Holder Name", R.drawable.error);
                    accountNameField.requestFocus();
                } else if (ifscField.getText().toString().equals("")) {
                    showErrorDialog(SelfBankMaster.this, "Please Enter IFSC Code", R.drawable.error);
                    ifscField.requestFocus();
                } else {
                    // Connectivity is checked only after every field passes, so form errors are
                    // reported even while offline.
                    if (!isNetworkConnected(SelfBankMaster.this)) {
                        showErrorDialog(SelfBankMaster.this,
                                getResources().getString(R.string.checkinternet), R.drawable.error);
                        return;
                    }

                    // Every path in onError and onResponse below dismisses this progress dialog.
                    showProgressDialog(SelfBankMaster.this);

                    String SOAP_ACTION = "AddMemberSelfBank";
                    // Free-text fields are HTML-encoded so characters like & or < cannot break the
                    // XML. For example, "A&B Road" is sent as "A&amp;B Road". bankId is numeric
                    // and goes in unencoded.
                    String originalParamXML = "<MRREQ><REQTYPE>AMSB</REQTYPE><MOBILENO>" + UserSession.getMobileNumber() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD><BKID>" + bankId
                            + "</BKID><BRNM>" + TextUtils.htmlEncode(branchNameField.getText().toString()) + "</BRNM><ACNO>" + TextUtils.htmlEncode(accountNoField.getText().toString()) + "</ACNO><IFSC>"
                            + TextUtils.htmlEncode(ifscField.getText().toString()) + "</IFSC><ACTP>" + TextUtils.htmlEncode(accountTypeField.getText().toString()) + "</ACTP><ACNM>" + TextUtils.htmlEncode(accountNameField.getText().toString()) + "</ACNM></MRREQ>";

                    // Wraps the parameter XML in a SOAP envelope under the AddMemberSelfBank
                    // action.
                    String xml = buildSoapRequest(originalParamXML, SOAP_ACTION);

                    // Unlike the two reads, this write goes through AndroidNetworking. The
                    // envelope is sent as raw bytes with the SOAP content type, tagged so it can
                    // be cancelled by name and given high priority.
                    ANRequest.PostRequestBuilder request = AndroidNetworking.post("https://www.topup-portal.example/mRechargeWSA/OtherService.asmx");
                    request.setContentType("application/soap+xml");
                    request.addByteBody(xml.getBytes());
                    request.setTag("AddMemberSelfBank");
                    request.setPriority(Priority.HIGH);
                    request.build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // A non-zero code means the server did answer, so the code, body and
                            // detail are joined with hyphens; for example a 500 reply logs as 500,
                            // then the body, then the detail. A zero code means no reply arrived,
                            // so only the detail is logged. The user sees the generic message
                            // either way.
                            String errorCode = "";
                            if (anError.getErrorCode() != 0) {
                                errorCode = anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail();
                            } else {
                                errorCode = anError.getErrorDetail();
                            }
                            Log.d("PayUMoneySDK Sample", errorCode);
                            dismissProgress();

                            showErrorDialog(SelfBankMaster.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                        @Override
                        public void onResponse(String response) {
                            // Only a non-empty reply is parsed. An empty reply shows the generic
                            // error.
                            if (!response.isEmpty()) {

                                try {
                                    final JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    JSONObject jObj = jsonObject.getJSONObject("MRRESP");

                                    // getInt also accepts a numeric string such as "0", so either
                                    // form of STCODE compares correctly with 0 here.
                                    int statusCode = jObj.getInt("STCODE");
                                    String statusMessage = jObj.getString("STMSG");

                                    // On success the server message is shown with the success icon
                                    // and the visible fields are cleared. selectedBankName and
                                    // bankId keep their values, but the cleared bank field no
                                    // longer matches, so the bank must be picked again.
                                    if (statusCode == 0) {
                                        showErrorDialog(SelfBankMaster.this, statusMessage, R.drawable.success);
                                        bankNameField.setText("");
                                        branchNameField.setText("");
                                        accountNoField.setText("");
                                        accountNameField.setText("");
                                        ifscField.setText("");
                                        accountTypeField.setText("");
                                        upiIdField.setText("");

                                    } else {
                                        // A non-zero status shows the server's own message with
                                        // the error icon and leaves the form filled so it can be
                                        // corrected.
                                        showErrorDialog(SelfBankMaster.this, statusMessage, R.drawable.error);
                                    }
                                    dismissProgress();

                                } catch (Exception ex) {
                                    // Catches a reply with no braces, a missing MRRESP or a
                                    // non-numeric STCODE, and shows the generic error.
                                    dismissProgress();
                                    ex.printStackTrace();

                                    showErrorDialog(SelfBankMaster.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            } else {
                                // An empty reply body gets the same generic error as a failed
                                // request.
                                dismissProgress();
                                showErrorDialog(SelfBankMaster.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }

                        }
                    });
                }


            }
        });

    }
}
