/*
 * onCreate requests the field list (progress code "641"), and each returned row passes through
 * addField. addField draws a label and an input, and queues master/choice fields with their
 * spinners. Once all rows are added, the submit button appears and loadNextChoices fills the
 * spinners one request at a time ("642"). submit walks fields and fieldViews in step, validates,
 * builds DATA and the amount, asks for confirmation and sends ("643"). fields/fieldViews and
 * choiceFields/choiceSpinners are pairs of parallel lists: the same index must always refer to the
 * same field.
 */
package com.norvalia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.FieldModel;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;
import com.daldevel.HomePage;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An offline service (a bill the company pays by hand later) for one operator picked in the
 * operator grid: the operator's fields come from the server (UB_GetFieldList, choices of a
 * master/choice field from UB_GetMasterList), the user fills them, and the request is paid from
 * the wallet (OfflineServiceRequest: SID, OPCODE, DATA = FLDID|value joined with $, AMT = the
 * amount field). It is then listed in the offline service report. Extras: pre (heading), serid,
 * sernm, planlink, opcode, position.
 */
public class OSerDynamicDetail extends BasePage {

    /**
     * serviceId goes as SID in both the field-list request and the final request, while
     * operatorCode is sent only as OPCODE in the final one.
     */
    String serviceId, operatorCode;
    LinearLayout detailContainer;
    TextView noDataView;
    EditText pinField;
    Button submitButton;
    /**
     * Each request is kept in a field so its callback can read rows from that same object after
     * load.
     */
    FormRequest fieldRequest, choiceRequest, submitRequest;
    ArrayList<FieldModel> fields = new ArrayList<>();
    /**
     * The EditText or Spinner of each field, in the order of fields.
     */
    ArrayList<View> fieldViews = new ArrayList<>();
    /**
     * The master/choice fields whose choices are still to be loaded.
     */
    ArrayList<FieldModel> choiceFields = new ArrayList<>();
    /**
     * Parallel to choiceFields: the spinner at index i belongs to the field at index i, and
     * loadNextChoices removes one from each per request.
     */
    ArrayList<Spinner> choiceSpinners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oser_dynamic_detail);
        // Installs the crash handler only when none of that type is set, so opening this screen
        // again does not replace an existing one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        Intent intent = getIntent();
        showTitle(intent.getStringExtra("pre"));
        serviceId = intent.getStringExtra("serid");
        operatorCode = intent.getStringExtra("opcode");

        ((TextView) findViewById(R.id.oprName)).setText(intent.getStringExtra("sernm"));
        detailContainer = (LinearLayout) findViewById(R.id.detail_container);
        noDataView = (TextView) findViewById(R.id.nodata);
        pinField = (EditText) findViewById(R.id.pPin);
        submitButton = (Button) findViewById(R.id.oser_submit);
        // Shown only when the session requires a PIN; submit checks the same flag before it reads
        // this field.
        pinField.setVisibility(UserSession.isPinRequired() ? View.VISIBLE : View.GONE);
        // Kept hidden until the field list has loaded, so submit never runs over empty lists.
        submitButton.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // With no network nothing is requested, so the screen stays without fields and without a
        // submit button.
        if (!isNetworkConnected(this)) {
            showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        fieldRequest = new FormRequest(this, "641", new StringResultCallback() {
            @Override
            public void onResult(String result) {
                // Any status other than "0" shows the server's message in the nodata view, and
                // submit stays hidden.
                if (!result.equals("0")) {
                    noDataView.setText(UserSession.getStatusMessage());
                    noDataView.setVisibility(View.VISIBLE);
                    return;
                }
                for (JSONObject row : fieldRequest.rows) {
                    FieldModel field = new FieldModel();
                    field.setFieldId(row.optString("FLDID"));
                    field.setFieldName(row.optString("FLDNAME"));
                    field.setFieldType(row.optString("FLDTYPE"));
                    field.setAmountFlag(row.optInt("ISAF"));
                    field.setMandatory(row.optInt("ISMND") == 1);
                    // When a row has no MAXLEN, text inputs are capped at 50 characters.
                    addField(field, row.optInt("MAXLEN", 50));
                }
                submitButton.setVisibility(View.VISIBLE);
                // Choice loading starts only after every row has been added, so both queues are
                // complete before the first removal.
                loadNextChoices();
            }
        });
        fieldRequest.load("UB_GetFieldList", RequestBuilder.fieldListRequest("UBGFL", serviceId));
    }

    /**
     * A label and an input for the field; a master/choice field is a Spinner whose tag holds the
     * values (VF) of its choices, row 0 being "--- Select ---".
     */
    void addField(FieldModel field, int maxLength) {
        TextView label = new TextView(this);
        label.setText(field.getFieldName());
        detailContainer.addView(label);
        View input;
        // Type names are compared case-insensitively, so "Master", "MASTER" and "choice" all give
        // a spinner.
        if (field.getFieldType().equalsIgnoreCase("master") || field.getFieldType().equalsIgnoreCase("choice")) {
            Spinner spinner = new Spinner(this);
            ArrayList<String> labels = new ArrayList<>();
            ArrayList<String> values = new ArrayList<>();
            labels.add("--- Select ---");
            // The empty value for the placeholder row is what makes the mandatory check in submit
            // reject a spinner left on "--- Select ---".
            values.add("");
            spinner.setTag(values);
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, labels));
            choiceFields.add(field);
            choiceSpinners.add(spinner);
            input = spinner;
        } else {
            EditText editText = new EditText(this);
            editText.setHint(field.getFieldName());
            editText.setSingleLine(true);
            // A field flagged as the amount gets a numeric keyboard even when its type is not
            // "Numeric".
            editText.setInputType(field.getFieldType().equalsIgnoreCase("Numeric") || field.getAmountFlag() == 1
                    ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
            // LengthFilter stops typing at maxLength characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            input = editText;
        }
        detailContainer.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        fields.add(field);
        fieldViews.add(input);
    }

    /**
     * The choices of the master/choice fields, one request after the other: a reply cancels what
     * is still queued under the same tag.
     */
    void loadNextChoices() {
        if (choiceFields.isEmpty()) {
            return;
        }
        // The spinner is removed here and its field at the end of this method, in the same order,
        // so each request fills the spinner that belongs to its field.
        final Spinner spinner = choiceSpinners.remove(0);
        choiceRequest = new FormRequest(this, "642", new StringResultCallback() {
            @Override
            public void onResult(String result) {
                // Adding to the adapter shows the new rows in the spinner, and values grows in
                // step, so spinner position p maps to values.get(p).
                ArrayAdapter<String> labels = (ArrayAdapter<String>) spinner.getAdapter();
                ArrayList<String> values = (ArrayList<String>) spinner.getTag();
                for (JSONObject row : choiceRequest.rows) {
                    labels.add(row.optString("DF"));
                    values.add(row.optString("VF"));
                }
                // The next field's request starts only from this reply, so the choice requests run
                // strictly one after another.
                loadNextChoices();
            }
        });
        choiceRequest.load("UB_GetMasterList", RequestBuilder.masterListRequest(choiceFields.remove(0).getFieldId()));
    }

    void submit() {
        StringBuilder data = new StringBuilder();
        String amount = "";
        for (int i = 0; i < fields.size(); i++) {
            FieldModel field = fields.get(i);
            String value;
            if (fieldViews.get(i) instanceof Spinner) {
                Spinner spinner = (Spinner) fieldViews.get(i);
                // Math.max maps an invalid position of -1 to row 0, the placeholder, whose value
                // is the empty string.
                value = ((ArrayList<String>) spinner.getTag()).get(Math.max(spinner.getSelectedItemPosition(), 0));
                if (field.isMandatory() && value.isEmpty()) {
                    showErrorDialog(this, "Please Select " + field.getFieldName(), R.drawable.error);
                    return;
                }
            } else {
                value = ((EditText) fieldViews.get(i)).getText().toString().trim();
                if (field.isMandatory() && value.isEmpty()) {
                    showErrorDialog(this, "Enter " + field.getFieldName(), R.drawable.error);
                    fieldViews.get(i).requestFocus();
                    return;
                }
            }
            // When several fields carry the amount flag, the last one in field order supplies AMT.
            if (field.getAmountFlag() == 1) {
                amount = value;
            }
            // Fields 10 = "1234" and 11 = "500" give DATA "10|1234$11|500", with no leading "$"
            // before the first pair.
            data.append(data.length() == 0 ? "" : "$").append(field.getFieldId()).append("|").append(value);
        }
        // An empty amount or a value of zero or less stops the submit; "0.00" is rejected just
        // like "0".
        if (amount.isEmpty() || Double.parseDouble(amount) <= 0) {
            showErrorDialog(this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
            return;
        }
        // When validatePin returns false, the message in pinErrorMessage is shown.
        if (UserSession.isPinRequired() && !validatePin(this, pinField.getText().toString())) {
            showErrorDialog(this, pinErrorMessage, R.drawable.error);
            return;
        }
        // The request is fixed before the dialog opens, so CONFIRM sends exactly the values
        // checked above and the amount shown.
        final String request = RequestXml.head("OFFSR") + FormRequest.tag("SID", serviceId) + FormRequest.tag("OPCODE", operatorCode)
                + FormRequest.tag("DATA", data.toString()) + FormRequest.tag("AMT", amount) + "</MRREQ>";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.confirmation);
        builder.setMessage("Operator : " + getIntent().getStringExtra("sernm") + "\nAmount : " + amount);
        builder.setCancelable(false);
        // CANCEL only closes the dialog, and nothing is sent.
        builder.setNegativeButton("CANCEL", null);
        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitRequest = new FormRequest(OSerDynamicDetail.this, "643", new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // Only status "0" counts as success; both outcomes show the server's
                        // status message.
                        if (result.equals("0")) {
                            showDone(UserSession.getStatusMessage());
                        } else {
                            showErrorDialog(OSerDynamicDetail.this, UserSession.getStatusMessage(), R.drawable.error);
                        }
                    }
                });
                submitRequest.load("OfflineServiceRequest", request);
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back always returns to HomePage with CLEAR_TOP instead of the previous screen, and this
        // activity finishes.
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any progress dialog left by a running request is closed when the screen leaves the
        // foreground.
        dismissProgress();
    }
}
