/*
 * Displays per-member outstanding figures from results already held statically in
 * SaleReportRequest, with a search box that queries the outstanding table. onCreate picks a title
 * from the UserInfo member type and shows the stored total. It then converts the position extra
 * from a member code to a list index and scrolls an OutstandingAdapter-backed RecyclerView to it.
 * The TextWatcher follows the member-list pattern: three or more characters run a substring query
 * on member code, firm name, other sale or mobile number, and clearing the field rebinds
 * SaleReportRequest.saleList. Pressing back returns to HomePage.
 */
package com.daldevel;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.model.SaleReportItem;
import com.norvalia.model.UserInfo;
import com.norvalia.receipt.SaleReportRequest;
import com.daldevel.adapter.OutstandingAdapter;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Locale;

public class MemberOutstanding extends BaseActivity {

    TextView ttloutstanding, ttlotheroutst;
    /**
     * Static, so the value is shared by every instance and outlives this screen. It holds, as a
     * string, the index of the row to scroll to.
     */
    public static String position = "0";
    SaleReportItem member;
    DbHelper dbHelper;

    RecyclerView recyclerView;
    EditText searchField;
    LinearLayout otherSaleLayout;

@Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(MemberOutstanding.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
    startActivity(intent);
    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberoutstanding);

    if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        setupToolbar();


        String stringTitle;
        // Member types 1 and 2 get their own title strings; any other type falls back to the
        // generic outstanding title.
        if (UserInfo.getMemberType().equals("1"))
        stringTitle = getResources().getString(R.string.lbl_sdmoutstandingrt);
        else if (UserInfo.getMemberType().equals("2"))
        stringTitle = getResources().getString(R.string.lbl_moutstandingrt);
        else
        stringTitle = getResources().getString(R.string.moutstanding);

    getIntent().getStringExtra("pagetype");


        showTitle(stringTitle);
        ttloutstanding = this.findViewById(R.id.txt_ttloutstanding);
        ttlotheroutst = this.findViewById(R.id.txt_ttlotheroutst);

        otherSaleLayout = this.findViewById(R.id.otherlayout);



        // Shows the total that SaleReportRequest already stored; nothing is fetched on this
        // screen.
        ttloutstanding.setText(SaleReportRequest.totalValue);

        // Both branches hide the other-sale row; only user level 2 fills in its total.
        if(AppStrings.userLevel==2)
        {
        ttlotheroutst.setText(String.valueOf(SaleReportRequest.totalOtherSale));
        otherSaleLayout.setVisibility(View.GONE);
        }
        else
        {
        otherSaleLayout.setVisibility(View.GONE);
        ttlotheroutst.setText("");
        }

        recyclerView = this.findViewById(R.id.listMoutstanding);
        searchField = this.findViewById(R.id.dialog_et_member);


        try {
        // The position extra arrives as a member code. The loop replaces it with the index of the
        // first saleList entry whose code equals it, so a code matching the third entry becomes 2.
        position = getIntent().getStringExtra("position");

        for(int i=0;i<SaleReportRequest.saleList.size();i++)
        {
        if(SaleReportRequest.saleList.get(i).getMemberCode().equals(position))
        {
        position=String.valueOf(i);
        break;
        }
        }

        // A missing extra falls back to the first row, and so does a leftover value that contains
        // rt or dt in any case. Locale.ROOT keeps the lowercasing independent of the device
        // language.
        if(position==null) {
        position="0";
        }
        else if(position.toLowerCase(Locale.ROOT).contains("rt")) {

        position="0";
        }
        else if(position.toLowerCase(Locale.ROOT).contains("dt")) {

        position="0";
        }



            // The four-argument adapter also receives the chosen position. parseInt needs a
            // numeric string, and any exception in this block is printed and also logged to
            // Crashlytics.
            OutstandingAdapter adapter = new OutstandingAdapter(MemberOutstanding.this, R.layout.moutstanding_custom_layout, SaleReportRequest.saleList ,position);
            LinearLayoutManager layoutManager = new LinearLayoutManager(MemberOutstanding.this);
            layoutManager.scrollToPosition(Integer.parseInt(position));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }catch (Exception e){
        e.printStackTrace();
        com.crashlytics.android.Crashlytics.logException(e);
        }

        searchField.addTextChangedListener(new TextWatcher() {

        public void afterTextChanged(Editable s) {

        // Clearing the field rebinds the complete saleList through the three-argument adapter,
        // which takes no position.
        if (searchField.getText().toString().equals("")) {
        try {
        OutstandingAdapter adapter = new OutstandingAdapter(MemberOutstanding.this, R.layout.moutstanding_custom_layout, SaleReportRequest.saleList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MemberOutstanding.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        e.printStackTrace();
        }
        }

        }

        public void beforeTextChanged(CharSequence s, int start,
        int count, int after) {
        searchField.setFocusable(true);
        }

        public void onTextChanged(CharSequence s, int start,
        int before, int count) {
        String text = s.toString();
        Log.d("text", "" + text);
        int textlength = text.length();
        if (SaleReportRequest.saleList != null) {
        // As in the member list, nothing is queried until the text is at least three characters
        // long.
        if (textlength >= 3) {
        Cursor c = null;
        try {
        dbHelper = new DbHelper(MemberOutstanding.this);
        // Escape quotes so the search text cannot break out of the SQL literal
        String safeText = text.replace("'", "''");
        // Searches four columns with % on both sides, so 123 matches any member code, firm name,
        // other sale or mobile number containing 123.
        c = dbHelper.getData("select * from " + DbHelper.TABLE_OUTSTANDING + " where MemberCode like '%" + safeText + "%' OR FirmName like '%" + safeText + "%' OR othersale like '%" + safeText + "%' OR MobileNumber like '%" + safeText + "%'", DbHelper.TABLE_OUTSTANDING);

        // Results go into a new list, so saleList itself is never changed by a search.
        ArrayList<SaleReportItem> tempMembers = new ArrayList<SaleReportItem>();

        if (c != null && c.getCount() > 0) {
        c.moveToFirst();
        do {

        String aRECEIVED = c.getString(c.getColumnIndex("Received"));
        String aREFILL = c.getString(c.getColumnIndex("Refill"));
        String aDEBIT = c.getString(c.getColumnIndex("Debit"));
        String aOUTSTANDING = c.getString(c.getColumnIndex("Outstanding"));
        String aMEMCODE = c.getString(c.getColumnIndex("MemberCode"));
        String aOTHERSALE = c.getString(c.getColumnIndex("othersale"));
        String aMOBILENO = c.getString(c.getColumnIndex("MobileNumber"));
        String aBALANCE = c.getString(c.getColumnIndex("Balance"));
        String aDMR_BAL = c.getString(c.getColumnIndex("DMRBal"));


        // Each row becomes a new item that copies the firm name, received, refill, debit,
        // outstanding, other-sale figures, balances and mobile number from the cursor's named
        // columns.
        member = new SaleReportItem();
        String firmName = c.getString(c.getColumnIndex("FirmName"));
        member.setFirmName(firmName);
        member.setReceived(aRECEIVED);
        member.setRefill(aREFILL);
        member.setDebit(aDEBIT);
        member.setOutstanding(aOUTSTANDING);
        member.setMemberCode(aMEMCODE);
        member.setOtherSale(aOTHERSALE);
        member.setMobileNumber(aMOBILENO);
        member.setMainBalance(aBALANCE);
        member.setDmrBalance(aDMR_BAL);
        tempMembers.add(member);

        } while (c.moveToNext());

        OutstandingAdapter adapter = new OutstandingAdapter(MemberOutstanding.this, R.layout.moutstanding_custom_layout, tempMembers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MemberOutstanding.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        } else {
        BasePage.showErrorDialog(MemberOutstanding.this, "Member Not Found,Please try after sometime or Invalid Operator Character", R.drawable.error);
        }
        } catch (Exception e) {
        e.printStackTrace();
        } finally {
        // Closed in finally so the cursor and helper are released whether or not reading the rows
        // throws.
        if (c != null) {
        c.close();
        }
        dbHelper.close();
        }
        }
        }

        }
        });


        }

@Override
protected void onPause() {
        super.onPause();

        // Dismisses any progress indicator shown through BasePage once this screen is paused.
        BasePage.dismissProgress();
        }

        }
