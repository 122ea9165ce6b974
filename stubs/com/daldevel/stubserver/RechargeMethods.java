package com.daldevel.stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the replacement for the app's SOAP web service (see ReplacementServer): recharges and
 * bill payments (plans and R-offers, postpaid and utility bills to fetch or verify, operator
 * logos), DTH connections, offline services with their fields, the ledgers, the discount matrix
 * and member debit. Requests and replies as in CoreMethods.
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
        server.register("UB_VerifyBill", m::verifyBill, false);
        server.register("SaveBAOptionAmount", m::saveBillOptions, false);
        server.register("UB_BillPayment", m::billPayment, false);
        server.register("GetPrepaidROffer_Dynamic", m::getROffer, false);
        server.register("GetMplanCircleList", m::getCircleList, false);
        server.register("GetSimplePlan", m::getSimplePlan, false);
        server.register("GetPostpaidBillInfo", m::getPostpaidBillInfo, false);
        server.register("GetServiceLogo", m::getServiceLogo, false);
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
     * OPCODE (the operator's SMS code). Pays as pay() does; a postpaid payment of at least the
     * amount of the number's due bill (table postpaidBills) marks that bill PAID.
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
        Map<String, Object> reply = pay(call.member, operator, number, call.get("TYPE"), amount,
                postpaid ? "Bill paid successfully" : "Recharge successful");
        Map<String, String> bill = postpaid ? dueBill("postpaidBills", operator.get("serviceId"), number) : null;
        if (bill != null && reply.get("STCODE").equals(0) && amount.compareTo(ReplacementData.amount(bill, "amount")) >= 0) bill.put("status", "PAID");
        return reply;
    }

    /**
     * Pays amount to the operator for the customer number from the operator's wallet, credits the
     * discount and keeps the transaction (table transactions) as Success; the reply names it,
     * with BALANCE, DISCOUNT, OS, DMRBAL beside STMSG. Nothing moves when the wallet is short.
     */
    private Map<String, Object> pay(Map<String, String> member, Map<String, String> operator, String number, String type,
                                    BigDecimal amount, String done) {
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
                "number", number, "rechargeType", type, "status", "Success", "oprTxnId", oprTxnId,
                "discountPercent", percent.toPlainString(), "statusMsg", done);
        ReplacementData.setAmount(trn, "amount", amount);
        ReplacementData.setAmount(trn, "discount", discount);
        return CoreMethods.ok(done + ". Trn No " + trnNo + ", Operator ID " + oprTxnId + ", Amount " + trn.get("amount"), balanceKeys(member));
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
     * (Text, Numeric, master or choice), MAXLEN, ISPF (the consumer number), ISAF (the amount
     * field), ISMND; ISVBE beside STMSG is 1 when the operator has bills to verify (utilityBills).
     */
    private Map<String, Object> getFieldList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> f : data.findAll("utilityFields", "serviceId", call.get("SID"))) {
            rows.add(Json.obj("FLDID", f.get("fieldId"), "FLDNAME", f.get("name"), "FLDTYPE", f.get("type"),
                    "MAXLEN", Integer.parseInt(f.get("maxLen")), "ISPF", Integer.parseInt(f.get("isPf")),
                    "ISAF", Integer.parseInt(f.get("isAf")), "ISMND", Integer.parseInt(f.get("isMandatory"))));
        }
        Map<String, Object> reply = CoreMethods.rowsOrFail(rows, "No fields found for this operator");
        reply.put("ISVBE", data.find("utilityBills", "serviceId", call.get("SID")) == null ? 0 : 1);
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

    /** The bill of table for the operator's serviceId and the customer number still DUE, or null. */
    private Map<String, String> dueBill(String table, String serviceId, String number) {
        for (Map<String, String> bill : data.findAll(table, "serviceId", serviceId)) {
            if (bill.get("number").equals(number) && bill.get("status").equals("DUE")) return bill;
        }
        return null;
    }

    /** The values of DATA ("FLDID|value" joined with $) by field id. */
    private static Map<String, String> fieldValues(String fieldData) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : fieldData.split("\\$")) {
            int bar = pair.indexOf('|');
            if (bar > 0) values.put(pair.substring(0, bar), pair.substring(bar + 1).trim());
        }
        return values;
    }

    /** The value of the first field of the service with the flag column (isPf, isAf) set, or "". */
    private String flaggedValue(String serviceId, Map<String, String> values, String flag) {
        for (Map<String, String> f : data.findAll("utilityFields", "serviceId", serviceId)) {
            if (f.get(flag).equals("1") && values.containsKey(f.get("fieldId"))) return values.get(f.get("fieldId"));
        }
        return "";
    }

    /**
     * UB_VerifyBill (REQTYPE UBVB): SID, DATA (as UB_BillPayment), LO, LA, GA. Finds the due bill
     * (utilityBills) of the consumer number in the ISPF field and keeps the request (billRequests).
     * STMSG {BILLRESP {Biller-Name, Customer-Name, Bill-Date, Bill-Period, Bill-Number, DueDate,
     * BAMT}, AMTOPT [{AMTNM, AMTVAL}] (the bill's billOptions), REQID}; amounts in whole rupees.
     */
    private Map<String, Object> verifyBill(ReplacementServer.Call call) {
        Map<String, String> operator = data.find("operators", "serviceId", call.get("SID"));
        if (operator == null) return CoreMethods.fail("Invalid service");
        String number = flaggedValue(operator.get("serviceId"), fieldValues(call.get("DATA")), "isPf");
        if (number.isEmpty()) return CoreMethods.fail("Please enter the consumer number");
        Map<String, String> bill = dueBill("utilityBills", operator.get("serviceId"), number);
        if (bill == null) return CoreMethods.fail("No bill due for consumer number " + number);
        List<Map<String, Object>> options = new ArrayList<>();
        for (Map<String, String> o : data.findAll("billOptions", "billNumber", bill.get("billNumber"))) {
            options.add(Json.obj("AMTNM", o.get("name"), "AMTVAL", o.get("value")));
        }
        String reqId = "BR" + data.nextId("billRequests", "id");
        data.add("billRequests", "id", reqId.substring(2), "reqId", reqId, "userId", call.member.get("userId"),
                "billNumber", bill.get("billNumber"), "options", "", "date", CoreMethods.now());
        Map<String, Object> bamt = Json.obj("Biller-Name", operator.get("name"), "Customer-Name", bill.get("customerName"),
                "Bill-Date", bill.get("billDate"), "Bill-Period", bill.get("billPeriod"), "Bill-Number", bill.get("billNumber"),
                "DueDate", bill.get("dueDate"), "BAMT", bill.get("amount"));
        return CoreMethods.ok(Json.obj("BILLRESP", bamt, "AMTOPT", options, "REQID", reqId));
    }

    /**
     * SaveBAOptionAmount (REQTYPE SBAO): AMTOPT (the chosen AMTVAL values, comma separated), REQID
     * of the caller's verified bill. Each value must be one of the bill's options; they are kept
     * with the request and added to what the bill's payment must reach.
     */
    private Map<String, Object> saveBillOptions(ReplacementServer.Call call) {
        Map<String, String> request = data.find("billRequests", "reqId", call.get("REQID"));
        if (request == null || !request.get("userId").equals(call.member.get("userId"))) return CoreMethods.fail("Invalid bill request");
        List<String> offered = new ArrayList<>();
        for (Map<String, String> o : data.findAll("billOptions", "billNumber", request.get("billNumber"))) offered.add(o.get("value"));
        for (String value : call.get("AMTOPT").split(",")) {
            if (!offered.remove(value.trim())) return CoreMethods.fail("Invalid amount option " + value);
        }
        request.put("options", call.get("AMTOPT"));
        return CoreMethods.ok("Amount options saved");
    }

    /**
     * UB_BillPayment (REQTYPE UBBP): SID, DATA ("FLDID|value" joined with $), LO, LA, GA. Checks the
     * mandatory fields and pays the ISAF field's amount for the ISPF field's number as pay() does;
     * a payment reaching the number's due bill with the saved options marks the bill PAID.
     */
    private Map<String, Object> billPayment(ReplacementServer.Call call) {
        Map<String, String> operator = data.find("operators", "serviceId", call.get("SID"));
        if (operator == null || !"1".equals(operator.get("ubServices"))) return CoreMethods.fail("Invalid service");
        Map<String, String> values = fieldValues(call.get("DATA"));
        for (Map<String, String> f : data.findAll("utilityFields", "serviceId", operator.get("serviceId"))) {
            String value = values.get(f.get("fieldId"));
            if (f.get("isMandatory").equals("1") && (value == null || value.isEmpty())) return CoreMethods.fail("Enter " + f.get("name"));
        }
        BigDecimal amount = parseAmount(flaggedValue(operator.get("serviceId"), values, "isAf"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        String number = flaggedValue(operator.get("serviceId"), values, "isPf");
        Map<String, Object> reply = pay(call.member, operator, number, "", amount, "Bill paid successfully");
        Map<String, String> bill = dueBill("utilityBills", operator.get("serviceId"), number);
        if (bill != null && reply.get("STCODE").equals(0)) {
            BigDecimal due = ReplacementData.amount(bill, "amount");
            Map<String, String> request = null;
            for (Map<String, String> r : data.findAll("billRequests", "billNumber", bill.get("billNumber"))) {
                if (r.get("userId").equals(call.member.get("userId"))) request = r;
            }
            for (String option : request == null || request.get("options").isEmpty() ? new String[0] : request.get("options").split(",")) {
                due = due.add(new BigDecimal(option.trim()));
            }
            if (amount.compareTo(due) >= 0) bill.put("status", "PAID");
        }
        return reply;
    }

    /**
     * GetPrepaidROffer_Dynamic (REQTYPE GPROD): SERID (a prepaid operator's SMS code), MOBILE. The
     * operator's plans marked as offers (plans, offer 1), rows RS (amount), DESC.
     */
    private Map<String, Object> getROffer(ReplacementServer.Call call) {
        Map<String, String> operator = data.find("operators", "smsCode", call.get("SERID"));
        if (operator == null || !operator.get("serviceType").equals("1")) return CoreMethods.fail("Please select a valid operator");
        if (!call.get("MOBILE").matches("[6-9][0-9]{9}")) return CoreMethods.fail("Invalid mobile number " + call.get("MOBILE"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> p : data.findAll("plans", "smsCode", operator.get("smsCode"))) {
            if (p.get("offer").equals("1")) rows.add(Json.obj("RS", p.get("amount"), "DESC", p.get("description") + ", " + p.get("validity")));
        }
        return CoreMethods.rowsOrFail(rows, "No offer found for " + call.get("MOBILE"));
    }

    /** GetMplanCircleList (REQTYPE GCRL): the circles that have plans, rows CIRNM. */
    private Map<String, Object> getCircleList(ReplacementServer.Call call) {
        List<String> names = new ArrayList<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> p : data.table("plans")) {
            if (!names.contains(p.get("circle"))) {
                names.add(p.get("circle"));
                rows.add(Json.obj("CIRNM", p.get("circle")));
            }
        }
        return CoreMethods.rowsOrFail(rows, "No circle found");
    }

    /**
     * GetSimplePlan (REQTYPE GSPLAN): SERID (the operator's SMS code), CIRCLE (its name). STMSG is
     * the Base64 of an HTML page listing the operator's plans in that circle.
     */
    private Map<String, Object> getSimplePlan(ReplacementServer.Call call) {
        Map<String, String> operator = data.find("operators", "smsCode", call.get("SERID"));
        if (operator == null || !operator.get("serviceType").equals("1")) return CoreMethods.fail("Please select a valid operator");
        StringBuilder html = new StringBuilder();
        for (Map<String, String> p : data.findAll("plans", "smsCode", operator.get("smsCode"))) {
            if (p.get("circle").equals(call.get("CIRCLE"))) {
                html.append("<tr><td>Rs ").append(p.get("amount")).append("</td><td>").append(p.get("validity"))
                        .append("</td><td>").append(p.get("description")).append("</td></tr>");
            }
        }
        if (html.length() == 0) return CoreMethods.fail("No plans found for " + operator.get("name") + " in " + call.get("CIRCLE"));
        String page = "<html><body><h3>" + operator.get("name") + " - " + call.get("CIRCLE")
                + "</h3><table border=\"1\"><tr><th>Amount</th><th>Validity</th><th>Benefits</th></tr>" + html + "</table></body></html>";
        return CoreMethods.ok(Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * GetPostpaidBillInfo (REQTYPE GPBI): SERID (a postpaid operator's serviceId), MOBILE. The
     * number's due bill (postpaidBills): STMSG {AMT, BILLNO, CNM, BILLDATE, DUEDATE}.
     */
    private Map<String, Object> getPostpaidBillInfo(ReplacementServer.Call call) {
        Map<String, String> operator = data.find("operators", "serviceId", call.get("SERID"));
        if (operator == null || !operator.get("serviceType").equals("3")) return CoreMethods.fail("Please select a valid operator");
        Map<String, String> bill = dueBill("postpaidBills", operator.get("serviceId"), call.get("MOBILE"));
        if (bill == null) return CoreMethods.fail("No bill due for " + call.get("MOBILE"));
        return CoreMethods.ok(Json.obj("AMT", bill.get("amount"), "BILLNO", bill.get("billNumber"), "CNM", bill.get("customerName"),
                "BILLDATE", bill.get("billDate"), "DUEDATE", bill.get("dueDate")));
    }

    /**
     * GetServiceLogo (REQTYPE GSLOGO): SID, an operator's serviceId. STMSG {LOGO}: Base64 of a
     * JPEG tile in a colour of the operator's own (from its name).
     */
    private Map<String, Object> getServiceLogo(ReplacementServer.Call call) throws IOException {
        Map<String, String> operator = data.find("operators", "serviceId", call.get("SID"));
        if (operator == null) return CoreMethods.fail("No logo found");
        BufferedImage tile = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (operator.get("name").hashCode() & 0xBFBFBF);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) tile.setRGB(x, y, colour);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(tile, "jpg", jpeg);
        return CoreMethods.ok(Json.obj("LOGO", Base64.getEncoder().encodeToString(jpeg.toByteArray())));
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
