/*
 * Reports the outcome of an action sent from TopupListReport. On STCODE 0 it stores the balance,
 * discount and outstanding amount in UserSession, sends a balance update and shows STMSG as a
 * success. Any other code shows STMSG as an error. After every response the report's list is
 * reloaded.
 */
package com.daldevel;

import com.norvalia.BasePage;
import com.norvalia.model.UserSession;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

/**
 * Callback for the topup list action request. onError handles a failed call and onResponse
 * handles the raw response string.
 */
class TopupListCallback implements StringRequestListener {

    /**
     * Used both as the Context for dialogs and as the screen to reload.
     */
    final TopupListReport report;

    TopupListCallback(TopupListReport report) {
        this.report = report;
    }

    @Override
    public void onError(ANError error) {
        // On a failed call the list is not reloaded; only a response reaches loadTopupReport.
        BasePage.showErrorDialog(report, report.getResources().getString(R.string.error_occured), R.drawable.error);
        BasePage.dismissProgress();
    }

    @Override
    public void onResponse(String response) {


        // A null result means the response could not be parsed and leads to the "Data Parsing
        // Error" dialog below.
        JSONObject       jsonObject      =       BasePage.parseJsonObject(response);
        if (jsonObject != null) {
            try {
                JSONObject obj = jsonObject.getJSONObject("MRRESP");
                // org.json getInt accepts either a number or a numeric string for STCODE.
                int stcode = obj.getInt("STCODE");
                if (stcode == 0) {
                    // The three values are set in order, so if DISCOUNT or OS is missing, the
                    // balance is already updated when the catch runs.
                    UserSession.setBalance(obj.getString("BALANCE"));
                    UserSession.setDiscount(obj.getString("DISCOUNT"));
                    UserSession.setOutstanding(obj.getString("OS"));
                    BasePage.sendBalanceUpdate(report);
                    BasePage.showErrorDialog(report,obj.getString("STMSG"),R.drawable.success);


                } else {
                    BasePage.showErrorDialog(report,obj.getString("STMSG"),R.drawable.error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                BasePage.dismissProgress();

            }

        } else {
            BasePage.showErrorDialog(report, "Data Parsing Error",
                    R.drawable.error);

        }
        // Runs on every path of onResponse, including parse failures, so the list is always
        // reloaded with the current reportType.
        BasePage.dismissProgress();
        report.loadTopupReport(report.reportType);
    }
}
