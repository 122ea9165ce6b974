/*
 * Reuses MyLedger for the ledger of another member. onCreate adds an autocomplete over the list
 * from loadFirmList, and choosing a suggestion stores that member's code. checkInput blocks the
 * submit until a member is chosen, and buildLedgerRequest sends the code with the dates and the
 * wallet.
 */
package com.daldevel;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.norvalia.BasePage;
import com.norvalia.RequestXml;
import com.norvalia.model.FirmItem;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.FormRequest;
import com.daldevel.adapter.AutoCompleteAdapter;

import java.util.ArrayList;

/**
 * The ledger of a member below the user, picked by firm, mobile number or member code from the
 * local member list (GetMemberLedger: MEMBERCODE, FDT, TDT, WT; rows as in MyLedger).
 */
public class MemberLedger extends MyLedger {

    AutoCompleteTextView memberInput;
    AutoCompleteAdapter memberAdapter;
    /**
     * "" until a suggestion is chosen.
     */
    String memberCode = "";

    @Override
    protected int getLayoutId() {
        return R.layout.memberledger;
    }

    /**
     * The label follows the member type as on the home page: "1" and "2" have their own.
     */
    @Override
    protected String getPageTitle() {
        // Types "1" and "2" get their own labels; any other type gets the general member ledger
        // label.
        if (UserSession.getMemberType().equals("1"))
            return getResources().getString(R.string.lbl_sdmemberlederrt);
        else if (UserSession.getMemberType().equals("2"))
            return getResources().getString(R.string.lbl_memberlederrt);
        return getResources().getString(R.string.lbl_memberledger);
    }

    @Override
    protected String buildLedgerRequest(int wallet, String fromDate, String toDate) {
        // Unlike the dates, the wallet is written as a bare WT element, so wallet 2 gives
        // <WT>2</WT>.
        return RequestXml.head("MBLEDGER") + FormRequest.tag("MEMBERCODE", memberCode) + FormRequest.tag("FDT", fromDate)
                + FormRequest.tag("TDT", toDate) + "<WT>" + wallet + "</WT></MRREQ>";
    }

    @Override
    protected String getLedgerMethod() {
        return "GetMemberLedger";
    }

    @Override
    protected boolean checkInput() {
        // memberCode is set only by picking a suggestion, so text typed without picking one is
        // refused here.
        if (memberCode.isEmpty()) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.plsselectmember), R.drawable.error);
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate sets the layout from getLayoutId, so the view lookup below works only
        // after it.
        super.onCreate(savedInstanceState);
        memberInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        ArrayList<FirmItem> members = loadFirmList(this, "");
        memberAdapter = new AutoCompleteAdapter(this, R.layout.autocompletetextview_layout, members);
        // A threshold of 1 shows suggestions from the first typed character.
        memberInput.setThreshold(1);
        memberInput.setAdapter(memberAdapter);
        memberInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard(MemberLedger.this);
                // The code is taken from the adapter's item at the clicked position.
                memberCode = memberAdapter.getItem(position).getMemberCode();
            }
        });
    }
}
