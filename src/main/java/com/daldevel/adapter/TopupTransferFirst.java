/*
 * Shows the member list for top-up transfer in a RecyclerView through TopupMemberAdapter, scrolled
 * to the member whose code came in the "position" extra. onCreate loads the list with
 * loadMemberList, works out selectedPosition and builds the adapter. Typing three or more
 * characters in the member-code field replaces the list with a database search through
 * searchMembers. Emptying the field reloads the full list at the same position. Back returns to
 * HomePage.
 */
package com.daldevel.adapter;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.HelperLib.DbHelper;
import com.norvalia.model.MemberItem;
import com.crashlytics.android.Crashlytics;
import com.daldevel.BaseActivity;
import com.daldevel.HomePage;
import com.daldevel.R;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;

public class TopupTransferFirst extends BaseActivity {

    /**
     * Holds the last loaded or searched rows, which may differ from what the list shows after a
     * search with no results.
     */
    ArrayList<MemberItem> members;
    EditText memberCodeField;
    RecyclerView memberList;
    /**
     * Reassigned by each searchMembers call.
     */
    DbHelper dbHelper;
    /**
     * Static, so the value is shared by every instance. It holds a list index as a string.
     */
    public static String selectedPosition = "0";

    /**
     * Opens a new DbHelper on each call and closes it with its cursor. Always returns a non-null list, which is empty when there
     * are no rows or when reading fails; failures are shown in a toast.
     */
    protected ArrayList<MemberItem> searchMembers(String str, String where) {
        dbHelper = new DbHelper(TopupTransferFirst.this);
        ArrayList<MemberItem> memberList = null;
        try {
            memberList = new ArrayList<MemberItem>();
            // The where argument goes first and the search text second.
            Cursor cursor = dbHelper.queryMembers(where, str);
            if (cursor != null) {
                // moveToFirst followed by do-while reads each row once; a cursor with no rows is
                // skipped and only closed.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // Column names must match the table exactly, e.g. "Commision".
                        String memberName = cursor.getString(cursor.getColumnIndex("MemberName"));
                        String memberCode = cursor.getString(cursor.getColumnIndex("MemberCode"));
                        String memberId = cursor.getString(cursor.getColumnIndex("MemberId"));
                        String firmName = cursor
                                .getString(cursor.getColumnIndex("FirmName"));
                        String mobileNumber = cursor
                                .getString(cursor.getColumnIndex("MobileNumber"));
                        String commission = cursor.getString(cursor
                                .getColumnIndex("Commision"));
                        String balance = cursor.getString(cursor
                                .getColumnIndex("Balance"));
                        String DMRBal = cursor.getString(cursor
                                .getColumnIndex("DMRBal"));
                        MemberItem member = new MemberItem();
                        member.setMemberName(memberName);
                        member.setMemberCode(memberCode);
                        member.setFirmName(firmName);
                        member.setMobileNumber(mobileNumber);
                        member.setCommission(commission);
                        member.setBalance(balance);
                        member.setDmrBalance(DMRBal);
                        memberList.add(member);

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            Toast.makeText(TopupTransferFirst.this, "Bus_City_search - 3" + e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        dbHelper.close();
        return memberList;
    }
    @Override
    public void onBackPressed() {
        // The activity finishes before HomePage is started with CLEAR_TOP and "backpage" set to
        // "home".
        finish();
        Intent intent = new Intent(TopupTransferFirst.this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("backpage", "home");
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.topup_transfer_first);

        // The instanceof check installs CrashHandler only if it is not already the default
        // handler, so recreating this activity does not replace it with a new one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showTitle(getResources().getString(R.string.topuptransfer));
        Intent intent = getIntent();
        String flag = intent.getStringExtra("topup");
        members = new ArrayList<>();
        memberCodeField = findViewById(R.id.membercode);
        memberList = findViewById(R.id.listMemberlist);

        try {

            members = loadMemberList(TopupTransferFirst.this);

            // The extra carries a member code. The loop sets the index of the first member whose
            // code matches.
            String code = intent.getStringExtra("position");
            // selectedPosition is static, so it is cleared first to keep a value from an earlier
            // screen from surviving the search.
            selectedPosition = null;
            // For codes A1, B2, C3 and an extra of "B2", the loop stops at i = 1 and
            // selectedPosition becomes "1".
            for (int i = 0; i < members.size(); i++) {
                String memberCode = members.get(i).getMemberCode();
                if (memberCode.equals(code)) {
                    selectedPosition = String.valueOf(i);
                    break;
                }
            }

            // With no extra, or a code that matches no member, the first row is used.
            if (selectedPosition == null) {
                selectedPosition = "0";
            }

            TopupMemberAdapter adapter = new TopupMemberAdapter(TopupTransferFirst.this, members, R.layout.memberlist_custom_row, "topuptransfer", selectedPosition);
            LinearLayoutManager layoutManager = new LinearLayoutManager(TopupTransferFirst.this);
            // scrollToPosition is set on the layout manager before it is attached, so the list
            // opens with the selected member in view.
            layoutManager.scrollToPosition(Integer.parseInt(selectedPosition));

            memberList.setLayoutManager(layoutManager);
            memberList.setItemAnimator(new DefaultItemAnimator());
            memberList.setAdapter(adapter);
            memberList.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        memberCodeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                String text = s.toString();
                Log.d("text", "" + text);
                int textlength = text.length();
                // Searching starts at three characters: "ab" leaves the list alone, while "abc"
                // queries the database with DbHelper.MEMBER_SEARCH.
                if (memberCodeField != null && textlength >= 3) {
                    members = searchMembers(text, DbHelper.MEMBER_SEARCH);
                    // An empty result keeps the previous adapter on screen, though members now
                    // holds the empty list.
                    if (members.size() > 0) {
                        // Search results use the adapter without a selected position and are not
                        // scrolled.
                        TopupMemberAdapter adapter = new TopupMemberAdapter(TopupTransferFirst.this, members, R.layout.memberlist_custom_row, "topuptransfer");
                        LinearLayoutManager layoutManager = new LinearLayoutManager(TopupTransferFirst.this);
                        memberList.setLayoutManager(layoutManager);
                        memberList.setItemAnimator(new DefaultItemAnimator());
                        memberList.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str_membercode = memberCodeField.getText().toString();
                // Only a fully emptied field reloads the full list. It reuses selectedPosition for
                // the adapter and the scroll, as onCreate does.
                if (str_membercode.equals("")) {
                    try {
                        members = loadMemberList(TopupTransferFirst.this);

                        TopupMemberAdapter adapter = new TopupMemberAdapter(TopupTransferFirst.this, members, R.layout.memberlist_custom_row, "topuptransfer", selectedPosition);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(TopupTransferFirst.this);
                        layoutManager.scrollToPosition(Integer.parseInt(selectedPosition));
                        memberList.setLayoutManager(layoutManager);
                        memberList.setItemAnimator(new DefaultItemAnimator());
                        memberList.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        });
    }

}
