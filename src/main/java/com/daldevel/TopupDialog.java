/*
 * Shows a dialog with a topup order's amount and id, plus a remarks field. Accept sends action "1"
 * and reject sends action "9" through sendTopupRequest. That method builds an XML request from the
 * session's mobile number and SMS password, wraps it in SOAP and posts it on the shared Volley
 * queue under the tag "TaskCmn_Req", with a progress dialog showing. The "MRRESP" block of the
 * reply is stored in UserSession. STCODE "0" also updates the balance, shows a toast, closes the
 * dialog and calls the host's showResult; any other code shows STMSG in an error dialog. Views are
 * bound in onCreateView and wired in onActivityCreated, which runs after it.
 */
package com.daldevel;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.AppController;
import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.model.AppConfig;
import com.norvalia.model.UserSession;
import com.norvalia.interfaces.ResultCallback;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

/**
 * The dialog takes its arguments through the constructor, which the ValidFragment lint check
 * flags, so that check is suppressed. The constructor also keeps them in the arguments Bundle, from
 * which a dialog the framework makes again (rotation, restore) through the empty constructor reads
 * them.
 */
@SuppressLint("ValidFragment")
public class TopupDialog extends DialogFragment {
    /**
     * amount, orderId and walletType are reloaded from the arguments in onActivityCreated.
     * remarksText holds the remarks from the last button press.
     */
    String amount, orderId, walletType, remarksText;
    TextView orderIdView, amountView;
    Button rejectButton, acceptButton;
    BaseActivity activity;
    EditText remarksInput;
    /**
     * Set first by the constructor and then replaced by the host activity in onActivityCreated.
     * The response callbacks use it for toasts, dialogs and the ResultCallback cast.
     */
    Context context;
    com.google.android.material.textfield.TextInputLayout inputLayout;

    public TopupDialog(Context context, String amount, String orderId, String walletType) {
        this.context = context;
        this.amount = amount;
        this.orderId = orderId;
        this.walletType = walletType;
        Bundle args = new Bundle();
        args.putString("amount", amount);
        args.putString("orderId", orderId);
        args.putString("walletType", walletType);
        setArguments(args);
    }

    /**
     * Used by the framework when it recreates the dialog; the fields are then filled from the
     * restored arguments.
     */
    public TopupDialog() {
    }


    /**
     * amount, orderId, action and the walletType field must be non-null; otherwise trim() throws,
     * and the outer catch only logs the error. walletType is read from the field, not passed in.
     */
    public void sendTopupRequest(String amount, String orderId, String remarks,
                                 String action) {

        try {


            if (BasePage.isNetworkConnected(getActivity())) {

                String reqString;
                // The buttons pass EditText text, which is never null, so they take the else
                // branch. An empty remark still yields "<REM></REM>", the same as this branch.
                if (remarks == null) {

                    reqString = "<MRREQ><REQTYPE>TRA</REQTYPE><MOBILENO>"
                            + UserSession.getMobileNo().trim()
                            + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim()
                            + "</SMSPWD><ORDERID>"
                            + orderId.trim() + "</ORDERID><AMOUNT>"
                            + amount.trim() + "</AMOUNT><ACTION>"
                            + action.trim() + "</ACTION><REM></REM><WT>"
                            + walletType.trim() + "</WT></MRREQ>";

                } else {

                    reqString = "<MRREQ><REQTYPE>TRA</REQTYPE><MOBILENO>"
                            + UserSession.getMobileNo().trim()
                            + "</MOBILENO><SMSPWD>" + UserSession.getSmsPwd().trim()
                            + "</SMSPWD><ORDERID>"
                            + orderId.trim() + "</ORDERID><AMOUNT>"
                            + amount.trim() + "</AMOUNT><ACTION>"
                            + action.trim() + "</ACTION><REM>" + TextUtils.htmlEncode(remarks.trim())
                            + "</REM><WT>" + walletType.trim() + "</WT></MRREQ>";
                }

                final String SOAP_ACTION = "TopupRequestAction";
                final String soapRequest = BasePage.buildSoapRequest(reqString,
                        SOAP_ACTION);

                try {
                    String URL = AppConfig.getBaseUrl() + "service.asmx";

                    Request<String> stringRequest = new StringRequest(Request.Method.POST, URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(
                                        String response) {

                                    Log.d("821", response);
                                    // Cancels any other queued requests with the same tag once
                                    // this reply has arrived.
                                    AppController.getInstance().getRequestQueue().cancelAll("TaskCmn_Req");
                                    if (response != null && !response.isEmpty()) {
                                        try {
                                            // Keeps the text from the first '{' to the last '}',
                                            // so JSON wrapped in a SOAP envelope is extracted. If
                                            // there is no '{', indexOf returns -1, substring
                                            // throws, and the catch shows error 821.
                                            JSONObject object = new JSONObject(response.substring(response.indexOf("{"),response.lastIndexOf("}") + 1));
                                            Log.d("jsonObject asynctask2","" + object);

                                            JSONObject obj = object.getJSONObject("MRRESP");

                                            // getString throws if STCODE or STMSG is missing,
                                            // which also leads to the 821 error dialog.
                                            String statuscode = obj.getString("STCODE");
                                            String stmsg =obj.getString("STMSG");

                                            UserSession.setStMsg(stmsg);
                                            UserSession.setStCode(statuscode);
                                            BasePage.dismissProgress();
                                            // Only STCODE "0" counts as success. The host activity
                                            // must implement ResultCallback; otherwise the cast
                                            // throws and the catch shows error 821. The dialog may
                                            // be closed already.
                                            if (statuscode.equals("0")) {
                                                // BALANCE is read only on success, so a failure
                                                // reply need not contain it.
                                                UserSession.setBalance(obj.getString("BALANCE"));
                                                Toast.makeText(context, UserSession.getStMsg(),
                                                        Toast.LENGTH_LONG).show();
                                                if (getDialog() != null) getDialog().dismiss();
                                                ((ResultCallback) context).showResult();
                                            } else {
                                                BasePage.showErrorDialog(context, obj.getString("STMSG"),
                                                        R.drawable.error);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            e.printStackTrace();
                                            Crashlytics.logException(e);
                                            BasePage.dismissProgress();
                                            BasePage.showErrorDialog(
                                                    context,
                                                    "821  " + context.getResources()
                                                            .getString(R.string.error_occured),
                                                    R.drawable.error);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(
                                VolleyError error) {
                            VolleyLog.d("821", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgress();
                            // activity is the BaseActivity created in onCreateView; it only
                            // supplies the error text here.
                            String err = activity.getVolleyErrorMessage(context, "821", error);
                            BasePage.showErrorDialog(context, err, R.drawable.error);

                        }
                    }) {

                        @Override
                        public byte[] getBody() {
                            // Sends the SOAP envelope as the raw POST body, encoded with the
                            // platform default charset.
                            return soapRequest.getBytes();
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/soap+xml";
                        }

                    };

                    // Allows one retry with the same timeout (a backoff multiplier of 1.0), so a
                    // slow server may receive the POST twice.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(AppStrings.requestTimeoutMs, 1,
                            1.0f));
                    // The progress dialog is shown before the request is queued. The response and
                    // error listeners both dismiss it.
                    BasePage.showProgressDialog(getActivity());
                    AppController.getInstance().addToRequestQueue(stringRequest, "TaskCmn_Req");

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            } else {
                BasePage.showErrorDialog(getActivity(), getResources().getString(R.string.checkinternet),
                        R.drawable.error);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // From here on the host activity serves as the context, including on a recreated dialog
        // whose constructor received none.
        context = getActivity();
        amount = getArguments().getString("amount");
        orderId = getArguments().getString("orderId");
        walletType = getArguments().getString("walletType");
        amountView.setText(amount);
        orderIdView.setText(orderId);

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarksText = remarksInput.getText().toString();
                // Action "9" is reject and "1" is accept; the only other difference between the
                // two paths is the button.
                sendTopupRequest(amount, orderId, remarksText, "9");

            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remarksText = remarksInput.getText().toString();
                sendTopupRequest(amount, orderId, remarksText, "1");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the layout's root layout params are ignored; the dialog
        // sizes the view.
        View v = inflater.inflate(R.layout.trl_customdialoglayout, null, false);
        remarksInput = (EditText) v.findViewById(R.id.remarks);
        inputLayout = (com.google.android.material.textfield.TextInputLayout) v.findViewById(R.id.inputlayoutId);
        orderIdView = (TextView) v.findViewById(R.id.dialog_oid);
        amountView = (TextView) v.findViewById(R.id.topup_amnt);
        acceptButton = (Button) v.findViewById(R.id.btnAccept);
        rejectButton = (Button) v.findViewById(R.id.btnReject);
        // This instance is used only for getVolleyErrorMessage in the error listener.
        activity = new BaseActivity();
        inputLayout.setHint("Remarks");
        // getDialog() is non-null only when this fragment is shown as a dialog.
        getDialog().setTitle("Topup");
        return v;
    }
}
