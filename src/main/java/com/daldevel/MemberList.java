/*
 * Shows a scrollable member list and lets the user narrow it by typing. onCreate fills the members
 * field once from loadMemberList and binds it to the RecyclerView through a TopupMemberAdapter. A
 * TextWatcher then rebinds the view as the text changes. Once the text reaches three characters it
 * queries the members table for a substring match on mobile number, member code or firm name. When
 * the field is emptied it rebinds the full list kept in members. Pressing back returns to HomePage
 * rather than to the previous screen.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.model.MemberItem;
import com.daldevel.adapter.TopupMemberAdapter;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;

public class MemberList extends BaseActivity {

    EditText searchField;
    RecyclerView recyclerView;

    /**
     * Full list loaded in onCreate and restored whenever the search field is cleared; search
     * results are never written into it.
     */
    ArrayList<MemberItem> members;
    /**
     * Holds the item being built by the search loop; each cursor row gets a new instance, so
     * entries already added to a result list are not overwritten.
     */
    MemberItem member;
    /**
     * Created anew on every qualifying keystroke and closed in the finally block of onTextChanged.
     */
    DbHelper dbHelper;

    @Override
    public void onBackPressed() {
        // Finishes this screen first, then starts HomePage with FLAG_ACTIVITY_CLEAR_TOP, so an
        // existing HomePage in the back stack is brought forward with the activities above it
        // cleared; the backpage extra carries the value home to it.
        finish();
        Intent intent = new Intent(MemberList.this, HomePage.class);
        intent.putExtra("backpage", "home");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberlist);

        // Installs the crash handler only when the current default is not already a CrashHandler,
        // so reopening this screen leaves an installed handler in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        setupToolbar();
        showTitle(getResources().getString(R.string.lbl_memberlst));
        // Starts as an empty list so the search watcher sees a non-null list even if loading below
        // throws.
        members = new ArrayList<MemberItem>();

        searchField = (EditText)findViewById(R.id.dialog_et_member);
        recyclerView = (RecyclerView)findViewById(R.id.listTrnReport);

        // Any failure while loading or binding is only printed, which leaves the RecyclerView
        // without an adapter.
        try {
            members = loadMemberList(MemberList.this);
            TopupMemberAdapter adapter = new TopupMemberAdapter(MemberList.this, members, R.layout.memberlist_custom_row,"lowebal");
            LinearLayoutManager layoutManager = new LinearLayoutManager(MemberList.this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator( new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }



        searchField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Runs after every edit but acts only when the field is empty, rebuilding an
                // adapter over the full members list. Text cut back to one or two characters
                // leaves the last filtered result on screen.
                if (searchField.getText().toString().equals("")) {
                    try {
                        TopupMemberAdapter adapter = new TopupMemberAdapter(MemberList.this, members, R.layout.memberlist_custom_row,"lowebal");
                        LinearLayoutManager layoutManager = new LinearLayoutManager(MemberList.this);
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
                if (members != null) {
                    // Searching starts at three characters: typing 9 and then 98 does nothing, and
                    // typing 987 runs the query.
                    if(textlength>=3) {
                        Cursor c = null;
                        try {
                            dbHelper = new DbHelper(MemberList.this);
                            // Escape quotes so the search text cannot break out of the SQL literal
                            String safeText = text.replace("'", "''");
                            // Each term is wrapped in % on both sides, so it matches anywhere in
                            // the column; for the input O'Ne the literal becomes '%O''Ne%'.
                            c = dbHelper.getData("select * from " + DbHelper.TABLE_MEMBERS + " where MobileNumber like '%" + safeText + "%' OR MemberCode like '%" + safeText + "%' OR FirmName like '%" + safeText + "%'", DbHelper.TABLE_OUTSTANDING);
                            ArrayList<MemberItem> tempMembers = new ArrayList<MemberItem>();


                            // Matches are collected into a separate list so members keeps the full
                            // set. An empty result shows an error dialog and keeps the previously
                            // bound adapter.
                            if (c != null && c.getCount() > 0) {
                                c.moveToFirst();
                                do {
                                    String mem_name = c.getString(c.getColumnIndex("MemberName"));
                                    String mem_code = c.getString(c.getColumnIndex("MemberCode"));
                                    String user_id = c.getString(c.getColumnIndex("MemberId"));
                                    String rname = c.getString(c.getColumnIndex("FirmName"));
                                    String mobile = c.getString(c.getColumnIndex("MobileNumber"));
                                    String commision = c.getString(c.getColumnIndex("Commision"));
                                    String balanace = c.getString(c.getColumnIndex("Balance"));
                                    String DMR_BAL = c.getString(c.getColumnIndex("DMRBal"));

                                    member = new MemberItem();
                                    member.setMemberName(mem_name);
                                    member.setMemberCode(mem_code);
                                    member.setMemberId(user_id);
                                    member.setFirmName(rname);
                                    member.setMobileNumber(mobile);
                                    member.setCommission(commision);
                                    member.setBalance(balanace);
                                    member.setDmrBalance(DMR_BAL);
                                    tempMembers.add(member);
                                } while (c.moveToNext());
                                // Each search binds a new adapter and layout manager over the
                                // matches only.
                                TopupMemberAdapter adapter = new TopupMemberAdapter(MemberList.this, tempMembers, R.layout.memberlist_custom_row,"lowebal");
                                LinearLayoutManager layoutManager = new LinearLayoutManager(MemberList.this);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(adapter);

                            } else {
                                BasePage.showErrorDialog(MemberList.this, "Operator Not Found,Please try after sometime or Invalid Operator Character", R.drawable.error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The cursor and helper are closed on every path, including when the
                            // query or row reading throws.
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
        // Dismisses any progress indicator shown through BasePage when this screen leaves the
        // foreground.
        BasePage.dismissProgress();
    }


}
