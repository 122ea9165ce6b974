/*
 * Shows a one-field form for redeeming discount, prefilled with the full discount from
 * UserSession, and sends the amount through BalanceLoader. The views come from a shared dialog
 * layout: rejectButton is relabeled and acts as the submit button, while tryIdView, tryAmountView
 * and acceptButton are hidden. onCreateView binds the views, onActivityCreated fills them and
 * installs the click check, and a valid amount goes to redeemDiscount. The server's result is then
 * read from UserSession rather than from the callback value.
 */
package com.daldevel;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.callback.StatusCallback;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.receipt.BalanceLoader;
import com.norvalia.model.UserSession;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Dialog for redeeming part or all of the session discount. The hosting activity must implement
 * StatusCallback, because success casts getActivity() to it.
 */
public class RedeemDiscountDialog extends DialogFragment {

    /**
     * Bound in onCreateView and used in onActivityCreated and the click handler, so they stay null
     * until the view exists.
     */
    Button rejectButton, acceptButton;
    TextView oidText, tryIdView, tryAmountView;
    EditText amountInput;
    TextInputLayout amountLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trl_customdialoglayout, null, false);

        amountInput = view.findViewById(R.id.remarks);
        oidText = view.findViewById(R.id.dialog_oid);
        tryIdView = view.findViewById(R.id.try_id);
        tryAmountView = view.findViewById(R.id.try_amnt);
        rejectButton = view.findViewById(R.id.btnReject);
        acceptButton = view.findViewById(R.id.btnAccept);
        amountLayout = view.findViewById(R.id.inputlayoutId);

        BaseActivity activity = new BaseActivity();
        getDialog().setTitle("Redeem Discount");

        tryIdView.setVisibility(View.GONE);
        tryAmountView.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        rejectButton.setText(getResources().getString(R.string.btn_submit));
        amountLayout.setHint("Amount");

        return view;
    }

    /**
     * Sends the redeem request only when the network is connected; otherwise an error dialog with
     * the check-internet text appears. Exceptions while building or sending are printed and
     * reported to Crashlytics.
     */
    public void redeemDiscount(double amount) {
        try {
            if (BasePage.isNetworkConnected(getActivity())) {

                BalanceLoader redeemLoader = new BalanceLoader(getActivity(), new StringResultCallback() {
                    @Override
                    public void onResult(String value) {

                        // A response status of "0" counts as success: the dialog closes and the
                        // hosting activity is notified; any other status shows the server's
                        // message and keeps the dialog open for another try.
                        if (UserSession.getResponseStatus().equals("0")) {
                            getDialog().dismiss();
                            ((StatusCallback) getActivity()).onStatusReceived();
                        } else {
                            BasePage.showErrorDialog(getActivity(), UserSession.getResponseMessage(), R.drawable.error);
                        }
                    }
                }, "", amount, 0, "", "", "BALANCE", "DISCOUNT", "TRUE");
                redeemLoader.sendRequest("RedeemDiscount");
            } else {
                BasePage.showErrorDialog(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        amountInput.setText(UserSession.getDiscount());
        oidText.setText(UserSession.getDiscount());

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String amountStr = amountInput.getText().toString().trim();
                // Empty input, or text that is no number such as ".", counts as 0, so it gets the
                // same message as a zero amount.
                double amount;
                try {
                    amount = amountStr.isEmpty() ? 0 : Double.parseDouble(amountStr);
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                // The upper limit is the session discount parsed afresh on each click, so it
                // follows any update to UserSession; a discount string that is not a number throws
                // here.
                double maxAmount = Double.parseDouble(UserSession.getDiscount());

                // Example with a discount of 50: blank or 0 shows the enter-amount error, 60 shows
                // "Amount not more than 50.0", and 20 goes to redeemDiscount. Only the error paths
                // fall through to requestFocus.
                if (amount <= 0) {
                    amountLayout.setErrorEnabled(true);
                    amountLayout.setError(getResources().getString(R.string.plsenteramnt));
                } else if (amount > maxAmount) {
                    amountLayout.setErrorEnabled(true);
                    amountLayout.setError("Amount not more than " + maxAmount);
                } else {
                    redeemDiscount(amount);
                    return;
                }
                amountInput.requestFocus();
            }
        });
    }
}
