package com.daldevel.stubserver;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the replacement for the app's web services (see ReplacementServer), standing in for the
 * AEPS provider that the AEPS screens (com.nornenix NPAeps, NPAdharpay, NPAepsFAAuthentication)
 * call with the session that NWLA_GetAccessKey opened (table aepsSessions):
 * <ul>
 * <li>the form posts …/AEPS1Service.ashx?Method=N: Method 1 (empty body) answers the bank list
 * [{"IIN","BankName"}] from aepsBanks; the others carry the form field CData, the Base64 of a flat
 * JSON object (SSNID, ASKEY, UID, CNO, BIN, BNM, AMT, KYCTYP, RDCI the HTML-escaped PID XML), and
 * are answered {"Success": text, "TrnID": id} or {"Error": text}: 2 cash withdrawal and 5 Aadhaar
 * pay (the customer's account in aepsAccounts pays, the agent's wallet 2 is credited), 3 balance
 * enquiry, 4 mini statement (an HTML table of the account's last movements), 10 agent 2FA
 * registration and 11 agent 2FA authentication (table aepsAgents). Transactions are kept in
 * aepsTransactions.</li>
 * <li>the SOAP methods of …/AppService.asmx, MRREQ with SSNID and ASKEY instead of a member login:
 * NPWA_AEPSTrnRecData (TID: the receipt of a transaction of the agent) and NPWA_SessionClose.</li>
 * </ul>
 * The PID data of the stand-in RD service (com.daldevel.rdservice.RdServiceDevice) carries in its
 * Data element the Base64 of the Aadhaar number whose finger or face was captured; a capture
 * matches when that is the UID of the request.
 */
public class AepsMethods {

    private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}]*)");
    private static final Pattern PID_DATA = Pattern.compile("<Data[^>]*>([^<]*)</Data>");

    private final ReplacementData data;

    private AepsMethods(ReplacementServer server) {
        this.data = server.getData();
    }

    static AepsMethods register(ReplacementServer server) {
        AepsMethods m = new AepsMethods(server);
        server.register("NPWA_AEPSTrnRecData", m::transactionRecord, true);
        server.register("NPWA_SessionClose", m::sessionClose, true);
        return m;
    }

    /** The reply text of a post to AEPS1Service.ashx with this query ("&Method=2") and body. */
    String answer(String query, String body) throws Exception {
        String method = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("Method=")) method = pair.substring(7);
        }
        if (method.equals("1")) {
            List<Map<String, Object>> banks = new ArrayList<>();
            for (Map<String, String> bank : data.table("aepsBanks")) {
                banks.add(Json.obj("IIN", Long.parseLong(bank.get("iin")), "BankName", bank.get("bankName")));
            }
            return Json.write(banks);
        }
        Map<String, String> request = new HashMap<>();
        for (String field : body.split("&")) {
            if (field.startsWith("CData=")) request = parseJson(new String(
                    Base64.getMimeDecoder().decode(URLDecoder.decode(field.substring(6), "UTF-8")), StandardCharsets.UTF_8));
        }
        Map<String, String> session = session(request.get("SSNID"), request.get("ASKEY"));
        if (session == null) return error("Session expired, please open AEPS again");
        Map<String, String> agent = data.find("members", "userId", session.get("userId"));
        String uid = value(request, "UID");
        if (!uid.matches("[0-9]{12}")) return error("Invalid Aadhaar number, it must have 12 digits");
        if (!value(request, "CNO").matches("[0-9]{10}")) return error("Invalid mobile number, it must have 10 digits");
        String pid = value(request, "RDCI").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
        if (!pid.contains("<Resp errCode=\"0\"")) return error("Biometric capture failed, please capture again");
        Matcher m = PID_DATA.matcher(pid);
        if (!m.find() || !uid.equals(new String(Base64.getDecoder().decode(m.group(1).trim()), StandardCharsets.UTF_8)))
            return error("Biometric authentication failed, the biometric does not match the Aadhaar number");
        switch (method) {
            case "10":
                return registerAgent(agent, uid, value(request, "CNO"));
            case "11":
                return authenticateAgent(agent, uid);
            case "2":
            case "3":
            case "4":
            case "5":
                break;
            default:
                return error("Invalid method");
        }
        Map<String, String> bank = data.find("aepsBanks", "iin", value(request, "BIN"));
        if (bank == null) return error("Please select a bank from the list");
        Map<String, String> account = null;
        for (Map<String, String> a : data.findAll("aepsAccounts", "aadhaar", uid)) {
            if (a.get("iin").equals(bank.get("iin"))) account = a;
        }
        if (account == null) return error("No account of this Aadhaar number in " + bank.get("bankName"));
        BigDecimal balance = ReplacementData.amount(account, "balance");
        if (method.equals("4")) return Json.write(Json.obj("Success", statement(account, bank)));
        BigDecimal amount = BigDecimal.ZERO;
        String type = "Balance Enquiry";
        if (!method.equals("3")) {
            type = method.equals("2") ? "Cash Withdrawal" : "Aadhaar Pay";
            amount = RechargeMethods.parseAmount(value(request, "AMT"));
            if (amount == null) return error("Invalid amount");
            if (amount.compareTo(balance) > 0) return error("Insufficient balance in the customer's account");
            balance = balance.subtract(amount);
            ReplacementData.setAmount(account, "balance", balance);
        }
        int id = data.nextId("aepsTransactions", "id");
        String trnId = "AE" + id;
        Map<String, String> row = data.add("aepsTransactions", "id", String.valueOf(id), "trnId", trnId,
                "date", CoreMethods.now(), "userId", agent.get("userId"), "type", type, "aadhaar", uid,
                "mobile", value(request, "CNO"), "iin", bank.get("iin"), "bankName", bank.get("bankName"),
                "rrn", String.format("%012d", 600000000000L + id), "status", "SUCCESS");
        ReplacementData.setAmount(row, "amount", amount);
        ReplacementData.setAmount(row, "ccf", BigDecimal.ZERO);
        ReplacementData.setAmount(row, "balance", balance);
        if (amount.signum() > 0) {
            RechargeMethods.post(data, agent, "2", trnId, type + " " + bank.get("bankName") + " " + masked(uid),
                    amount, BigDecimal.ZERO);
        }
        String text = type + " Successful\nAvailable Balance : Rs " + row.get("balance");
        if (amount.signum() > 0) text = type + " Successful\nAmount : Rs " + row.get("amount")
                + "\nAvailable Balance : Rs " + row.get("balance");
        return Json.write(Json.obj("Success", text, "TrnID", trnId));
    }

    /** Method 10: the agent's Aadhaar number and mobile are registered once. */
    private String registerAgent(Map<String, String> agent, String uid, String mobile) {
        if (data.find("aepsAgents", "userId", agent.get("userId")) != null)
            return error("Agent 2FA Registration is already done");
        data.add("aepsAgents", "userId", agent.get("userId"), "aadhaar", uid, "mobile", mobile,
                "registered", CoreMethods.now(), "authenticated", "");
        return Json.write(Json.obj("Success", "Agent 2FA Registration Successful"));
    }

    /** Method 11: the registered agent authenticates with the registered Aadhaar number. */
    private String authenticateAgent(Map<String, String> agent, String uid) {
        Map<String, String> registered = data.find("aepsAgents", "userId", agent.get("userId"));
        if (registered == null) return error("Agent 2FA Registration is pending");
        if (!registered.get("aadhaar").equals(uid)) return error("Aadhaar number is not the one registered for the agent");
        registered.put("authenticated", CoreMethods.now());
        return Json.write(Json.obj("Success", "Agent 2FA Authentication Successful"));
    }

    /** The last five movements of the account, newest first, as an HTML table to print. */
    private String statement(Map<String, String> account, Map<String, String> bank) {
        StringBuilder html = new StringBuilder("<h3>Mini Statement</h3><p>" + bank.get("bankName") + "<br/>Aadhaar No : "
                + masked(account.get("aadhaar")) + "<br/>Available Balance : Rs " + account.get("balance")
                + "</p><table><tr><th>Date</th><th>Type</th><th>Amount</th><th>Balance</th></tr>");
        List<Map<String, String>> rows = data.findAll("aepsTransactions", "aadhaar", account.get("aadhaar"));
        int shown = 0;
        for (int i = rows.size() - 1; i >= 0 && shown < 5; i--) {
            Map<String, String> t = rows.get(i);
            if (t.get("iin").equals(account.get("iin")) && ReplacementData.amount(t, "amount").signum() > 0) {
                html.append("<tr><td>").append(t.get("date")).append("</td><td>").append(t.get("type")).append("</td><td>")
                        .append(t.get("amount")).append(" Dr</td><td>").append(t.get("balance")).append("</td></tr>");
                shown++;
            }
        }
        return html.append("</table>").toString();
    }

    /** NPWA_AEPSTrnRecData (REQTYPE NPWAAEPSTRD, TID): the receipt fields of the agent's transaction. */
    private Map<String, Object> transactionRecord(ReplacementServer.Call call) {
        Map<String, String> session = session(call.get("SSNID"), call.get("ASKEY"));
        if (session == null) return CoreMethods.fail("Session expired, please open AEPS again");
        Map<String, String> t = data.find("aepsTransactions", "trnId", call.get("TID"));
        if (t == null || !t.get("userId").equals(session.get("userId"))) return CoreMethods.fail("Transaction not found");
        Map<String, String> agent = data.find("members", "userId", t.get("userId"));
        return CoreMethods.ok(Json.obj("AMT", t.get("amount"), "CCF", t.get("ccf"), "FRNM", agent.get("firm"),
                "TRNID", t.get("trnId"), "ARNO", t.get("rrn"), "TRNTYP", t.get("type"), "TRNDATE", t.get("date"),
                "BKNM", t.get("bankName"), "CMOBNO", t.get("mobile"), "UIDVID", masked(t.get("aadhaar")),
                "BRNO", t.get("iin") + t.get("rrn").substring(6), "STATUS", t.get("status"), "ABL", t.get("balance")));
    }

    /** NPWA_SessionClose (REQTYPE NPWASC): ends the session; later requests with it are refused. */
    private Map<String, Object> sessionClose(ReplacementServer.Call call) {
        Map<String, String> session = session(call.get("SSNID"), call.get("ASKEY"));
        if (session == null) return CoreMethods.fail("Session expired, please open AEPS again");
        data.table("aepsSessions").remove(session);
        return CoreMethods.ok("AEPS session closed");
    }

    private Map<String, String> session(String sessionId, String accessKey) {
        Map<String, String> session = data.find("aepsSessions", "sessionId", sessionId);
        return session != null && session.get("accessKey").equals(accessKey) ? session : null;
    }

    private static String masked(String aadhaar) {
        return "XXXXXXXX" + aadhaar.substring(aadhaar.length() - 4);
    }

    private static String error(String message) {
        return Json.write(Json.obj("Error", message));
    }

    private static String value(Map<String, String> request, String key) {
        String value = request.get(key);
        return value == null ? "" : value.trim();
    }

    /** The fields of a flat JSON object, strings unescaped, other values as written. */
    static Map<String, String> parseJson(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = JSON_FIELD.matcher(json);
        while (m.find()) {
            if (m.group(3) == null) {
                fields.put(m.group(1), m.group(2).trim());
                continue;
            }
            StringBuilder text = new StringBuilder();
            String s = m.group(3);
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c != '\\' || i + 1 == s.length()) {
                    text.append(c);
                    continue;
                }
                char e = s.charAt(++i);
                if (e == 'u') {
                    text.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    text.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            }
            fields.put(m.group(1), text.toString());
        }
        return fields;
    }
}
