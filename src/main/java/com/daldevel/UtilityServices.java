/*
 * Builds a bill-payment screen whose input form is generated at run time from a server field list.
 * Picking an operator in the top spinner sets serviceId and calls loadFieldList, which appends
 * text inputs and spinners, tagged by field id, to detailContainer. A separate master-list request
 * per choice field fills each spinner. The collector methods read those tagged views back into the
 * shared fieldData string, which the verify, pay and amount-option flows send together with the
 * stored location strings. Location permission and the last known fix are gathered in onCreate,
 * onResume and the permission callbacks, and every server reply is a SOAP text whose embedded JSON
 * carries STCODE and STMSG under MRRESP.
 */
package com.daldevel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.asynctask.SaveAmountOptionTask;
import com.norvalia.interfaces.AmountSelectionListener;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.AmountOption;
import com.norvalia.model.AppConfig;
import com.norvalia.model.FieldModel;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.UserSession;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.crashlytics.android.Crashlytics;
import com.daldevel.adapter.AmountAdapter;
import com.daldevel.adapter.SpinnerAdapter;
import com.daldevel.location.FreshLocationRequest;
import com.daldevel.permission.PermissionCallback;
import com.daldevel.permission.PermissionGroup;
import com.daldevel.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Permission outcomes arrive through PermissionCallback. Extra bill amounts chosen in the bill
 * dialog arrive through onAmountSelected from AmountSelectionListener.
 */
public class UtilityServices extends BaseActivity implements PermissionCallback, AmountSelectionListener {
    /**
     * latitude, longitude and accuracy stay empty strings until fetchLocation finds a last known
     * fix; the bill-dialog payment paths refuse to send while all three are empty. amountFieldTag
     * holds "FIELD" plus the id of the field flagged ISAF, so a verify reply can write the bill
     * amount into that input.
     */
    String source, latitude = "", longitude = "", accuracy = "", customerNameFieldTag, amountFieldTag;
    /**
     * Location permission list, filled in onCreate and fetchLocation. onResume,
     * onRequestPermissionsResult and onPermissionsDenied all test or re-request this array rather
     * than the arrays the callbacks pass in.
     */
    private String[] permissions;
    private PermissionRequest permissionRequest;
    /**
     * Operator list from loadOperatorServices for the current source. It backs operatorAdapter, so
     * it must be replaced together with the adapter, as fetchLocation and
     * onRequestPermissionsResult do.
     */
    private ArrayList<OperatorItem> operators;
    SpinnerAdapter operatorAdapter;
    ArrayList<Option> options;
    TextView noDataView;
    Spinner operatorSpinner;
    /**
     * One FieldModel per server field, in server order. The collectors walk it by index and look
     * up each view by tag, so it must describe exactly the views currently in detailContainer.
     */
    private ArrayList<FieldModel> fields;
    LinearLayout detailContainer;
    /**
     * Output of the collector methods: "id|value" pairs joined by "$". The verify, pay and
     * amount-option requests read it, so it holds the last successful collection until a collector
     * overwrites it.
     */
    private String fieldData;
    private String serviceId;
    Button verifyButton, rechargeButton;
    /**
     * Bill dialog state. billAmount keeps the BAMT figure from the verify reply, selectedAmounts
     * holds the extra amounts last reported to onAmountSelected, and confirmMessage is rebuilt by
     * buildConfirmMessage before each confirmation.
     */
    Dialog billDialog;
    String billAmount = "", confirmMessage = "";
    ArrayList<String> selectedAmounts = new ArrayList<>();
    /**
     * Views inside the bill dialog, assigned by showBillDetailsDialog. They are null until a bill
     * with BILLRESP has been shown, and onAmountSelected and buildConfirmMessage rely on them.
     */
    private TextView totalAmountView, amountAfterCcfView;
    private EditText ccfAmountInput;
    AlertDialog.Builder confirmDialogBuilder;
    ArrayList<AmountOption> amountOptions;

    /**
     * Appends one single-line EditText to detailContainer, wrapped in its own LinearLayout with
     * top padding equal to the horizontal activity margin. The field has the given hint, input
     * type and length cap.
     */
    private void addInputField(String text, String fldid, int inptype, int maxlen) {
        try {
            int horizontalmargin = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
            int dp10 = dpToPx(10, this);

            // Create LinearLayout
            LinearLayout ll = new LinearLayout(this);
            // Create LayoutParams for the EditText
            int height = 0;
            // Height 0 gives full width and wrap-content height.
            LinearLayout.LayoutParams llparam = createFieldLayoutParams(height);

            // Create EditText
            EditText et = new EditText(this);
            // Server fields are tagged "FIELD" plus their id, which is what the collectors and
            // amountFieldTag look up. The PIN field passes "FIELDPIN" already prefixed, so it
            // keeps that tag, and the payment paths find it by that exact string.
            if (!fldid.equals("FIELDPIN"))
                et.setTag("FIELD" + fldid);
            else
                et.setTag(fldid);
            et.setInputType(inptype);
            // LengthFilter stops typed or pasted text at maxlen characters. That is MAXLEN from
            // the field list, or the smspin_length integer resource for the PIN field.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxlen);
            et.setFilters(filterArray);
            et.setHint(text);
            et.setMaxLines(1);
            // dpToPx turns 10dp into device pixels, for example 20 at density 2.0, and that number
            // is passed as the text size.
            et.setTextSize(dp10);
            // The getDrawable overload that takes a theme exists only from Lollipop, so older
            // versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                et.setBackground(getResources().getDrawable(R.drawable.edittext_background, null));
            } else {
                et.setBackground(getResources().getDrawable(R.drawable.edittext_background));
            }
            et.setLayoutParams(llparam);

            // Add EditText to LinearLayout
            ll.setPadding(0, horizontalmargin, 0, 0);
            ll.addView(et);

            // Add LinearLayout to detail container
            detailContainer.addView(ll);
        } catch (Exception e) {
            // Failures are only printed. A field that failed to build is absent from the layout,
            // and a later findViewWithTag for it returns null.
            e.printStackTrace();
        }
    }

    /**
     * Appends a plain TextView at the current end of detailContainer. The master-list reply uses
     * it to show a server status message or a parse failure next to the field name.
     */
    private void addLabel(String text) {
        try {
            // Create Label
            TextView label = new TextView(this);
            label.setText(text);
            // Add Label to detail container
            detailContainer.addView(label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a label, then a spinner tagged "spinner" plus the field id inside a bordered wrapper.
     * It then asynchronously requests that field's choices, so the spinner has no rows until the
     * reply arrives.
     */
    private void addSpinnerField(String labelText, String spinnerId) {
        try {
            // optionList collects the placeholder and the server choices. Its list object is the
            // same one OptionAdapter reads labels from.
            OptionList optionList = new OptionList();
            // Create Label
            TextView label = new TextView(this);
            label.setText(labelText);
            // Create LayoutParams for the label
            int height = 0;
            LinearLayout.LayoutParams llparam = createFieldLayoutParams(height);
            label.setLayoutParams(llparam);
            detailContainer.addView(label, llparam);

            // Create Spinner
            Spinner spinner = new Spinner(this);
            // The tag must match the "spinner" plus getFieldId lookups in the collectors and in
            // buildConfirmMessage.
            spinner.setTag("spinner" + spinnerId);

            // The adapter starts with a count of zero. Rows appear only after addAll copies
            // optionList's entries into the ArrayAdapter, while each row's label is read from the
            // shared list.
            OptionAdapter optadp = new OptionAdapter(this, R.layout.listview_raw, optionList.getOptions());
            spinner.setAdapter(optadp);
            spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Create LinearLayout
            LinearLayout ll = new LinearLayout(this);
            // Create LayoutParams for LinearLayout
            LinearLayout.LayoutParams spnparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not dp.
            spnparam.setMargins(0, 8, 8, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ll.setBackground(getResources().getDrawable(R.drawable.white_background_border, null));
            } else {
                ll.setBackground(getResources().getDrawable(R.drawable.white_background_border));
            }
            // Set LinearLayout Layout Param
            ll.setLayoutParams(spnparam);

            // Add Spinner to LinearLayout
            ll.addView(spinner);

            // Add LinearLayout to detail container
            detailContainer.addView(ll);

            // Each choice field sends its own UB_GetMasterList request keyed by its field id. A
            // form with three choice fields therefore has three requests in flight, and their
            // replies may arrive in any order.
            try {
                if (BasePage.isNetworkConnected(this)) {
                    String req = BasePage.buildSoapRequest(RequestBuilder.masterListRequest(spinnerId), "UB_GetMasterList");

                    AndroidNetworking.post("https://www.service-host.example/ws/Service.asmx")
                            .setContentType("application/soap+xml")
                            .addByteBody(req.getBytes())
                            .setTag("UB_GetMasterList")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsString(new StringRequestListener() {

                                @Override
                                public void onResponse(String response) {
                                    JSONObject jsonObjMain = null;
                                    try {
                                        // The reply is a SOAP envelope, and the JSON is cut from
                                        // the first "{" to the last "}" inclusive. With no braces,
                                        // indexOf gives -1 and substring throws; the catch leaves
                                        // jsonObjMain null and the reply is ignored.
                                        jsonObjMain = new JSONObject(response.substring(response.indexOf("{"), (response.lastIndexOf("}") + 1)));
                                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                    if (jsonObjMain != null) {
                                        try {
                                            JSONObject jsonObject = jsonObjMain.getJSONObject("MRRESP");
                                            int st = jsonObject.getInt("STCODE");
                                            // STCODE 0 means success. STMSG is then either an
                                            // array of DF/VF records or a single object when there
                                            // is only one record, so both shapes are handled.
                                            if (st == 0) {
                                                Object instance = jsonObject.get("STMSG");

                                                options = new ArrayList<>();
                                                if (instance instanceof JSONArray) {
                                                    JSONArray jsonArray = jsonObject.getJSONArray("STMSG");
                                                    int i = 0;
                                                    // Before the first record, index 0 receives the "---
                                                    // Select ---" placeholder with an empty value, so
                                                    // real records land at 1..n. Two records A and B
                                                    // give [Select, A, B]. An empty array makes
                                                    // getJSONObject(0) throw, and the outer catch then
                                                    // adds an "Exception Generate_" label.
                                                    do {
                                                        if (i == 0) {
                                                            Option opt = new Option();
                                                            opt.setLabel("--- Select ---");
                                                            opt.setValue("");
                                                            optionList.addOption(0, opt);
                                                        }
                                                        Option option = new Option();
                                                        final JSONObject op = jsonArray.getJSONObject(i);
                                                        option.setLabel(op.getString("DF"));
                                                        option.setValue(op.getString("VF"));
                                                        i++;
                                                        // i is incremented before the insert, so record i
                                                        // goes to position i+1. That position always equals
                                                        // the current list size, which keeps add(int, E) in
                                                        // range.
                                                        optionList.addOption(i, option);
                                                    } while (i < jsonArray.length());
                                                } else if (instance instanceof JSONObject) {
                                                    // A single object yields the same layout with
                                                    // exactly one real choice, at position 1.
                                                    JSONObject op = jsonObject.getJSONObject("STMSG");
                                                    Option opt = new Option();
                                                    opt.setLabel("--- Select ---");
                                                    opt.setValue("");
                                                    optionList.addOption(0, opt);
                                                    Option option = new Option();
                                                    option.setLabel(op.getString("DF"));
                                                    option.setValue(op.getString("VF"));
                                                    optionList.addOption(1, option);
                                                }
                                                // addAll copies the entries into the adapter's own
                                                // list, and notifyDataSetChanged redraws the
                                                // spinner. The placeholder becomes the initial
                                                // selection at position 0.
                                                optadp.addAll(optionList.getOptions());
                                                optadp.notifyDataSetChanged();
                                            } else {
                                                // On a non-zero status the placeholder is added to
                                                // optionList only. The adapter count stays zero, and
                                                // the server message appears as a label suffixed
                                                // with the field name, placed after whatever views
                                                // exist at that moment.
                                                Option opt = new Option();
                                                opt.setLabel("--- Select ---");
                                                opt.setValue("");
                                                optionList.addOption(0, opt);
                                                addLabel(jsonObject.getString("STMSG") + "_" + labelText);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            addLabel("Exception Generate_" + labelText);
                                        }
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // On a network error only a dialog is shown; the spinner stays
                                    // without rows.
                                    BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            });
                } else {
                    BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the form by the mandatory rule and rebuilds fieldData. A mandatory spinner still on
     * the placeholder (position 0) or a mandatory text field left empty shows a dialog, takes
     * focus and returns false, leaving fieldData as it was. The pay button and both bill-dialog
     * payment paths depend on it.
     */
    private boolean validateAndCollectFields() {
        StringBuilder sb = new StringBuilder();
        try {
            ViewGroup ll = detailContainer;
            for (int i = 0; i < fields.size(); i++) {
                FieldModel model = fields.get(i);
                // "master" and "choice", compared case-insensitively, mean a spinner. Every other
                // type means an EditText, matching how loadFieldList created the views.
                if (model.getFieldType().equalsIgnoreCase("master") || model.getFieldType().equalsIgnoreCase("choice")) {
                    Spinner spinner = ll.findViewWithTag("spinner" + fields.get(i).getFieldId());
                    if (model.isMandatory()) {
                        if (spinner.getSelectedItemPosition() == 0) {
                            BasePage.showErrorDialog(UtilityServices.this, "Please Select " + fields.get(i).getFieldName(), R.drawable.error);
                            spinner.requestFocus();
                            return false;
                        }
                    }
                    sb.append(model.getFieldId());
                    sb.append("|");
                    // A spinner contributes the selected option's value, not its label. An
                    // optional spinner left on the placeholder contributes an empty string.
                    sb.append(((Option) spinner.getSelectedItem()).getValue());
                } else {
                    EditText editText = ll.findViewWithTag("FIELD" + model.getFieldId());
                    boolean required = fields.get(i).isMandatory();
                    if (required) {
                        if (editText.getText().toString().length() > 0) {

                        } else {
                            BasePage.showErrorDialog(UtilityServices.this, "Enter " + model.getFieldName(), R.drawable.error);
                            editText.requestFocus();
                            return false;
                        }
                    }
                    sb.append(fields.get(i).getFieldId());
                    sb.append("|");
                    sb.append(editText.getText().toString());
                }
                sb.append("$");
            }
            // Drops the trailing "$". For example, field 11 with text "9876" and spinner field 12
            // with value "MH" give "11|9876$12|MH". With no fields, sb is empty and substring(0,
            // -1) throws, which the catch turns into an error dialog and false.
            fieldData = sb.toString().substring(0, sb.length() - 1);
            return true;
        } catch (Exception e) {
            // A view missing from the layout (a null tag lookup) also ends here.
            e.printStackTrace();
            BasePage.showErrorDialog(UtilityServices.this, "Error Occured - Get Field Data", R.drawable.error);
            return false;
        }
    }


    /**
     * Run after a successful bill-dialog payment. It resets every mandatory input, putting
     * spinners back on the placeholder and emptying text, then rebuilds fieldData from the reset
     * form. Optional inputs keep their values.
     */
    private void collectFieldData() {
        StringBuilder sb = new StringBuilder();
        try {
            ViewGroup ll = detailContainer;
            for (int i = 0; i < fields.size(); i++) {
                FieldModel model = fields.get(i);
                if (model.getFieldType().equalsIgnoreCase("master") || model.getFieldType().equalsIgnoreCase("choice")) {
                    Spinner spinner = ll.findViewWithTag("spinner" + model.getFieldId());
                    if (model.isMandatory()) {
                        // Only a selection past the placeholder is changed; setSelection(0)
                        // restores the placeholder.
                        if (spinner.getSelectedItemPosition() > 0) {
                            spinner.setSelection(0);
                        }
                    }
                    sb.append(model.getFieldId());
                    sb.append("|");
                    sb.append(((Option) spinner.getSelectedItem()).getValue());
                } else {
                    EditText editText = ll.findViewWithTag("FIELD" + model.getFieldId());
                    boolean required = fields.get(i).isMandatory();
                    if (required) {
                        if (editText.getText().toString().length() > 0) {
                            editText.setText("");
                        }
                    }
                    sb.append(fields.get(i).getFieldId());
                    sb.append("|");
                    sb.append(editText.getText().toString());
                }
                sb.append("$");
            }
            // Same "id|value$" join as the validator. For example, a cleared mandatory field 11
            // and an optional field 13 holding "x" give "11|$13|x".
            fieldData = sb.toString().substring(0, sb.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            BasePage.showErrorDialog(UtilityServices.this, "Error Occured - Get Field Data", R.drawable.error);
        }
    }

    /**
     * Collects fieldData under the verify-stage rules. A text field is required when
     * getVerifyFlag() is 1, whatever its mandatory flag says. For a spinner, required follows
     * isMandatory, and the check rejects only a spinner that reports no selection at all (position
     * -1), so the placeholder at 0 passes. The result goes into the UBVB request.
     */
    private boolean validateAndCollectVerifyFields() {
        StringBuilder sb = new StringBuilder();
        try {
            ViewGroup ll = detailContainer;
            for (int i = 0; i < fields.size(); i++) {
                FieldModel model = fields.get(i);
                // Looked up for every field. For choice fields no EditText has this tag, so it is
                // null there, and it is only used in the text branches.
                EditText editText = ll.findViewWithTag("FIELD" + model.getFieldId());
                if (model.getFieldType().equalsIgnoreCase("master") || model.getFieldType().equalsIgnoreCase("choice")) {
                    Spinner spinner = ll.findViewWithTag("spinner" + model.getFieldId());
                    boolean required = model.getVerifyFlag() == 1;
                    required = model.isMandatory();
                    if (required) {
                        if (spinner.getSelectedItemPosition() < 0) {
                            BasePage.showErrorDialog(UtilityServices.this, "Please Select " + model.getFieldName(), R.drawable.error);
                            spinner.requestFocus();
                            return false;
                        }
                    }
                } else {
                    boolean required = model.getVerifyFlag() == 1;
                    if (required) {
                        if (editText.getText().toString().length() > 0) {

                        } else {
                            editText.requestFocus();
                            BasePage.showErrorDialog(UtilityServices.this, "Enter " + model.getFieldName(), R.drawable.error);
                            return false;
                        }
                    }
                }
                // Every field is added to fieldData, not only the verify-flagged ones, in the same
                // "id|value$" format as validateAndCollectFields.
                if (model.getFieldType().equalsIgnoreCase("master") || model.getFieldType().equalsIgnoreCase("choice")) {
                    Spinner spn = ll.findViewWithTag("spinner" + model.getFieldId());
                    sb.append(model.getFieldId());
                    sb.append("|");
                    sb.append(((Option) spn.getSelectedItem()).getValue());
                } else {
                    sb.append(fields.get(i).getFieldId());
                    sb.append("|");
                    sb.append(editText.getText().toString());
                }
                sb.append("$");
            }
            fieldData = sb.toString().substring(0, sb.length() - 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            BasePage.showErrorDialog(UtilityServices.this, "Error Occured - Get Field Data", R.drawable.error);
            return false;
        }
    }

    /**
     * Requests the field list (UBGFL) for the current serviceId. On success it replaces fields,
     * appends one view per field plus an optional PIN input, and shows or hides the verify button.
     * It only appends views, so the caller must clear detailContainer first, as the operator
     * listener does.
     */
    private void loadFieldList() {
        try {
            if (BasePage.isNetworkConnected(this)) {
                // Every reply path and onError call dismissProgress for the progress dialog shown
                // here.
                BasePage.showProgressDialog(this);
                String reqType = "UBGFL";
                String fieldListXml = RequestBuilder.fieldListRequest(reqType, serviceId);
                String req = BasePage.buildSoapRequest(fieldListXml, "UB_GetFieldList");
                AndroidNetworking.post("https://www.service-host.example/ws/Service.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(req.getBytes())
                        .setTag("UB_GetFieldList")
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {

                            @Override
                            public void onResponse(String response) {
                                JSONObject jsonObjMain = null;
                                try {
                                    jsonObjMain = new JSONObject(response.substring(response.indexOf("{"), (response.lastIndexOf("}") + 1)));
                                } catch (JSONException | StringIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }
                                if (jsonObjMain != null) {
                                    try {
                                        JSONObject jsonObject = jsonObjMain.getJSONObject("MRRESP");
                                        int st = jsonObject.getInt("STCODE");
                                        if (st == 0) {
                                            // fields is replaced as a whole, so models from an
                                            // earlier operator are dropped before new views are
                                            // added.
                                            fields = new ArrayList<>();
                                            Object instance = jsonObject.get("STMSG");
                                            if (instance instanceof JSONArray) {
                                                JSONArray jsonArray = jsonObject.getJSONArray("STMSG");
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    final JSONObject jsonObj = jsonArray.getJSONObject(i);
                                                    FieldModel model = new FieldModel();
                                                    model.setFieldId(jsonObj.getString("FLDID"));
                                                    model.setFieldName(jsonObj.getString("FLDNAME"));
                                                    model.setFieldType(jsonObj.getString("FLDTYPE"));
                                                    model.setMaxLength(jsonObj.getInt("MAXLEN"));
                                                    model.setPfFlag(jsonObj.getInt("ISPF"));
                                                    model.setAmountFlag(jsonObj.getInt("ISAF"));
                                                    // ISMND 1 marks a field mandatory; any other value
                                                    // leaves it optional.
                                                    if (jsonObj.getInt("ISMND") == 1) {
                                                        model.setMandatory(true);
                                                    } else {
                                                        model.setMandatory(false);
                                                    }
                                                    fields.add(model);
                                                    // Matched only by the exact display name "Customer
                                                    // Name", and only in the array branch.
                                                    if (jsonObj.getString("FLDNAME").equals("Customer Name")) {
                                                        customerNameFieldTag = "FIELD" + jsonObj.getString("FLDID");
                                                    }

                                                    // ISAF 1 marks the amount field. If several fields
                                                    // carry it, the last one wins.
                                                    if (jsonObj.getInt("ISAF") == 1) {
                                                        amountFieldTag = "FIELD" + jsonObj.getString("FLDID");
                                                    }

                                                    // FLDTYPE picks the view. "master" or "choice"
                                                    // becomes a spinner, "Numeric" a number-keyboard
                                                    // input, and anything else plain text. For example,
                                                    // "numeric" with MAXLEN 10 gives a digits-only input
                                                    // capped at 10 characters.
                                                    if (jsonObj.getString("FLDTYPE").equalsIgnoreCase("master") || jsonObj.getString("FLDTYPE").equalsIgnoreCase("choice")) {
                                                        addSpinnerField(jsonObj.getString("FLDNAME"), jsonObj.getString("FLDID"));
                                                    } else {
                                                        addInputField(jsonObj.getString("FLDNAME"), jsonObj.getString("FLDID"), jsonObj.getString("FLDTYPE").equalsIgnoreCase("Numeric") ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT, jsonObj.getInt("MAXLEN"));
                                                    }
                                                }
                                            } else {
                                                // A single object in STMSG is handled the same way
                                                // as one array element.
                                                final JSONObject jsonObj = jsonObject.getJSONObject("STMSG");
                                                FieldModel model = new FieldModel();
                                                model.setFieldId(jsonObj.getString("FLDID"));
                                                model.setFieldName(jsonObj.getString("FLDNAME"));
                                                model.setFieldType(jsonObj.getString("FLDTYPE"));
                                                model.setMaxLength(jsonObj.getInt("MAXLEN"));
                                                model.setPfFlag(jsonObj.getInt("ISPF"));
                                                model.setAmountFlag(jsonObj.getInt("ISAF"));
                                                if (jsonObj.getInt("ISMND") == 1) {
                                                    model.setMandatory(true);
                                                } else {
                                                    model.setMandatory(false);
                                                }
                                                fields.add(model);

                                                if (jsonObj.getInt("ISAF") == 1) {
                                                    amountFieldTag = "FIELD" + jsonObj.getString("FLDID");
                                                }

                                                if (jsonObj.getString("FLDTYPE").equalsIgnoreCase("master") || jsonObj.getString("FLDTYPE").equalsIgnoreCase("choice")) {
                                                    addSpinnerField(jsonObj.getString("FLDNAME"), jsonObj.getString("FLDID"));
                                                } else {
                                                    addInputField(jsonObj.getString("FLDNAME"), jsonObj.getString("FLDID"), jsonObj.getString("FLDTYPE").equalsIgnoreCase("Numeric") ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT, jsonObj.getInt("MAXLEN"));
                                                }
                                            }
                                            // SMS pin field
                                            if (UserSession.isPinEnabled()) {
                                                // The PIN input is added after the server fields and
                                                // is not part of fields, so the collectors skip it.
                                                // Only the payment paths read it, by its "FIELDPIN"
                                                // tag.
                                                addInputField("SMS Pin", "FIELDPIN", InputType.TYPE_CLASS_NUMBER, getResources().getInteger(R.integer.smspin_length));
                                            }

                                            // ISVBE is read from MRRESP, not from a field record.
                                            // It decides whether the verify step is offered for
                                            // this service.
                                            if (jsonObject.getInt("ISVBE") == 1) {
                                                verifyButton.setVisibility(View.VISIBLE);
                                            } else {
                                                verifyButton.setVisibility(View.GONE);
                                            }

                                        } else {
                                            // On a failure status, any partly built form is
                                            // cleared and the recharge button hidden, and the
                                            // server message is shown.
                                            if (detailContainer.getChildCount() > 0) {
                                                detailContainer.removeAllViews();
                                            }
                                            BasePage.showErrorDialog(UtilityServices.this, jsonObject.getString("STMSG"), R.drawable.error);
                                            rechargeButton.setVisibility(View.GONE);
                                            rechargeButton.setVisibility(View.GONE);
                                        }
                                        BasePage.dismissProgress();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.dismissProgress();
                                    }
                                }
                                // Reached on every reply, including one whose JSON could not be
                                // extracted.
                                BasePage.dismissProgress();
                            }

                            @Override
                            public void onError(ANError anError) {
                                BasePage.dismissProgress();
                                BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        });
            } else {
                BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BasePage.dismissProgress();
        }
    }


    /**
     * Shows a verified bill from the BILLRESP fields. BAMT goes into the total, AMTOPT entries
     * become a selectable list, and a CCF input adds to the payable figure. The pay button
     * confirms and then pays, first saving the chosen extra amounts against reqid if there are
     * any.
     */
    private void showBillDetailsDialog(JSONObject jsonObj, JSONArray newjsonArray, String reqid) {
        billDialog = new Dialog(UtilityServices.this, R.style.DialogSlideAnim);
        billDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        billDialog.setContentView(R.layout.billavnue_layout);
        billDialog.setCancelable(true);
        TextView bilername = billDialog.findViewById(R.id.billername);
        TextView customername = billDialog.findViewById(R.id.customername);
        TextView billdate = billDialog.findViewById(R.id.billdate);
        TextView billperiod = billDialog.findViewById(R.id.billperiod);
        TextView billnumber = billDialog.findViewById(R.id.billnumber);
        TextView duedate = billDialog.findViewById(R.id.duedate);
        // Stored in fields rather than locals so that the text watcher, onAmountSelected and
        // buildConfirmMessage can reach them after this method returns.
        totalAmountView = billDialog.findViewById(R.id.tvtotalamount);
        RecyclerView rvAmountList = billDialog.findViewById(R.id.rvchekbox);
        amountAfterCcfView = billDialog.findViewById(R.id.tvamountafterccf);
        ccfAmountInput = billDialog.findViewById(R.id.etamountccf);
        Button paybtn = billDialog.findViewById(R.id.button4);

        try {
            bilername.setText(jsonObj.getString("Biller-Name"));
            customername.setText(jsonObj.getString("Customer-Name"));
            billdate.setText(jsonObj.getString("Bill-Date"));
            billperiod.setText(jsonObj.getString("Bill-Period"));
            billnumber.setText(jsonObj.getString("Bill-Number"));
            duedate.setText(jsonObj.getString("DueDate"));
            totalAmountView.setText(jsonObj.getString("BAMT"));
            // billAmount keeps the original BAMT, so onAmountSelected recomputes from the base
            // each time instead of adding onto a previous total.
            billAmount = jsonObj.getString("BAMT");
            amountOptions = new ArrayList<>();

            // The list is set up only when AMTOPT has entries. Each AMTNM/AMTVAL pair becomes one
            // AmountOption.
            if (newjsonArray.length() > 0) {
                for (int index = 0; index < newjsonArray.length(); index++) {
                    JSONObject amountObj = newjsonArray.getJSONObject(index);
                    AmountOption amountModel = new AmountOption();
                    amountModel.setAmountName(amountObj.getString("AMTNM"));
                    amountModel.setAmountValue(amountObj.getString("AMTVAL"));
                    amountOptions.add(amountModel);
                }
                AmountAdapter amountAdapter = new AmountAdapter(UtilityServices.this, amountOptions, R.layout.billavenue_row);
                rvAmountList.setLayoutManager(new LinearLayoutManager(UtilityServices.this));
                rvAmountList.setItemAnimator(new DefaultItemAnimator());
                rvAmountList.setAdapter(amountAdapter);
            }

            // Recomputes the after-CCF figure on every edit as CCF plus the current total. For a
            // total of 500, CCF "25" gives 525 and an empty CCF gives 500. Both values are parsed
            // as whole numbers with Integer.parseInt.
            ccfAmountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    int finalAMT;
                    if (!ccfAmountInput.getText().toString().isEmpty()) {
                        finalAMT = Integer.parseInt(ccfAmountInput.getText().toString()) + Integer.parseInt(totalAmountView.getText().toString());
                    } else {
                        finalAMT = Integer.parseInt(totalAmountView.getText().toString()) + 0;
                    }
                    amountAfterCcfView.setText(String.valueOf(finalAMT));
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Before any CCF is typed, the after-CCF figure equals the total.
            int finalAMT = Integer.parseInt(totalAmountView.getText().toString());
            amountAfterCcfView.setText(String.valueOf(finalAMT));

            // buildConfirmMessage runs first: it writes the current total into the amount fields
            // and fills confirmMessage, which the confirmation dialog then shows.
            paybtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buildConfirmMessage();
                    confirmDialogBuilder = new AlertDialog.Builder(UtilityServices.this);
                    confirmDialogBuilder.setTitle(R.string.app_name);
                    confirmDialogBuilder.setIcon(R.drawable.confirmation);
                    confirmDialogBuilder.setMessage(confirmMessage);
                    confirmDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With extra amounts selected, they are saved against reqid first, and
                            // the payment is sent from saveBillAmountOption's callback. Otherwise
                            // the payment is sent directly below.
                            if (selectedAmounts.size() > 0) {
                                StringBuilder sb = new StringBuilder();

                                // Joins the selected values with commas and no trailing comma:
                                // ["50","30"] gives "50,30", and ["50"] gives "50".
                                for (int i = 0; i < selectedAmounts.size(); i++) {
                                    sb.append((i != selectedAmounts.size() - 1) ? selectedAmounts.get(i) : selectedAmounts.get(i));
                                    sb.append((i != selectedAmounts.size() - 1) ? "," : "");
                                }
                                saveBillAmountOption(sb.toString(), reqid);
                                dialog.dismiss();
                            } else {
                                try {
                                    // Same sequence as the saveBillAmountOption callback: collect
                                    // by the mandatory rule, require a location, require non-empty
                                    // fieldData, then check the PIN if enabled. Each failure shows
                                    // a dialog and leaves both dialogs open.
                                    if (!validateAndCollectFields()) {
                                        return;
                                    }
                                    // Blocks only when all three location strings are empty.
                                    // fetchLocation sets them together, so a fix fills all three.
                                    if (longitude.isEmpty() && latitude.isEmpty() && accuracy.isEmpty()) {
                                        BasePage.showErrorDialog(UtilityServices.this, "Location detail not found", R.drawable.error);
                                        return;
                                    }

                                    if (fieldData.isEmpty()) {
                                        BasePage.showErrorDialog(UtilityServices.this, "Fill all require field", R.drawable.error);
                                        return;
                                    }

                                    // The PIN is read from the FIELDPIN input added by
                                    // loadFieldList and checked by validatePin; a rejected PIN
                                    // shows BasePage.pinErrorMessage.
                                    if (UserSession.isPinEnabled()) {
                                        EditText edPin = detailContainer.findViewWithTag("FIELDPIN");
                                        String pin = edPin.getText().toString();
                                        boolean isvalidpin = validatePin(UtilityServices.this, pin);
                                        if (!isvalidpin) {
                                            BasePage.showErrorDialog(UtilityServices.this, BasePage.pinErrorMessage, R.drawable.error);
                                            return;
                                        }
                                    }

                                    if (BasePage.isNetworkConnected(UtilityServices.this)) {
                                        // This path never shows a progress dialog, so this call
                                        // only closes one that may still be open.
                                        BasePage.dismissProgress();
                                        // Every value is passed through TextUtils.htmlEncode, so
                                        // characters such as &, < and quotes in user input or
                                        // session data do not break the request XML. This request
                                        // goes to AppConfig's base URL, unlike the verify and
                                        // recharge requests.
                                        String billPaymentXml = "<MRREQ><REQTYPE>UBBP</REQTYPE><MOBILENO>" + TextUtils.htmlEncode(UserSession.getMobileNo().trim()) + "</MOBILENO><SMSPWD>" + TextUtils.htmlEncode(UserSession.getSmsPassword().trim()) + "</SMSPWD><SID>" + TextUtils.htmlEncode(serviceId) + "</SID><DATA>"
                                                + TextUtils.htmlEncode(fieldData.trim()) + "</DATA><LO>" + TextUtils.htmlEncode(longitude) + "</LO><LA>" + TextUtils.htmlEncode(latitude) + "</LA><GA>" + TextUtils.htmlEncode(accuracy) + "</GA></MRREQ>";
                                        String req = BasePage.buildSoapRequest(billPaymentXml, "UB_BillPayment");

                                        AndroidNetworking.post(AppConfig.getBaseUrl() + "service.asmx")
                                                .setContentType("application/soap+xml")
                                                .addByteBody(req.getBytes())
                                                .setTag("UB_BillPayment")
                                                .setPriority(Priority.HIGH)
                                                .build()
                                                .getAsString(new StringRequestListener() {

                                                    @Override
                                                    public void onResponse(String response) {
                                                        JSONObject jsonObjMain = null;
                                                        try {
                                                            jsonObjMain = new JSONObject(response.substring(response.indexOf("{"), (response.lastIndexOf("}") + 1)));
                                                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (jsonObjMain != null) {
                                                            try {
                                                                JSONObject jsonObject = jsonObjMain.getJSONObject("MRRESP");
                                                                int st = jsonObject.getInt("STCODE");
                                                                // On success the message is shown with the success
                                                                // icon, mandatory inputs are reset through
                                                                // collectFieldData, both dialogs close, and
                                                                // selectedAmounts is emptied so the next bill starts
                                                                // with no extra amounts.
                                                                if (st == 0) {
                                                                    BasePage.showErrorDialog(UtilityServices.this, jsonObject.getString("STMSG"), R.drawable.success);
                                                                    collectFieldData();
                                                                    dialog.dismiss();
                                                                    selectedAmounts.clear();
                                                                    billDialog.dismiss();
                                                                } else {
                                                                    BasePage.showErrorDialog(UtilityServices.this, jsonObject.getString("STMSG"), R.drawable.error);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                BasePage.showErrorDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                                                            }
                                                        } else {
                                                            BasePage.showErrorDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                                                        }
                                                        BasePage.dismissProgress();
                                                    }

                                                    @Override
                                                    public void onError(ANError anError) {
                                                        BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                                    }
                                                });

                                    } else {
                                        BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // Cancel closes only the confirmation; the bill dialog stays open.
                    confirmDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialogBuilder.show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is shown even if a JSONException stopped setup partway, in which case later
        // views and listeners were not set.
        billDialog.show();
    }

    /**
     * applyDimension multiplies by display density and the cast truncates. For example, 10dp at
     * density 2.75 is 27.5, which becomes 27.
     */
    public static int dpToPx(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The dialog cannot be cancelled, so its only way out opens this app's details page in system
     * settings with request code 100. On return, onResume checks the permissions again.
     */
    private void showPermissionSettingsDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(UtilityServices.this);
        builder.setMessage("All Permissions are required for app to work properly. Please permit the permission through Settings screen.\n\nSelect Permissions -> Enable permission");
        builder.setCancelable(false);
        builder.setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 100);

            }
        });
        builder.show();
    }

    /**
     * Does nothing unless both fine and coarse location are granted. It asks LocationManager for
     * the best provider under a coarse, no-cost criteria, including disabled providers because
     * enabledOnly is false, and reads that provider's last known fix.
     */
    private void fetchLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setCostAllowed(false);
            String provider = locationManager.getBestProvider(criteria, false);
            @SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                double lat = location.getLatitude();
                // Numbers become strings by concatenation, for example 19.07 becomes "19.07".
                // Accuracy is stored the same way.
                latitude = lat + "";
                double lng = location.getLongitude();
                longitude = lng + "";
                accuracy = location.getAccuracy() + "";
                // A successful fix also rebuilds the operator spinner from the current operators
                // list, using the same visibility rules as onCreate.
                if (operators.size() > 0) {
                    noDataView.setVisibility(View.GONE);
                    operatorSpinner.setVisibility(View.VISIBLE);
                    operatorAdapter = new SpinnerAdapter(UtilityServices.this, R.layout.spinner_item_row, operators, "");
                    operatorSpinner.setAdapter(operatorAdapter);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    operatorSpinner.setVisibility(View.GONE);
                }
            } else {
                // With no cached fix, a FreshLocationRequest is constructed and the permission
                // path runs. requestLocationPermissions does nothing when the permission is
                // already held.
                new FreshLocationRequest(this);
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                requestLocationPermissions(permissions);
            }
        }
    }

    /**
     * Builds and executes a PermissionRequest only when a listed permission is missing. It is tied
     * to this activity with code 5000 and the LOCATION group, and uses this class as the callback,
     * so denials reach onPermissionsDenied.
     */
    private void requestLocationPermissions(String[] permissions) {
        if (!BasePage.hasPermissions(UtilityServices.this, permissions)) {
            PermissionRequest.Builder requestBuilder = PermissionRequest.builder().activity(UtilityServices.this).requestCode(5000).callback(this).group(PermissionGroup.LOCATION);
            requestBuilder.rationale("Permissions are required for app to work properly");
            permissionRequest = requestBuilder.build();
            permissionRequest.execute();
        }
    }

    /**
     * Sends the comma-joined amounts and the request id through SaveAmountOptionTask's
     * "SaveBAOptionAmount" call. A result of "0" runs the same validation and UBBP payment as the
     * direct confirm path. Any other result shows UserSession.getResponseMessage().
     */
    private void saveBillAmountOption(String amounts, String requestId) {
        try {
            if (BasePage.isNetworkConnected(UtilityServices.this)) {
                new SaveAmountOptionTask(UtilityServices.this, new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (result.equals("0")) {
                            try {
                                if (!validateAndCollectFields()) {
                                    return;
                                }
                                if (longitude.isEmpty() && latitude.isEmpty() && accuracy.isEmpty()) {
                                    BasePage.showErrorDialog(UtilityServices.this, "Location detail not found", R.drawable.error);
                                    return;
                                }

                                if (fieldData.isEmpty()) {
                                    BasePage.showErrorDialog(UtilityServices.this, "Fill all require field", R.drawable.error);
                                    return;
                                }

                                if (UserSession.isPinEnabled()) {
                                    EditText edPin = detailContainer.findViewWithTag("FIELDPIN");
                                    String pin = edPin.getText().toString();
                                    boolean isvalidpin = validatePin(UtilityServices.this, pin);
                                    if (!isvalidpin) {
                                        BasePage.showErrorDialog(UtilityServices.this, BasePage.pinErrorMessage, R.drawable.error);
                                        return;
                                    }
                                }

                                if (BasePage.isNetworkConnected(UtilityServices.this)) {
                                    BasePage.dismissProgress();
                                    String billPaymentXml = "<MRREQ><REQTYPE>UBBP</REQTYPE><MOBILENO>" + TextUtils.htmlEncode(UserSession.getMobileNo().trim()) + "</MOBILENO><SMSPWD>" + TextUtils.htmlEncode(UserSession.getSmsPassword().trim()) + "</SMSPWD><SID>" + TextUtils.htmlEncode(serviceId) + "</SID><DATA>"
                                            + TextUtils.htmlEncode(fieldData.trim()) + "</DATA><LO>" + TextUtils.htmlEncode(longitude) + "</LO><LA>" + TextUtils.htmlEncode(latitude) + "</LA><GA>" + TextUtils.htmlEncode(accuracy) + "</GA></MRREQ>";
                                    String req = BasePage.buildSoapRequest(billPaymentXml, "UB_BillPayment");

                                    // Posted to AppConfig's base URL. The tag only labels the
                                    // request inside the networking library.
                                    AndroidNetworking.post(AppConfig.getBaseUrl() + "service.asmx")
                                            .setContentType("application/soap+xml")
                                            .addByteBody(req.getBytes())
                                            .setTag("GetNewsList")
                                            .setPriority(Priority.HIGH)
                                            .build()
                                            .getAsString(new StringRequestListener() {

                                                @Override
                                                public void onResponse(String response) {

                                                    JSONObject jsonObjMain = null;
                                                    try {
                                                        jsonObjMain = new JSONObject(response.substring(response.indexOf("{"), (response.lastIndexOf("}") + 1)));
                                                    } catch (JSONException | StringIndexOutOfBoundsException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (jsonObjMain != null) {
                                                        try {
                                                            JSONObject jsonObject = jsonObjMain.getJSONObject("MRRESP");
                                                            int st = jsonObject.getInt("STCODE");
                                                            // On success it does what the direct path does
                                                            // except close the confirmation, which the confirm
                                                            // handler already closed after starting this call.
                                                            if (st == 0) {
                                                                BasePage.showErrorDialog(UtilityServices.this, jsonObject.getString("STMSG"), R.drawable.success);
                                                                collectFieldData();
                                                                selectedAmounts.clear();
                                                                billDialog.dismiss();
                                                            } else {
                                                                BasePage.showErrorDialog(UtilityServices.this, jsonObject.getString("STMSG"), R.drawable.error);
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            BasePage.showErrorDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                                                        }
                                                    } else {
                                                        BasePage.showErrorDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                                                    }
                                                    BasePage.dismissProgress();
                                                }

                                                @Override
                                                public void onError(ANError anError) {
                                                    BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                                }
                                            });

                                } else {
                                    BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            BasePage.showErrorDialog(UtilityServices.this, UserSession.getResponseMessage(), R.drawable.error);
                        }
                    }
                }, amounts, requestId).callService("SaveBAOptionAmount");
            } else {
                BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions raised while starting the task are printed and also logged to
            // Crashlytics.
            Crashlytics.logException(e);
        }
    }


    /**
     * Runs before each confirmation. The first loop overwrites every amount-flagged input with the
     * dialog's total, the bill plus selected extras without CCF, so the validateAndCollectFields
     * call after confirmation sends that total. The second loop builds a heading followed by one
     * "Name:value" line per field.
     */
    private void buildConfirmMessage() {
        StringBuilder sb = new StringBuilder();
        try {
            ViewGroup ll = detailContainer;

            for (int i = 0; i < fields.size(); i++) {
                EditText editText = ll.findViewWithTag("FIELD" + fields.get(i).getFieldId());
                // Uses totalAmountView, not the after-CCF view, so the CCF never reaches the
                // amount field.
                boolean isamount = fields.get(i).getAmountFlag() == 1;
                if (isamount) {
                    editText.setText(totalAmountView.getText().toString());
                }
            }
            sb.append("Please conform bill payment details");
            sb.append("\n");
            for (int i = 0; i < fields.size(); i++) {
                FieldModel model = fields.get(i);
                if (model.getFieldType().equalsIgnoreCase("master") || model.getFieldType().equalsIgnoreCase("choice")) {
                    Spinner spinner = ll.findViewWithTag("spinner" + model.getFieldId());
                    sb.append(model.getFieldName());
                    sb.append(":");
                    // Spinner lines show the option value, the same text sent in fieldData, not
                    // the label the user saw.
                    sb.append(((Option) spinner.getSelectedItem()).getValue());
                } else {
                    EditText editText = ll.findViewWithTag("FIELD" + model.getFieldId());
                    sb.append(model.getFieldName());
                    sb.append(":");
                    sb.append(editText.getText().toString());
                }
                sb.append("\n");
                // Reassigned after every field with the trailing newline dropped, so after the
                // loop it holds all lines. With no fields it keeps its previous value.
                confirmMessage = sb.toString().substring(0, sb.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BasePage.showErrorDialog(UtilityServices.this, "Error Occured - Get Field Data", R.drawable.error);
        }
    }

    /**
     * Recomputes from billAmount on every call: base plus each selected amount, then CCF on top. A
     * bill of 500 with ["50","30"] and CCF "20" gives a total of 580 and 600 after CCF. An empty
     * list returns the total to 500, or 520 after CCF. The list is then kept as selectedAmounts
     * for the confirm handler.
     */
    @Override
    public void onAmountSelected(ArrayList<String> arrayList) {
        int finalAMT = Integer.parseInt(billAmount);
        totalAmountView.setText(String.valueOf(finalAMT));
        if (arrayList.size() > 0) {
            // Both views are rewritten for each element, so the figures left after the last
            // iteration are the final ones.
            for (int i = 0; i < arrayList.size(); i++) {
                finalAMT += Integer.parseInt(arrayList.get(i));
                totalAmountView.setText(String.valueOf(finalAMT));
                int amountWithCcf;
                if ((ccfAmountInput.getText().toString().length()) >= 1) {
                    amountWithCcf = Integer.parseInt(ccfAmountInput.getText().toString()) + Integer.parseInt(totalAmountView.getText().toString());
                } else {
                    amountWithCcf = Integer.parseInt(totalAmountView.getText().toString()) + 0;
                }
                amountAfterCcfView.setText(String.valueOf(amountWithCcf));
            }
        } else {
            if ((ccfAmountInput.getText().toString().length()) == 0) {
                finalAMT = Integer.parseInt(totalAmountView.getText().toString()) + 0;
            } else {
                finalAMT = Integer.parseInt(ccfAmountInput.getText().toString()) + Integer.parseInt(totalAmountView.getText().toString());
            }
            amountAfterCcfView.setText(String.valueOf(finalAMT));

        }
        selectedAmounts = arrayList;
    }

    /**
     * Passing only context and layout to super starts the ArrayAdapter's own list empty, and
     * getCount follows that list. createItemView reads labels from the options list given here, so
     * both lists must hold the same entries in the same order, which addSpinnerField ensures by
     * calling addAll with that same list.
     */
    public class OptionAdapter extends ArrayAdapter<Option> {
        ArrayList<Option> options;
        int layout;

        public OptionAdapter(Context context, int layout, ArrayList<Option> options) {
            super(context, layout);
            this.options = options;
            this.layout = layout;
        }

        /**
         * The dropdown rows and the closed spinner share createItemView, so both show the option
         * label.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent);
        }

        /**
         * Inflates a new row from layout on every call, finds R.id.desc and sets the label of the
         * option at position.
         */
        public View createItemView(int position, View convertView, ViewGroup parent) {
            // Inflate list item view from layout resource
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View root = inflater.inflate(layout, parent, false);

            // List item views holder
            ViewHolder holder = new ViewHolder();

            // List item views
            holder.descView = root.findViewById(R.id.desc);

            // Get the option at this position
            Option option = options.get(position);

            // Show the option label in the description view
            holder.descView.setText(option.getLabel());

            // Return the item view
            return root;
        }

        /**
         * Holds the description view only for the duration of one createItemView call.
         */
        class ViewHolder {
            TextView descView;
        }
    }

    /**
     * A spinner choice. The label is displayed, and the value is what goes into fieldData and the
     * confirmation text; the placeholder's value is empty.
     */
    class Option {

        String label, value;

        Option() {
        }

        String getLabel() {
            return this.label;
        }

        String getValue() {
            return this.value;
        }

        void setLabel(String label) {
            this.label = label;
        }

        void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Wraps an ArrayList. addOption inserts and shifts later entries, so position must lie between
     * 0 and the current size. getOptions returns the list itself, which addSpinnerField shares
     * with OptionAdapter.
     */
    public class OptionList {
        private ArrayList<Option> options;

        public OptionList() {
            options = new ArrayList<>();
        }

        public void addOption(int position, Option option) {
            options.add(position, option);
        }

        public Option getOption(int position) {
            return options.get(position);
        }

        public ArrayList<Option> getOptions() {
            return options;
        }
    }

    /**
     * Always full width. A height of 0 means wrap content, and any other value is used as a pixel
     * height; the callers here always pass 0.
     */
    public LinearLayout.LayoutParams createFieldLayoutParams(int height) {
        LinearLayout.LayoutParams llparam;
        if (height != 0) {
            llparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        } else {
            llparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return llparam;
    }

    /**
     * Back always goes to HomePage, clearing activities above it, with "backpage" set to "home"
     * and a slide animation, then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    /**
     * The "TAG" extra becomes the title, and "src" selects which operators loadOperatorServices
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utility_services);
        String servicName;
        servicName = getIntent().getStringExtra("TAG");
        source = getIntent().getStringExtra("src");
        showTitle(servicName);
        noDataView = findViewById(R.id.nodata);
        operatorSpinner = findViewById(R.id.oprList);
        verifyButton = findViewById(R.id.ele_verify_btn);
        rechargeButton = findViewById(R.id.ele_recharge_btn);
        detailContainer = findViewById(R.id.detail_container);

        // A FreshLocationRequest is constructed at launch. fetchLocation then reads a fix in
        // onResume if the permissions are held.
        new FreshLocationRequest(this);
        permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

        operators = new ArrayList<>();
        // The operator list is loaded synchronously from loadOperatorServices, replacing the empty
        // list created just above.
        operators = loadOperatorServices(UtilityServices.this, source, "", "");
        // The spinner is shown only when at least one operator exists; otherwise the no-data view
        // takes its place.
        if (operators.size() > 0) {
            noDataView.setVisibility(View.GONE);
            operatorSpinner.setVisibility(View.VISIBLE);
            operatorAdapter = new SpinnerAdapter(UtilityServices.this, R.layout.spinner_item_row, operators, "");
            operatorSpinner.setAdapter(operatorAdapter);
        } else {
            noDataView.setVisibility(View.VISIBLE);
            operatorSpinner.setVisibility(View.GONE);
        }

        // Each selection stores the operator code and service id, clears the previous form, and
        // loads a new field list unless the service id is empty. An empty id therefore leaves no
        // form at all.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                OperatorItem operator = operatorAdapter.getItem(position);
                selectedOperatorCode = operator.getOperatorCode();
                // load field list
                serviceId = operator.getServiceId();
                if (detailContainer.getChildCount() > 0) {
                    detailContainer.removeAllViews();
                }
                if (!serviceId.equals("")) {
                    loadFieldList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Collects with the verify rules, then sends a UBVB request built by
        // RequestBuilder.billRequest with fieldData and the location strings, under its own
        // progress dialog.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!validateAndCollectVerifyFields()) {
                        return;
                    }

                    if (fieldData.isEmpty()) {
                        BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.allfild), R.drawable.error);
                        return;
                    }

                    if (BasePage.isNetworkConnected(UtilityServices.this)) {
                        BasePage.showProgressDialog(UtilityServices.this);
                        String reqtype = "UBVB";
                        String billVerifyXml = RequestBuilder.billRequest(reqtype, serviceId, fieldData, longitude, latitude, accuracy);
                        String req = BasePage.buildSoapRequest(billVerifyXml, "UB_VerifyBill");
                        AndroidNetworking.post("https://www.service-host.example/ws/Service.asmx")
                                .setContentType("application/soap+xml")
                                .addByteBody(req.getBytes())
                                .setTag("UB_VerifyBill")
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsString(new StringRequestListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The recharge button is shown as soon as any reply
                                        // arrives, before the reply is parsed.
                                        rechargeButton.setVisibility(View.VISIBLE);
                                        JSONObject jsonObjMain = null;
                                        try {
                                            jsonObjMain = new JSONObject(response.substring(response.indexOf("{"), (response.lastIndexOf("}") + 1)));
                                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                        if (jsonObjMain != null) {
                                            try {
                                                JSONObject jsonObject = jsonObjMain.getJSONObject("MRRESP");
                                                int st = jsonObject.getInt("STCODE");
                                                if (st == 0) {

                                                    // On success STMSG is an object. If it carries
                                                    // BILLRESP, the bill dialog opens with AMTOPT, or an
                                                    // empty array when that is absent, and REQID.
                                                    JSONObject newformat = jsonObject.getJSONObject("STMSG");
                                                    if (newformat.has("BILLRESP")) {
                                                        JSONObject jsonObj = newformat.getJSONObject("BILLRESP");
                                                        JSONArray newjsonArray = new JSONArray();

                                                        if (newformat.has("AMTOPT")) {
                                                            newjsonArray = newformat.getJSONArray("AMTOPT");
                                                        }
                                                        String requid = newformat.getString("REQID");
                                                        showBillDetailsDialog(jsonObj, newjsonArray, requid);
                                                    } else {
                                                        // Without BILLRESP, every key and value in STMSG is
                                                        // listed, with hyphens in keys turned into spaces:
                                                        // "Due-Date":"10" becomes "Due Date : 10". BAMT is
                                                        // then read from MRRESP and written into the input
                                                        // found by amountFieldTag.
                                                        String key, value;
                                                        StringBuilder sb = new StringBuilder();
                                                        Iterator iterator = newformat.keys();
                                                        while (iterator.hasNext()) {
                                                            key = iterator.next().toString();
                                                            value = newformat.getString(key);
                                                            key = key.replace("-", " ");
                                                            sb.append(key);
                                                            sb.append(" : ");
                                                            sb.append(value);
                                                            sb.append("\n");
                                                        }
                                                        EditText editText = detailContainer.findViewWithTag(amountFieldTag);
                                                        editText.setText(jsonObject.getString("BAMT"));
                                                        AwesomeInfoDialog infoDialog = new AwesomeInfoDialog(UtilityServices.this);
                                                        infoDialog.setTitle(R.string.app_name);
                                                        infoDialog.setMessage(sb.toString());
                                                        infoDialog.setColoredCircle(R.color.dialogInfoBackgroundColor);
                                                        infoDialog.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white);
                                                        infoDialog.setCancelable(true);
                                                        infoDialog.setPositiveButtonText(getString(R.string.dialog_ok_button));
                                                        infoDialog.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor);
                                                        infoDialog.setPositiveButtonTextColor(R.color.white);
                                                        // The OK closure does nothing; closing the dialog is
                                                        // left to the dialog library.
                                                        infoDialog.setPositiveButtonClick(new Closure() {
                                                            @Override
                                                            public void exec() {
                                                            }
                                                        });

                                                        infoDialog.show();
                                                    }
                                                } else {
                                                    BasePage.showErrorDialog(UtilityServices.this, jsonObject.getString("STMSG"), R.drawable.error);
                                                    BasePage.dismissProgress();
                                                }
                                                BasePage.dismissProgress();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                BasePage.showErrorDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                                                BasePage.dismissProgress();
                                            }
                                        } else {
                                            BasePage.showErrorDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                                        }
                                        BasePage.dismissProgress();
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        BasePage.dismissProgress();
                                        BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                    }
                                });
                    } else {
                        BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BasePage.dismissProgress();
                }
            }
        });

        // Collects with the mandatory rules, checks the PIN if enabled, and sends a UBBP request
        // built by RequestBuilder.billRequest. On success it opens HomePage with CLEAR_TOP and
        // shows the server message as a toast; on failure it shows the message in a dialog.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!validateAndCollectFields()) {
                        return;
                    }

                    if (fieldData.isEmpty()) {
                        BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.allfild), R.drawable.error);
                        return;
                    }

                    if (UserSession.isPinEnabled()) {
                        EditText edPin = detailContainer.findViewWithTag("FIELDPIN");
                        String pin = edPin.getText().toString();
                        if (!validatePin(UtilityServices.this, pin)) {
                            BasePage.showErrorDialog(UtilityServices.this, BasePage.pinErrorMessage, R.drawable.error);
                            return;
                        }
                    }

                    if (BasePage.isNetworkConnected(UtilityServices.this)) {
                        BasePage.showProgressDialog(UtilityServices.this);
                        String reqtype = "UBBP";
                        String billPaymentXml = RequestBuilder.billRequest(reqtype, serviceId, fieldData.trim(), longitude, latitude, accuracy);
                        String req = BasePage.buildSoapRequest(billPaymentXml, "UB_BillPayment");

                        AndroidNetworking.post("https://www.service-host.example/ws/Service.asmx")
                                .setContentType("application/soap+xml")
                                .addByteBody(req.getBytes())
                                .setTag("UB_BillPayment")
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsString(new StringRequestListener() {

                                    @Override
                                    public void onResponse(String response) {
                                        JSONObject jsonObjMain = null;
                                        try {
                                            jsonObjMain = new JSONObject(response.substring(response.indexOf("{"), (response.lastIndexOf("}") + 1)));
                                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                        if (jsonObjMain != null) {
                                            try {
                                                JSONObject jsonObject = jsonObjMain.getJSONObject("MRRESP");
                                                int st = jsonObject.getInt("STCODE");
                                                if (st == 0) {
                                                    // This activity is not finished here; the CLEAR_TOP
                                                    // flag on the HomePage intent acts on activities
                                                    // above HomePage.
                                                    Intent intent = new Intent(UtilityServices.this, HomePage.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra("backpage", "home");
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                                                    Toast.makeText(UtilityServices.this, jsonObject.getString("STMSG"), Toast.LENGTH_LONG).show();
                                                } else {
                                                    BasePage.showErrorDialog(UtilityServices.this, jsonObject.getString("STMSG"), R.drawable.error);
                                                }
                                                BasePage.dismissProgress();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                BasePage.dismissProgress();
                                                BasePage.showErrorDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                                            }
                                        } else {
                                            BasePage.showErrorDialog(UtilityServices.this, "Data Parsing Error", R.drawable.error);
                                        }
                                        BasePage.dismissProgress();
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        BasePage.dismissProgress();
                                        BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                    }
                                });

                    } else {
                        BasePage.showErrorDialog(UtilityServices.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BasePage.dismissProgress();
                }
            }
        });

    }

    /**
     * Tests the activity's own permissions field, not the arrays passed in. When the permissions
     * are held it reads the location and reloads the operator list with the same visibility rules
     * as onCreate; otherwise it sends the user to the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (BasePage.hasPermissions(UtilityServices.this, this.permissions)) {
            fetchLocation();
            operators = new ArrayList<>();
            operators = loadOperatorServices(UtilityServices.this, source, "", "");
            if (operators.size() > 0) {
                noDataView.setVisibility(View.GONE);
                operatorSpinner.setVisibility(View.VISIBLE);
                operatorAdapter = new SpinnerAdapter(UtilityServices.this, R.layout.spinner_item_row, operators, "");
                operatorSpinner.setAdapter(operatorAdapter);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                operatorSpinner.setVisibility(View.GONE);
            }
        } else {
            showPermissionSettingsDialog();
        }

    }

    /**
     * Re-reads the location on every resume while permission is held, which includes returning
     * from the settings screen opened by showPermissionSettingsDialog.
     */
    @Override
    protected void onResume() {
        if (BasePage.hasPermissions(UtilityServices.this, permissions)) {
            fetchLocation();
        }
        super.onResume();
    }

    /**
     * Re-requests only when the number of denied permissions equals the number requested. With the
     * single location permission used here, that means whenever it was denied.
     */
    @Override
    public void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions) {
        if (permissions.length == deniedPermissions.size()) {
            requestLocationPermissions(permissions);
        }
    }
}
