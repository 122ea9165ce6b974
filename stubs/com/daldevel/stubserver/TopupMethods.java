package com.daldevel.stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement for the app's SOAP web service (see ReplacementServer): top-ups between
 * members, the wallet transfer, add money by UPI, discount redeem, the bank lists and the member's
 * own bank accounts. Requests and replies as in CoreMethods; money moves through
 * RechargeMethods.post, so it shows in the ledgers.
 *
 * A top-up (table topups) is a request a member sends to his parent or to the admin (giver ""),
 * status 0 pending, then 1 accepted or 9 rejected; or a transfer a member makes to one directly
 * below him, accepted at once. An accepted top-up of an amount gives the receiver that amount
 * plus his commission percent (the top-up amount), all of it taken from the same wallet of the
 * giver; a reverse (status 2) moves the top-up amount back. A transfer adds the amount to the
 * receiver's outstanding (what he owes the giver; its voucher, when he paid at once, takes it off),
 * which the reverse takes off again.
 */
public class TopupMethods {

    static final String[] WALLET_NAMES = {"", "Regular Wallet", "DMR Wallet"};

    private final ReplacementData data;

    private TopupMethods(ReplacementServer server) {
        this.data = server.getData();
    }

    static void register(ReplacementServer server) {
        TopupMethods m = new TopupMethods(server);
        server.register("TopupRequest", m::topupRequest, false);
        server.register("GetTopupRequestList", m::getTopupRequestList, false);
        server.register("TopupRequestAction", m::topupRequestAction, false);
        server.register("GetTopupReceiveList", m::getTopupReceiveList, false);
        server.register("GetTopupList", m::getTopupList, false);
        server.register("TopupReverse", m::topupReverse, false);
        server.register("GetTopupRequestReceipt", m::getTopupRequestReceipt, false);
        server.register("TopupTransfer", m::topupTransfer, false);
        server.register("WalletTransferRequest", m::walletTransferRequest, false);
        server.register("WalletTransferConfirmRequest", m::walletTransferConfirmRequest, false);
        server.register("GetQRCode", m::getQrCode, false);
        server.register("RedeemDiscount", m::redeemDiscount, false);
        server.register("GetBankList", m::getBankList, false);
        server.register("GetMemberSelfBank", m::getMemberSelfBank, false);
        server.register("AddMemberSelfBank", m::addMemberSelfBank, false);
    }

    // ---- shared ----

    static String statusName(String status) {
        switch (status) {
            case "0": return "Pending";
            case "1": return "Accepted";
            case "2": return "Reversed";
            default: return "Rejected";
        }
    }

    static String rupees(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The wallet field of a request, "1" or "2", or null. */
    static String wallet(String value) {
        return value.equals("1") || value.equals("2") ? value : null;
    }

    private Map<String, String> member(String userId) {
        return userId.isEmpty() ? null : data.find("members", "userId", userId);
    }

    private String name(String userId) {
        Map<String, String> m = member(userId);
        return m == null ? "Admin" : m.get("firm") + " (" + m.get("memberCode") + ")";
    }

    /** The accounts money for giverId is paid into: his own bank accounts, or the company's for the admin. */
    private List<Map<String, Object>> accountsOf(String giverId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (giverId.isEmpty()) {
            List<Map<String, String>> banks = data.table("banks");
            for (int i = 0; i < banks.size(); i++) {
                rows.add(Json.obj("BANKID", String.valueOf(i + 1), "BANKNAME", banks.get(i).get("bankName"), "ACNO", banks.get(i).get("accountNo")));
            }
        } else {
            for (Map<String, String> b : data.findAll("memberSelfBanks", "userId", giverId)) {
                rows.add(Json.obj("BANKID", b.get("id"), "BANKNAME", b.get("bankName"), "ACNO", b.get("accountNo")));
            }
        }
        return rows;
    }

    /**
     * Gives an accepted top-up: the receiver's commission on the amount is added, the total moves
     * from the giver's wallet to the receiver's. Gives the refusal, or null when done.
     */
    private String give(Map<String, String> topup, Map<String, String> giver, Map<String, String> receiver) {
        String wallet = topup.get("wallet");
        BigDecimal amount = ReplacementData.amount(topup, "amount");
        BigDecimal percent = ReplacementData.amount(receiver, "commission");
        BigDecimal discount = amount.multiply(percent).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
        BigDecimal total = amount.add(discount);
        if (ReplacementData.amount(giver, "wallet" + wallet).compareTo(total) < 0)
            return "Insufficient balance in your " + WALLET_NAMES[Integer.parseInt(wallet)] + " for Rs " + rupees(total);
        String trnNo = "TP" + topup.get("id");
        RechargeMethods.post(data, giver, wallet, trnNo, "Topup to " + name(receiver.get("userId")), BigDecimal.ZERO, total);
        RechargeMethods.post(data, receiver, wallet, trnNo, "Topup from " + name(giver.get("userId")), total, BigDecimal.ZERO);
        ReplacementData.setAmount(topup, "discountPercent", percent);
        ReplacementData.setAmount(topup, "discount", discount);
        ReplacementData.setAmount(topup, "topupAmount", total);
        topup.put("topupDate", CoreMethods.now());
        topup.put("status", "1");
        return null;
    }

    // ---- the methods ----

    /**
     * TopupRequest (REQTYPE TR, SendTopupRequest): PMID (payment mode id), AMT, BANKID and
     * BANKNAME (0 and "" without a bank), REM, WT, RTO (1 the parent, 2 the admin; a member
     * without a parent asks the admin), REFNO, IMGTYPE and IMG (Base64 of the payment slip, may be
     * empty). Kept in topups as pending.
     */
    private Map<String, Object> topupRequest(ReplacementServer.Call call) {
        Map<String, String> mode = data.find("paymentModes", "id", call.get("PMID"));
        if (mode == null || mode.get("id").equals("0")) return CoreMethods.fail("Please select the payment mode");
        BigDecimal amount = RechargeMethods.parseAmount(call.get("AMT"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        String wallet = wallet(call.get("WT"));
        if (wallet == null) return CoreMethods.fail("Please select the wallet");
        if (!call.get("RTO").equals("1") && !call.get("RTO").equals("2")) return CoreMethods.fail("Please select the request person");
        String giverId = call.get("RTO").equals("1") ? call.member.get("parent") : "";
        String bankName = "";
        if (!call.get("BANKID").equals("0")) {
            for (Map<String, Object> account : accountsOf(giverId)) {
                if (account.get("BANKID").equals(call.get("BANKID"))) bankName = (String) account.get("BANKNAME");
            }
            if (bankName.isEmpty()) return CoreMethods.fail("Please select a valid bank");
        }
        String id = String.valueOf(data.nextId("topups", "id"));
        Map<String, String> row = data.add("topups", "id", id, "userId", call.member.get("userId"), "giverUserId", giverId,
                "paymentMode", mode.get("name"), "bankName", bankName, "discountPercent", "", "discount", "", "topupAmount", "",
                "wallet", wallet, "remarks", call.get("REM"),
                "refNo", call.get("REFNO"), "imageType", call.get("IMG").isEmpty() ? "" : call.get("IMGTYPE"),
                "image", call.get("IMG").replaceAll("\\s", ""), "date", CoreMethods.now(), "topupDate", "", "status", "0",
                "actionRemarks", "", "outstanding", "0.00");
        ReplacementData.setAmount(row, "amount", amount);
        return CoreMethods.ok("Your topup request " + id + " of Rs " + row.get("amount") + " is sent to " + name(giverId));
    }

    /**
     * GetTopupRequestList (REQTYPE GTRL): the pending requests sent to the caller, rows FIRMNAME,
     * ORDERID, ORDERAMT, MEMBERCODE, TOPUPAMT (with the requester's commission), BANKNAME,
     * PAYMENTMODE, DISCPER, DISCRS, ORDERDATE, WT, WTN.
     */
    private Map<String, Object> getTopupRequestList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> t : data.findAll("topups", "giverUserId", call.member.get("userId"))) {
            if (!t.get("status").equals("0")) continue;
            Map<String, String> requester = member(t.get("userId"));
            BigDecimal amount = ReplacementData.amount(t, "amount");
            BigDecimal percent = ReplacementData.amount(requester, "commission");
            BigDecimal discount = amount.multiply(percent).movePointLeft(2);
            rows.add(Json.obj("FIRMNAME", requester.get("firm"), "ORDERID", t.get("id"), "ORDERAMT", t.get("amount"),
                    "MEMBERCODE", requester.get("memberCode"), "TOPUPAMT", rupees(amount.add(discount)), "BANKNAME", t.get("bankName"),
                    "PAYMENTMODE", t.get("paymentMode"), "DISCPER", rupees(percent), "DISCRS", rupees(discount),
                    "ORDERDATE", t.get("date"), "WT", t.get("wallet"), "WTN", WALLET_NAMES[Integer.parseInt(t.get("wallet"))]));
        }
        return CoreMethods.rowsOrFail(rows, "No pending topup request found");
    }

    /**
     * TopupRequestAction (REQTYPE TRA, TopupDialog): ORDERID, AMOUNT, ACTION (1 accept, 9 reject),
     * REM, WT. Only a pending request sent to the caller; accepting gives the top-up. BALANCE of
     * the caller beside STMSG.
     */
    private Map<String, Object> topupRequestAction(ReplacementServer.Call call) {
        Map<String, String> topup = data.find("topups", "id", call.get("ORDERID"));
        if (topup == null || !topup.get("giverUserId").equals(call.member.get("userId"))) return CoreMethods.fail("Invalid order id");
        if (!topup.get("status").equals("0")) return CoreMethods.fail("This request is already " + statusName(topup.get("status")).toLowerCase());
        topup.put("actionRemarks", call.get("REM"));
        if (call.get("ACTION").equals("9")) {
            topup.put("status", "9");
            topup.put("topupDate", CoreMethods.now());
            return CoreMethods.ok("Topup request " + topup.get("id") + " is rejected", "BALANCE", CoreMethods.balance(call.member));
        }
        if (!call.get("ACTION").equals("1")) return CoreMethods.fail("Invalid action");
        BigDecimal amount = RechargeMethods.parseAmount(call.get("AMOUNT"));
        if (amount == null || amount.compareTo(ReplacementData.amount(topup, "amount")) != 0 || !call.get("WT").equals(topup.get("wallet")))
            return CoreMethods.fail("The amount or wallet does not match the request");
        String refusal = give(topup, call.member, member(topup.get("userId")));
        if (refusal != null) return CoreMethods.fail(refusal);
        return CoreMethods.ok("Topup request " + topup.get("id") + " is accepted. Rs " + topup.get("topupAmount") + " given to "
                + name(topup.get("userId")), "BALANCE", CoreMethods.balance(call.member));
    }

    /**
     * GetTopupReceiveList (REQTYPE GTRCL): FDT, TDT (d/M/yyyy), STATUS (-1 all, 0, 1, 9). The
     * caller's top-ups (his requests and the transfers he got) made in the dates, rows ORDERDATE,
     * ORDERAMT, PAYMENTMODE, TOPUPDATE, TOPUPAMT, TOPUPBY, STATUS (its name), WTN, REM (the giver's
     * remarks, else the request's).
     */
    private Map<String, Object> getTopupReceiveList(ReplacementServer.Call call) throws ParseException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> t : RechargeMethods.inRange(data.findAll("topups", "userId", call.member.get("userId")), call.get("FDT"), call.get("TDT"))) {
            if (call.get("STATUS").equals("-1") || call.get("STATUS").equals(t.get("status"))) {
                rows.add(Json.obj("ORDERDATE", t.get("date"), "ORDERAMT", t.get("amount"), "PAYMENTMODE", t.get("paymentMode"),
                        "TOPUPDATE", t.get("topupDate"), "TOPUPAMT", t.get("topupAmount").isEmpty() ? "0.00" : t.get("topupAmount"),
                        "TOPUPBY", name(t.get("giverUserId")), "STATUS", statusName(t.get("status")),
                        "WTN", WALLET_NAMES[Integer.parseInt(t.get("wallet"))],
                        "REM", t.get("actionRemarks").isEmpty() ? t.get("remarks") : t.get("actionRemarks")));
            }
        }
        return CoreMethods.rowsOrFail(rows, "No topup found");
    }

    /**
     * GetTopupList (REQTYPE GTL): OI (a member code, "" for all), FDT, TDT, STATUS (the wallet).
     * The accepted top-ups the caller gave in the dates, rows FIRMNAME, MEMBERCODE, ORDERDATE,
     * ORDERAMT, PAYMENTMODE, TOPUPDATE, TOPUPAMT, ORDERID, WTN, REM, RCPT (1 with a payment slip);
     * OS the outstanding of the member, or of all the caller's members.
     */
    private Map<String, Object> getTopupList(ReplacementServer.Call call) throws ParseException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> t : RechargeMethods.inRange(data.findAll("topups", "giverUserId", call.member.get("userId")), call.get("FDT"), call.get("TDT"))) {
            Map<String, String> receiver = member(t.get("userId"));
            if (t.get("status").equals("1") && t.get("wallet").equals(call.get("STATUS"))
                    && (call.get("OI").isEmpty() || call.get("OI").equals(receiver.get("memberCode")))) {
                rows.add(Json.obj("FIRMNAME", receiver.get("firm"), "MEMBERCODE", receiver.get("memberCode"), "ORDERDATE", t.get("date"),
                        "ORDERAMT", t.get("amount"), "PAYMENTMODE", t.get("paymentMode"), "TOPUPDATE", t.get("topupDate"),
                        "TOPUPAMT", t.get("topupAmount"), "ORDERID", t.get("id"), "WTN", WALLET_NAMES[Integer.parseInt(t.get("wallet"))],
                        "REM", t.get("remarks"), "RCPT", t.get("image").isEmpty() ? 0 : 1));
            }
        }
        BigDecimal outstanding = BigDecimal.ZERO;
        for (Map<String, String> m : data.findAll("members", "parent", call.member.get("userId"))) {
            if (call.get("OI").isEmpty() || call.get("OI").equals(m.get("memberCode"))) outstanding = outstanding.add(ReplacementData.amount(m, "outstanding"));
        }
        Map<String, Object> reply = CoreMethods.rowsOrFail(rows, "No topup found");
        reply.put("OS", rupees(outstanding));
        return reply;
    }

    /**
     * TopupReverse (REQTYPE TRE): OI (the top-up's id), REM. Moves an accepted top-up the caller
     * gave back from the receiver's wallet, with the outstanding it added. The caller's BALANCE,
     * DISCOUNT, OS, DMRBAL beside STMSG.
     */
    private Map<String, Object> topupReverse(ReplacementServer.Call call) {
        Map<String, String> topup = data.find("topups", "id", call.get("OI"));
        if (topup == null || !topup.get("giverUserId").equals(call.member.get("userId"))) return CoreMethods.fail("Invalid order id");
        if (!topup.get("status").equals("1")) return CoreMethods.fail("Only an accepted topup can be reversed. This one is " + statusName(topup.get("status")).toLowerCase());
        if (call.get("REM").isEmpty()) return CoreMethods.fail("Please enter remarks");
        Map<String, String> receiver = member(topup.get("userId"));
        String wallet = topup.get("wallet");
        BigDecimal total = ReplacementData.amount(topup, "topupAmount");
        if (ReplacementData.amount(receiver, "wallet" + wallet).compareTo(total) < 0)
            return CoreMethods.fail(name(receiver.get("userId")) + " has only Rs " + receiver.get("wallet" + wallet) + " in " + WALLET_NAMES[Integer.parseInt(wallet)]);
        String trnNo = "TR" + topup.get("id");
        RechargeMethods.post(data, receiver, wallet, trnNo, "Reverse of topup " + topup.get("id") + ": " + call.get("REM"), BigDecimal.ZERO, total);
        RechargeMethods.post(data, call.member, wallet, trnNo, "Reverse of topup " + topup.get("id") + " from " + name(receiver.get("userId")), total, BigDecimal.ZERO);
        ReplacementData.setAmount(receiver, "outstanding", ReplacementData.amount(receiver, "outstanding").subtract(ReplacementData.amount(topup, "outstanding")));
        topup.put("outstanding", "0.00");
        topup.put("status", "2");
        topup.put("actionRemarks", call.get("REM"));
        return CoreMethods.ok("Topup " + topup.get("id") + " of Rs " + topup.get("topupAmount") + " is reversed from " + name(receiver.get("userId")),
                RechargeMethods.balanceKeys(call.member));
    }

    /** GetTopupRequestReceipt (REQTYPE GTRR, ReceiptViewer): ID. The payment slip of a top-up as FN, FT, FI (Base64). */
    private Map<String, Object> getTopupRequestReceipt(ReplacementServer.Call call) {
        Map<String, String> topup = data.find("topups", "id", call.get("ID"));
        String userId = call.member.get("userId");
        if (topup == null || !(topup.get("giverUserId").equals(userId) || topup.get("userId").equals(userId))) return CoreMethods.fail("Invalid order id");
        if (topup.get("image").isEmpty()) return CoreMethods.fail("No receipt for topup " + topup.get("id"));
        return CoreMethods.ok(Json.obj("FN", "Topup_" + topup.get("id") + "." + topup.get("imageType"), "FT", "." + topup.get("imageType"), "FI", topup.get("image")));
    }

    /**
     * TopupTransfer (REQTYPE TT, sent by BalanceLoader): NUMBER (the code of a member directly
     * below the caller), AMT, WT, TYPE ("1" the member paid at once: a voucher of the amount is
     * kept too, which takes it off his outstanding again). The caller's BALANCE, DISCOUNT, OS,
     * DMRBAL beside STMSG.
     */
    private Map<String, Object> topupTransfer(ReplacementServer.Call call) {
        Map<String, String> receiver = data.find("members", "memberCode", call.get("NUMBER"));
        if (receiver == null || !call.member.get("userId").equals(receiver.get("parent"))) return CoreMethods.fail("Invalid member code");
        BigDecimal amount = RechargeMethods.parseAmount(call.get("AMT"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        String wallet = wallet(call.get("WT"));
        if (wallet == null) return CoreMethods.fail("Please select the wallet");
        String id = String.valueOf(data.nextId("topups", "id"));
        Map<String, String> topup = data.add("topups", "id", id, "userId", receiver.get("userId"), "giverUserId", call.member.get("userId"),
                "paymentMode", "Topup Transfer", "bankName", "", "discountPercent", "", "discount", "", "topupAmount", "", "wallet", wallet, "remarks", "", "refNo", "", "imageType", "",
                "image", "", "date", CoreMethods.now(), "topupDate", "", "status", "0", "actionRemarks", "", "outstanding", "0.00");
        ReplacementData.setAmount(topup, "amount", amount);
        String refusal = give(topup, call.member, receiver);
        if (refusal != null) {
            data.table("topups").remove(topup);
            return CoreMethods.fail(refusal);
        }
        topup.put("outstanding", topup.get("amount"));
        BigDecimal outstanding = ReplacementData.amount(receiver, "outstanding").add(amount);
        if (call.get("TYPE").equals("1")) {
            String voucherId = String.valueOf(data.nextId("vouchers", "id"));
            Map<String, String> voucher = data.add("vouchers", "id", voucherId, "voucherNo", "VE" + voucherId, "userId", call.member.get("userId"),
                    "memberUserId", receiver.get("userId"), "wallet", wallet, "paymentModeId", "1", "date", topup.get("date"),
                    "refNo", "TP" + id, "remarks", "Paid with topup " + id);
            ReplacementData.setAmount(voucher, "amount", amount);
            ReplacementData.setAmount(voucher, "outstanding", amount);
            outstanding = outstanding.subtract(amount);
        }
        ReplacementData.setAmount(receiver, "outstanding", outstanding);
        return CoreMethods.ok("Rs " + topup.get("topupAmount") + " (Rs " + topup.get("amount") + " and " + topup.get("discountPercent")
                + "% discount) transferred to " + name(receiver.get("userId")) + ". Topup ID " + id, RechargeMethods.balanceKeys(call.member));
    }

    /** The wallet transfer's discount on an amount, in percent of the setting walletTransferDiscount. */
    private BigDecimal transferDiscount(BigDecimal amount) {
        return amount.multiply(new BigDecimal(data.setting("walletTransferDiscount"))).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
    }

    /** The refusal of a wallet transfer of SAMOUNT, or null. */
    private String checkTransfer(ReplacementServer.Call call) {
        BigDecimal amount = RechargeMethods.parseAmount(call.get("SAMOUNT"));
        if (amount == null) return "Invalid amount";
        if (ReplacementData.amount(call.member, "wallet2").compareTo(amount) < 0)
            return "Insufficient balance in " + WALLET_NAMES[2] + ". Available Rs " + call.member.get("wallet2");
        return null;
    }

    /** WalletTransferRequest (REQTYPE WTR): SAMOUNT. The quote of moving it from wallet 2 to wallet 1: STMSG {DPER, DRS}. */
    private Map<String, Object> walletTransferRequest(ReplacementServer.Call call) {
        String refusal = checkTransfer(call);
        if (refusal != null) return CoreMethods.fail(refusal);
        BigDecimal amount = new BigDecimal(call.get("SAMOUNT"));
        return CoreMethods.ok(Json.obj("DPER", data.setting("walletTransferDiscount"), "DRS", rupees(transferDiscount(amount))));
    }

    /**
     * WalletTransferConfirmRequest (REQTYPE WTCR): SAMOUNT, REMARKS. Moves SAMOUNT from wallet 2 to
     * wallet 1 and credits the quoted discount; BALANCE, DISCOUNT, OS, DMRBAL beside STMSG.
     */
    private Map<String, Object> walletTransferConfirmRequest(ReplacementServer.Call call) {
        String refusal = checkTransfer(call);
        if (refusal != null) return CoreMethods.fail(refusal);
        BigDecimal amount = new BigDecimal(call.get("SAMOUNT"));
        BigDecimal discount = transferDiscount(amount);
        String trnNo = "WT" + (data.table("ledger").size() + 1);
        String particulars = "Wallet transfer " + (call.get("REMARKS").isEmpty() ? "" : call.get("REMARKS"));
        RechargeMethods.post(data, call.member, "2", trnNo, particulars.trim(), BigDecimal.ZERO, amount);
        RechargeMethods.post(data, call.member, "1", trnNo, particulars.trim(), amount, BigDecimal.ZERO);
        if (discount.signum() > 0) RechargeMethods.post(data, call.member, "D", trnNo, "Discount on wallet transfer", discount, BigDecimal.ZERO);
        return CoreMethods.ok("Rs " + rupees(amount) + " transferred from " + WALLET_NAMES[2] + " to " + WALLET_NAMES[1] + " with Rs "
                + rupees(discount) + " discount", RechargeMethods.balanceKeys(call.member));
    }

    /**
     * GetQRCode (REQTYPE GQC): WT. The member's UPI collection for that wallet: STMSG {UPI (the
     * payment link with "$$" for "&" and an empty am), MINAMT, MAXAMT (settings upiMinAmount,
     * upiMaxAmount), QRC (Base64 PNG of the QR code of the link without the amount)}.
     */
    private Map<String, Object> getQrCode(ReplacementServer.Call call) {
        String wallet = wallet(call.get("WT"));
        if (wallet == null) return CoreMethods.fail("Please select the wallet");
        String code = call.member.get("memberCode");
        String payee = "pa=" + data.setting("upiPrefix") + code.toLowerCase() + "w" + wallet + "@" + data.setting("upiBank")
                + "&pn=" + data.setting("upiPayeeName") + "&tr=" + code + "W" + wallet;
        return CoreMethods.ok(Json.obj("UPI", ("upi://pay?" + payee + "&am=&cu=INR").replace("&", "$$"),
                "MINAMT", Integer.parseInt(data.setting("upiMinAmount")), "MAXAMT", Integer.parseInt(data.setting("upiMaxAmount")),
                "QRC", qrCodePng("upi://pay?" + payee + "&cu=INR")));
    }

    /** The QR code of the text as a Base64 PNG, 4 pixels a module with a 4-module quiet zone (ZXing). */
    static String qrCodePng(String text) {
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix modules = writer.encode(text, BarcodeFormat.QR_CODE, 0, 0);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(writer.encode(text, BarcodeFormat.QR_CODE, modules.getWidth() * 4, modules.getHeight() * 4), "PNG", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RedeemDiscount (REQTYPE RD, sent by BalanceLoader): AMT. Moves it from the discount into wallet 1; BALANCE, DISCOUNT, OS, DMRBAL beside STMSG. */
    private Map<String, Object> redeemDiscount(ReplacementServer.Call call) {
        BigDecimal amount = RechargeMethods.parseAmount(call.get("AMT"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        if (ReplacementData.amount(call.member, "discount").compareTo(amount) < 0)
            return CoreMethods.fail("Amount must not be more than your discount Rs " + call.member.get("discount"));
        String trnNo = "RD" + (data.table("ledger").size() + 1);
        RechargeMethods.post(data, call.member, "D", trnNo, "Discount redeemed", BigDecimal.ZERO, amount);
        RechargeMethods.post(data, call.member, "1", trnNo, "Discount redeemed", amount, BigDecimal.ZERO);
        return CoreMethods.ok("Rs " + rupees(amount) + " of your discount is added to your " + WALLET_NAMES[1], RechargeMethods.balanceKeys(call.member));
    }

    /**
     * GetBankList (REQTYPE GBL): TYPE 12 the banks a member may add an account of (rows BANKID,
     * BANKNAME); 2 the accounts of the caller's parent (the admin's for a member without one), 3
     * the admin's: rows BANKID, BANKNAME, ACNO after a first "Select Bank" row with BANKID 0.
     */
    private Map<String, Object> getBankList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (call.get("TYPE").equals("12")) {
            for (Map<String, String> b : data.table("bankNames")) {
                rows.add(Json.obj("BANKID", Long.parseLong(b.get("bankId")), "BANKNAME", b.get("name")));
            }
            return CoreMethods.rowsOrFail(rows, "No bank found");
        }
        String giverId = call.get("TYPE").equals("2") ? call.member.get("parent") : "";
        List<Map<String, Object>> accounts = accountsOf(giverId);
        if (accounts.isEmpty()) return CoreMethods.fail(name(giverId) + " has no bank account");
        rows.add(Json.obj("BANKID", "0", "BANKNAME", "Select Bank", "ACNO", ""));
        rows.addAll(accounts);
        return CoreMethods.ok(rows);
    }

    /** GetMemberSelfBank (REQTYPE GSBL): the caller's bank accounts, rows BNM, BRNM, ACNO, ACNM, IFSC, ACTY, UA, UPIID, AUTONO. */
    private Map<String, Object> getMemberSelfBank(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> b : data.findAll("memberSelfBanks", "userId", call.member.get("userId"))) {
            rows.add(Json.obj("BNM", b.get("bankName"), "BRNM", b.get("branch"), "ACNO", b.get("accountNo"), "ACNM", b.get("accountName"),
                    "IFSC", b.get("ifsc"), "ACTY", b.get("accountType"), "UA", b.get("active"), "UPIID", b.get("upiId"), "AUTONO", b.get("id")));
        }
        return CoreMethods.rowsOrFail(rows, "No bank account found");
    }

    /** AddMemberSelfBank (REQTYPE AMSB): BKID (of GetBankList TYPE 12), BRNM, ACNO, IFSC, ACTP, ACNM. Adds the caller's account. */
    private Map<String, Object> addMemberSelfBank(ReplacementServer.Call call) {
        Map<String, String> bank = data.find("bankNames", "bankId", call.get("BKID"));
        if (bank == null) return CoreMethods.fail("Please select a valid bank");
        if (call.get("BRNM").isEmpty() || call.get("ACNM").isEmpty()) return CoreMethods.fail("Please enter the branch and the account holder name");
        if (!call.get("ACNO").matches("[0-9]{9,18}")) return CoreMethods.fail("Invalid account number");
        if (!call.get("IFSC").toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")) return CoreMethods.fail("Invalid IFSC code");
        for (Map<String, String> b : data.findAll("memberSelfBanks", "userId", call.member.get("userId"))) {
            if (b.get("accountNo").equals(call.get("ACNO"))) return CoreMethods.fail("Account " + call.get("ACNO") + " is already added");
        }
        String id = String.valueOf(data.nextId("memberSelfBanks", "id"));
        data.add("memberSelfBanks", "id", id, "userId", call.member.get("userId"), "bankId", bank.get("bankId"), "bankName", bank.get("name"),
                "branch", call.get("BRNM"), "accountNo", call.get("ACNO"), "accountName", call.get("ACNM"), "ifsc", call.get("IFSC").toUpperCase(),
                "accountType", call.get("ACTP"), "upiId", "", "active", "1");
        return CoreMethods.ok("Bank account " + call.get("ACNO") + " of " + bank.get("name") + " is added");
    }
}
