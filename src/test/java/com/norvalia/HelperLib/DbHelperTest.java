/*
 * Exercises DbHelper on Robolectric's SQLite with a new helper per test, opened in open() and
 * closed in close(). The tests cover three cases: login rows saved with a delete before each save,
 * the cleanup of chat rows older than a day, and a member list stored twice and read back four
 * ways. Several calls name different table constants for the same rows, so the tests depend on how
 * DbHelper maps those constants.
 */
package com.norvalia.HelperLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvalia.model.MemberItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private DbHelper db;

    @Before
    public void open() {
        db = new DbHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void rememberMeKeepsOnlyTheLastLogin() {
        // LoginActivity closes these cursors without a null check
        Cursor empty = db.getTableData(DbHelper.THEME_TABLE);
        // Only non-null is asserted, not a row count, so this holds whether or not the theme table
        // has rows.
        assertNotNull(empty);
        empty.close();

        db.deleteAll(DbHelper.SAVED_LOGIN_TABLE);
        // Saving "old'pwd" must not throw, so the quote has to reach SQLite as a value; this row
        // is deleted again before the check.
        db.saveLogin("9800000001", "old'pwd");
        db.deleteAll(DbHelper.SAVED_LOGIN_TABLE);
        db.saveLogin("9800000002", "new pwd");

        Cursor c = db.getTableData(DbHelper.SAVED_LOGIN_TABLE);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("9800000002", c.getString(c.getColumnIndex("UserID")));
        assertEquals("new pwd", c.getString(c.getColumnIndex("Password")));
        c.close();
    }

    @Test
    public void cleanupDeletesOnlyRowsOlderThanADay() {
        ContentValues old = new ContentValues();
        old.put("MemberId", "7");
        old.put("Message", "yesterday");
        // 25 * 3600000L is 90,000,000 ms, which is 25 hours back and one hour past the 24-hour
        // limit.
        old.put("CreatedOn", System.currentTimeMillis() - 25 * 3600000L);
        // insertChat takes no time argument, so the old row goes straight into the database to set
        // CreatedOn by hand.
        db.getWritableDatabase().insert(DbHelper.TABLE_CHAT, null, old);
        db.insertChat(DbHelper.TABLE_CHAT, "7", "SELF", "9800000001", "today");

        // With one row 25 hours old and one a few milliseconds old, only the first lies beyond a
        // day, leaving the single "today" row.
        db.deleteOldRecords(DbHelper.CLEANUP_TABLE, -24);

        Cursor c = db.getAllRows(DbHelper.TABLE_CHAT);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("today", c.getString(c.getColumnIndex("Message")));
        c.close();
    }

    @Test
    public void memberListWrittenByTheLoaderIsReadAndSearchedByTheScreens() {
        ArrayList<MemberItem> members = new ArrayList<>();
        members.add(member("Asha", "M01", "11", "Asha Stores", "9811111111"));
        members.add(member("Ravi", "M02", "12", "Ravi's Mobile", "9822222222"));
        db.insertMemberList(DbHelper.TABLE_MEMBER_LIST, members);
        // a new download replaces the old list
        db.clearTable(DbHelper.TABLE_MEMBER_LIST);
        db.insertMemberList(DbHelper.TABLE_MEMBER_LIST, members);

        Cursor all = db.getAllRows(DbHelper.MEMBER_TABLE);
        // Two rows, not four: the clear between the inserts dropped the first copy.
        assertEquals(2, all.getCount());
        all.moveToFirst();
        assertEquals("M01", all.getString(all.getColumnIndex("MemberCode")));
        assertEquals("11", all.getString(all.getColumnIndex("MemberId")));
        assertEquals("9811111111", all.getString(all.getColumnIndex("MobileNumber")));
        assertEquals("5", all.getString(all.getColumnIndex("Commision")));
        assertEquals("100", all.getString(all.getColumnIndex("Balance")));
        assertEquals("20", all.getString(all.getColumnIndex("DMRBal")));
        all.close();

        // a quote in the text is a value, not SQL
        Cursor found = db.queryMembers(DbHelper.MEMBER_SEARCH, "Ravi's");
        // Only the firm name "Ravi's Mobile" holds "Ravi's" (the member name is plain "Ravi"), so
        // one hit shows the search reaches that field.
        assertEquals(1, found.getCount());
        found.moveToFirst();
        assertEquals("Ravi", found.getString(found.getColumnIndex("MemberName")));
        found.close();

        Cursor byNumber = db.searchRows("98111", DbHelper.MEMBER_TABLE);
        // "98111" is contained in 9811111111 but not in 9822222222, so one row.
        assertEquals(1, byNumber.getCount());
        byNumber.close();

        Cursor bySql = db.getData("select * from " + DbHelper.TABLE_MEMBERS + " where MemberCode like '%M0%'", DbHelper.TABLE_OUTSTANDING);
        // The like pattern '%M0%' matches both M01 and M02, giving 2.
        assertEquals(2, bySql.getCount());
        bySql.close();
    }

    /**
     * Every member gets the same commission, balance and DMR balance strings, which the first-row
     * checks read back as 5, 100 and 20.
     */
    private static MemberItem member(String name, String code, String id, String firm, String mobile) {
        MemberItem m = new MemberItem();
        m.setMemberName(name);
        m.setMemberCode(code);
        m.setMemberId(id);
        m.setFirmName(firm);
        m.setMobileNumber(mobile);
        m.setCommission("5");
        m.setBalance("100");
        m.setDmrBalance("20");
        return m;
    }
}
