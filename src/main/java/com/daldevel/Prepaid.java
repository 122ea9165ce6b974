/*
 * Drives a prepaid mobile recharge screen. onCreate finds the views, loads the operator list into
 * a spinner, installs a crash handler, asks for contacts permission, wires the listeners and
 * starts the last-recharge fetch. Each server call posts an MRREQ XML body wrapped by
 * BasePage.buildSoapRequest, cuts a JSON object out of the reply, and reads MRRESP, where STCODE
 * is the status and STMSG holds either one object, an array or an error text. There are two plan
 * flows: View Plans leads to a circle list dialog and then an HTML plan page, and the offer button
 * leads to a plan list dialog whose onResult fills the amount field. Submit validates the input,
 * disables itself and shows a confirmation; CONFIRM hands off to showPaymentOptions or
 * payFromWallet, and the WalletListener callbacks re-enable the button.
 */
package com.daldevel;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppController;
import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.adapter.LastRechargeAdapter;
import com.norvalia.model.AppConfig;
import com.norvalia.beans.CircleItem;
import com.norvalia.model.LastRechargeItem;
import com.norvalia.beans.PlanItem;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.UserSession;
import com.norvalia.callbacks.WalletListener;
import com.crashlytics.android.Crashlytics;
import com.daldevel.adapter.CircleListAdapter;
import com.daldevel.adapter.RofferPlanAdapter;
import com.daldevel.adapter.SpinnerAdapter;
import com.daldevel.crash.CrashHandler;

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
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WalletListener provides the payment callbacks onPaymentSuccess and onWalletChanged, and
 * ResponseListener provides onResult. All three run against the views that onCreate sets up, so
 * none of them is meaningful before onCreate has run.
 */
public class Prepaid extends BaseActivity implements WalletListener, ResponseListener {
    /**
     * Static, so it outlives this activity and is shared by every instance. It is replaced by a
     * fresh list only when a LASTRECH reply has status "0" and an STMSG that is an array or an
     * object. Until then it stays null, or keeps whatever an earlier reply left in it. It holds at
     * most four entries.
     */
    public static ArrayList<LastRechargeItem> lastThreeRecharges = null;

    /**
     * Used as the Log.d tag in the networking error handlers. It is also passed to
     * loadOperatorServices and put in front of the error text in onRequestPermissionsResult.
     */
    String logTag = "555";
    /**
     * Copied from the selected operator's service code in the operator spinner listener, and sent
     * as SERID in the GPROD and GSPLAN requests. It stays empty until an operator has been
     * selected.
     */
    String serviceCode = "";
    /**
     * circleId and circleCode are filled only by the circle spinner listener, and only when
     * circleAdapter has at least one item.
     */
    Integer circleId;
    String circleCode;

    /**
     * Replaced each time showCircleDialog runs. Both the circle dialog's click handler and the
     * circle spinner listener read items from it by position.
     */
    CircleListAdapter circleAdapter;
    /**
     * Built once in onCreate and reused for every submit. Each click sets the title, icon, message
     * and both buttons again before show(), so each dialog gets the current text and listeners.
     */
    AlertDialog.Builder confirmDialogBuilder;
    /**
     * Set in the operator spinner listener, and only when the session allows multiple service
     * types. At submit it decides whether the radio buttons are consulted or topup is forced.
     */
    boolean topupOnly;

    /**
     * Holds the raw STMSG of the last LASTRECH reply. Its runtime type (JSONArray or JSONObject)
     * picks the parsing branch.
     */
    Object stMessage;

    ArrayList<OperatorItem> operatorList;
    RadioGroup rechargeTypeGroup;
    RadioButton topupRadio, schemeRadio;

    /**
     * Written only by fetchLastRecharges' response handler. fetchCircleList declares a local
     * mrResponse that hides this field, so the circle flow never touches it.
     */
    JSONObject rootResponse, mrResponse;
    Button submitButton, viewPlansButton;
    /**
     * rechargeType is "0" for topup or "1" for scheme and goes unchanged into the payment calls.
     * serviceId is read from a string resource and picks which operators loadOperatorServices
     * returns.
     */
    String rechargeType, serviceId, operatorName, operatorCode;

    EditText mobileField;
    EditText amountField;
    EditText pinField;
    LinearLayout rofferButton;

    SpinnerAdapter operatorAdapter;
    Spinner operatorSpinner, circleSpinner;
    /**
     * Parsed from the amount field on each submit click, and only when the field has text.
     */
    double amount;
    /**
     * Set by showRofferDialog and dismissed by onResult, so onResult relies on showRofferDialog
     * having run first.
     */
    Dialog planDialog;

    /**
     * Service IDs for which an operator counts as topup-only when multiple service types are
     * enabled. They are matched as exact strings against OperatorItem.getServiceId().
     */
    public static String[] topupServiceIds = new String[]{"1", "4", "3", "5", "6", "9", "17", "18"};

    RecyclerView lastRechargeList;

    /**
     * Wraps the array in a list view of it and uses equals-based contains, so the match is exact
     * and case-sensitive. For example, "4" matches, while " 4" or "04" do not. Passing a null
     * array throws NullPointerException from Arrays.asList.
     */
    public static boolean isInArray(String[] arr, String targetValue) {
        return Arrays.asList(arr).contains(targetValue);
    }
    /**
     * Checks the customer number, then, if online, posts a GPROD request for the selected
     * operator's service code and shows the returned plans in showRofferDialog. A failing status
     * shows the server's message, and a transport error or parse failure shows the generic error
     * dialog. The outer catch only covers exceptions thrown while the request is being built and
     * sent.
     */
    private void fetchRofferPlans() {
        try {
            // The pattern needs exactly ten digits with a first digit of 6 to 9. "9876543210"
            // passes, while "5876543210" and "98765" fail and land in the else branch, which moves
            // focus to the mobile field.
            if (mobileField.getText().toString().length() != 0 && mobileField.getText().toString().matches("^[6-9][0-9]{9}$")) {
                // Offline, the error dialog is shown before any progress dialog is opened, so
                // there is nothing to dismiss.
                if (BasePage.isNetworkConnected(this)) {
                    BasePage.showProgressDialog(this);
                    // The session mobile number and SMS password are trimmed. The customer number
                    // goes in as typed, after the pattern check above has limited it to ten
                    // digits.
                    String xmlReq = "<MRREQ>" +
                            "<REQTYPE>GPROD</REQTYPE>" +
                            "<MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO>" +
                            "<SMSPWD>" + UserSession.getSmsPassword().trim() + "</SMSPWD>" +
                            "<SERID>" + serviceCode + "</SERID>" +
                            "<MOBILE>" + mobileField.getText().toString() + "</MOBILE>" +
                            "</MRREQ>";
                    // The MRREQ body and the service method name are handed to
                    // BasePage.buildSoapRequest, and the string it returns is sent as the raw
                    // request body.
                    String strRequest = BasePage.buildSoapRequest(xmlReq, "GetPrepaidROffer_Dynamic");
                    ANRequest.PostRequestBuilder prepaidRofferRequest = AndroidNetworking.post("https://www.topup-portal.example/service/OtherService.asmx");
                    prepaidRofferRequest.setContentType("application/soap+xml");
                    prepaidRofferRequest.addByteBody(strRequest.getBytes());
                    // The tag names this request inside the networking library, so it can be
                    // picked out by tag, for example to cancel it.
                    prepaidRofferRequest.setTag("GetPrepaidROffer_Dynamic");
                    prepaidRofferRequest.setPriority(Priority.HIGH);
                    prepaidRofferRequest.build().getAsString(new StringRequestListener() {
                        public void onError(ANError error) {
                            // A non-zero error code means the server answered with an error
                            // status, so its code and body are logged. Zero means no server
                            // response was received, so only the detail is logged.
                            if (error.getErrorCode() != 0) {
                                Log.d(logTag, "" + error.getErrorCode() + "-" + error.getErrorBody() + "-" + error.getErrorDetail());
                            } else {
                                Log.d(logTag, error.getErrorDetail());
                            }
                            BasePage.dismissProgress();
                            BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                        public void onResponse(String json) {
                            // An empty body skips all handling, including dismissProgress. In that
                            // case the progress dialog stays up until onPause dismisses it.
                            if (!json.isEmpty()) {
                                try {
                                    // Takes everything from the first '{' to the last '}'
                                    // inclusive, which pulls the JSON out of the surrounding SOAP
                                    // text. For example, "<r>{\"MRRESP\":{...}}</r>" becomes
                                    // "{\"MRRESP\":{...}}". With no '{' the substring call throws,
                                    // and the catch shows the generic error.
                                    JSONObject jsonObject = new JSONObject(json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                                    // org.json's getInt also accepts a numeric string, so STCODE
                                    // given as "0" or as 0 both compare equal to zero here.
                                    int statusCode = jsonObject.getInt("STCODE");
                                    // Read before the status check, but used only as the error
                                    // text when the status is not zero.
                                    String statusMessage = jsonObject.getString("STMSG");
                                    if (statusCode == 0) {
                                        Object statusObj = jsonObject.get("STMSG");
                                        ArrayList<PlanItem> planItems = new ArrayList<>();

                                        // The server sends an array when there are several plans
                                        // and a bare object when there is one, and both cases end
                                        // up in planItems. Each plan must have RS and DESC; if
                                        // either is missing, a JSONException sends control to the
                                        // catch and the generic error.
                                        if (statusObj instanceof JSONArray) {
                                            JSONArray planArray = jsonObject.getJSONArray("STMSG");
                                            for (int i = 0; i < planArray.length(); i++) {
                                                JSONObject planObject = planArray.getJSONObject(i);
                                                PlanItem planItem = new PlanItem();

                                                planItem.setAmount(planObject.getString("RS"));
                                                planItem.setDescription(planObject.getString("DESC"));
                                                planItems.add(planItem);
                                            }
                                        } else {
                                            JSONObject planObject = jsonObject.getJSONObject("STMSG");

                                            PlanItem planItem = new PlanItem();

                                            planItem.setAmount(planObject.getString("RS"));
                                            planItem.setDescription(planObject.getString("DESC"));
                                            planItems.add(planItem);
                                        }
                                        // The dialog is shown before dismissProgress runs. The
                                        // progress dialog is closed right after on the same path.
                                        showRofferDialog(planItems);
                                    } else {
                                        BasePage.showErrorDialog(Prepaid.this, statusMessage, R.drawable.error);
                                    }
                                    BasePage.dismissProgress();
                                } catch (Exception ex) {
                                    BasePage.dismissProgress();
                                    ex.printStackTrace();
                                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }
                    });
                } else {
                    BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            } else {
                mobileField.requestFocus();
                BasePage.showErrorDialog(this, getResources().getString(R.string.plsentermobileno),
                        R.drawable.error);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Fetches the circle list for View Plans. Unlike the other fetches it uses Volley and takes
     * its URL from AppConfig, and RequestBuilder.buildRequest("GCRL") builds the request body. On
     * success the names go to showCircleDialog. Any other status shows a toast prefixed "571".
     */
    public void fetchCircleList() {
        try {
            BasePage.showProgressDialog(this);
            String strRequest = BasePage.buildSoapRequest(RequestBuilder.buildRequest("GCRL"), "GetMplanCircleList");
            String url = AppConfig.getBaseUrl() + "OtherService.asmx";
            // getBody() supplies the SOAP bytes and getBodyContentType() the content type used for this request.
            Request<String> circleListRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        public void onResponse(String json) {
                            // A null or empty body is ignored, and the progress dialog stays open
                            // in that case as well.
                            if (json != null && !json.isEmpty()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + jsonObject);
                                    JSONObject mrResponse = jsonObject.getJSONObject("MRRESP");
                                    String statusCode = mrResponse.getString("STCODE");
                                    // The status code is stored in UserSession before it is
                                    // checked, so failures are recorded there too.
                                    UserSession.setStatusCode(statusCode);
                                    Object stMsgObj = mrResponse.get("STMSG");
                                    if (statusCode.equals("0")) {
                                        ArrayList<CircleItem> circleList = new ArrayList<>();
                                        CircleItem circle;

                                        // If STMSG is neither an array nor an object, for example
                                        // a plain string with status "0", the list stays empty and
                                        // an empty circle dialog is still shown.
                                        if (stMsgObj instanceof JSONArray) {
                                            JSONArray circleArray = mrResponse.getJSONArray("STMSG");
                                            for (int i = 0; i < circleArray.length(); i++) {
                                                JSONObject circleObject = circleArray.getJSONObject(i);

                                                circle = new CircleItem();
                                                // Only the circle name is filled in. The circle
                                                // spinner listener reads getCircleId(), which is
                                                // never set from this reply.
                                                circle.setCircleName(circleObject.getString("CIRNM"));
                                                circleList.add(circle);
                                            }
                                        } else if (stMsgObj instanceof JSONObject) {
                                            JSONObject status = mrResponse.getJSONObject("STMSG");

                                            circle = new CircleItem();
                                            circle.setCircleName(status.getString("CIRNM"));
                                            circleList.add(circle);
                                        }
                                        showCircleDialog(circleList);
                                    } else {
                                        // The error text is saved in UserSession and then read
                                        // back for the toast.
                                        String errMsg = mrResponse.getString("STMSG");
                                        UserSession.setStatusMessage(errMsg);
                                        Toast.makeText(Prepaid.this, "571 " + UserSession.getStatusMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    BasePage.dismissProgress();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    BasePage.dismissProgress();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Runs on Volley errors such as a timeout or an HTTP error status. It
                        // closes the progress dialog, logs, reports the error to Crashlytics and
                        // shows a toast built by getVolleyErrorMessage.
                        public void onErrorResponse(VolleyError volleyError) {
                            BasePage.dismissProgress();
                            VolleyLog.d("571", "Error: " + volleyError.getMessage());
                            Crashlytics.logException(volleyError);
                            Toast.makeText(Prepaid.this, "571 " + getVolleyErrorMessage(Prepaid.this, "571", volleyError), Toast.LENGTH_LONG).show();
                        }
                    }) {
                public byte[] getBody() {
                    return strRequest.getBytes();
                }

                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // Volley's DefaultRetryPolicy with one retry and a backoff multiplier of 1.0 grows the
            // timeout by itself before the retry. If timeoutMillis were 30000, the first try would
            // wait 30 s and the retry 60 s.
            circleListRequest.setRetryPolicy(new DefaultRetryPolicy(BasePage.timeoutMillis, 1, 1.0f));
            // The tag "CircleList_Req" identifies this request in the shared request queue that
            // AppController owns.
            AppController.getInstance().addToRequestQueue(circleListRequest, "CircleList_Req");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called once at the end of onCreate. On status "0" it fills lastThreeRecharges and attaches
     * it to lastRechargeList. Any other status shows the server message in a toast.
     */
    public void fetchLastRecharges() {
        String strRequest;
        try {
            BasePage.showProgressDialog(this);
            String xmlReq = "<MRREQ>" +
                    "<REQTYPE>LASTRECH</REQTYPE>" +
                    "<MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + UserSession.getSmsPassword().trim() + "</SMSPWD>" +
                    "</MRREQ>";
            strRequest = BasePage.buildSoapRequest(xmlReq, "GetLastRecharge");
            ANRequest.PostRequestBuilder lastRechargeRequest = AndroidNetworking.post("https://www.topup-portal.example/service/service.asmx");
            lastRechargeRequest.setContentType("application/soap+xml");
            lastRechargeRequest.addByteBody(strRequest.getBytes());
            lastRechargeRequest.setTag("GetLastRecharge");
            lastRechargeRequest.setPriority(Priority.HIGH);
            lastRechargeRequest.build().getAsString(new StringRequestListener() {
                public void onError(ANError error) {
                    if (error.getErrorCode() != 0) {
                        Log.d(logTag, "" + error.getErrorCode() + "-" + error.getErrorBody() + "-" + error.getErrorDetail());
                    } else {
                        Log.d(logTag, error.getErrorDetail());
                    }
                    BasePage.dismissProgress();
                    Toast.makeText(Prepaid.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                }

                public void onResponse(String json) {
                    if (!json.isEmpty()) {
                        try {
                            // Stored in fields, unlike the other fetches, so the parsed reply
                            // stays on the activity after the callback returns.
                            rootResponse = new JSONObject(json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + rootResponse);

                            mrResponse = rootResponse.getJSONObject("MRRESP");

                            String statusCode = mrResponse.getString("STCODE");

                            // Compared as a string, so a code of "00" or " 0" would not count as
                            // success.
                            if (statusCode.equals("0")) {
                                UserSession.setStatusCode(statusCode);
                                stMessage = mrResponse.get("STMSG");

                                if (stMessage instanceof JSONArray) {
                                    JSONArray lastRechargeArray = mrResponse.getJSONArray("STMSG");
                                    lastThreeRecharges = new ArrayList<>();

                                    // Keeps at most the first four entries: 7 entries give 4,
                                    // exactly 4 give 4, 3 give 3, and 2 or fewer give all of them.
                                    // Every kept entry needs all six keys. If any is missing, a
                                    // JSONException sends control to the catch and the generic
                                    // error toast.
                                    if (lastRechargeArray.length() > 4) {
                                        for (int i = 0; i < 4; i++) {
                                            JSONObject jsonObject = lastRechargeArray.getJSONObject(i);
                                            LastRechargeItem lastRecharge = new LastRechargeItem();
                                            lastRecharge.setServiceName(jsonObject.getString("SERNAME"));
                                            lastRecharge.setCustomerNo(jsonObject.getString("CUSTNO"));
                                            lastRecharge.setAmount(jsonObject.getString("AMT"));
                                            lastRecharge.setStatus(jsonObject.getString("STATUS"));
                                            lastRecharge.setServiceType(jsonObject.getString("SERTYPE"));
                                            lastRecharge.setTransactionNo(jsonObject.getString("TRNNO"));

                                            lastThreeRecharges.add(lastRecharge);
                                        }
                                    } else if (lastRechargeArray.length() == 4) {
                                        for (int i = 0; i < 4; i++) {
                                            JSONObject jsonObject = lastRechargeArray.getJSONObject(i);
                                            LastRechargeItem lastRecharge = new LastRechargeItem();
                                            lastRecharge.setServiceName(jsonObject.getString("SERNAME"));
                                            lastRecharge.setCustomerNo(jsonObject.getString("CUSTNO"));
                                            lastRecharge.setAmount(jsonObject.getString("AMT"));
                                            lastRecharge.setStatus(jsonObject.getString("STATUS"));
                                            lastRecharge.setServiceType(jsonObject.getString("SERTYPE"));
                                            lastRecharge.setTransactionNo(jsonObject.getString("TRNNO"));

                                            lastThreeRecharges.add(lastRecharge);
                                        }
                                    } else if (lastRechargeArray.length() == 3) {
                                        for (int i = 0; i < 3; i++) {
                                            JSONObject jsonObject = lastRechargeArray.getJSONObject(i);
                                            LastRechargeItem lastRecharge = new LastRechargeItem();
                                            lastRecharge.setServiceName(jsonObject.getString("SERNAME"));
                                            lastRecharge.setCustomerNo(jsonObject.getString("CUSTNO"));
                                            lastRecharge.setAmount(jsonObject.getString("AMT"));
                                            lastRecharge.setStatus(jsonObject.getString("STATUS"));
                                            lastRecharge.setServiceType(jsonObject.getString("SERTYPE"));
                                            lastRecharge.setTransactionNo(jsonObject.getString("TRNNO"));

                                            lastThreeRecharges.add(lastRecharge);
                                        }
                                    } else if (lastRechargeArray.length() <= 2) {
                                        for (int i = 0; i < lastRechargeArray.length(); i++) {
                                            JSONObject jsonObject = lastRechargeArray.getJSONObject(i);
                                            LastRechargeItem lastRecharge = new LastRechargeItem();
                                            lastRecharge.setServiceName(jsonObject.getString("SERNAME"));
                                            lastRecharge.setCustomerNo(jsonObject.getString("CUSTNO"));
                                            lastRecharge.setAmount(jsonObject.getString("AMT"));
                                            lastRecharge.setStatus(jsonObject.getString("STATUS"));
                                            lastRecharge.setServiceType(jsonObject.getString("SERTYPE"));
                                            lastRecharge.setTransactionNo(jsonObject.getString("TRNNO"));

                                            lastThreeRecharges.add(lastRecharge);
                                        }
                                    }
                                } else if (stMessage instanceof JSONObject) {
                                    JSONObject jsonObject = mrResponse.getJSONObject("STMSG");
                                    lastThreeRecharges = new ArrayList<>();

                                    LastRechargeItem lastRecharge = new LastRechargeItem();
                                    lastRecharge.setServiceName(jsonObject.getString("SERNAME"));
                                    lastRecharge.setCustomerNo(jsonObject.getString("CUSTNO"));
                                    lastRecharge.setAmount(jsonObject.getString("AMT"));
                                    lastRecharge.setStatus(jsonObject.getString("STATUS"));
                                    lastRecharge.setServiceType(jsonObject.getString("SERTYPE"));
                                    lastRecharge.setTransactionNo(jsonObject.getString("TRNNO"));

                                    lastThreeRecharges.add(lastRecharge);
                                } else {
                                    // Reached when status is "0" but STMSG is neither an array nor
                                    // an object. lastThreeRecharges is then not replaced, so the
                                    // adapter below gets whatever an earlier reply left there,
                                    // which may be null.
                                    String errMsg = mrResponse.getString("STMSG");
                                    UserSession.setStatusMessage(errMsg);
                                }
                                // Rebuilt on every successful reply from the current static list,
                                // using the row layout lastthreerecharge_custom.
                                LastRechargeAdapter adapter = new LastRechargeAdapter(Prepaid.this, lastThreeRecharges, R.layout.lastthreerecharge_custom);
                                // The list is not reversed.
                                lastRechargeList.setLayoutManager(new LinearLayoutManager(Prepaid.this, RecyclerView.VERTICAL, false));
                                lastRechargeList.setAdapter(adapter);

                                BasePage.dismissProgress();
                            } else {
                                // Show Warning Message
                                Toast toast;
                                toast = Toast.makeText(Prepaid.this, "" +
                                        mrResponse.getString("STMSG"), Toast.LENGTH_LONG);
                                toast.show();
                            }
                            // Runs on both the success and the failure path. On success it follows
                            // the dismissProgress call already made above.
                            BasePage.dismissProgress();
                        } catch (Exception ex) {
                            BasePage.dismissProgress();
                            ex.printStackTrace();
                            Toast.makeText(Prepaid.this, getResources().getString(R.string.error_occured), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a GSPLAN request for the selected operator's service code and the given circle name,
     * which comes from a tap in the circle dialog. On status "0", STMSG is Base64-decoded into
     * HTML for showPlansWebView. Otherwise STMSG is shown as the error.
     */
    public void fetchSimplePlans(String circle) {
        try {
            BasePage.showProgressDialog(this);
            String xmlReq = "<MRREQ>" +
                    "<REQTYPE>GSPLAN</REQTYPE>" +
                    "<MOBILENO>" + UserSession.getMobileNo().trim() + "</MOBILENO>" +
                    "<SMSPWD>" + UserSession.getSmsPassword().trim() + "</SMSPWD>" +
                    "<SERID>" + serviceCode + "</SERID>" +
                    "<CIRCLE>" + circle + "</CIRCLE>" +
                    "</MRREQ>";
            String strRequest = BasePage.buildSoapRequest(xmlReq, "GetSimplePlan");
            ANRequest.PostRequestBuilder simplePlanRequest = AndroidNetworking.post("https://www.topup-portal.example/service/OtherService.asmx");
            simplePlanRequest.setContentType("application/soap+xml");
            simplePlanRequest.addByteBody(strRequest.getBytes());
            simplePlanRequest.setTag("GetSimplePlan");
            simplePlanRequest.setPriority(Priority.HIGH);
            simplePlanRequest.build().getAsString(new StringRequestListener() {
                public void onError(ANError error) {
                    if (error.getErrorCode() != 0) {
                        Log.d(logTag, "" + error.getErrorCode() + "-" + error.getErrorBody() + "-" + error.getErrorDetail());
                    } else {
                        Log.d(logTag, error.getErrorDetail());
                    }
                    BasePage.dismissProgress();
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                }

                public void onResponse(String json) {
                    if (!json.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                            int statusCode = jsonObject.getInt("STCODE");

                            if (statusCode == 0) {
                                // Invalid Base64 makes Base64.decode throw
                                // IllegalArgumentException, and the catch turns that into the
                                // generic error dialog.
                                String planHtml = new String(Base64.decode(jsonObject.getString("STMSG"), Base64.DEFAULT), "UTF-8");
                                showPlansWebView(planHtml);
                            } else {
                                BasePage.showErrorDialog(Prepaid.this, jsonObject.getString("STMSG"), R.drawable.error);
                            }
                            BasePage.dismissProgress();
                        } catch (Exception ex) {
                            BasePage.dismissProgress();
                            ex.printStackTrace();
                            BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new plan list dialog on each call and keeps it in planDialog so that onResult can
     * close it. The list uses RofferPlanAdapter with this activity passed in.
     */
    void showRofferDialog(ArrayList<PlanItem> rofferList) {
        planDialog = new Dialog(Prepaid.this, R.style.DialogSlideAnim);
        int sdkVer = Build.VERSION.SDK_INT;
        Window window;

        // Both branches give the window a transparent background. On KITKAT and above,
        // requireNonNull makes a missing window fail at once with NullPointerException.
        if (sdkVer >= Build.VERSION_CODES.KITKAT) {
            window = Objects.requireNonNull(planDialog.getWindow());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            planDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // FEATURE_NO_TITLE must be requested before setContentView, or Android throws.
        planDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        planDialog.setContentView(R.layout.product_fragment_layout);
        planDialog.setCancelable(true);
        ListView plansListView = (ListView) planDialog.findViewById(R.id.product_listview);

        // A one-pixel divider between plan rows.
        plansListView.setDividerHeight(1);
        RofferPlanAdapter adapter = new RofferPlanAdapter(this, R.layout.roffer_plan_row, rofferList);
        plansListView.setAdapter(adapter);
        plansListView.setTextFilterEnabled(true);
        planDialog.show();
    }

    /**
     * Shows the circle names in a list dialog. Tapping a row starts fetchSimplePlans for that
     * circle and closes the dialog. The dialog is a final local so that the click listener can
     * dismiss it.
     */
    void showCircleDialog(ArrayList<CircleItem> circleList) {
        final Dialog dialog = new Dialog(Prepaid.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.product_fragment_layout);
        dialog.setCancelable(true);
        ListView plansListView = (ListView) dialog.findViewById(R.id.product_listview);
        plansListView.setDividerHeight(1);
        circleAdapter = new CircleListAdapter(this, R.layout.listview_raw, circleList);
        plansListView.setAdapter(circleAdapter);
        plansListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> adapter,
                    View view,
                    int position,
                    long id) {
                // The tapped position indexes the circleAdapter created just above, so the item
                // matches the row that was shown.
                CircleItem circle = circleAdapter.getItem(position);

                // Opens the progress dialog for the plan request before this circle dialog is
                // dismissed on the next line.
                fetchSimplePlans(circle.getCircleName());
                dialog.dismiss();
            }
        });
        plansListView.setTextFilterEnabled(true);
        dialog.show();
    }

    /**
     * Opens a new dialog on each call and shows the decoded plan HTML in its WebView.
     */
    void showPlansWebView(String html) {
        Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_plans_layout);
        dialog.setCancelable(true);
        WebView webView = dialog.findViewById(R.id.webview);
        // The HTML is re-encoded to Base64 (NO_PADDING) and loaded with the "base64"
        // encoding. This stops '#' or '%' in the markup from being read as URL escapes by
        // loadData.
        webView.loadData(Base64.encodeToString(html.getBytes(), Base64.NO_PADDING),
                "text/html", "base64");
        dialog.show();
    }


    /**
     * Runs after a successful payment. It re-enables submit, calls BasePage.sendBalanceUpdate,
     * then returns to HomePage with the same flags, extra and slide animation as onBackPressed,
     * and finishes this activity.
     */
    @Override
    public void onPaymentSuccess() {

        submitButton.setClickable(true);
        BasePage.sendBalanceUpdate(this);
        Intent intent = new Intent(this, HomePage.class);
        // With FLAG_ACTIVITY_CLEAR_TOP an existing HomePage is reused and any activities
        // above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    /**
     * Any status re-enables submit. The status value itself is not read.
     */
    @Override
    public void onWalletChanged(int status) {
        submitButton.setClickable(true);
    }

    /**
     * Puts the chosen text, for example "199", into the amount field and closes the plan dialog.
     * planDialog must already have been created by showRofferDialog.
     */
    @Override
    public void onResult(String text) {
        planDialog.dismiss();
        amountField.setText(text);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // The super call comes first so the base class still gets every result, including those
        // for request codes this screen does not handle.
        super.onActivityResult(reqCode, resultCode, data);

        // Request code 3 matches the contact pick started from the mobile field's touch listener.
        // A null phone result leaves the field unchanged.
        if (reqCode == 3 && resultCode == RESULT_OK && data != null) {
            // getContactNumber reads the picked contact from the result intent.
            String res = getContactNumber(data);

            if (res != null) {
                mobileField.setText(res);
            }
        }
    }

    /**
     * super.onBackPressed() is not called. Instead the screen always opens HomePage and then
     * finishes itself.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        // FLAG_ACTIVITY_CLEAR_TOP, as in onPaymentSuccess. Back always goes to HomePage, never to the
        // previous activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);

        finish();
    }

    /**
     * The order matters: setContentView must run before any findViewById, and the listeners need
     * every view field assigned before they can be triggered. The last step, fetchLastRecharges,
     * needs lastRechargeList, which is found earlier.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepaid);

        // The default handler is process-wide. The instanceof check stops each new Prepaid
        // instance from replacing a CrashHandler that is already installed.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();
        // The prepaid service ID comes from resources and, together with the "pr" flag, chooses
        // the operators that loadOperatorServices loads.
        serviceId = getResources().getString(R.string.prepaidserviceid);
        Prepaid.this.showTitle(getResources().getString(R.string.lbl_prepaid));
        rechargeTypeGroup = findViewById(R.id.radioGroup1);
        topupRadio = findViewById(R.id.radio0);
        schemeRadio = findViewById(R.id.radio1);
        mobileField = findViewById(R.id.pCustomermobile);
        amountField = findViewById(R.id.pAmount);

        TextView instruction = Prepaid.this.findViewById(R.id.note);
        viewPlansButton = findViewById(R.id.viewPlans);
        circleSpinner = findViewById(R.id.circleList);
        rofferButton = findViewById(R.id.btnRoffer);
        TextView operatorNameView = findViewById(R.id.opername);
        pinField = findViewById(R.id.pPin);

        operatorSpinner = findViewById(R.id.oprList);
        LinearLayout rechargeHead = findViewById(R.id.rtypeRadio);

        lastRechargeList = findViewById(R.id.lasttrn);

        operatorList = new ArrayList<>();
        // Replaces the empty list made on the line above.
        operatorList = loadOperatorServices(this, serviceId, "pr", logTag);

        operatorAdapter = new SpinnerAdapter(this, R.layout.spinner_item_row, operatorList, "pr");
        // Every click handler treats spinner position 0 as no operator selected.
        operatorSpinner.setAdapter(operatorAdapter);

        try {
            // Both levels are parsed only when both strings are non-empty. If the first parses and
            // the second throws NumberFormatException, primaryLevel is already updated while
            // secondaryLevel keeps its old value. The pair is compared later when CONFIRM chooses
            // the payment path.
            if (!UserSession.getPrimaryLevel().equalsIgnoreCase("") && !UserSession.getSecondaryLevel().equalsIgnoreCase("")) {
                AppStrings.primaryLevel = Integer.parseInt(UserSession.getPrimaryLevel());
                AppStrings.secondaryLevel = Integer.parseInt(UserSession.getSecondaryLevel());
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        confirmDialogBuilder = new AlertDialog.Builder(this);
        // Hidden at start. The operator listener hides it again, so the radio buttons are never
        // shown on this screen.
        rechargeTypeGroup.setVisibility(View.GONE);
        String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
        // Request code 1 is matched in onRequestPermissionsResult.
        if (!BasePage.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        mobileField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // getCompoundDrawables() returns left, top, right, bottom, so index 2 is the
                // right-hand drawable.
                int DRAWABLE_RIGHT = 2;

                // Fires only on ACTION_UP whose raw X reaches the right compound drawable.
                // With right = 1000 and a 60 px icon, touches at X >= 940 open the contact picker.
                // The field must have a right drawable, since index 2 of getCompoundDrawables() is
                // read with no null check.
                if (event.getAction() == MotionEvent.ACTION_UP && event.getRawX() >= (mobileField.getRight() - mobileField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                    // ACTION_PICK with the phone content type opens a phone-number picker. Its
                    // result comes back to onActivityResult with request code 3.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 3);
                    return true;
                }
                // Returning false for every other touch leaves normal focus, cursor and typing
                // behaviour in place.
                return false;
            }
        });
        operatorSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    // Also fires for the spinner's first selection, so these fields get position
                    // 0's values without a tap. BaseActivity.selectedOperatorCode is static and is
                    // what both payment calls receive.
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                        OperatorItem operator = operatorAdapter.getItem(pos);
                        BaseActivity.selectedOperatorCode = operator.getResponseText();

                        operatorName = operator.getOperatorName();
                        operatorCode = operator.getOperatorCode();
                        serviceCode = operator.getServiceCode();

                        if (UserSession.isMultiServiceType()) {
                            // For example, an operator whose service ID is "4" makes topupOnly
                            // true, while "2" makes it false.
                            if (isInArray(topupServiceIds, operator.getServiceId())) {
                                topupOnly = true;
                            } else {
                                topupOnly = false;
                            }
                            // The radio group stays hidden whatever operator is picked.
                            rechargeTypeGroup.setVisibility(View.GONE);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
        circleSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                        // Guards against an adapter that holds no circles, so getItem(pos) is only
                        // called when there is at least one item.
                        if (circleAdapter.getCount() > 0) {
                            CircleItem circle = circleAdapter.getItem(pos);

                            circleCode = circle.getCircleName();
                            circleId = circle.getCircleId();
                        }
                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
        // Needs an operator to be selected, because the circle and plan requests use that
        // operator's service code.
        viewPlansButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsselectoperatoroption),
                            R.drawable.error);
                } else {
                    fetchCircleList();
                }
            }

        });
        // Only the visibility is set here. At submit, UserSession.isPinRequired() is checked again
        // before the PIN is validated.
        if (UserSession.isPinRequired()) {
            pinField.setVisibility(View.VISIBLE);
        } else {
            pinField.setVisibility(View.GONE);
        }
        submitButton = findViewById(R.id.button4);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (amountField.getText().toString().length() != 0) {
                    // The amount is parsed only when the field has text. The empty check below
                    // runs before amount is tested, so a value left over from an earlier click is
                    // never judged. A decimal amount such as 10.5 is taken as it is.
                    amount = Double.parseDouble(amountField.getText().toString());
                }


                // The checks run in this order, and only the first failing one reports: operator,
                // empty number, length other than 10, empty amount, and amount not above zero.
                // "98765" fails the length check. Unlike fetchRofferPlans there is no digit
                // pattern here, so any ten characters pass.
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    // Prompt user if he has not selected operator
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsselectoperatoroption),
                            R.drawable.error);
                } else if (mobileField.getText().toString().length() == 0) {
                    // Prompt user if he has not entered mobileno.
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsentermobileno),
                            R.drawable.error);
                    // Calls requestFocus with direction 0, which is not one of the View.FOCUS_
                    // constants.
                    mobileField.requestFocus(0);
                } else if (mobileField.getText().toString().length() != 10) {
                    // Prompt user if mobileno. length is not 10
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsenterdigitmobno),
                            R.drawable.error);
                } else if (amountField.getText().toString().length() == 0) {
                    // Prompt user if he has not entered amount
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsenteramnt),
                            R.drawable.error);
                } else if (amount <= 0) {
                    // Prompt user if the amount is not greater than 0
                    BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsentercrectamnt),
                            R.drawable.error);
                } else {
                    // A PIN that fails validatePin shows BasePage.pinErrorMessage and returns
                    // before the button is disabled, so the user can simply fix the PIN and tap
                    // again.
                    if (UserSession.isPinRequired()) {
                        String pin = pinField.getText().toString();
                        if (!validatePin(Prepaid.this, pin)) {
                            BasePage.showErrorDialog(Prepaid.this, BasePage.pinErrorMessage, R.drawable.error);
                            pinField.requestFocus();
                            return;
                        }
                    }
                    // Submit stays unclickable from here until CANCEL, onPaymentSuccess() or
                    // onWalletChanged() re-enables it. This blocks a second confirmation for the same
                    // recharge.
                    submitButton.setClickable(false);
                    String typeLabel = null;
                    // Picks rechargeType and the label for the confirmation text. Topup is used
                    // when multi-service is off or the operator is topup-only; otherwise the
                    // checked radio button decides.
                    if (UserSession.isMultiServiceType()) {
                        //Multiple servicetype is enabled against operator

                        if (topupOnly) {

                            // Default setting with topup selected
                            rechargeType = "0";
                            typeLabel = getResources().getString(R.string.lbl_topup);
                        } else {
                            // Setting the recharge type from the user choice
                            if (topupRadio.isChecked()) {
                                rechargeType = "0";
                                typeLabel = getResources().getString(R.string.lbl_topup);
                            } if (schemeRadio.isChecked()) {
                                rechargeType = "1";
                                typeLabel = getResources().getString(R.string.lbl_scheme);
                            }
                        }
                    } else {
                        // In case of Single servicetype is enabled against operator
                        rechargeType = "0";
                        typeLabel = getResources().getString(R.string.lbl_topup);
                    }
                    try {
                        // Builds the text for the confirmation dialog, for example "Operator :
                        // OpA\nType : Topup\nMobile No : 9876543210\nAmount : 199".
                        userText = "Operator : " + operatorName + "\n" +
                                "Type : " + typeLabel + "\n" +
                                "Mobile No : " + mobileField.getText().toString() + "\n" +
                                "Amount : " + amountField.getText().toString();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                        BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        submitButton.setClickable(true);
                    }
                    // A new dialog is made on each show from the builder's current settings,
                    // including the listeners set just below.
                    confirmDialogBuilder.setTitle(R.string.app_name);
                    confirmDialogBuilder.setIcon(R.drawable.confirmation);
                    confirmDialogBuilder.setMessage(userText);
                    confirmDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);

                            dialog.dismiss();
                            // For example, primaryLevel 3, secondaryLevel 2 and a flag of "1" open
                            // showPaymentOptions, while levels 2 and 2 go straight to
                            // payFromWallet. Both calls parse the amount again from the field
                            // rather than using the amount field, and use the operator code stored
                            // by the spinner listener.
                            if (AppStrings.primaryLevel > AppStrings.secondaryLevel && UserSession.getPaymentOptionFlag().equals("1")) {
                                showPaymentOptions(Prepaid.this, mobileField.getText().toString(),
                                        Double.parseDouble(amountField.getText().toString()), rechargeType, "MobileRecharge", BaseActivity.selectedOperatorCode);
                            } else {
                                payFromWallet(Prepaid.this, mobileField.getText().toString(),
                                        Double.parseDouble(amountField.getText().toString()), rechargeType, "MobileRecharge", BaseActivity.selectedOperatorCode);
                            }
                        }
                    });
                    // Cancelling has to re-enable submit, since it was disabled before this dialog
                    // opened.
                    confirmDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            submitButton.setClickable(true);
                            dialog.dismiss();
                        }
                    });

                    // With back and outside taps disabled, only CONFIRM or CANCEL can close the
                    // dialog, so the clickable state of submit is always settled by one of them.
                    confirmDialogBuilder.setCancelable(false);
                    confirmDialogBuilder.show();
                }

            }

        });

        // The listener validates the inputs before it fetches the offer plans.
        rofferButton.setOnClickListener(new RofferClickListener());



        // Runs on every onCreate, so the last-recharge list is loaded again each time the screen
        // is created.
        fetchLastRecharges();
    }

    @Override
    protected void onPause() {
        // Closing the progress dialog here means a pending request cannot leave it showing after
        // the screen is paused. A later response still calls dismissProgress again.
        super.onPause();
        BasePage.dismissProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the contacts request made in onCreate.
        if (requestCode == 1) {

            // An empty result array, which is what a cancelled request gives, is treated as a
            // denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The dialog is shown and the method returns without rebuilding the operator
                // spinner.
                BasePage.showErrorDialog(this, "Permission Compulsary for Image Save", R.drawable.error);
                return;
            }

            try {
                // Rebuilds the spinner adapter from the same operatorList once the permission is
                // granted. The selection goes back to position 0, so an operator has to be chosen
                // again.
                operatorAdapter = new SpinnerAdapter(this, R.layout.spinner_item_row, operatorList, "pr");
                operatorSpinner.setAdapter(operatorAdapter);
            } catch (Exception ex) {

                BasePage.showErrorDialog(this, logTag + " - " + getResources().getString(R.string.error_occured), R.drawable.error);
                ex.printStackTrace();
            }
        }
    }


    /**
     * Handles taps on the offer button. It checks for a customer number and a selected operator,
     * then calls fetchRofferPlans only when a network is present. When offline, this path shows no
     * message because fetchRofferPlans is never reached.
     */
    class RofferClickListener implements View.OnClickListener {
        public void onClick(View v) {

            // Focus moves to the amount field before validation, so it moves even when an error is
            // shown. fetchRofferPlans moves it back to the mobile field if the number fails its
            // pattern.
            amountField.requestFocus();
            if (mobileField.getText().toString().length() == 0) {
                // Prompt user if he has not entered mobileno.
                BasePage.showErrorDialog(Prepaid.this, "Please Enter Customer Number", R.drawable.error);

            } else if (operatorSpinner.getSelectedItemPosition() == 0) {
                // Prompt user if he has not selected operator
                BasePage.showErrorDialog(Prepaid.this, getResources().getString(R.string.plsselectoperatoroption),
                        R.drawable.error);
            } else {
                if (BasePage.isNetworkConnected(Prepaid.this)) {
                    fetchRofferPlans();
                }
            }
        }

    }
}
