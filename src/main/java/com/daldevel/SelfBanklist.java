/*
 * Loads the member's own saved bank accounts from a SOAP service and shows them in a RecyclerView.
 * onCreate binds the list view and calls loadBankList, which checks connectivity, opens a progress
 * dialog and posts the request. The response callback cuts the JSON out of the reply, copies each
 * account into a TransactionInfo and attaches a BankListAdapter. Each branch that ends the
 * callback dismisses the progress dialog. Back goes to HomePage with CLEAR_TOP rather than simply
 * popping this screen.
 */
package com.daldevel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.model.UserSession;
import com.daldevel.model.TransactionInfo;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfBanklist extends BaseActivity {

    /**
     * Created only after a successful response; null until then.
     */
    BankListAdapter adapter;
    RecyclerView bankListView;

    /**
     * Rebuilt from scratch on each successful response, so entries from an earlier load are not
     * kept.
     */
    ArrayList<TransactionInfo> banks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selfbanklist);
        setupToolbar();

        // Bound before loadBankList so the response callback can attach the adapter to it.
        bankListView = (RecyclerView) findViewById(R.id.bankList_lv);
        loadBankList();
    }

    private void loadBankList() {
        try {

            // When offline, only the error dialog is shown. No progress dialog is opened, so there
            // is nothing to dismiss.
            if (!BasePage.isNetworkConnected(SelfBanklist.this)) {
                BasePage.showErrorDialog(SelfBanklist.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            } else {
                BasePage.showProgressDialog(SelfBanklist.this);
                // Request body in the service's MRREQ form: request type GSBL plus the session's
                // mobile number and SMS password. buildSoapRequest then wraps it for the
                // GetMemberSelfBank operation.
                String soapReq = "<MRREQ><REQTYPE>GSBL</REQTYPE><MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD></MRREQ>";
                String mObjData = BasePage.buildSoapRequest(soapReq, "GetMemberSelfBank");
                // Posted as raw bytes with the SOAP 1.2 content type. The tag lets the networking
                // library find this request by name.
                ANRequest.PostRequestBuilder params = AndroidNetworking.post("https://portal.example/mobileWSA/OtherService.asmx");
                params.setContentType("application/soap+xml");
                params.addByteBody(mObjData.getBytes());
                params.setTag("GetMemberSelfBank");
                params.setPriority(Priority.HIGH);
                // The listener runs after loadBankList has returned, so the outer try/catch does
                // not cover exceptions thrown inside it; onResponse has its own.
                params.build().getAsString(new StringRequestListener() {

                    @Override
                    public void onError(ANError error) {

                        // On a network or HTTP failure, the generic message is shown and the
                        // progress dialog is closed.
                        BasePage.showErrorDialog(SelfBanklist.this, getResources().getString(R.string.common_error), R.drawable.error);
                        BasePage.dismissProgress();
                    }

                    @Override
                    public void onResponse(String response) {

                        // Only a non-empty body is parsed. An empty one shows the common error.
                        if (!response.isEmpty()) {
                            try {
                                // The JSON sits inside the SOAP envelope, so the text from the
                                // first '{' to the last '}' inclusive is kept. For a reply like
                                // <r>{"MRRESP":{...}}</r>, only {"MRRESP":{...}} remains.
                                int jsonStart = response.indexOf("{");
                                response = response.substring(jsonStart, response.lastIndexOf("}") + 1);
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d("jsonObject", "" + jsonObject);
                                JSONObject jsonObjectMRRESP = jsonObject.getJSONObject("MRRESP");
                                // STCODE is stored in UserSession before it is tested; "0" selects
                                // the success path.
                                UserSession.setStatusCode(jsonObjectMRRESP.getString("STCODE"));

                                if (UserSession.getStatusCode().equals("0")) {
                                    banks = new ArrayList<TransactionInfo>();

                                    // STMSG holds either a list of banks or a single bank
                                    Object object = jsonObjectMRRESP.get("STMSG");
                                    if (object instanceof JSONArray) {


                                        // Each array element becomes one row, in the order the
                                        // server sent them.
                                        JSONArray jsonArray = jsonObjectMRRESP.getJSONArray("STMSG");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jObj = jsonArray.getJSONObject(i);
                                            TransactionInfo objItem = new TransactionInfo();
                                            // Bank fields reuse TransactionInfo's setters under
                                            // other names: BNM goes to reference, BRNM to mobile,
                                            // ACNO to operator, ACNM to date, IFSC to status and
                                            // ACTY to amount. The single-object branch below uses
                                            // the same mapping, so the two must change together.
                                            objItem.setReference(jObj.getString("BNM"));
                                            objItem.setMobile(jObj.getString("BRNM"));
                                            objItem.setOperator(jObj.getString("ACNO"));
                                            objItem.setDate(jObj.getString("ACNM"));
                                            objItem.setStatus(jObj.getString("IFSC"));
                                            objItem.setAmount(jObj.getString("ACTY"));
                                            banks.add(objItem);

                                        }

                                    } else if (object instanceof JSONObject) {
                                        JSONObject jObj = jsonObjectMRRESP.getJSONObject("STMSG");
                                        TransactionInfo objItem = new TransactionInfo();
                                        objItem.setReference(jObj.getString("BNM"));
                                        objItem.setMobile(jObj.getString("BRNM"));
                                        objItem.setOperator(jObj.getString("ACNO"));
                                        objItem.setDate(jObj.getString("ACNM"));
                                        objItem.setStatus(jObj.getString("IFSC"));
                                        objItem.setAmount(jObj.getString("ACTY"));
                                        banks.add(objItem);
                                    } else {
                                        // A plain STMSG string is kept as the session message, and
                                        // the list stays empty.
                                        UserSession.setMessage(jsonObjectMRRESP.getString("STMSG"));
                                    }
                                    if (banks != null) {
                                        // Reached on every success path, so a string STMSG still
                                        // attaches an adapter over an empty list.
                                        adapter = new BankListAdapter(SelfBanklist.this, banks, R.layout.selfbank_list);
                                        LinearLayoutManager llm = new LinearLayoutManager(SelfBanklist.this);
                                        bankListView.setLayoutManager(llm);
                                        bankListView.setItemAnimator(new DefaultItemAnimator());
                                        bankListView.setAdapter(adapter);

                                    }
                                } else {
                                    // When STCODE is not "0", STMSG carries the server's error
                                    // text, which is shown as is.
                                    BasePage.showErrorDialog(SelfBanklist.this, jsonObjectMRRESP.getString("STMSG"), R.drawable.error);
                                }
                                BasePage.dismissProgress();

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A missing key, a reply without braces and malformed JSON all end
                                // here with the generic error.
                                BasePage.showErrorDialog(SelfBanklist.this, getResources().getString(R.string.common_error), R.drawable.error);
                                BasePage.dismissProgress();
                            }
                        } else {
                            BasePage.showErrorDialog(SelfBanklist.this, getResources().getString(R.string.common_error), R.drawable.error);
                            BasePage.dismissProgress();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        // CLEAR_TOP brings back an existing HomePage and clears the activities above it; the
        // backpage extra tells it where the user came from.
        Intent intent = new Intent(SelfBanklist.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }
}
