/*
 * Reuses the MyLedger screen for the discount ledger, replacing only the title, the request and
 * its method name.
 */
package com.daldevel;

import com.norvalia.RequestXml;
import com.norvalia.receipt.FormRequest;

/**
 * The member's discount ledger between two dates: the discount earned on each transaction and
 * what was redeemed from it, with the discount balance after each (GetDiscountLedger: FDT, TDT;
 * rows as in MyLedger). There is one discount balance, so no wallet is chosen.
 */
public class MemberDiscLedgerReportInput extends MyLedger {

    @Override
    protected String getPageTitle() {
        return getResources().getString(R.string.lbl_memberdiscledger);
    }

    @Override
    protected String buildLedgerRequest(int wallet, String fromDate, String toDate) {
        // The wallet argument is ignored; only the two dates are sent.
        return RequestXml.head("DLEDGER") + FormRequest.tag("FDT", fromDate) + FormRequest.tag("TDT", toDate) + "</MRREQ>";
    }

    @Override
    protected String getLedgerMethod() {
        return "GetDiscountLedger";
    }

    @Override
    protected void chooseWallet() {
        // Loads at once with wallet 0 instead of asking, and calls loadLedger directly rather than
        // going through onWalletSelected.
        loadLedger(0);
    }
}
