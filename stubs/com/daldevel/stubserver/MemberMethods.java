package com.daldevel.stubserver;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the replacement for the app's SOAP web service (see ReplacementServer): the member
 * outstanding, other sales, payment vouchers, KYC documents and the receipts of offline services.
 * Requests and replies as in CoreMethods.
 *
 * A member's outstanding (column outstanding of members) is what he owes the member above him:
 * a top-up transfer without a voucher adds to it (TopupMethods), an other sale adds to it, a
 * payment voucher takes it off. Each row that changed it keeps the change in its column
 * outstanding, so the outstanding of wallet 2 (the DMR wallet, which also carries the other
 * sales) is the sum of those rows, and wallet 1 has the rest.
 */
public class MemberMethods {

    private final ReplacementData data;

    private MemberMethods(ReplacementServer server) {
        this.data = server.getData();
    }

    static void register(ReplacementServer server) {
        MemberMethods m = new MemberMethods(server);
        server.register("GetMemberOutstanding", m::getMemberOutstanding, false);
        server.register("OtherSales", m::otherSales, false);
        server.register("GetOtherSalesList", m::getOtherSalesList, false);
        server.register("MemberVoucherEntry", m::memberVoucherEntry, false);
        server.register("GetVoucherReport", m::getVoucherReport, false);
        server.register("MemberKYCUpload", m::memberKycUpload, false);
        server.register("GetOfflineTransactionReceipt", m::getOfflineTransactionReceipt, false);
    }

    // ---- shared ----

    /** The member with the code directly below the caller, or null. */
    private Map<String, String> child(ReplacementServer.Call call, String column, String value) {
        Map<String, String> member = data.find("members", column, value);
        return member != null && call.member.get("userId").equals(member.get("parent")) ? member : null;
    }

    private static BigDecimal sum(List<Map<String, String>> rows, String column) {
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> row : rows) total = total.add(ReplacementData.amount(row, column));
        return total;
    }

    /** The rows of a table between the member and the one above him (giver), of one wallet when wallet is not null. */
    private List<Map<String, String>> between(String table, String giverColumn, String takerColumn, Map<String, String> member, String wallet) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : data.findAll(table, takerColumn, member.get("userId"))) {
            if (member.get("parent").equals(row.get(giverColumn)) && (wallet == null || wallet.equals(row.get("wallet")))) found.add(row);
        }
        return found;
    }

    /** The member's outstanding of a wallet ("1" or "2"), as described above. */
    BigDecimal outstanding(Map<String, String> member, String wallet) {
        BigDecimal second = sum(between("topups", "giverUserId", "userId", member, "2"), "outstanding")
                .add(sum(between("otherSales", "fromUserId", "toUserId", member, null), "amount"))
                .subtract(sum(between("vouchers", "userId", "memberUserId", member, "2"), "outstanding"));
        return wallet.equals("2") ? second : ReplacementData.amount(member, "outstanding").subtract(second);
    }

    private static void addOutstanding(Map<String, String> member, BigDecimal change) {
        ReplacementData.setAmount(member, "outstanding", ReplacementData.amount(member, "outstanding").add(change));
    }

    // ---- the methods ----

    /**
     * GetMemberOutstanding (REQTYPE GMOS): MEMBERCODE ("" for all the members directly below the
     * caller), WT (1 or 2). Rows MEMBERID, MEMBERCODE, FIRMNAME, MOBILE, REFILL (the top-ups given
     * in the wallet), RECEIVED (the vouchers), DEBIT (the member debits), OUTSTANDING, BAL (the
     * balance of the wallet), BALANCE (wallet 1), DMRBAL (wallet 2), and OTHERSALE for wallet 2;
     * TOTALOS the total of OUTSTANDING.
     */
    private Map<String, Object> getMemberOutstanding(ReplacementServer.Call call) {
        String wallet = TopupMethods.wallet(call.get("WT"));
        if (wallet == null) return CoreMethods.fail("Please select the wallet");
        List<Map<String, Object>> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, String> m : data.findAll("members", "parent", call.member.get("userId"))) {
            if (!call.get("MEMBERCODE").isEmpty() && !call.get("MEMBERCODE").equals(m.get("memberCode"))) continue;
            BigDecimal refill = BigDecimal.ZERO;
            for (Map<String, String> t : between("topups", "giverUserId", "userId", m, wallet)) {
                if (t.get("status").equals("1")) refill = refill.add(ReplacementData.amount(t, "amount"));
            }
            BigDecimal debit = BigDecimal.ZERO;
            for (Map<String, String> l : data.findAll("ledger", "userId", m.get("userId"))) {
                if (l.get("wallet").equals(wallet) && l.get("trnNo").startsWith("MD")) debit = debit.add(ReplacementData.amount(l, "debit"));
            }
            BigDecimal outstanding = outstanding(m, wallet);
            total = total.add(outstanding);
            Map<String, Object> row = Json.obj("MEMBERID", m.get("memberId"), "MEMBERCODE", m.get("memberCode"), "FIRMNAME", m.get("firm"),
                    "MOBILE", m.get("userId"), "REFILL", TopupMethods.rupees(refill),
                    "RECEIVED", TopupMethods.rupees(sum(between("vouchers", "userId", "memberUserId", m, wallet), "amount")),
                    "DEBIT", TopupMethods.rupees(debit), "OUTSTANDING", TopupMethods.rupees(outstanding),
                    "BAL", m.get("wallet" + wallet), "BALANCE", m.get("wallet1"), "DMRBAL", m.get("wallet2"));
            if (wallet.equals("2")) row.put("OTHERSALE", TopupMethods.rupees(sum(between("otherSales", "fromUserId", "toUserId", m, null), "amount")));
            rows.add(row);
        }
        if (rows.isEmpty()) return CoreMethods.fail(call.get("MEMBERCODE").isEmpty() ? "No member found" : "Invalid member code");
        return CoreMethods.ok(CoreMethods.rows(rows), "TOTALOS", TopupMethods.rupees(total));
    }

    /**
     * OtherSales (REQTYPE OS): TMID (the member id of a member directly below the caller), AMT,
     * DES. Goods the caller sold the member on credit: kept in otherSales, added to his outstanding.
     */
    private Map<String, Object> otherSales(ReplacementServer.Call call) {
        Map<String, String> member = child(call, "memberId", call.get("TMID"));
        if (member == null) return CoreMethods.fail("Invalid member");
        BigDecimal amount = RechargeMethods.parseAmount(call.get("AMT"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        if (call.get("DES").isEmpty()) return CoreMethods.fail("Please enter the description");
        Map<String, String> row = data.add("otherSales", "id", String.valueOf(data.nextId("otherSales", "id")), "fromUserId", call.member.get("userId"),
                "toUserId", member.get("userId"), "description", call.get("DES"), "date", CoreMethods.now());
        ReplacementData.setAmount(row, "amount", amount);
        addOutstanding(member, amount);
        return CoreMethods.ok("Rs " + row.get("amount") + " is added to the outstanding of " + member.get("firm") + " (" + member.get("memberCode")
                + "). Outstanding Rs " + member.get("outstanding"));
    }

    /**
     * GetOtherSalesList (REQTYPE GOSL): FDT, TDT (d/M/yyyy), RT (1 the sales the caller gave, 0
     * those he received). Rows OSDERDATE, FMID, FFIRMNAME, TMID, TFIRMNAME (member ids and firms),
     * DES, AMT; TOTALAMT their total.
     */
    private Map<String, Object> getOtherSalesList(ReplacementServer.Call call) throws ParseException {
        String column = call.get("RT").equals("1") ? "fromUserId" : "toUserId";
        List<Map<String, String>> sales = RechargeMethods.inRange(data.findAll("otherSales", column, call.member.get("userId")), call.get("FDT"), call.get("TDT"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> s : sales) {
            Map<String, String> from = data.find("members", "userId", s.get("fromUserId"));
            Map<String, String> to = data.find("members", "userId", s.get("toUserId"));
            rows.add(Json.obj("OSDERDATE", s.get("date"), "FMID", from.get("memberId"), "FFIRMNAME", from.get("firm"),
                    "TMID", to.get("memberId"), "TFIRMNAME", to.get("firm"), "DES", s.get("description"), "AMT", s.get("amount")));
        }
        if (rows.isEmpty()) return CoreMethods.fail("No record found");
        return CoreMethods.ok(CoreMethods.rows(rows), "TOTALAMT", TopupMethods.rupees(sum(sales, "amount")));
    }

    /**
     * MemberVoucherEntry (REQTYPE MVE, VoucherEntryRequest): MEMBERCODE (a member directly below
     * the caller), REFNO, AMT, VDT (the voucher's date, d/M/yyyy, not after today), REM, WT, PMID
     * (the payment mode), BANKID. A payment the member made: kept in vouchers and taken off his
     * outstanding.
     */
    private Map<String, Object> memberVoucherEntry(ReplacementServer.Call call) {
        Map<String, String> member = child(call, "memberCode", call.get("MEMBERCODE"));
        if (member == null) return CoreMethods.fail("Invalid member code");
        BigDecimal amount = RechargeMethods.parseAmount(call.get("AMT"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        String wallet = TopupMethods.wallet(call.get("WT"));
        if (wallet == null) return CoreMethods.fail("Please select the wallet");
        Map<String, String> mode = data.find("paymentModes", "id", call.get("PMID"));
        if (mode == null || mode.get("id").equals("0")) return CoreMethods.fail("Please select the payment mode");
        if (call.get("REM").isEmpty()) return CoreMethods.fail("Please enter remarks");
        String date;
        try {
            SimpleDateFormat day = new SimpleDateFormat("d/M/yyyy", Locale.US);
            day.setLenient(false);
            Date voucherDate = day.parse(call.get("VDT"));
            if (voucherDate.after(new Date())) return CoreMethods.fail("Voucher date must not be after today");
            date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(voucherDate) + CoreMethods.now().substring(10);
        } catch (ParseException e) {
            return CoreMethods.fail("Invalid voucher date");
        }
        String id = String.valueOf(data.nextId("vouchers", "id"));
        Map<String, String> row = data.add("vouchers", "id", id, "voucherNo", "VE" + id, "userId", call.member.get("userId"),
                "memberUserId", member.get("userId"), "wallet", wallet, "paymentModeId", mode.get("id"), "date", date,
                "refNo", call.get("REFNO"), "remarks", call.get("REM"));
        ReplacementData.setAmount(row, "amount", amount);
        ReplacementData.setAmount(row, "outstanding", amount);
        addOutstanding(member, amount.negate());
        return CoreMethods.ok("Voucher VE" + id + " of Rs " + row.get("amount") + " (" + mode.get("name") + ") saved for " + member.get("firm")
                + " (" + member.get("memberCode") + "). Outstanding Rs " + member.get("outstanding"));
    }

    /**
     * GetVoucherReport (REQTYPE VREP): MEMBERCODE ("" for all), WT, FDT, TDT. The vouchers the
     * caller took in the wallet and dates, rows VOUCHERNO, MEMBERCODE, FIRMNAME, VOUCHERDATE, REFNO,
     * AMOUNT, REMARKS; TOTALAMT, and its parts CASHAMT (Cash On Hand) and BANKAMT (the other modes).
     */
    private Map<String, Object> getVoucherReport(ReplacementServer.Call call) throws ParseException {
        String wallet = TopupMethods.wallet(call.get("WT"));
        if (wallet == null) return CoreMethods.fail("Please select the wallet");
        List<Map<String, Object>> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal cash = BigDecimal.ZERO;
        for (Map<String, String> v : RechargeMethods.inRange(data.findAll("vouchers", "userId", call.member.get("userId")), call.get("FDT"), call.get("TDT"))) {
            Map<String, String> member = data.find("members", "userId", v.get("memberUserId"));
            if (!v.get("wallet").equals(wallet) || !(call.get("MEMBERCODE").isEmpty() || call.get("MEMBERCODE").equals(member.get("memberCode")))) continue;
            rows.add(Json.obj("VOUCHERNO", v.get("voucherNo"), "MEMBERCODE", member.get("memberCode"), "FIRMNAME", member.get("firm"),
                    "VOUCHERDATE", v.get("date").substring(0, 10), "REFNO", v.get("refNo"), "AMOUNT", v.get("amount"), "REMARKS", v.get("remarks")));
            total = total.add(ReplacementData.amount(v, "amount"));
            Map<String, String> mode = data.find("paymentModes", "id", v.get("paymentModeId"));
            if (mode != null && mode.get("name").equals("Cash On Hand")) cash = cash.add(ReplacementData.amount(v, "amount"));
        }
        if (rows.isEmpty()) return CoreMethods.fail("Voucher Not Found");
        return CoreMethods.ok(CoreMethods.rows(rows), "TOTALAMT", TopupMethods.rupees(total), "CASHAMT", TopupMethods.rupees(cash),
                "BANKAMT", TopupMethods.rupees(total.subtract(cash)));
    }

    /**
     * MemberKYCUpload (REQTYPE MKU): MEMBERCODE (the caller's or of a member directly below him),
     * PANNO, PANIMG, PANTYPE, AADHARNO, AADHARIMG, AADHARTYPE, AADHARBIMG, AADHARBTYPE, DLNO, DLIMG,
     * DLTYPE, ELNO, ELIMG, ELTYPE, GSTNO, GSTIMG, GSTTYPE (images Base64, types png or jpg). The PAN
     * number and image and one more document number are needed; the documents replace the
     * member's earlier ones (table kycDocuments) and his KYC is done.
     */
    private Map<String, Object> memberKycUpload(ReplacementServer.Call call) {
        Map<String, String> member = call.get("MEMBERCODE").equals(call.member.get("memberCode")) ? call.member
                : child(call, "memberCode", call.get("MEMBERCODE"));
        if (member == null) return CoreMethods.fail("Invalid member code");
        if (call.get("PANNO").isEmpty()) return CoreMethods.fail("Enter Pan Number");
        if (!call.get("PANNO").toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]")) return CoreMethods.fail("Invalid Pan Number");
        if (call.get("PANIMG").isEmpty()) return CoreMethods.fail("Please Select Pan Card Image");
        if ((call.get("AADHARNO") + call.get("DLNO") + call.get("ELNO") + call.get("GSTNO")).isEmpty())
            return CoreMethods.fail("Please Enter Details Of Aadhaar Card OR Driving License OR Election Card OR GST No.");
        String[][] documents = {{"PAN", "PANNO", "PANIMG", "PANTYPE"}, {"Aadhaar", "AADHARNO", "AADHARIMG", "AADHARTYPE"},
                {"Aadhaar back", "AADHARNO", "AADHARBIMG", "AADHARBTYPE"}, {"Driving Licence", "DLNO", "DLIMG", "DLTYPE"},
                {"Election Card", "ELNO", "ELIMG", "ELTYPE"}, {"GST", "GSTNO", "GSTIMG", "GSTTYPE"}};
        List<String[]> rows = new ArrayList<>();
        for (String[] d : documents) {
            String image = call.get(d[2]).replaceAll("\\s", "");
            if (call.get(d[1]).isEmpty() && image.isEmpty()) continue;
            try {
                Base64.getDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                return CoreMethods.fail("The " + d[0] + " image could not be read");
            }
            rows.add(new String[]{"userId", member.get("userId"), "document", d[0], "number", call.get(d[1]).toUpperCase(),
                    "fileType", image.isEmpty() ? "" : call.get(d[3]), "data", image, "date", CoreMethods.now()});
        }
        data.table("kycDocuments").removeAll(data.findAll("kycDocuments", "userId", member.get("userId")));
        for (String[] row : rows) data.add("kycDocuments", row);
        member.put("kyc", "1");
        return CoreMethods.ok("KYC documents of " + member.get("firm") + " (" + member.get("memberCode") + ") are uploaded. KYC is complete");
    }

    /**
     * GetOfflineTransactionReceipt (REQTYPE OFFTRNREC, ReceiptViewer): ID, the caller's offline
     * service transaction. The receipt the back office attached to it (table receipts) as FN, FT
     * (with its dot), FI (Base64).
     */
    private Map<String, Object> getOfflineTransactionReceipt(ReplacementServer.Call call) {
        Map<String, String> transaction = data.find("offlineTransactions", "trnId", call.get("ID"));
        if (transaction == null || !transaction.get("userId").equals(call.member.get("userId"))) return CoreMethods.fail("Invalid transaction id");
        Map<String, String> receipt = data.find("receipts", "trnId", call.get("ID"));
        if (receipt == null) return CoreMethods.fail("The receipt of " + call.get("ID") + " is not ready yet");
        return CoreMethods.ok(Json.obj("FN", receipt.get("fileName"), "FT", receipt.get("fileType"), "FI", receipt.get("data")));
    }
}
