package com.daldevel.stubserver;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the replacement for the app's SOAP web service (see ReplacementServer): recharges and
 * bill payments, DTH connections, offline services with their fields, the ledgers, the discount
 * matrix and member debit. Requests and replies as in CoreMethods.
 *
 * Every movement of money goes through post(), which changes the member's wallet ("1" wallet1,
 * prepaid and DTH; "2" wallet2, all other services; "D" the discount earned) and appends a row
 * to the ledger table with the balance after it; the ledgers are read from that table. A payment
 * for an operator of service type 1 or 2 is taken from wallet 1, any other from wallet 2, and
 * earns the discount of the discountRates table for the member's type.
 */
public class RechargeMethods {

    private final ReplacementData data;

    private RechargeMethods(ReplacementServer server) {
        this.data = server.getData();
    }

    static void register(ReplacementServer server) {
        RechargeMethods m = new RechargeMethods(server);
        server.register("MobileRecharge", m::recharge, false);
        server.register("PostPaidBillPay", m::recharge, false);
        server.register("GetLastRecharge", m::getLastRecharge, false);
        server.register("GetTransactionReport", m::getTransactionReport, false);
        server.register("GetTransactionStatus", m::getTransactionStatus, false);
        server.register("DTHConnectionRequest", m::dthConnectionRequest, false);
        server.register("UB_GetFieldList", m::getFieldList, false);
        server.register("UB_GetMasterList", m::getMasterList, false);
        server.register("OfflineServiceRequest", m::offlineServiceRequest, false);
        server.register("GetOfflineTransactionReport", m::getOfflineTransactionReport, false);
        server.register("GetMyLedger", m::getMyLedger, false);
        server.register("GetMemberLedger", m::getMemberLedger, false);
        server.register("GetDiscountLedger", m::getDiscountLedger, false);
        server.register("GetDiscountMatrix", m::getDiscountMatrix, false);
        server.register("MemberDebit", m::memberDebit, false);
    }

    // ---- shared ----

    /**
     * Moves money in or out of one of the member's wallets ("1", "2" or "D") and writes the
     * ledger row with the balance after it. Other methods that move money use it too.
     */
    public static void post(ReplacementData data, Map<String, String> member, String wallet, String trnNo,
                            String particulars, BigDecimal credit, BigDecimal debit) {
        String column = wallet.equals("D") ? "discount" : "wallet" + wallet;
        BigDecimal balance = ReplacementData.amount(member, column).add(credit).subtract(debit);
        ReplacementData.setAmount(member, column, balance);
        Map<String, String> row = data.add("ledger", "userId", member.get("userId"), "wallet", wallet, "trnNo", trnNo,
                "date", CoreMethods.now(), "particulars", particulars);
        ReplacementData.setAmount(row, "credit", credit);
        ReplacementData.setAmount(row, "debit", debit);
        ReplacementData.setAmount(row, "balance", balance);
    }

    /** The wallet that pays an operator's service: 1 for prepaid and DTH, 2 for the rest. */
    static String walletFor(Map<String, String> operator) {
        return operator.get("serviceType").equals("1") || operator.get("serviceType").equals("2") ? "1" : "2";
    }

    /** The reply keys BalanceLoader stores: BALANCE ("wallet 1|wallet 2"), DISCOUNT, OS, DMRBAL. */
    static Object[] balanceKeys(Map<String, String> member) {
        return new Object[]{"BALANCE", CoreMethods.balance(member), "DISCOUNT", member.get("discount"),
                "OS", member.get("outstanding"), "DMRBAL", member.get("wallet2")};
    }

    static BigDecimal parseAmount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether member is below the one with userId parentId (directly or further down). */
    boolean isBelow(Map<String, String> member, String parentId) {
        for (int depth = 0; member != null && depth < 10; depth++) {
            String parent = member.get("parent");
            if (parentId.equals(parent)) return true;
            member = data.find("members", "userId", parent);
        }
        return false;
    }

    /** The rows of the date range FDT..TDT (d/M/yyyy, both days included) kept in the column "date". */
    static List<Map<String, String>> inRange(List<Map<String, String>> rows, String from, String to) throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("d/M/yyyy", Locale.US);
        Date start = day.parse(from.trim());
        Calendar end = Calendar.getInstance();
        end.setTime(day.parse(to.trim()));
        end.add(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat stamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows) {
            Date date = stamp.parse(row.get("date"));
            if (!date.before(start) && date.before(end.getTime())) found.add(row);
        }
        return found;
    }

    private Map<String, Object> ledger(Map<String, String> member, String wallet, String from, String to) throws ParseException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> l : inRange(data.findAll("ledger", "userId", member.get("userId")), from, to)) {
            if (l.get("wallet").equals(wallet)) {
                rows.add(Json.obj("TRNNO", l.get("trnNo"), "TRNDATE", l.get("date"), "PARTICULARS", l.get("particulars"),
                        "CREDIT", l.get("credit"), "DEBIT", l.get("debit"), "BALANCE", l.get("balance")));
            }
        }
        return CoreMethods.rowsOrFail(rows, "No record found");
    }

    /** The discountRates row of the operator's service type; its column type1..type3 is the percentage. */
    Map<String, String> rateOf(Map<String, String> operator) {
        return data.find("discountRates", "serviceType", operator.get("serviceType"));
    }

    // ---- the methods ----

    /**
     * MobileRecharge (REQTYPE MR, prepaid and DTH) and PostPaidBillPay (REQTYPE PBP), sent by
     * BalanceLoader: NUMBER (customer number or DTH customer id), AMT, TYPE (0 topup, 1 scheme),
     * OPCODE (the operator's SMS code). Pays from the operator's wallet, credits the discount and
     * keeps the transaction (table transactions) as Success; BALANCE, DISCOUNT, OS, DMRBAL beside
     * STMSG.
     */
    private Map<String, Object> recharge(ReplacementServer.Call call) {
        Map<String, String> operator = data.find("operators", "smsCode", call.get("OPCODE"));
        boolean postpaid = call.method.equals("PostPaidBillPay");
        if (operator == null || postpaid != operator.get("serviceType").equals("3")
                || !(postpaid || operator.get("serviceType").equals("1") || operator.get("serviceType").equals("2")))
            return CoreMethods.fail("Please select a valid operator");
        String number = call.get("NUMBER");
        if (operator.get("serviceType").equals("2") ? !number.matches("[0-9]{6,15}") : !number.matches("[6-9][0-9]{9}"))
            return CoreMethods.fail("Invalid customer number " + number);
        BigDecimal amount = parseAmount(call.get("AMT"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        Map<String, String> member = call.member;
        String wallet = walletFor(operator);
        if (ReplacementData.amount(member, "wallet" + wallet).compareTo(amount) < 0) return CoreMethods.fail("Insufficient balance");

        String id = String.valueOf(data.nextId("transactions", "id"));
        String trnNo = "TRN" + (5000 + Integer.parseInt(id));
        Map<String, String> rate = rateOf(operator);
        BigDecimal percent = rate == null ? BigDecimal.ZERO : new BigDecimal(rate.get("type" + member.get("type")));
        BigDecimal discount = amount.multiply(percent).movePointLeft(2);
        String particulars = operator.get("name") + " " + number;
        post(data, member, wallet, trnNo, particulars, BigDecimal.ZERO, amount);
        if (discount.signum() > 0) post(data, member, "D", trnNo, "Discount on " + particulars, discount, BigDecimal.ZERO);
        String oprTxnId = operator.get("smsCode") + (100000 + Integer.parseInt(id));
        Map<String, String> trn = data.add("transactions", "id", id, "trnNo", trnNo, "date", CoreMethods.now(),
                "userId", member.get("userId"), "operatorId", operator.get("operatorId"), "smsCode", operator.get("smsCode"),
                "serviceName", operator.get("name"), "serviceType", operator.get("serviceType"), "serviceId", operator.get("serviceId"),
                "number", number, "rechargeType", call.get("TYPE"), "status", "Success", "oprTxnId", oprTxnId,
                "discountPercent", percent.toPlainString(), "statusMsg", "Recharge successful");
        ReplacementData.setAmount(trn, "amount", amount);
        ReplacementData.setAmount(trn, "discount", discount);
        return CoreMethods.ok((postpaid ? "Bill paid successfully" : "Recharge successful") + ". Trn No " + trnNo
                + ", Operator ID " + oprTxnId + ", Amount " + trn.get("amount"), balanceKeys(member));
    }

    /** One transaction as the report and status screens read it. */
    private static Map<String, Object> transactionRow(Map<String, String> t, Map<String, String> member) {
        return Json.obj("TRNNO", t.get("trnNo"), "TRNDATE", t.get("date"), "SERVICENAME", t.get("serviceName"),
                "CUSTOMERMOBILE", t.get("number"), "AMOUNT", t.get("amount"), "STATUSTEXT", t.get("status"),
                "SERVICETYPE", t.get("serviceType"), "OPRID", t.get("oprTxnId"), "OPRI", t.get("operatorId"),
                "SERVICEID", t.get("serviceId"), "RTDP", t.get("discountPercent"), "RTDR", t.get("discount"),
                "FIRMNAME", member.get("firm"));
    }

    /**
     * GetLastRecharge (REQTYPE LASTRECH): the caller's last ten transactions, newest first, rows
     * TRNNO, TRNDATE, SERNAME, CUSTNO, AMT, STATUS, STATUSTEXT, STATUSMSG, OPRID, SERID, SERTYPE.
     */
    private Map<String, Object> getLastRecharge(ReplacementServer.Call call) {
        List<Map<String, String>> mine = data.findAll("transactions", "userId", call.member.get("userId"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0 && rows.size() < 10; i--) {
            Map<String, String> t = mine.get(i);
            rows.add(Json.obj("TRNNO", t.get("trnNo"), "TRNDATE", t.get("date"), "SERNAME", t.get("serviceName"),
                    "CUSTNO", t.get("number"), "AMT", t.get("amount"), "STATUS", t.get("status"), "STATUSTEXT", t.get("status"),
                    "STATUSMSG", t.get("statusMsg"), "OPRID", t.get("oprTxnId"), "SERID", t.get("serviceId"), "SERTYPE", t.get("serviceType")));
        }
        return CoreMethods.rowsOrFail(rows, "No recharge found");
    }

    /**
     * GetTransactionReport (REQTYPE TRNREP): SERSMSCODE (operator's SMS code, "" for all), FDT,
     * TDT, STATUS ("" all, 1 Success, 2 Pending, 3 Failed, 4 Refunded as in the statusID array).
     * Rows TRNNO, TRNDATE, SERVICENAME, CUSTOMERMOBILE, AMOUNT, STATUSTEXT, SERVICETYPE, OPRID,
     * OPRI, SERVICEID, RTDP, RTDR, FIRMNAME.
     */
    private Map<String, Object> getTransactionReport(ReplacementServer.Call call) throws ParseException {
        String[] statuses = {"", "Success", "Pending", "Failed", "Refunded"};
        String status = call.get("STATUS").matches("[1-4]") ? statuses[Integer.parseInt(call.get("STATUS"))] : "";
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> t : inRange(data.findAll("transactions", "userId", call.member.get("userId")), call.get("FDT"), call.get("TDT"))) {
            if ((call.get("SERSMSCODE").isEmpty() || call.get("SERSMSCODE").equals(t.get("smsCode")))
                    && (status.isEmpty() || status.equalsIgnoreCase(t.get("status")))) {
                rows.add(transactionRow(t, call.member));
            }
        }
        return CoreMethods.rowsOrFail(rows, "No transaction found");
    }

    /**
     * GetTransactionStatus (REQTYPE TRNSTATUS): TRNNO or CUSTNO (the customer number). The
     * caller's matching transactions, newest first, rows as GetTransactionReport.
     */
    private Map<String, Object> getTransactionStatus(ReplacementServer.Call call) {
        List<Map<String, String>> mine = data.findAll("transactions", "userId", call.member.get("userId"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = mine.size() - 1; i >= 0; i--) {
            Map<String, String> t = mine.get(i);
            if (call.get("TRNNO").isEmpty() ? t.get("number").equals(call.get("CUSTNO")) : t.get("trnNo").equalsIgnoreCase(call.get("TRNNO"))) {
                rows.add(transactionRow(t, call.member));
            }
        }
        return CoreMethods.rowsOrFail(rows, "No transaction found");
    }

    /**
     * DTHConnectionRequest (REQTYPE DTHCON): OPCODE (a DTH operator), CUSTNAME, CUSTMOB, ADDRESS,
     * PINCODE, AMT. The amount is paid from wallet 1 and the request kept (table dthConnections)
     * as PENDING for the operator to install.
     */
    private Map<String, Object> dthConnectionRequest(ReplacementServer.Call call) {
        Map<String, String> operator = data.find("operators", "smsCode", call.get("OPCODE"));
        if (operator == null || !operator.get("serviceType").equals("2")) return CoreMethods.fail("Please select a DTH operator");
        if (call.get("CUSTNAME").isEmpty() || call.get("ADDRESS").isEmpty()) return CoreMethods.fail("Please enter the customer name and address");
        if (!call.get("CUSTMOB").matches("[6-9][0-9]{9}")) return CoreMethods.fail("Invalid customer mobile number");
        if (!call.get("PINCODE").matches("[1-9][0-9]{5}")) return CoreMethods.fail("Invalid PIN code");
        BigDecimal amount = parseAmount(call.get("AMT"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        Map<String, String> member = call.member;
        if (ReplacementData.amount(member, "wallet1").compareTo(amount) < 0) return CoreMethods.fail("Insufficient balance");
        String id = String.valueOf(data.nextId("dthConnections", "id"));
        String trnNo = "DTHC" + id;
        post(data, member, "1", trnNo, "New connection " + operator.get("name") + " " + call.get("CUSTMOB"), BigDecimal.ZERO, amount);
        Map<String, String> row = data.add("dthConnections", "id", id, "userId", member.get("userId"), "operatorId", operator.get("operatorId"),
                "customerName", call.get("CUSTNAME"), "customerMobile", call.get("CUSTMOB"), "address", call.get("ADDRESS"),
                "pinCode", call.get("PINCODE"), "date", CoreMethods.now(), "status", "PENDING");
        ReplacementData.setAmount(row, "amount", amount);
        return CoreMethods.ok("Your " + operator.get("name") + " connection request " + trnNo
                + " is registered. The operator will contact the customer for installation", balanceKeys(member));
    }

    /**
     * UB_GetFieldList (REQTYPE UBGFL): SID, an operator's serviceId. Rows FLDID, FLDNAME, FLDTYPE
     * (Text, Numeric, master or choice), MAXLEN, ISPF, ISAF (the amount field), ISMND; ISVBE 0
     * beside STMSG (bills are not verified here).
     */
    private Map<String, Object> getFieldList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> f : data.findAll("utilityFields", "serviceId", call.get("SID"))) {
            rows.add(Json.obj("FLDID", f.get("fieldId"), "FLDNAME", f.get("name"), "FLDTYPE", f.get("type"),
                    "MAXLEN", Integer.parseInt(f.get("maxLen")), "ISPF", Integer.parseInt(f.get("isPf")),
                    "ISAF", Integer.parseInt(f.get("isAf")), "ISMND", Integer.parseInt(f.get("isMandatory"))));
        }
        Map<String, Object> reply = CoreMethods.rowsOrFail(rows, "No fields found for this operator");
        reply.put("ISVBE", 0);
        return reply;
    }

    /** UB_GetMasterList (REQTYPE UBGML): FLDID. Rows DF (label), VF (value). */
    private Map<String, Object> getMasterList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> o : data.findAll("masterOptions", "fieldId", call.get("FLDID"))) {
            rows.add(Json.obj("DF", o.get("label"), "VF", o.get("value")));
        }
        return CoreMethods.rowsOrFail(rows, "No choices found");
    }

    /**
     * OfflineServiceRequest (REQTYPE OFFSR): SID, OPCODE, DATA (FLDID|value joined with $), AMT.
     * Checks the mandatory fields, pays from wallet 2 and keeps the request (table
     * offlineTransactions, customer number = the first field) as PENDING.
     */
    private Map<String, Object> offlineServiceRequest(ReplacementServer.Call call) {
        Map<String, String> operator = data.find("operators", "serviceId", call.get("SID"));
        if (operator == null || !operator.get("smsCode").equals(call.get("OPCODE"))) return CoreMethods.fail("Invalid service");
        String customer = null;
        for (Map<String, String> f : data.findAll("utilityFields", "serviceId", call.get("SID"))) {
            String value = "";
            for (String pair : call.get("DATA").split("\\$")) {
                if (pair.startsWith(f.get("fieldId") + "|")) value = pair.substring(f.get("fieldId").length() + 1).trim();
            }
            if (f.get("isMandatory").equals("1") && value.isEmpty()) return CoreMethods.fail("Enter " + f.get("name"));
            if (customer == null) customer = value;
        }
        BigDecimal amount = parseAmount(call.get("AMT"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        Map<String, String> member = call.member;
        String wallet = walletFor(operator);
        if (ReplacementData.amount(member, "wallet" + wallet).compareTo(amount) < 0) return CoreMethods.fail("Insufficient balance");
        String trnId = "OFF" + data.nextId("offlineTransactions", "id");
        post(data, member, wallet, trnId, operator.get("name") + " " + customer, BigDecimal.ZERO, amount);
        Map<String, String> row = data.add("offlineTransactions", "id", trnId.substring(3), "trnId", trnId, "userId", member.get("userId"),
                "serviceId", operator.get("serviceId"), "serviceName", operator.get("name"), "smsCode", operator.get("smsCode"),
                "customerMobile", customer == null ? "" : customer, "data", call.get("DATA"), "date", CoreMethods.now(), "status", "PENDING");
        ReplacementData.setAmount(row, "amount", amount);
        return CoreMethods.ok("Your request " + trnId + " is submitted and will be processed soon", balanceKeys(member));
    }

    /**
     * GetOfflineTransactionReport (REQTYPE OFFTRNREP): SERSMSCODE ("" or "0" for all), FDT, TDT,
     * STATUS ("" for all). Rows TRNID, TRNDATE, CSTMOB, AMT, STTEXT, SERNAME, SERID.
     */
    private Map<String, Object> getOfflineTransactionReport(ReplacementServer.Call call) throws ParseException {
        String code = call.get("SERSMSCODE");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> t : inRange(data.findAll("offlineTransactions", "userId", call.member.get("userId")), call.get("FDT"), call.get("TDT"))) {
            if ((code.isEmpty() || code.equals("0") || code.equals(t.get("smsCode")))
                    && (call.get("STATUS").isEmpty() || call.get("STATUS").equalsIgnoreCase(t.get("status")))) {
                rows.add(Json.obj("TRNID", t.get("trnId"), "TRNDATE", t.get("date"), "CSTMOB", t.get("customerMobile"), "AMT", t.get("amount"),
                        "STTEXT", t.get("status"), "SERNAME", t.get("serviceName"), "SERID", t.get("serviceId")));
            }
        }
        return CoreMethods.rowsOrFail(rows, "No record found");
    }

    /** GetMyLedger (REQTYPE MLEDGER): FDT, TDT, WT (1 or 2). Rows TRNNO, TRNDATE, PARTICULARS, CREDIT, DEBIT, BALANCE. */
    private Map<String, Object> getMyLedger(ReplacementServer.Call call) throws ParseException {
        return ledger(call.member, call.get("WT").equals("2") ? "2" : "1", call.get("FDT"), call.get("TDT"));
    }

    /** GetMemberLedger (REQTYPE MBLEDGER): MEMBERCODE (a member below the caller), FDT, TDT, WT. Rows as GetMyLedger. */
    private Map<String, Object> getMemberLedger(ReplacementServer.Call call) throws ParseException {
        Map<String, String> member = data.find("members", "memberCode", call.get("MEMBERCODE"));
        if (member == null || !isBelow(member, call.member.get("userId"))) return CoreMethods.fail("Invalid member code");
        return ledger(member, call.get("WT").equals("2") ? "2" : "1", call.get("FDT"), call.get("TDT"));
    }

    /** GetDiscountLedger (REQTYPE DLEDGER): FDT, TDT. The movements of the discount balance; rows as GetMyLedger. */
    private Map<String, Object> getDiscountLedger(ReplacementServer.Call call) throws ParseException {
        return ledger(call.member, "D", call.get("FDT"), call.get("TDT"));
    }

    /** GetDiscountMatrix (REQTYPE GDM): rows SERVICENAME (operator), SERVICETYPE (its service), DISCOUNT (percent for the caller's type). */
    private Map<String, Object> getDiscountMatrix(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> operator : data.table("operators")) {
            Map<String, String> rate = rateOf(operator);
            if (rate != null) {
                rows.add(Json.obj("SERVICENAME", operator.get("name"), "SERVICETYPE", rate.get("name"),
                        "DISCOUNT", rate.get("type" + call.member.get("type"))));
            }
        }
        return CoreMethods.rowsOrFail(rows, "No discount found");
    }

    /**
     * MemberDebit (REQTYPE MemberDebit, sent by BalanceLoader): NUMBER, the member code of a member
     * below the caller, AMT, WT (the wallet, 1 or 2). Moves the amount from that wallet of the
     * member to the same wallet of the caller; the caller's BALANCE, DISCOUNT, OS, DMRBAL beside STMSG.
     */
    private Map<String, Object> memberDebit(ReplacementServer.Call call) {
        Map<String, String> member = data.find("members", "memberCode", call.get("NUMBER"));
        if (member == null || !isBelow(member, call.member.get("userId"))) return CoreMethods.fail("Invalid member code");
        BigDecimal amount = parseAmount(call.get("AMT"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        String wallet = call.get("WT").equals("2") ? "2" : "1";
        if (ReplacementData.amount(member, "wallet" + wallet).compareTo(amount) < 0)
            return CoreMethods.fail("Member " + member.get("memberCode") + " has only Rs " + member.get("wallet" + wallet));
        String trnNo = "MD" + (data.table("ledger").size() + 1);
        post(data, member, wallet, trnNo, "Debit by " + call.member.get("memberCode"), BigDecimal.ZERO, amount);
        post(data, call.member, wallet, trnNo, "Debit from " + member.get("memberCode") + " " + member.get("firm"), amount, BigDecimal.ZERO);
        return CoreMethods.ok("Rs " + amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString() + " debited from " + member.get("firm") + " (" + member.get("memberCode") + ")",
                balanceKeys(call.member));
    }
}
