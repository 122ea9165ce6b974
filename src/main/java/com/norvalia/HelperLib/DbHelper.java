/*
 * Wraps one SQLite file whose tables are made in onCreate and rebuilt in onUpgrade. Several
 * constant names and wrapper methods point to the same table or the same query. Reads return raw
 * Cursors, and insert helpers write either single rows or whole lists inside a transaction. Chat
 * rows carry a millisecond CreatedOn that deleteOldRecords compares against. Nothing here clears a
 * table before a bulk insert, so rows are appended to whatever the table already holds.
 */
package com.norvalia.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvalia.model.MemberItem;
import com.norvalia.model.SaleReportItem;
import com.norvalia.model.StateItem;

import java.util.ArrayList;

/**
 * The app's local database: the lists the loaders download (services, members, member
 * outstanding, states, payment modes, chat), the saved login and the theme.
 * Where the code names one table in several ways, the names are the same table.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "norvalia.db";
    /**
     * Raising this makes onUpgrade drop and recreate every table, which clears saved logins, chat
     * and downloaded lists together.
     */
    private static final int DATABASE_VERSION = 1;

    /** Operators of every service: ServiceType is the service (1 prepaid, 2 DTH, 3 postpaid, ...). */
    public static final String SERVICE_TABLE = "ServiceList";
    /** The member list of a distributor. */
    public static final String MEMBER_TABLE = "MemberList";
    /**
     * Both aliases are MemberList, so queries made through any of the three names hit one table.
     */
    public static final String TABLE_MEMBERS = MEMBER_TABLE;
    public static final String TABLE_MEMBER_LIST = MEMBER_TABLE;
    /** Members whose mobile number, code, firm or name contains the text. */
    public static final String MEMBER_SEARCH = "MobileNumber like ? OR MemberCode like ? OR FirmName like ? OR MemberName like ?";
    /** What each member received, was refilled, was debited and owes. */
    public static final String TABLE_OUTSTANDING = "MemberOutstanding";
    /**
     * Same table as MemberOutstanding, which insertSaleReport fills.
     */
    public static final String TABLE_SALE_REPORT = TABLE_OUTSTANDING;
    public static final String STATE_TABLE = "StateList";
    public static final String SAVED_LOGIN_TABLE = "SavedLogin";
    public static final String THEME_TABLE = "Theme";
    /** Mobile numbers that have logged in on this device. */
    public static final String USER_TABLE = "UserDetail";
    public static final String TABLE_PAYMENT_MODE = "PaymentMode";
    /**
     * Alias of PaymentMode.
     */
    public static final String paymentModeTable = TABLE_PAYMENT_MODE;
    /** Chat messages; the only table that grows, so rows older than a day are deleted at start. */
    public static final String TABLE_CHAT = "ChatHistory";
    /**
     * Same table as ChatHistory, the only table with the CreatedOn column that deleteOldRecords
     * filters on.
     */
    public static final String CLEANUP_TABLE = TABLE_CHAT;

    public DbHelper(Context context) {
        // Nothing is opened here; the file is created or upgraded on the first getReadableDatabase
        // or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so a column added here reaches
        // existing installs only through a version bump.
        db.execSQL("CREATE TABLE " + SERVICE_TABLE + " (ServiceID TEXT, ServiceName TEXT, SMSCode TEXT, ServiceType TEXT,"
                + " ServiceMode TEXT, OperatorID TEXT, OpeCuCare TEXT, PLANS_LINK TEXT, UBServices INTEGER)");
        db.execSQL("CREATE TABLE " + MEMBER_TABLE + " (MemberName TEXT, MemberCode TEXT, MemberId TEXT, FirmName TEXT,"
                + " MobileNumber TEXT, Commision TEXT, Balance TEXT, DMRBal TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_OUTSTANDING + " (MemberCode TEXT, FirmName TEXT, Refill TEXT, Received TEXT,"
                + " Debit TEXT, Outstanding TEXT, othersale TEXT, Balance TEXT, DMRBal TEXT, MobileNumber TEXT)");
        // loadStates reads the state id from MemberId
        db.execSQL("CREATE TABLE " + STATE_TABLE + " (MemberId INTEGER, STATE_NAME TEXT)");
        db.execSQL("CREATE TABLE " + SAVED_LOGIN_TABLE + " (UserID TEXT, Password TEXT)");
        db.execSQL("CREATE TABLE " + THEME_TABLE + " (Themename TEXT)");
        db.execSQL("CREATE TABLE " + USER_TABLE + " (MobileNumber TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PAYMENT_MODE + " (ID INTEGER, PaymentMode TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CHAT + " (MemberId TEXT, Sender TEXT, MobileNumber TEXT, Message TEXT,"
                + " CreatedOn INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This list must name every table onCreate makes, or a table left over would make the
        // recreate fail with an already-existing table.
        for (String table : new String[]{SERVICE_TABLE, MEMBER_TABLE, TABLE_OUTSTANDING, STATE_TABLE, SAVED_LOGIN_TABLE,
                THEME_TABLE, USER_TABLE, TABLE_PAYMENT_MODE, TABLE_CHAT}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    public Cursor getAllRows(String table) {
        // All null arguments select every column and row in storage order; the caller owns the
        // cursor and must close it.
        return getReadableDatabase().query(table, null, null, null, null, null, null);
    }

    public Cursor getTableData(String table) {
        return getAllRows(table);
    }

    public Cursor getData(String table) {
        return getAllRows(table);
    }

    public Cursor getRowsWhere(String table, String column, String value) {
        // The value is bound as an argument, so quotes in it need no escaping; the column name is
        // placed in the SQL as given.
        return getReadableDatabase().query(table, null, column + " = ?", new String[]{value}, null, null, null);
    }

    /**
     * Operators of the services in the comma separated list, such as "1,2,3".
     */
    public Cursor getRowsByServiceIds(String table, String serviceIds) {
        // "1, 2" splits into ["1"," 2"], which are trimmed to ["1","2"] and give "ServiceType IN
        // (?,?)". An empty string still yields one placeholder, bound to "".
        String[] ids = serviceIds.split(",");
        StringBuilder where = new StringBuilder("ServiceType IN (");
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        return getReadableDatabase().query(table, null, where.toString(), ids, null, null, null);
    }

    /**
     * Members matching the where clause, each of its "?" taking the text as "contains".
     */
    public Cursor queryMembers(String where, String text) {
        // Counts the '?' characters by their removal. For MEMBER_SEARCH with text "ab", four args
        // of "%ab%" are made; every '?' counts, so the clause must contain no literal question
        // marks.
        int count = where.length() - where.replace("?", "").length();
        String[] args = new String[count];
        for (int i = 0; i < count; i++) {
            args[i] = "%" + text + "%";
        }
        return getReadableDatabase().query(MEMBER_TABLE, null, where, args, null, null, null);
    }

    public Cursor searchRows(String text, String table) {
        // One pattern fills all four placeholders of MEMBER_SEARCH, so the table must have the
        // four columns it names.
        String like = "%" + text + "%";
        return getReadableDatabase().query(table, null, MEMBER_SEARCH, new String[]{like, like, like, like}, null, null, null);
    }

    /**
     * Runs a query the screen has written; the table is the one it reads.
     */
    public Cursor runQuery(String sql, String table) {
        // No arguments are bound, so the statement must be complete as passed.
        return getReadableDatabase().rawQuery(sql, null);
    }

    public Cursor getData(String sql, String table) {
        return runQuery(sql, table);
    }

    public Cursor getCursor(String sql, String table) {
        return runQuery(sql, table);
    }

    public void clearTable(String table) {
        // A null where clause deletes every row but keeps the table and its columns.
        getWritableDatabase().delete(table, null, null);
    }

    public void deleteAll(String table) {
        clearTable(table);
    }

    /**
     * Deletes the rows made before now plus the given hours (-24: older than a day).
     */
    public void deleteOldRecords(String table, int hours) {
        // The L makes the product long, so large hour counts do not overflow int; -24 gives now
        // minus 86,400,000 ms.
        long before = System.currentTimeMillis() + hours * 3600000L;
        getWritableDatabase().delete(table, "CreatedOn < ?", new String[]{String.valueOf(before)});
    }

    public void saveLogin(String userId, String password) {
        ContentValues values = new ContentValues();
        values.put("UserID", userId);
        values.put("Password", password);
        // Each call adds a new row and none replaces an earlier one, so saving the same user twice
        // leaves two rows.
        getWritableDatabase().insert(SAVED_LOGIN_TABLE, null, values);
    }

    public void insertChat(String table, String memberId, String sender, String mobile, String message) {
        ContentValues values = new ContentValues();
        values.put("MemberId", memberId);
        values.put("Sender", sender);
        values.put("MobileNumber", mobile);
        values.put("Message", message);
        // Milliseconds, the same unit deleteOldRecords compares against.
        values.put("CreatedOn", System.currentTimeMillis());
        getWritableDatabase().insert(table, null, values);
    }

    public void insertStates(String table, ArrayList<StateItem> states) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction makes the batch all-or-nothing and avoids committing once per row.
        db.beginTransaction();
        try {
            for (StateItem state : states) {
                ContentValues values = new ContentValues();
                values.put("MemberId", state.getStateId());
                values.put("STATE_NAME", state.getStateName());
                db.insert(table, null, values);
            }
            // Success is marked only after the loop, so an exception skips it and endTransaction
            // then rolls back the whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertMemberList(String table, ArrayList<MemberItem> members) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (MemberItem member : members) {
                ContentValues values = new ContentValues();
                values.put("MemberName", member.getMemberName());
                values.put("MemberCode", member.getMemberCode());
                values.put("MemberId", member.getMemberId());
                values.put("FirmName", member.getFirmName());
                values.put("MobileNumber", member.getMobileNumber());
                // Commision is the column's spelling in onCreate; the key must match it, or the
                // insert for that row fails and the row is not stored.
                values.put("Commision", member.getCommission());
                values.put("Balance", member.getBalance());
                values.put("DMRBal", member.getDmrBalance());
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertSaleReport(String table, ArrayList<SaleReportItem> rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (SaleReportItem row : rows) {
                ContentValues values = new ContentValues();
                values.put("MemberCode", row.getMemberCode());
                values.put("FirmName", row.getFirmName());
                values.put("Refill", row.getRefill());
                values.put("Received", row.getReceived());
                values.put("Debit", row.getDebit());
                values.put("Outstanding", row.getOutstanding());
                values.put("othersale", row.getOtherSale());
                // getMainBalance goes to Balance and getOtherSale to othersale, matching the
                // column names onCreate uses.
                values.put("Balance", row.getMainBalance());
                values.put("DMRBal", row.getDmrBalance());
                values.put("MobileNumber", row.getMobileNo());
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
