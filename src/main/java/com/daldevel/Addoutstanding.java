/*
 * Shows a scrollable member list that opens at the member whose code arrives in the "position"
 * extra, and lets the user narrow it by typing. onCreate loads the full member list once, turns
 * the passed code into a row index held in the static selectedPosition, and hands both to
 * AddOutstandingMemberAdapter. The text watcher then swaps adapters: three or more characters run
 * a database search over mobile number, member code, firm name and member name, and clearing the
 * box restores the full list scrolled back to the selected row. One or two characters leave the
 * list as it is.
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
import com.daldevel.adapter.AddOutstandingMemberAdapter;

import java.util.ArrayList;

public class Addoutstanding extends BaseActivity
{
    EditText memberSearch;
    /**
     * Full list from loadMemberList; search results go into a separate local list, so this one
     * stays intact for the restore when the box is emptied.
     */
    ArrayList<MemberItem> members;
    RecyclerView memberList;
    /**
     * Row index kept as text because the adapter takes it as a String; being static, one value is
     * shared by every instance of this screen, and onCreate resets it to "0" each time.
     */
    public static String selectedPosition = "0";
    DbHelper dbHelper;
    /**
     * Member built from the search row being read; overwritten for each row.
     */
    MemberItem currentMember;
    @Override
    public void onBackPressed() {

        // Instead of calling super, starts HomePage with CLEAR_TOP, which removes the activities
        // above it when HomePage is already in the task, and slides in from the left.
        Intent i = new Intent(Addoutstanding.this, HomePage.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("backpage", "home");
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addoutstanding);
        setupToolbar();
        showTitle(getResources().getString(R.string.add_outstanding));
        
        members = new ArrayList<>();
        memberList=(RecyclerView)findViewById(R.id.listMemberlist);
        memberSearch=(EditText)findViewById(R.id.dialog_et_member);

        try
        {
            members= loadMemberList(this);
            String memberCode = getIntent().getStringExtra("position");
            // With no extra, or a code not in the list, the list starts at the first row.
            selectedPosition="0";
            // Translate the passed member code into its index in the list
            for (int i = 0; i < members.size(); i++) {
                MemberItem member = members.get(i);
                if (member.getMemberCode().equals(memberCode)) {
                    selectedPosition = String.valueOf(i);
                    break;
                }
            }


            // The adapter also receives the selected index as text, alongside the scroll set on
            // the layout manager below.
            AddOutstandingMemberAdapter adp = new AddOutstandingMemberAdapter(Addoutstanding.this, members, R.layout.add_outstandindrow, selectedPosition);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            // parseInt cannot fail here because selectedPosition was just set to "0" or to a loop
            // index; e.g. a code matching the fourth member gives "3" and the list opens scrolled
            // to row 3.
            layoutManager.scrollToPosition(Integer.parseInt(selectedPosition));
            memberList.setLayoutManager(layoutManager);
            memberList.setItemAnimator(new DefaultItemAnimator());
            memberList.setAdapter(adp);
        }

        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure while loading or building the list leaves the RecyclerView without an
            // adapter; the exception is printed and reported through Crashlytics.
            com.crashlytics.android.Crashlytics.logException(e);
        }


        /* *************** Search Member *****************/
        memberSearch.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Only the empty-box case acts here: the adapter is rebuilt from the full list and
                // scrolled back to the selected row, so the view matches what onCreate showed.
                if (memberSearch.getText().toString().equals("")) {
                    try {
                        AddOutstandingMemberAdapter adp = new AddOutstandingMemberAdapter(Addoutstanding.this, members, R.layout.add_outstandindrow, selectedPosition);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(Addoutstanding.this);
                        layoutManager.scrollToPosition(Integer.parseInt(selectedPosition));
                        memberList.setLayoutManager(layoutManager);
                        memberList.setItemAnimator(new DefaultItemAnimator());
                        memberList.setAdapter(adp);
                        memberList.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                memberSearch.setFocusable(true);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                Log.d("text", "" + text);
                int textlength = text.length();
                if (members != null) {
                    // Shorter text runs no query: typing "ab" keeps whatever list is showing,
                    // while "abc" searches.
                    if (textlength >= 3)
                    {
                        Cursor mCursor = null;
                        try {
                            // A fresh helper for each search, closed in the finally block together
                            // with the cursor.
                            dbHelper = new DbHelper(Addoutstanding.this);
                            // Escape quotes so the search text cannot break out of the SQL literal
                            String safeText = text.replace("'", "''");
                            mCursor = dbHelper.getCursor("select * from " + DbHelper.MEMBER_TABLE + " where MobileNumber like '%"+safeText+"%' OR MemberCode like '%"+safeText+"%' OR FirmName like '%"+safeText+"%' OR MemberName like '%"+safeText+"%'", DbHelper.MEMBER_TABLE);

                            // Local list shadowing the field, so search results never replace the
                            // full member list kept for the reset.
                            ArrayList<MemberItem> members = new ArrayList<>();

                            // The count check guarantees a first row, which the do-while relies on
                            // since it reads before advancing.
                            if (mCursor != null && mCursor.getCount() > 0) {
                                mCursor.moveToFirst();
                                do {
                                    // Columns are looked up by name on each row, so the order of
                                    // columns in the table does not matter.
                                    String memname = mCursor.getString(mCursor.getColumnIndex("MemberName"));
                                    String memcode = mCursor.getString(mCursor.getColumnIndex("MemberCode"));
                                    String memid = mCursor.getString(mCursor.getColumnIndex("MemberId"));
                                    String firmname = mCursor.getString(mCursor.getColumnIndex("FirmName"));
                                    String mobno = mCursor.getString(mCursor.getColumnIndex("MobileNumber"));
                                    String commision = mCursor.getString(mCursor.getColumnIndex("Commision"));
                                    String balance = mCursor.getString(mCursor.getColumnIndex("Balance"));
                                    String dmrBal = mCursor.getString(mCursor.getColumnIndex("DMRBal"));
                                    currentMember =new MemberItem();
                                    currentMember.setMemberName(memname);
                                    currentMember.setMemberCode(memcode);
                                    currentMember.setMemberId(memid);
                                    currentMember.setFirmName(firmname);
                                    currentMember.setMobileNumber(mobno);
                                    currentMember.setCommission(commision);
                                    currentMember.setBalance(balance);
                                    currentMember.setDmrBalance(dmrBal);
                                    members.add(currentMember);

                                } while (mCursor.moveToNext());
                                // Filtered results are not scrolled to selectedPosition and start
                                // at the top; the index passed to the adapter still counts rows of
                                // the full list.
                                AddOutstandingMemberAdapter adp = new AddOutstandingMemberAdapter(Addoutstanding.this, members, R.layout.add_outstandindrow, selectedPosition);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(Addoutstanding.this);
                                memberList.setLayoutManager(layoutManager);
                                memberList.setItemAnimator(new DefaultItemAnimator());
                                memberList.setAdapter(adp);
                            } else {
                                // A query of three or more characters with no match shows this
                                // dialog and leaves the previous list on screen.
                                BasePage.showErrorDialog(
                                        Addoutstanding.this,
                                        "Operator Not Found,Please try after sometime or Invalid Operator Character",
                                        R.drawable.error);

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (mCursor != null) {
                                mCursor.close();
                            }
                            dbHelper.close();

                        }
                    }
                }

            }
        });
    }
}
