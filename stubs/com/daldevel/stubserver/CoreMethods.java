package com.daldevel.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the replacement for the app's SOAP web service (see ReplacementServer): the core
 * methods of login, home and drawer. Every request carries MOBILENO and SMSPWD of the member and
 * the NRSoapHeader with the member's user id and password (ReplacementServer checks them before a
 * method runs); the fields named below are the rest of the MRREQ. Replies are the MRRESP object:
 * STCODE 0 for success, else 1 with the reason in STMSG; rows come as an array, or as one object
 * when there is one.
 */
public class CoreMethods {

    private final ReplacementServer server;
    private final ReplacementData data;

    private CoreMethods(ReplacementServer server) {
        this.server = server;
        this.data = server.getData();
    }

    static void register(ReplacementServer server) {
        CoreMethods m = new CoreMethods(server);
        server.register("DoLogin", m::doLogin, true);
        server.register("DoLogout", m::doLogout, false);
        server.register("GetBalance", m::getBalance, false);
        server.register("GetNewsList", m::getNewsList, false);
        server.register("GetMemberList", m::getMemberList, false);
        server.register("GetServiceList", m::getServiceList, false);
        server.register("GetStateList", m::getStateList, false);
        server.register("GetPatternList", m::getPatternList, false);
        server.register("GetGroupList", m::getGroupList, false);
        server.register("GetPaymentMode", m::getPaymentMode, false);
        server.register("MapDeviceID", m::mapDeviceId, false);
        server.register("GetNotificationList", m::getNotificationList, false);
        server.register("GetClickToCallCounter", m::getClickToCallCounter, false);
        server.register("ClickToCallRequest", m::clickToCallRequest, false);
        server.register("ComplaintRegister", m::complaintRegister, false);
        server.register("GetComplaintStatus", m::getComplaintStatus, false);
        server.register("NWLA_GetAccessKey", m::getAccessKey, false);
    }

    // ---- shared by the methods of every area ----

    public static Map<String, Object> ok(Object stMsg, Object... more) {
        Map<String, Object> reply = Json.obj("STCODE", 0, "STMSG", stMsg);
        reply.putAll(Json.obj(more));
        return reply;
    }

    public static Map<String, Object> fail(String message) {
        return Json.obj("STCODE", 1, "STMSG", message);
    }

    /** Rows as the app reads them: one row alone as an object, several as an array. */
    public static Object rows(List<Map<String, Object>> rows) {
        return rows.size() == 1 ? rows.get(0) : rows;
    }

    /** Rows, or a failure with the message when there are none. */
    public static Map<String, Object> rowsOrFail(List<Map<String, Object>> rows, String noneMessage) {
        return rows.isEmpty() ? fail(noneMessage) : ok(rows(rows));
    }

    public static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    /** The member with this mobile number (the user id) and SMS PIN, or null. */
    static Map<String, String> memberOf(ReplacementServer server, String mobileNo, String smsPin) {
        Map<String, String> member = server.getData().find("members", "userId", mobileNo);
        return member != null && member.get("smsPin").equals(smsPin) ? member : null;
    }

    /**
     * Checks the header's user id and password, that the member is logged in, and the MOBILENO and
     * SMSPWD of the request; gives the refusal, or null and the member put in the call.
     */
    static String checkMember(ReplacementServer server, ReplacementServer.Call call) {
        Map<String, String> member = server.getData().find("members", "userId", call.headerUserId);
        if (member == null || !member.get("password").equals(call.headerPassword))
            return "Invalid User ID or Password";
        if (!server.getLoggedIn().contains(member.get("userId")))
            return "Session expired. Please login again";
        if (call.request.containsKey("MOBILENO") || call.request.containsKey("SMSPWD")) {
            if (memberOf(server, call.get("MOBILENO"), call.get("SMSPWD")) != member)
                return "Invalid Mobile No or SMS PIN";
        }
        call.member = member;
        return null;
    }

    /** The member's two wallets as the app shows them, "a|b". */
    static String balance(Map<String, String> member) {
        return member.get("wallet1") + "|" + member.get("wallet2");
    }

    // ---- the methods ----

    /**
     * DoLogin. Request (RequestBuilder.getLoginRequest): USERID and PASSWORD (else the header's
     * UserID and Password), APPVER (version code), MODEL, OSVER, NEWDEVICE. STCODE 2 when APPVER is
     * below the minimum version. Reply on success, beside STMSG, the keys com.norvalia.WebServiceCall
     * reads: MOBILENO and SMSPWD (for the later requests), USERNAME, MEMBERID, MEMBERCODE,
     * MEMBERTYPE ("1" super distributor, "2" distributor, "3" retailer), BASEMEMBERTYPE, TYPECODE,
     * USERROLE, USERLEVEL, LEVELLIMIT, MEMBERLEVEL, KYC ("1" done), WHATSAPP, DEVICEID and TOKEN
     * (the device id last mapped), POPUP, INFOMSG, SERVICECODES (comma-separated), BALANCE
     * ("wallet 1|wallet 2"), DISCOUNT, OS (outstanding), DMRBAL, WALLETCOUNT, ISPIN, MULTISERVICE,
     * CTC, PAYOPT, PRIMARYLEVEL, SECONDARYLEVEL, CHECKVALUE, THRESHOLD, MINVER, LATESTVER,
     * UPDATEURL; and BDETAILS (the company's bank accounts: BNAME, ANAME, ANO, BRNAME, IFSC,
     * ACTYPE) that BankDetailsActivity reads from the stored reply.
     */
    private Map<String, Object> doLogin(ReplacementServer.Call call) {
        String userId = call.request.containsKey("USERID") ? call.get("USERID") : call.headerUserId;
        String password = call.request.containsKey("PASSWORD") ? call.get("PASSWORD") : call.headerPassword;
        Map<String, String> member = data.find("members", "userId", userId);
        if (member == null || !member.get("password").equals(password))
            return fail("Invalid User ID or Password");
        String version = call.get("APPVER");
        if (!version.isEmpty() && Integer.parseInt(version) < Integer.parseInt(data.setting("minVersion"))) {
            return Json.obj("STCODE", 2, "STMSG", "Please update the application");
        }
        server.getLoggedIn().add(userId);
        List<Map<String, Object>> banks = new ArrayList<>();
        for (Map<String, String> bank : data.table("banks")) {
            banks.add(Json.obj("BNAME", bank.get("bankName"), "ANAME", bank.get("accountName"), "ANO", bank.get("accountNo"),
                    "BRNAME", bank.get("branch"), "IFSC", bank.get("ifsc"), "ACTYPE", bank.get("accountType")));
        }
        boolean kycDone = "1".equals(member.get("kyc"));
        return ok("Login Successful",
                "MOBILENO", member.get("userId"),
                "SMSPWD", member.get("smsPin"),
                "USERNAME", member.get("name"),
                "MEMBERID", member.get("memberId"),
                "MEMBERCODE", member.get("memberCode"),
                "MEMBERTYPE", member.get("type"),
                "BASEMEMBERTYPE", data.setting("baseMemberType"),
                "TYPECODE", member.get("type"),
                "USERROLE", member.get("type"),
                "USERLEVEL", member.get("type"),
                "LEVELLIMIT", data.setting("levelLimit"),
                "MEMBERLEVEL", Integer.parseInt(member.get("type")),
                "KYC", member.get("kyc"),
                "WHATSAPP", data.setting("whatsappNo"),
                "DEVICEID", member.get("deviceId"),
                "TOKEN", member.get("deviceId"),
                "POPUP", Integer.parseInt(member.get("popup")),
                "INFOMSG", kycDone ? "Your KYC documents are verified" : "Please upload your KYC documents to use all the services",
                "SERVICECODES", member.get("services"),
                "BALANCE", balance(member),
                "DISCOUNT", member.get("discount"),
                "OS", member.get("outstanding"),
                "DMRBAL", member.get("wallet2"),
                "WALLETCOUNT", 2,
                "ISPIN", Integer.parseInt(data.setting("pinRequired")),
                "MULTISERVICE", Integer.parseInt(data.setting("multiServiceType")),
                "CTC", Integer.parseInt(member.get("ctcLeft")) > 0 ? 1 : 0,
                "PAYOPT", data.setting("paymentOptionFlag"),
                "PRIMARYLEVEL", data.setting("primaryLevel"),
                "SECONDARYLEVEL", data.setting("secondaryLevel"),
                "CHECKVALUE", data.setting("checkValue"),
                "THRESHOLD", data.setting("thresholdValue"),
                "MINVER", data.setting("minVersion"),
                "LATESTVER", data.setting("latestVersion"),
                "UPDATEURL", data.setting("updateUrl"),
                "BDETAILS", banks.isEmpty() ? "No bank details found" : rows(banks));
    }

    /** DoLogout (REQTYPE LOGOUT, form post of sRequest to …/service.asmx/DoLogout): ends the member's session. */
    private Map<String, Object> doLogout(ReplacementServer.Call call) {
        server.getLoggedIn().remove(call.member.get("userId"));
        return ok("Logout Successful");
    }

    /** GetBalance (REQTYPE GB): BALANCE ("wallet 1|wallet 2"), DISCOUNT, OS (outstanding) and DMRBAL beside STMSG. */
    private Map<String, Object> getBalance(ReplacementServer.Call call) {
        Map<String, String> member = call.member;
        return ok("Balance fetched successfully", "BALANCE", balance(member), "DISCOUNT", member.get("discount"),
                "OS", member.get("outstanding"), "DMRBAL", member.get("wallet2"));
    }

    /** GetNewsList (REQTYPE GNL): rows NEWSID, NEWS. */
    private Map<String, Object> getNewsList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> news : data.table("news")) {
            rows.add(Json.obj("NEWSID", news.get("newsId"), "NEWS", news.get("news")));
        }
        return rowsOrFail(rows, "No news found");
    }

    /**
     * GetMemberList (REQTYPE GML): the members under the caller, rows MEMBERID, MEMBERCODE, MEMBERNAME,
     * FIRMNAME, MOBILENO, COMMISSION, BALANCE (wallet 1), DMRBAL (wallet 2).
     */
    private Map<String, Object> getMemberList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> m : data.findAll("members", "parent", call.member.get("userId"))) {
            rows.add(Json.obj("MEMBERID", m.get("memberId"), "MEMBERCODE", m.get("memberCode"), "MEMBERNAME", m.get("name"),
                    "FIRMNAME", m.get("firm"), "MOBILENO", m.get("userId"), "COMMISSION", m.get("commission"),
                    "BALANCE", m.get("wallet1"), "DMRBAL", m.get("wallet2")));
        }
        return rowsOrFail(rows, "No members found");
    }

    /**
     * GetServiceList (REQTYPE GSL): the operators, rows OPERATORID, SERVICENAME (operator name), SMSCODE,
     * SERVICEID (the row's own id), SERVICETYPE (1 prepaid, 2 DTH, 3 postpaid, 4xx utilities), SERVICEMODE,
     * OPECUCARE (customer care number), PLANSLINK, UBSERVICES (1 for utility bill services).
     */
    private Map<String, Object> getServiceList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> s : data.table("operators")) {
            rows.add(Json.obj("OPERATORID", s.get("operatorId"), "SERVICENAME", s.get("name"), "SMSCODE", s.get("smsCode"),
                    "SERVICEID", s.get("serviceId"), "SERVICETYPE", s.get("serviceType"), "SERVICEMODE", s.get("serviceMode"),
                    "OPECUCARE", s.get("customerCare"), "PLANSLINK", s.get("plansLink"), "UBSERVICES", s.get("ubServices")));
        }
        return rowsOrFail(rows, "No services found");
    }

    /** GetStateList (REQTYPE GSTL): rows STID (number), STNM. */
    private Map<String, Object> getStateList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> s : data.table("states")) {
            rows.add(Json.obj("STID", Integer.parseInt(s.get("stateId")), "STNM", s.get("name")));
        }
        return rowsOrFail(rows, "No states found");
    }

    /** GetPatternList (REQTYPE GPL, TYPE): the discount patterns, rows PATTERNID, PATTERNNAME. */
    private Map<String, Object> getPatternList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> p : data.table("patterns")) {
            rows.add(Json.obj("PATTERNID", p.get("patternId"), "PATTERNNAME", p.get("name")));
        }
        return rowsOrFail(rows, "No patterns found");
    }

    /** GetGroupList (REQTYPE GGL): the member groups, rows GROUPID, GROUPNAME. */
    private Map<String, Object> getGroupList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> g : data.table("groups")) {
            rows.add(Json.obj("GROUPID", g.get("groupId"), "GROUPNAME", g.get("name")));
        }
        return rowsOrFail(rows, "No groups found");
    }

    /** GetPaymentMode (REQTYPE GPM): the payment modes, rows ID (number), NAME. */
    private Map<String, Object> getPaymentMode(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> p : data.table("paymentModes")) {
            rows.add(Json.obj("ID", Integer.parseInt(p.get("id")), "NAME", p.get("name")));
        }
        return rowsOrFail(rows, "No payment modes found");
    }

    /** MapDeviceID (REQTYPE MDID): DID, the device id (push token), is kept for the member. */
    private Map<String, Object> mapDeviceId(ReplacementServer.Call call) {
        if (call.get("DID").isEmpty()) return fail("Device ID is required");
        call.member.put("deviceId", call.get("DID"));
        return ok("Device mapped successfully");
    }

    /** GetNotificationList: the member's notifications and those for all, rows NID, TITLE, MESSAGE, NDATE. */
    private Map<String, Object> getNotificationList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> n : data.table("notifications")) {
            if (n.get("userId").isEmpty() || n.get("userId").equals(call.member.get("userId"))) {
                rows.add(Json.obj("NID", n.get("id"), "TITLE", n.get("title"), "MESSAGE", n.get("message"), "NDATE", n.get("date")));
            }
        }
        return rowsOrFail(rows, "No notifications found");
    }

    /** GetClickToCallCounter (REQTYPE GCTC): how many call-back requests the member has left, as a question. */
    private Map<String, Object> getClickToCallCounter(ReplacementServer.Call call) {
        int left = Integer.parseInt(call.member.get("ctcLeft"));
        if (left <= 0) return fail("You have no call back requests left");
        return ok("You have " + left + " call back request(s) left. Do you want a call back from us?");
    }

    /** ClickToCallRequest (REQTYPE CTCR): registers a call-back request and uses one of those left. */
    private Map<String, Object> clickToCallRequest(ReplacementServer.Call call) {
        int left = Integer.parseInt(call.member.get("ctcLeft"));
        if (left <= 0) return fail("You have no call back requests left");
        call.member.put("ctcLeft", String.valueOf(left - 1));
        String id = String.valueOf(data.nextId("callBacks", "id"));
        data.add("callBacks", "id", id, "userId", call.member.get("userId"), "date", now(), "status", "PENDING");
        return ok("Your call back request " + id + " is registered. We will call you soon");
    }

    /** ComplaintRegister: CTYPE (complaint type), DESC, and TRNNO when it is about a transaction. */
    private Map<String, Object> complaintRegister(ReplacementServer.Call call) {
        if (call.get("DESC").isEmpty()) return fail("Please enter the complaint description");
        String id = String.valueOf(data.nextId("complaints", "id"));
        data.add("complaints", "id", id, "userId", call.member.get("userId"), "type", call.get("CTYPE"),
                "description", call.get("DESC"), "trnNo", call.get("TRNNO"), "date", now(), "reply", "", "status", "PENDING");
        return ok("Complaint registered successfully. Complaint ID " + id);
    }

    /** GetComplaintStatus: the member's complaints (or the one CID), rows CID, CTYPE, DESC, CDATE, REPLY, STATUS. */
    private Map<String, Object> getComplaintStatus(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> c : data.findAll("complaints", "userId", call.member.get("userId"))) {
            if (call.get("CID").isEmpty() || call.get("CID").equals(c.get("id"))) {
                rows.add(Json.obj("CID", c.get("id"), "CTYPE", c.get("type"), "DESC", c.get("description"),
                        "CDATE", c.get("date"), "REPLY", c.get("reply"), "STATUS", c.get("status")));
            }
        }
        return rowsOrFail(rows, "No complaints found");
    }

    /**
     * NWLA_GetAccessKey (…/OtherService.asmx, REQTYPE NWGAK, DID): opens an AEPS/money-transfer
     * session, SESSIONID, ACCESSKEY and ACCESSTO beside STMSG; kept in the aepsSessions table.
     */
    private Map<String, Object> getAccessKey(ReplacementServer.Call call) {
        if (!"1".equals(call.member.get("kyc"))) return fail("Please complete your KYC first");
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        String accessKey = UUID.randomUUID().toString().replace("-", "");
        String accessTo = UUID.randomUUID().toString().replace("-", "");
        data.add("aepsSessions", "userId", call.member.get("userId"), "deviceId", call.get("DID"),
                "sessionId", sessionId, "accessKey", accessKey, "accessTo", accessTo, "date", now());
        return ok("Success", "SESSIONID", sessionId, "ACCESSKEY", accessKey, "ACCESSTO", accessTo);
    }
}
