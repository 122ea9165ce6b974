/*
 * Runs a two-factor biometric check for an agent: it takes the Aadhaar number, mobile number and
 * method code from the launching intent, captures PID data through an external RD service app, and
 * posts it to a web service. When the user confirms, the KYC spinner picks the path. Position 0
 * first sends a fingerprint INFO intent to the chosen device package, and handleDiscoveryResult
 * then starts the fingerprint CAPTURE. Any other position goes straight to face CAPTURE. Each
 * capture handler stores the result in pidData, asks for confirmation, then builds a Base64 JSON
 * body for postAuthRequest. A success under any method other than "11" posts again as "11", and a
 * success under "11" moves to the next page.
 */
package com.nornenix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.nornenix.adapter.StringListAdapter;
import com.nornenix.callback.ResponseCallback;
import com.nornenix.dialog.DialogBuilderImpl;
import com.nornenix.session.AppSession;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class NPAepsFAAuthentication extends MainActivity {

    /**
     * Request code for the face capture app, matched in onActivityResult to route the result to
     * handleFaceResult.
     */
    private int faceRequestCode = 100;
    /**
     * Package of the RD service app for the selected device type, set by the device spinner
     * listener and saved in preferences. Both the INFO and CAPTURE intents are bound to it with
     * setPackage, so it stays empty until a device type other than position 0 is chosen.
     */
    private String rdServicePackage = "";
    /**
     * Request code for the INFO intent; its result goes to handleDiscoveryResult, which starts the
     * actual fingerprint capture.
     */
    private final int serviceDiscoveryRequestCode = 7006;
    /**
     * Request code for the fingerprint CAPTURE intent started from handleDiscoveryResult; its
     * result goes to handleFingerprintResult.
     */
    private final int fingerprintRequestCode = 7000;
    /**
     * Holds the PID XML returned by the latest capture. The handlers overwrite it, HTML-encode it
     * before the confirmation dialog, and send its trimmed form as RDCI.
     */
    private String pidData = "";
    /**
     * Filled in onCreate with String.valueOf on the "AANO" extra, so a missing extra becomes the
     * four-character text "null" instead of Java null.
     */
    private String aadhaarNo = "";
    private String mobileNo = "";
    /**
     * Method code sent both in the JSON body and in the query string. onCreate shows a pending
     * message for "10" and "11", and handleSessionCheck switches it to "11" after a success under
     * any other code.
     */
    private String authMethod = "";

    private Spinner deviceTypeSpinner;

    /**
     * Device type labels shown in the device spinner; index i here matches index i of the
     * NPRDservicePackage array.
     */
    private ArrayList<String> deviceTypeNames = new ArrayList<>();
    /**
     * KYC type ids indexed by the KYC spinner position; the submit methods read the entry at the
     * selected position as KYCTYP.
     */
    private ArrayList<String> kycTypeIds = new ArrayList<>();

    /**
     * Replaced by a new dialog on every showProgressDialog call; hideProgressDialog acts on the
     * most recent one.
     */
    public ProgressDialog progressDialog;
    public Spinner kycTypeSpinner;

    public final String getPidData() {
        return pidData;
    }

    public final String getRdServicePackage() {
        return rdServicePackage;
    }

    public final void setRdServicePackage(String rdServicePackage) {
        this.rdServicePackage = rdServicePackage;
    }

    public final ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public final void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Cache used by findViewCached, keyed by view id.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();


    /**
     * nextInt(90000000) returns 0 to 89,999,999, so adding 10,000,000 always gives an eight-digit
     * id between 10,000,000 and 99,999,999. For example, a draw of 42 gives "10000042". Each call
     * seeds a new Random from System.nanoTime().
     */
    public final String generateTxnId() {
        Random random = new Random(System.nanoTime());
        int txnId = 10000000 + random.nextInt(90000000);
        return String.valueOf(txnId);
    }

    /**
     * Builds the face capture PidOptions by plain string concatenation with fType "2", pidVer
     * "2.0" and the other Opts left empty. The arguments are inserted without escaping, so none of
     * them may contain quotes or angle brackets.
     */
    private String buildPidOptionsXml(String txnId, String purpose, String wadh, String env) {
        return "<PidOptions ver=\"1.0\" env=\"" + env + "\">"
                + "<Opts fCount=\"\" fType=\"2\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\" format=\"\" pidVer=\"2.0\" timeout=\"\" otp=\"\" wadh=\"" + wadh + "\" posh=\"\" />"
                + "<CustOpts><Param name=\"txnId\" value=\"" + txnId + "\"/><Param name=\"purpose\" value=\"" + purpose + "\"/>" +
                "<Param name=\"language\" value=\"en\"/></CustOpts>"
                + "</PidOptions>";
    }

    /**
     * Returns the Base64 digest of a fixed input and is used as the wadh value in buildPidOptions.
     * If the digest algorithm is unavailable, the checked exception is rethrown unchecked, so
     * callers never see NoSuchAlgorithmException.
     */
    public final String getHashedKey() {
        try {
            return sha256Base64("1000PYNNN");
        } catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Digests the UTF-8 bytes of the input and Base64-encodes the result with NO_WRAP, so the
     * output is a single line with no trailing newline.
     */
    private String sha256Base64(String input) throws NoSuchAlgorithmException {
        MessageDigest sha256 = MessageDigest.getInstance("SHA256");
        byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
        byte[] digest = sha256.digest(bytes);
        return Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    /**
     * Encodes the UTF-8 bytes of a JSON string; all three request builders use it to produce the
     * CData body parameter.
     */
    public final String base64Encode(String encodeMe) {
        byte[] encodeValue = encodeMe.getBytes(StandardCharsets.UTF_8);
        // Unlike NO_WRAP, Base64.DEFAULT breaks lines every 76 characters and ends with a
        // newline. Longer JSON bodies are therefore sent multi-line.
        return Base64.encodeToString(encodeValue, Base64.DEFAULT);
    }

    public final Spinner getKycTypeSpinner() {
        return kycTypeSpinner;
    }

    public final Spinner getDeviceTypeSpinner() {
        return deviceTypeSpinner;
    }

    public final void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public final String getAuthMethod() {
        return authMethod;
    }

    public final String getAadhaarNo() {
        return aadhaarNo;
    }

    public final String getMobileNo() {
        return mobileNo;
    }

    public final void setKycTypeSpinner(Spinner kycTypeSpinner) {
        this.kycTypeSpinner = kycTypeSpinner;
    }

    /**
     * Reached only through finishFromService, after the session-close call started in
     * onBackPressed has responded.
     */
    private void returnResult() {
        // For service type "6" the screen closes without setting a result. For any other type the
        // caller gets RESULT_OK with the "msg" and "Sertype" extras.
        if (!"6".equals(AppSession.getServiceType())) {
            Intent intent = new Intent();
            intent.putExtra("msg", this.getResultMessage());
            intent.putExtra("Sertype", AppSession.getServiceType());
            this.setResult(RESULT_OK, intent);
        }

        this.finish();
    }

    /**
     * Checks input in a fixed order: Aadhaar empty, mobile empty, then mobile length. The first
     * failure shows its message, focuses the matching field and stops, so no capture starts until
     * all three pass.
     */
    private static final void onConfirmClicked(NPAepsFAAuthentication activity, View v) {
        String message;
        if (activity.aadhaarNo.length() == 0) {
            message = activity.getResources().getString(R.string.plsenteraaharno);
            activity.showMessage(activity, message, R.drawable.nperror);
            activity.findViewCached(R.id.npet_uid).requestFocus();
        } else if (activity.mobileNo.length() == 0) {
            message = activity.getResources().getString(R.string.plsentermobileno);
            activity.showMessage(activity, message, R.drawable.nperror);
            activity.findViewCached(R.id.npet_mobile).requestFocus();
        } else if (activity.mobileNo.length() != 10) {
            message = activity.getResources().getString(R.string.plsentermobileno);
            activity.showMessage(activity, message, R.drawable.nperror);
            activity.findViewCached(R.id.npet_mobile).requestFocus();
        } else {
            try {
                Intent intent;
                Intent finalIntent;
                int finalRequestCode;

                Spinner kycSpinner = activity.getKycTypeSpinner();
                // Position 0 of the KYC spinner is the fingerprint path; the KYC listener in
                // onCreate shows the device spinner only for this position.
                if (kycSpinner.getSelectedItemPosition() == 0) {
                    // Position 0 of the device spinner is never saved as a package by its
                    // listener, so it is treated here as no device chosen.
                    if (((Spinner) activity.findViewCached(R.id.npserviceOption)).getSelectedItemPosition() == 0) {
                        activity.showMessage(activity, "Please Select Device Type", R.drawable.nperror);
                        activity.findViewCached(R.id.npserviceOption).requestFocus();
                        return;
                    }

                    // Fingerprint capture starts with a device INFO query, not a capture. The
                    // reply comes back under serviceDiscoveryRequestCode, and
                    // handleDiscoveryResult starts the CAPTURE only when the device reports it is
                    // ready.
                    intent = new Intent("in.gov.uidai.rdservice.fp.INFO");
                    intent.setPackage(activity.rdServicePackage);
                    finalIntent = Intent.createChooser(intent, "Select app for fingerprint capture");
                    finalRequestCode = activity.serviceDiscoveryRequestCode;
                } else {
                    // The face path skips discovery: it sends CAPTURE directly with PidOptions
                    // from buildPidOptions, a new transaction id and env "P". The result is routed
                    // back by faceRequestCode.
                    intent = new Intent("in.gov.uidai.rdservice.face.CAPTURE");
                    intent.setPackage("in.gov.uidai.facerd");

                    intent.putExtra("request", activity.buildPidOptions(activity.generateTxnId(), "P"));
                    finalIntent = Intent.createChooser(intent, "Select app for fingerprint capture");
                    finalRequestCode = activity.faceRequestCode;
                }
                // Any exception while launching, including a missing capture app, is only printed;
                // the user sees no message.
                activity.startActivityForResult(finalIntent, finalRequestCode);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads PID_DATA from the fingerprint app. Non-empty data leads to a confirmation dialog whose
     * OK button calls submitFingerprintAuth, and empty data shows a retry message. A null extras
     * bundle does nothing.
     */
    private void handleFingerprintResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            String msg = "";
            this.pidData = extras.getString("PID_DATA", "");

            if (!"".equals(this.pidData) && this.pidData.length() != 0) {
                try {
                    msg = "Please Confirm Authentication \n                AadhaarNo : " + this.aadhaarNo + "\n                MobileNo : " + this.mobileNo + "\n                 ";
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    showMessage(this, this.getResources().getString(R.string.nperror_occured), R.drawable.nperror);
                }
                // Encoding happens after the message is built, and the encoded form is what
                // submitFingerprintAuth and handleSessionCheck later send as RDCI.
                this.pidData = TextUtils.htmlEncode(this.pidData);

                DialogBuilderImpl dialog = new DialogBuilderImpl(this);
                dialog.setTitle(AppSession.getAppTitle());
                dialog.setMessage(msg);
                dialog.setHeaderColor(R.color.dialogInfoBackgroundColor);
                dialog.setIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                dialog.setCancelable(true);
                dialog.setPositiveButtonText(this.getString(R.string.dialog_ok_button));
                dialog.setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor);
                dialog.setPositiveButtonTextColor(R.color.white);
                // Only the positive button submits. Cancelling the dialog keeps the encoded
                // pidData in the field but sends nothing.
                dialog.setPositiveButtonClick(() -> submitFingerprintAuth(this));
                dialog.show();
            } else {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror);
            }

        }
    }

    /**
     * Posts the captured fingerprint data as a Base64 JSON body. If filling the object throws, the
     * exception is printed and the object filled so far is still encoded and posted.
     */
    private static final void submitFingerprintAuth(NPAepsFAAuthentication activity) {
        JSONObject jsonRequestDataObj = new JSONObject();

        try {
            jsonRequestDataObj.put("SSNID", AppSession.getSessionId());
            jsonRequestDataObj.put("ASKEY", AppSession.getAccessKey());
            jsonRequestDataObj.put("Method", activity.authMethod);
            jsonRequestDataObj.put("UID", activity.aadhaarNo);
            jsonRequestDataObj.put("CNO", activity.mobileNo);
            jsonRequestDataObj.put("BIN", 0);
            jsonRequestDataObj.put("BNM", "");
            jsonRequestDataObj.put("AMT", 0);
            jsonRequestDataObj.put("TMD", "31");
            jsonRequestDataObj.put("LAT", AppSession.getLatitude());
            jsonRequestDataObj.put("LNG", AppSession.getLongitude());
            jsonRequestDataObj.put("RDCI", activity.pidData.trim());
            Spinner kycSpinner = activity.getKycTypeSpinner();
            // The KYC spinner position indexes kycTypeIds; for example, position 1 sends
            // npkyctypeid[1]. The id array must have an entry for every option in npkyctypeoption.
            jsonRequestDataObj.put("KYCTYP", activity.kycTypeIds.get(kycSpinner.getSelectedItemPosition()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encodedData = activity.base64Encode(jsonRequestDataObj.toString());
        // The method goes into the query string as well as the JSON body, for example
        // "&Method=10".
        String method = "&Method=" + activity.authMethod;
        activity.postAuthRequest(method, encodedData);
    }

    /**
     * Reads the face app's "response" extra and passes it to XmlParser.parse, which yields an
     * error code and error text. Only code "0" leads to the confirmation dialog. Any other code,
     * or a failed parse that returns null, clears pidData and shows a message, so a rejected
     * capture can never be submitted.
     */
    private final void handleFaceResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            String msg = "";
            this.pidData = "";
            this.pidData = extras.getString("response", "");
            if (this.pidData.length() == 0) {
                showMessage(this, "Empty data capture , please try again", R.drawable.nperror);
                return;
            }

            // first is the error code and second is the error text shown to the user when the code
            // is not "0".
            androidx.core.util.Pair<String, String> xml = XmlParser.parse(this.pidData);
            if (xml != null) {
                String errCode = xml.first;
                String errInfo = xml.second;
                if (!"0".equals(errCode)) {
                    this.pidData = "";
                    showMessage(this, errInfo, R.drawable.nperror);
                    return;
                }
                try {
                    msg = "Please Confirm Authentication \n                AadhaarNo : " + this.aadhaarNo + "\n                MobileNo : " + this.mobileNo + "\n                 ";
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    showMessage(this, this.getResources().getString(R.string.nperror_occured), R.drawable.nperror);
                }
                this.pidData = TextUtils.htmlEncode(this.pidData);

                DialogBuilderImpl dialog = new DialogBuilderImpl(this);
                dialog.setTitle(AppSession.getAppTitle());
                dialog.setMessage(msg);
                dialog.setHeaderColor(R.color.dialogInfoBackgroundColor);
                dialog.setIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                dialog.setCancelable(true);
                dialog.setPositiveButtonText(this.getString(R.string.dialog_ok_button));
                dialog.setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor);
                dialog.setPositiveButtonTextColor(R.color.white);
                dialog.setPositiveButtonClick(() -> submitFaceAuth(this));
                dialog.show();
            } else {
                this.pidData = "";

                showMessage(this, "Failed to parse XML Data", R.drawable.nperror);
            }
        }
    }

    /**
     * Builds the same payload as submitFingerprintAuth, field for field, including KYCTYP; only
     * the dialog that calls it differs.
     */
    private static final void submitFaceAuth(NPAepsFAAuthentication activity) {
        JSONObject jsonRequestDataObj = new JSONObject();

        try {
            jsonRequestDataObj.put("SSNID", AppSession.getSessionId());
            jsonRequestDataObj.put("ASKEY", AppSession.getAccessKey());
            jsonRequestDataObj.put("Method", activity.authMethod);
            jsonRequestDataObj.put("UID", activity.aadhaarNo);
            jsonRequestDataObj.put("CNO", activity.mobileNo);
            jsonRequestDataObj.put("BIN", 0);
            jsonRequestDataObj.put("BNM", "");
            jsonRequestDataObj.put("AMT", 0);
            jsonRequestDataObj.put("TMD", "31");
            jsonRequestDataObj.put("LAT", AppSession.getLatitude());
            jsonRequestDataObj.put("LNG", AppSession.getLongitude());
            jsonRequestDataObj.put("RDCI", activity.pidData.trim());
            Spinner kycSpinner = activity.getKycTypeSpinner();
            jsonRequestDataObj.put("KYCTYP", activity.kycTypeIds.get(kycSpinner.getSelectedItemPosition()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String encodedData = activity.base64Encode(jsonRequestDataObj.toString());
        String method = "&Method=" + activity.authMethod;
        activity.postAuthRequest(method, encodedData);
    }

    /**
     * Handles the INFO reply. An RD_SERVICE_INFO containing "NOTREADY" shows the device status
     * message. Other non-empty info starts the fingerprint CAPTURE under fingerprintRequestCode,
     * and empty info shows the alternate status message.
     */
    private final void handleDiscoveryResult(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            String rdServiceInfo = extras.getString("RD_SERVICE_INFO", "");
            if (rdServiceInfo == null) {
                return;
            }

            if (rdServiceInfo.contains("NOTREADY")) {
                this.showMessage(this, this.getString(R.string.nprdservicestatus), R.drawable.nperror);
                return;
            }
            // Reads the same extra a second time, so it holds the same value already checked for
            // "NOTREADY".
            String serviceInfo = extras.getString("RD_SERVICE_INFO", "");
            if (serviceInfo != null && !"".equals(serviceInfo) && serviceInfo.length() != 0) {
                try {
                    Intent intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE");
                    intent.setPackage(this.rdServicePackage);

                    // The contents of <additional_info> from the device info are passed on as custom options.
                    String deviceInfo = "";
                    try {
                        String rawDeviceInfo = extras.getString("DEVICE_INFO", "");
                        // Example: DEVICE_INFO "<x><additional_info><Param
                        // a=\"1\"/></additional_info></x>" yields "<Param a=\"1\"/>". If the
                        // closing tag is missing, the second substring throws, the exception is
                        // printed, and deviceInfo keeps the text after the opening tag.
                        if (rawDeviceInfo.contains("<additional_info>")) {
                            deviceInfo = rawDeviceInfo;
                            deviceInfo = deviceInfo.substring(deviceInfo.indexOf("<additional_info>") + "<additional_info>".length());
                            deviceInfo = deviceInfo.substring(0, deviceInfo.indexOf("</additional_info>"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Requests one finger (fCount "1", fType "2") with the options shown here. The
                    // device's additional info is placed unchanged inside CustOpts.
                    String pidOptions = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" format=\"0\" " +
                            "pidVer=\"2.0\" timeout=\"50000\" otp=\"\" wadh=\"\" posh=\"UNKNOWN\"/><CustOpts>" + deviceInfo + "</CustOpts></PidOptions>";
                    intent.putExtra("PID_OPTIONS", pidOptions);
                    Intent chooser = Intent.createChooser(intent, "Select app for fingerprint capture");
                    this.startActivityForResult(chooser, this.fingerprintRequestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.showMessage(this, this.getString(R.string.nprdservicestatusother), R.drawable.nperror);
            }
        } else {
            Toast.makeText(this, "b null ", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the progress dialog, then posts the Base64 JSON as the CData body parameter. The
     * method fragment is appended after "?", so "&Method=11" gives a query of "?&Method=11". The
     * listener below parses the reply and shows the matching dialog.
     */
    private void postAuthRequest(String method, String postData) {
        showProgressDialog(this);
        String url = "https://api.rechargehub.example/NPWAPIWH/AEPS1Service.ashx?" + method;

        ANRequest.PostRequestBuilder request = AndroidNetworking.post(url);
        request.setPriority(Priority.MEDIUM);

        request.addBodyParameter("CData", postData);
        request.setContentType("application/text");
        request.build().getAsString(new StringRequestListener() {
            // Runs when the user confirms a success dialog. Under method "11" it opens NPAeps or
            // NPAdharpay according to the "nextpagenm" extra, and stays on this screen if the
            // extra matches neither. Under any other method it switches to "11" and posts again
            // with the same pidData. So a successful "10" call is always followed by an "11" call,
            // and only the success of that call leaves the screen.
            private void handleSessionCheck(NPAepsFAAuthentication activity) {
                if ("11".equals(activity.getAuthMethod())) {
                    String nextPage = activity.getIntent().getStringExtra("nextpagenm");
                    Intent intent;
                    // The extra must be present, since equals is called on it directly.
                    if (nextPage.equals(activity.getResources().getString(R.string.aeps))) {
                        intent = new Intent(activity, NPAeps.class);
                    } else {
                        nextPage = activity.getIntent().getStringExtra("nextpagenm");
                        if (!nextPage.equals(activity.getResources().getString(R.string.aadharpay))) {
                            return;
                        }

                        intent = new Intent(activity, NPAdharpay.class);
                    }

                    intent.putExtra("pagenm", "Home");
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    // finish runs after the next page has started, so back navigation from that
                    // page does not return here.
                    activity.finish();
                    activity.markAuthDone(true);
                } else {
                    activity.setAuthMethod("11");
                    // This second payload has no KYCTYP field, unlike the payloads built by the
                    // two submit methods.
                    JSONObject jsonRequestDataObj = new JSONObject();

                    try {
                        jsonRequestDataObj.put("SSNID", AppSession.getSessionId());
                        jsonRequestDataObj.put("ASKEY", AppSession.getAccessKey());
                        jsonRequestDataObj.put("Method", activity.getAuthMethod());
                        jsonRequestDataObj.put("UID", activity.getAadhaarNo());
                        jsonRequestDataObj.put("CNO", activity.getMobileNo());
                        jsonRequestDataObj.put("BIN", 0);
                        jsonRequestDataObj.put("BNM", "");
                        jsonRequestDataObj.put("AMT", 0);
                        jsonRequestDataObj.put("TMD", "31");
                        jsonRequestDataObj.put("LAT", AppSession.getLatitude());
                        jsonRequestDataObj.put("LNG", AppSession.getLongitude());
                        jsonRequestDataObj.put("RDCI", activity.getPidData().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String encodedData = activity.base64Encode(jsonRequestDataObj.toString());
                    String nextMethod = "&Method=" + activity.getAuthMethod();
                    // The new request gets its own listener, so its success dialog leads back to
                    // handleSessionCheck, this time with authMethod already "11".
                    sendAuthRequest(activity, nextMethod, encodedData);
                }

            }

            // Acknowledges the Error dialog shown when Success is "null". The next three handlers
            // do the same for the top-level Error dialog, the JSON dialog with neither key, and
            // the non-JSON dialog.
            private void onSuccessErrorAck(NPAepsFAAuthentication activity) {
                activity.markAuthDone(true);
            }

            private void onErrorAck(NPAepsFAAuthentication activity) {
                activity.markAuthDone(true);
            }

            private void onInfoAck(NPAepsFAAuthentication activity) {
                activity.markAuthDone(true);
            }

            private void onRawResponseAck(NPAepsFAAuthentication activity) {
                activity.markAuthDone(true);
            }

            @Override
            public void onResponse(String response) {
                try {
                    NPAepsFAAuthentication activity = NPAepsFAAuthentication.this;
                    if (response.startsWith("{")) {
                        activity.hideProgressDialog();

                        JSONObject jObject = new JSONObject(response);
                        if (jObject.has("Success")) {
                            // Android's getString returns "null" for a JSON null, so a null value
                            // and the literal text "null" are both treated as no success.
                            if (!"null".equals(jObject.getString("Success"))) {
                                DialogBuilderImpl dialog = new DialogBuilderImpl(activity);
                                dialog.setTitle(AppSession.getAppTitle());
                                dialog.setMessage(jObject.getString("Success"));
                                dialog.setHeaderColor(R.color.dialogSuccessBackgroundColor);
                                dialog.setIconAndColor(R.drawable.succes, R.color.white);
                                dialog.setCancelable(true);
                                dialog.setPositiveButtonText(activity.getString(R.string.dialog_ok_button));
                                dialog.setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor);
                                dialog.setPositiveButtonTextColor(R.color.white);
                                dialog.setPositiveButtonClick(() -> handleSessionCheck(activity));
                                dialog.show();
                            } else {
                                if (!jObject.has("Error")) {
                                    // With Success "null" and no usable Error, nothing is shown;
                                    // the progress dialog is already hidden, and the user stays on
                                    // the screen.
                                    return;
                                }

                                if ("null".equals(jObject.getString("Error"))) {
                                    return;
                                }

                                DialogBuilderImpl dialog = new DialogBuilderImpl(activity);
                                dialog.setTitle(AppSession.getAppTitle());
                                dialog.setMessage(jObject.getString("Error"));
                                dialog.setHeaderColor(R.color.dialogErrorBackgroundColor);
                                dialog.setIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                                dialog.setCancelable(true);
                                dialog.setPositiveButtonText(activity.getString(R.string.dialog_ok_button));
                                dialog.setPositiveButtonBackgroundColor(R.color.dialogErrorBackgroundColor);
                                dialog.setPositiveButtonTextColor(R.color.white);
                                dialog.setPositiveButtonClick(() -> onSuccessErrorAck(activity));
                                dialog.show();
                            }
                        } else if (jObject.has("Error")) {
                            if ("null".equals(jObject.getString("Error"))) {
                                return;
                            }

                            DialogBuilderImpl dialog = new DialogBuilderImpl(activity);
                            dialog.setTitle(AppSession.getAppTitle());
                            dialog.setMessage(jObject.getString("Error"));
                            dialog.setHeaderColor(R.color.dialogErrorBackgroundColor);
                            dialog.setIconAndColor(R.drawable.ic_dialog_error, R.color.white);
                            dialog.setCancelable(true);
                            dialog.setPositiveButtonText(activity.getString(R.string.dialog_ok_button));
                            dialog.setPositiveButtonBackgroundColor(R.color.dialogErrorBackgroundColor);
                            dialog.setPositiveButtonTextColor(R.color.white);
                            dialog.setPositiveButtonClick(() -> onErrorAck(activity));
                            dialog.show();
                        } else {
                            // JSON with neither key is shown with its braces removed; for example,
                            // {"Msg":"Done"} is shown as "Msg":"Done".
                            String msg = response.replace("{", "").replace("}", "");
                            DialogBuilderImpl dialog = new DialogBuilderImpl(activity);
                            dialog.setTitle(AppSession.getAppTitle());
                            dialog.setMessage(msg);
                            dialog.setHeaderColor(R.color.dialogInfoBackgroundColor);
                            dialog.setIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                            dialog.setCancelable(true);
                            dialog.setPositiveButtonText(activity.getString(R.string.dialog_ok_button));
                            dialog.setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor);
                            dialog.setPositiveButtonTextColor(R.color.white);
                            dialog.setPositiveButtonClick(() -> onInfoAck(activity));
                            dialog.show();
                        }
                    } else {
                        // Non-JSON replies, such as plain text or an HTML page, are shown
                        // unchanged in an info dialog.
                        activity.hideProgressDialog();
                        DialogBuilderImpl dialog = new DialogBuilderImpl(activity);
                        dialog.setTitle(AppSession.getAppTitle());
                        dialog.setMessage(response);
                        dialog.setHeaderColor(R.color.dialogInfoBackgroundColor);
                        dialog.setIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                        dialog.setCancelable(true);
                        dialog.setPositiveButtonText(activity.getString(R.string.dialog_ok_button));
                        dialog.setPositiveButtonBackgroundColor(R.color.dialogInfoBackgroundColor);
                        dialog.setPositiveButtonTextColor(R.color.white);
                        dialog.setPositiveButtonClick(() -> onRawResponseAck(activity));
                        dialog.show();
                    }
                } catch (JSONException e) {
                    // A malformed JSON body is shown as an error. The progress dialog was already
                    // hidden above.
                    e.printStackTrace();
                    showMessage(NPAepsFAAuthentication.this, getString(R.string.nperror_occured), R.drawable.nperror);
                }

            }

            @Override
            public void onError(ANError anError) {
                NPAepsFAAuthentication.this.hideProgressDialog();
                NPAepsFAAuthentication.this.showMessage(NPAepsFAAuthentication.this, "Anerror" + anError.getErrorDetail(), R.drawable.nperror);
            }
        });
    }

    /**
     * Static entry point the inner listener uses to start the second request from
     * handleSessionCheck.
     */
    public static final void sendAuthRequest(NPAepsFAAuthentication activity, String method, String postData) {
        activity.postAuthRequest(method, postData);
    }

    /**
     * Static entry point the session-close callback in onBackPressed uses to return the result and
     * finish.
     */
    public static final void finishFromService(NPAepsFAAuthentication activity) {
        activity.returnResult();
    }

    public final void markAuthDone(boolean done) {
    }

    @Override
    public void hideProgressDialog() {
        if (this.getProgressDialog().isShowing()) {
            this.getProgressDialog().dismiss();
        }
    }

    @Override
    public void showProgressDialog(Context c) {
        try {
            this.setProgressDialog(new ProgressDialog(c));
            this.getProgressDialog().show();
            if (this.getProgressDialog().getWindow() != null) {
                Window window = this.getProgressDialog().getWindow();
                // A transparent background leaves only the custom layout visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            this.getProgressDialog().setContentView(R.layout.npprogress_dialog);
            this.getProgressDialog().setIndeterminate(true);
            this.getProgressDialog().setCancelable(false);
            this.getProgressDialog().setCanceledOnTouchOutside(false);
        } catch (ClassCastException e) {
            e.printStackTrace();
            showMessage(c, c.getResources().getString(R.string.nperror_occured), R.drawable.nperror);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == this.fingerprintRequestCode) {
                if (data != null) {
                    this.handleFingerprintResult(data);
                }

            } else if (requestCode == this.serviceDiscoveryRequestCode) {
                if (data != null) {
                    this.handleDiscoveryResult(data);
                }

            } else if (requestCode == this.faceRequestCode && data != null) {
                this.handleFaceResult(data);
            }
        } else {
            if (requestCode == this.fingerprintRequestCode) {
                this.showMessage(this, "Fingerprint capture failed! , please try again", R.drawable.nperror);
            } else if (requestCode == this.serviceDiscoveryRequestCode) {
                this.showMessage(this, "Service Discovery Failed! , please try again", R.drawable.nperror);
            } else if (requestCode == this.faceRequestCode) {
                this.showMessage(this, "Face capture failed! , please try again", R.drawable.nperror);
            } else {
                this.showMessage(this, "Something went wrong! , please try again", R.drawable.nperror);
            }

        }
    }

    @Override
    public void onBackPressed() {
        boolean sessionActive = AppSession.isSessionActive();
        String serviceType = AppSession.getServiceType();
        if (sessionActive && !"".equals(serviceType)) {
            Log.e("TAG", "onBackPressed: Service Call");
            this.callWebService("<REQTYPE>NPWASC</REQTYPE>", "NPWA_SessionClose",
                    "AppService.asmx", this, new ResponseCallback() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // The default callback runs first; the screen finishes only after the
                    // session-close response arrives.
                    ResponseCallback.super.onResponse(jsonObject);
                    NPAepsFAAuthentication.finishFromService(NPAepsFAAuthentication.this);
                }
            });
        } else {
            Log.e("TAG", "onBackPressed: Service Failed");
            startActivity(new Intent(this, NPHomePage.class));
            this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            this.finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.np_aepsfaauthentication);
        // parseColor throws IllegalArgumentException unless the session theme colour is in a form
        // such as "#3F51B5" or "#AA3F51B5".
        int color = Color.parseColor(AppSession.getThemeColor());
        ColorDrawable mColorDrawable = new ColorDrawable(color);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setBackgroundDrawable(mColorDrawable);
        TextView txtMobileNumber = this.findViewById(R.id.npet_mobile);
        TextView txtAadhaarNo = this.findViewById(R.id.npet_uid);
        Button button = this.findViewById(R.id.buttonConfirm);
        this.deviceTypeSpinner = this.findViewById(R.id.npserviceOption);
        this.setKycTypeSpinner(this.findViewById(R.id.sp_np_kyc_type));
        Intent intent = this.getIntent();
        this.aadhaarNo = String.valueOf(intent.getStringExtra("AANO"));
        this.mobileNo = String.valueOf(intent.getStringExtra("Mob"));
        this.authMethod = String.valueOf(intent.getStringExtra("Method"));

        if ("10".equals(authMethod)) {
            showMessage(this, "Agent 2FA Registration is pending", R.drawable.ic_dialog_info);
        } else if ("11".equals(authMethod)) {
            showMessage(this, "Agent 2FA Authentication is pending", R.drawable.ic_dialog_info);
        }

        this.getKycTypeSpinner().setVisibility(View.VISIBLE);

        txtAadhaarNo.setText(this.aadhaarNo);
        txtMobileNumber.setText(this.mobileNo);
        // Maps each device type label to the package at the same index. If NPRDservicePackage is
        // shorter than NPRDserviceType, the loop below throws ArrayIndexOutOfBoundsException.
        HashMap<String, String> typeToPackage = new HashMap<>();
        String[] deviceServiceTypes = this.getResources().getStringArray(R.array.NPRDserviceType);
        String[] deviceServicePackages = this.getResources().getStringArray(R.array.NPRDservicePackage);
        String[] kycTypeStrings = this.getResources().getStringArray(R.array.npkyctypeoption);
        ArrayList<String> kycTypes = new ArrayList<>(Arrays.asList(kycTypeStrings));
        String[] kycTypeIdStrings = this.getResources().getStringArray(R.array.npkyctypeid);
        this.kycTypeIds = new ArrayList<>(Arrays.asList(kycTypeIdStrings));

        this.deviceTypeNames = new ArrayList<>(Arrays.asList(deviceServiceTypes));

        for (int i = 0; i < deviceServiceTypes.length; ++i) {
            typeToPackage.put(deviceServiceTypes[i], deviceServicePackages[i]);
        }

        StringListAdapter deviceTypesAdapter = new StringListAdapter(this, R.layout.np_listview_raw, R.id.desc, this.deviceTypeNames);
        this.deviceTypeSpinner.setAdapter(deviceTypesAdapter);

        // Selects the spinner entry whose package matches the saved one; because labels and
        // packages share indices, index i selects the matching label. If several packages match,
        // the last one wins.
        String savedPackage = this.getPreferences(MODE_PRIVATE).getString(this.getString(R.string.np_selectedservies), "");
        for (int i = 0; i < deviceServicePackages.length; ++i) {
            if (savedPackage.equals(deviceServicePackages[i])) {
                this.deviceTypeSpinner.setSelection(i);
            }
        }

        StringListAdapter kycTypesAdapter = new StringListAdapter(this, R.layout.np_listview_raw, R.id.desc, kycTypes);
        this.getKycTypeSpinner().setAdapter(kycTypesAdapter);
        // Position 0 shows the device spinner and every other position hides it, in step with the
        // fingerprint and face branches of onConfirmClicked.
        this.getKycTypeSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Spinner deviceSpinner = NPAepsFAAuthentication.this.getDeviceTypeSpinner();
                deviceSpinner.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.deviceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // Position 0 is skipped, so choosing it neither clears rdServicePackage nor
                // overwrites the saved package. The selection set at startup also fires this
                // listener and saves the same package again.
                if (position > 0) {
                    String selectedType = NPAepsFAAuthentication.this.getDeviceTypeSpinner().getSelectedItem().toString();
                    // Looked up by label, so two identical labels resolve to the package listed
                    // last in the loop above.
                    NPAepsFAAuthentication.this.setRdServicePackage(typeToPackage.get(selectedType));
                    SharedPreferences sPrefs = NPAepsFAAuthentication.this.getPreferences(MODE_PRIVATE);
                    if (sPrefs == null) {
                        return;
                    }

                    SharedPreferences.Editor editor = sPrefs.edit();
                    editor.putString(NPAepsFAAuthentication.this.getString(R.string.np_selectedservies), NPAepsFAAuthentication.this.getRdServicePackage());
                    // apply writes asynchronously, and the value is read back in the next
                    // onCreate.
                    editor.apply();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The click handler is static and receives this activity explicitly, reading its fields
        // directly.
        button.setOnClickListener(view -> onConfirmClicked(this, view));
    }

    /**
     * Caches only views that were found; a miss is not cached, so the next call looks the id up
     * again.
     */
    public View findViewCached(int id) {
        View view = this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);

            if (view != null) {
                this.viewCache.put(id, view);
            }
        }

        return view;
    }

    /**
     * Builds face PidOptions with purpose "auth" and wadh set to getHashedKey(); onConfirmClicked
     * passes env "P" and a new id from generateTxnId.
     */
    public final String buildPidOptions(String txnId, String env) {
        return this.buildPidOptionsXml(txnId, "auth", this.getHashedKey(), env);
    }
}
