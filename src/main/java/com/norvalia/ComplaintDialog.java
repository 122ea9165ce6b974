/*
 * Shows one transaction's complaint form as a DialogFragment. The constructor stores the context,
 * transaction number and mobile number. onCreateView puts the two numbers in the layout and wires
 * two buttons: cancel only dismisses, and submit validates, then posts ComplaintRegister through
 * FormRequest. The result callback decides whether the dialog closes and hands the reply to
 * FormRequest.showReply.
 */
package com.norvalia;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.callback.StringResultCallback;
import com.norvalia.receipt.FormRequest;

/**
 * A complaint about one transaction of the recharge history: the transaction and customer number
 * are shown, the user writes what went wrong, and ComplaintRegister is sent with the transaction
 * number. The reply message (with the complaint id) is shown once the dialog closes.
 */
public class ComplaintDialog extends DialogFragment {

    Context context;
    String trnNo;
    String mobileNo;
    EditText descriptionInput;

    /**
     * The context is used for resources, error dialogs and the request; the two numbers are only
     * displayed and, for trnNo, sent.
     */
    public ComplaintDialog(Context context, String trnNo, String mobileNo) {
        this.context = context;
        this.trnNo = trnNo;
        this.mobileNo = mobileNo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.complaint_dialog, container, false);
        getDialog().setTitle(R.string.txt_complaint);
        ((TextView) view.findViewById(R.id.cd_trnno)).setText(trnNo);
        ((TextView) view.findViewById(R.id.cd_mobileno)).setText(mobileNo);
        // Kept as a field because the submit listener reads it when the button is clicked, not
        // when the view is built.
        descriptionInput = (EditText) view.findViewById(R.id.cd_desc);

        ((Button) view.findViewById(R.id.btn_cd_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((Button) view.findViewById(R.id.btn_cd_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: a blank or whitespace-only description stops first,
                // then a missing connection. The check trims the text, but the text sent is
                // untrimmed.
                if (descriptionInput.getText().toString().trim().length() == 0) {
                    BasePage.showErrorDialog(context, context.getResources().getString(R.string.plsenterdesc), R.drawable.error);
                    return;
                }
                if (!BasePage.isNetworkConnected(context)) {
                    BasePage.showErrorDialog(context, context.getResources().getString(R.string.checkinternet), R.drawable.error);
                    return;
                }
                // The body is RequestXml.head("CREG"), then CTYPE set to the first entry of
                // complaint_types, then DESC and TRNNO, closed with the MRREQ end tag.
                String request = RequestXml.head("CREG")
                        + FormRequest.tag("CTYPE", context.getResources().getStringArray(R.array.complaint_types)[0])
                        + FormRequest.tag("DESC", descriptionInput.getText().toString())
                        + FormRequest.tag("TRNNO", trnNo) + "</MRREQ>";
                new FormRequest(context, "651", new StringResultCallback() {
                    @Override
                    public void onResult(String result) {
                        // Only "0" closes the dialog; any other result leaves it open with the
                        // text kept for another try, while showReply runs either way.
                        if (result.equals("0")) {
                            dismiss();
                        }
                        FormRequest.showReply(context, result);
                    }
                }).load("ComplaintRegister", request);
            }
        });
        return view;
    }
}
