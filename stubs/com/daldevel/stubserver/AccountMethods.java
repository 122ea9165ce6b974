package com.daldevel.stubserver;

import java.util.Map;
import java.util.Random;

/**
 * Part of the replacement for the app's SOAP web service (see ReplacementServer): the methods of
 * the member's own account and of the screens before login: forgotten password and SMS PIN,
 * enquiry, registration of a new member, password and SMS PIN change, profile. Requests and
 * replies as in CoreMethods. What the real service would send by SMS is kept in the table
 * smsOutbox (mobileNo, message, date).
 */
public class AccountMethods {

    private final ReplacementData data;
    private final Random random = new Random();

    private AccountMethods(ReplacementServer server) {
        this.data = server.getData();
    }

    static void register(ReplacementServer server) {
        AccountMethods m = new AccountMethods(server);
        server.register("ForgetPassword", m::forgetPassword, true);
        server.register("SendEnquiry", m::sendEnquiry, true);
        server.register("MemberRegistration", m::memberRegistration, false);
        server.register("ChangePassword", m::changePassword, false);
        server.register("ChangeSmsPin", m::changeSmsPin, false);
        server.register("ForgetSmsPin", m::forgetSmsPin, false);
        server.register("GetProfile", m::getProfile, false);
        server.register("UpdateProfile", m::updateProfile, false);
    }

    private void sendSms(String mobileNo, String message) {
        data.add("smsOutbox", "mobileNo", mobileNo, "message", message, "date", CoreMethods.now());
    }

    private static String value(Map<String, String> row, String column) {
        String value = row.get(column);
        return value == null ? "" : value;
    }

    private String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    /** ForgetPassword (REQTYPE FPWD, no login): MOBILENO, the user id; the password goes to it by SMS. */
    private Map<String, Object> forgetPassword(ReplacementServer.Call call) {
        Map<String, String> member = data.find("members", "userId", call.get("MOBILENO"));
        if (member == null) return CoreMethods.fail("Invalid User ID");
        sendSms(member.get("userId"), "Your password is " + member.get("password"));
        return CoreMethods.ok("Your password has been sent to your registered mobile number");
    }

    /** SendEnquiry (REQTYPE ENQ, no login): MOBILENO, NAME, EMAIL, CITY, MEMBERTYPE (1-4), REMARK; kept in enquiries. */
    private Map<String, Object> sendEnquiry(ReplacementServer.Call call) {
        if (call.get("NAME").isEmpty() || !call.get("MOBILENO").matches("[0-9]{10}"))
            return CoreMethods.fail("Please enter your name and a 10 digit mobile number");
        String id = String.valueOf(data.nextId("enquiries", "id"));
        data.add("enquiries", "id", id, "mobileNo", call.get("MOBILENO"), "name", call.get("NAME"), "email", call.get("EMAIL"),
                "city", call.get("CITY"), "memberType", call.get("MEMBERTYPE"), "remark", call.get("REMARK"), "date", CoreMethods.now());
        return CoreMethods.ok("Thank you for your enquiry. Your enquiry number is " + id + ". We will contact you soon");
    }

    /**
     * MemberRegistration (REQTYPE MREG): MEMBERTYPE (below the caller's), FIRMNAME, MEMBERNAME, MOBILE
     * (the new user id), EMAIL, ADDRESS, STATEID. The new member is under the caller, with empty
     * wallets, and gets a password and SMS PIN by SMS.
     */
    private Map<String, Object> memberRegistration(ReplacementServer.Call call) {
        Map<String, String> parent = call.member;
        String type = call.get("MEMBERTYPE");
        String mobile = call.get("MOBILE");
        if (!type.matches("[1-3]") || Integer.parseInt(type) <= Integer.parseInt(parent.get("type")))
            return CoreMethods.fail("You cannot register this member type");
        if (!mobile.matches("[0-9]{10}")) return CoreMethods.fail("Please enter a 10 digit mobile number");
        if (call.get("FIRMNAME").isEmpty() || call.get("MEMBERNAME").isEmpty())
            return CoreMethods.fail("Please enter the firm and member name");
        if (data.find("members", "userId", mobile) != null) return CoreMethods.fail("Mobile number " + mobile + " is already registered");
        String memberId = String.valueOf(data.nextId("members", "memberId"));
        String password = "Mem@" + digits(4);
        String smsPin = digits(4);
        data.add("members", "userId", mobile, "password", password, "smsPin", smsPin, "type", type, "parent", parent.get("userId"),
                "memberId", memberId, "memberCode", new String[]{"SD", "DS", "RT"}[Integer.parseInt(type) - 1] + memberId,
                "name", call.get("MEMBERNAME"), "firm", call.get("FIRMNAME"), "wallet1", "0.00", "wallet2", "0.00",
                "discount", "0.00", "commission", parent.get("commission"), "outstanding", "0.00", "kyc", "0", "popup", "1",
                "services", parent.get("services"), "ctcLeft", "0", "deviceId", "",
                "email", call.get("EMAIL"), "address", call.get("ADDRESS"), "stateId", call.get("STATEID"));
        sendSms(mobile, "Welcome. Your user ID is " + mobile + ", password " + password + " and SMS PIN " + smsPin);
        return CoreMethods.ok("Member registered successfully. Member ID " + memberId + ". Login details are sent to " + mobile);
    }

    /** ChangePassword (REQTYPE CPWD): OLDPWD, NEWPWD; the new password is the one the next login needs. */
    private Map<String, Object> changePassword(ReplacementServer.Call call) {
        if (!call.get("OLDPWD").equals(call.member.get("password"))) return CoreMethods.fail("Old password is not correct");
        String newPassword = call.get("NEWPWD");
        if (newPassword.isEmpty() || newPassword.matches(".*['\" ].*")) return CoreMethods.fail("Invalid new password");
        call.member.put("password", newPassword);
        return CoreMethods.ok("Password changed successfully");
    }

    /** ChangeSmsPin (REQTYPE CSPIN): NEWPIN, 4 digits; SMSPWD of the request is the current PIN. */
    private Map<String, Object> changeSmsPin(ReplacementServer.Call call) {
        if (!call.get("NEWPIN").matches("[0-9]{4}")) return CoreMethods.fail("SMS PIN must be 4 digits");
        call.member.put("smsPin", call.get("NEWPIN"));
        return CoreMethods.ok("SMS PIN changed successfully");
    }

    /** ForgetSmsPin (REQTYPE FSPIN): PASSWORD, the login password; the SMS PIN goes to the member's mobile by SMS. */
    private Map<String, Object> forgetSmsPin(ReplacementServer.Call call) {
        if (!call.get("PASSWORD").equals(call.member.get("password"))) return CoreMethods.fail("Password is not correct");
        sendSms(call.member.get("userId"), "Your SMS PIN is " + call.member.get("smsPin"));
        return CoreMethods.ok("Your SMS PIN has been sent to your registered mobile number " + call.member.get("userId"));
    }

    /** GetProfile (REQTYPE GPRF): one row NAME, FIRM, EMAIL, ADDRESS. */
    private Map<String, Object> getProfile(ReplacementServer.Call call) {
        Map<String, String> m = call.member;
        return CoreMethods.ok(Json.obj("NAME", value(m, "name"), "FIRM", value(m, "firm"), "EMAIL", value(m, "email"),
                "ADDRESS", value(m, "address")));
    }

    /** UpdateProfile (REQTYPE UPRF): NAME, FIRM, EMAIL, ADDRESS. */
    private Map<String, Object> updateProfile(ReplacementServer.Call call) {
        if (call.get("NAME").isEmpty() || call.get("FIRM").isEmpty()) return CoreMethods.fail("Please enter the name and firm name");
        call.member.put("name", call.get("NAME"));
        call.member.put("firm", call.get("FIRM"));
        call.member.put("email", call.get("EMAIL"));
        call.member.put("address", call.get("ADDRESS"));
        return CoreMethods.ok("Profile updated successfully");
    }
}
