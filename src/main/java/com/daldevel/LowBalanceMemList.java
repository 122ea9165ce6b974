/*
 * Shows the member list in a RecyclerView through TopupMemberAdapter in "lowebal" mode. The row
 * whose member code arrived in the "position" extra is scrolled to and passed to the adapter.
 * Typing three or more characters in the search box queries the local member table and swaps in an
 * adapter with the matches; clearing the box restores the full list and its selection. Back always
 * returns to HomePage.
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
import com.norvalia.model.UserSession;
import com.daldevel.adapter.TopupMemberAdapter;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;

public class LowBalanceMemList extends BaseActivity {

	RecyclerView memberListView;
	EditText searchInput;
	DbHelper dbHelper;
	MemberItem currentMember;
	ArrayList<MemberItem> members = new ArrayList<MemberItem>();
	/**
	 * Index of the preselected row, held as text; reset to "0" on every onCreate, so an unknown
	 * member code selects the first row.
	 */
	public static String selectedPosition = "0";

	@Override
	public void onBackPressed() {
		Intent i = new Intent(LowBalanceMemList.this, HomePage.class);
		// CLEAR_TOP removes the activities above an existing HomePage instead of stacking another
		// copy on top.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("backpage", "home");
		startActivity(i);
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.low_balance_mem_list);
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(
					new CrashHandler(this)
			);
		}
		setupToolbar();

		// User types "1" and "2" get their own titles; any other value gets the default member
		// list title.
		if (UserSession.getUserType().equals("1")) {
			showTitle(getResources().getString(R.string.lbl_sdmemberlstrt));
		} else if (UserSession.getUserType().equals("2")) {
			showTitle(getResources().getString(R.string.lbl_memberlstrt));
		} else {
			showTitle(getResources().getString(R.string.lbl_memberlst));
		}
		memberListView = (RecyclerView) findViewById(R.id.listTrnReport);

		searchInput = (EditText) findViewById(R.id.dialog_et_member);
		try {
			members = loadMemberList(LowBalanceMemList.this);
			String memberCode = getIntent().getStringExtra("position");
			selectedPosition = "0";
			// Linear scan for the first member whose code equals the extra. Example: codes A1, B2,
			// C3 with extra B2 give "1"; a null extra matches nothing and leaves "0".
			for (int i = 0; i < members.size(); i++) {

				String mID = members.get(i).getMemberCode();
				if (mID.equals(memberCode)) {
					selectedPosition = String.valueOf(i);
					break;
				}
			}
			TopupMemberAdapter adapter = new TopupMemberAdapter(LowBalanceMemList.this, members, R.layout.memberlist_custom_row, "lowebal", selectedPosition);
			LinearLayoutManager MyLayoutManager = new LinearLayoutManager(LowBalanceMemList.this);
			// The string is parsed back to an int here, so selectedPosition must always hold
			// digits.
			MyLayoutManager.scrollToPosition(Integer.parseInt(selectedPosition));

			memberListView.setLayoutManager(MyLayoutManager);
			memberListView.setItemAnimator(new DefaultItemAnimator());

			memberListView.setAdapter(adapter);
			memberListView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			// A failure while loading leaves the list without an adapter and is only printed.
			e.printStackTrace();
		}

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				Log.d("text", "" + text);
				int textLength = text.length();

				if (members != null) {
					// Searches shorter than three characters do nothing, so the list keeps
					// whatever it showed last.
					if (textLength >= 3) {

						// Search members in the local database
						Cursor cursor = null;
						try {
							// A new DbHelper is opened for each search and closed in the finally
							// block along with the cursor.
							dbHelper = new DbHelper(LowBalanceMemList.this);

							// SQL writes a quote inside a string literal by doubling it, so O'Neil
							// becomes O''Neil inside the LIKE patterns.
							String escaped = text.replace("'", "''");
							// Matches the text anywhere within the mobile number, member code,
							// firm name or member name.
							cursor = dbHelper.runQuery("select * from " + DbHelper.MEMBER_TABLE + " where MobileNumber like '%" + escaped + "%' OR MemberCode like '%" + escaped + "%' OR FirmName like '%" + escaped + "%' OR MemberName like '%" + escaped + "%'", DbHelper.MEMBER_TABLE);
							ArrayList<MemberItem> foundMembers = new ArrayList<MemberItem>();
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								do {

									String MemberName = cursor.getString(cursor.getColumnIndex("MemberName"));
									String memberCode = cursor.getString(cursor.getColumnIndex("MemberCode"));
									String memberId = cursor.getString(cursor.getColumnIndex("MemberId"));
									String FirmName = cursor.getString(cursor.getColumnIndex("FirmName"));
									String mobile = cursor.getString(cursor.getColumnIndex("MobileNumber"));
									String comm = cursor.getString(cursor.getColumnIndex("Commision"));
									String BAL = cursor.getString(cursor.getColumnIndex("Balance"));
									String DMRBAL = cursor.getString(cursor.getColumnIndex("DMRBal"));
									currentMember = new MemberItem();
									currentMember.setMemberName(MemberName);
									currentMember.setMemberCode(memberCode);
									currentMember.setMemberId(memberId);
									currentMember.setFirmName(FirmName);
									currentMember.setMobileNumber(mobile);
									currentMember.setCommission(comm);
									currentMember.setBalance(BAL);
									currentMember.setDmrBalance(DMRBAL);
									foundMembers.add(currentMember);
								} while (cursor.moveToNext());
								// The search adapter gets no selectedPosition argument and the
								// list is not scrolled, unlike the full list.
								TopupMemberAdapter adapter = new TopupMemberAdapter(LowBalanceMemList.this, foundMembers, R.layout.memberlist_custom_row, "lowebal");
								LinearLayoutManager MyLayoutManager = new LinearLayoutManager(LowBalanceMemList.this);
								memberListView.setLayoutManager(MyLayoutManager);
								memberListView.setItemAnimator(new DefaultItemAnimator());
								memberListView.setAdapter(adapter);
							} else {
								// An empty result leaves the previous list on screen and shows an
								// error dialog.
								BasePage.showErrorDialog(LowBalanceMemList.this, "Operator Not Found,Please try after sometime or Invalid Operator Character", R.drawable.error);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
							dbHelper.close();
						}
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				searchInput.setFocusable(true);
			}


			// Only an empty box restores the full list; text of one or two characters leaves the
			// last search result showing.
			public void afterTextChanged(Editable s) {
				if (searchInput.getText().toString().equals("")) {
					try {
						TopupMemberAdapter adapter = new TopupMemberAdapter(LowBalanceMemList.this, members, R.layout.memberlist_custom_row, "lowebal", selectedPosition);
						LinearLayoutManager MyLayoutManager = new LinearLayoutManager(LowBalanceMemList.this);
						MyLayoutManager.scrollToPosition(Integer.parseInt(selectedPosition));
						memberListView.setLayoutManager(MyLayoutManager);
						memberListView.setItemAnimator(new DefaultItemAnimator());

						memberListView.setAdapter(adapter);
						memberListView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

}
