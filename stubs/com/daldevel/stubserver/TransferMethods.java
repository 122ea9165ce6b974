package com.daldevel.stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement for the app's SOAP web service (see ReplacementServer): the money
 * transfer module (MoneyTransferFragment) and the e-commerce module (EcommerceActivity,
 * EcommReportInput). Requests and replies as in CoreMethods; money moves through
 * RechargeMethods.post, so it shows in the ledgers. A money transfer is paid from wallet 2 (the
 * DMR wallet) with the fee of the setting mtCharge, and kept in transactions (service MT), so the
 * transaction report lists it; an order is paid from wallet 1 and kept in productOrders with the
 * status PENDING.
 */
public class TransferMethods {

    private final ReplacementData data;

    private TransferMethods(ReplacementServer server) {
        this.data = server.getData();
    }

    static void register(ReplacementServer server) {
        TransferMethods m = new TransferMethods(server);
        server.register("MoneyTransfer", m::moneyTransfer, false);
        server.register("GetProductList", m::getProductList, false);
        server.register("PlaceProductOrder", m::placeProductOrder, false);
        server.register("GetProductOrderReport", m::getProductOrderReport, false);
    }

    /**
     * MoneyTransfer (REQTYPE MT): SMOB (sender mobile), BNAME, ACNO, IFSC, AMT. Needs KYC done.
     * Reply: STMSG, TRNID, STATUS (Success), BALANCE ("wallet 1|wallet 2"), DMRBAL and the rest of
     * RechargeMethods.balanceKeys.
     */
    private Map<String, Object> moneyTransfer(ReplacementServer.Call call) {
        Map<String, String> member = call.member;
        if (!"1".equals(member.get("kyc"))) return CoreMethods.fail("Please complete your KYC first");
        if (!call.get("SMOB").matches("[0-9]{10}")) return CoreMethods.fail("Invalid sender mobile number");
        if (call.get("BNAME").isEmpty()) return CoreMethods.fail("Beneficiary name is required");
        if (!call.get("ACNO").matches("[0-9]{6,20}")) return CoreMethods.fail("Invalid account number");
        if (!call.get("IFSC").matches("[A-Z]{4}0[A-Z0-9]{6}")) return CoreMethods.fail("Invalid IFSC code");
        BigDecimal amount = RechargeMethods.parseAmount(call.get("AMT"));
        if (amount == null) return CoreMethods.fail("Invalid amount");
        BigDecimal limit = new BigDecimal(data.setting("mtLimit"));
        if (amount.compareTo(limit) > 0) return CoreMethods.fail("Amount must not be more than " + limit.toPlainString());
        BigDecimal charge = new BigDecimal(data.setting("mtCharge"));
        BigDecimal total = amount.add(charge);
        if (ReplacementData.amount(member, "wallet2").compareTo(total) < 0)
            return CoreMethods.fail("Insufficient DMR balance. Amount with charge is " + total.toPlainString());
        String id = String.valueOf(data.nextId("transactions", "id"));
        String trnId = "MT" + (5000 + Integer.parseInt(id));
        RechargeMethods.post(data, member, "2", trnId, "Money transfer to " + call.get("BNAME") + " A/c " + call.get("ACNO")
                + " (charge " + charge.toPlainString() + ")", BigDecimal.ZERO, total);
        Map<String, String> row = data.add("transactions", "id", id, "trnNo", trnId, "date", CoreMethods.now(),
                "userId", member.get("userId"), "operatorId", "", "smsCode", "MT", "serviceName", "Money Transfer",
                "serviceType", "MT", "serviceId", "", "number", call.get("ACNO"), "rechargeType", "", "status", "Success",
                "oprTxnId", "", "discount", "0.00", "discountPercent", "0.00", "statusMsg", "Sent to " + call.get("BNAME"),
                "senderMobile", call.get("SMOB"), "beneName", call.get("BNAME"), "ifsc", call.get("IFSC"));
        ReplacementData.setAmount(row, "amount", amount);
        Map<String, Object> reply = CoreMethods.ok("Money transferred successfully to " + call.get("BNAME"),
                "TRNID", trnId, "STATUS", row.get("status"));
        reply.putAll(Json.obj(RechargeMethods.balanceKeys(member)));
        return reply;
    }

    /** GetProductList (REQTYPE GPRL): rows PRODUCTID, PRODUCTNAME, DESCRIPTION, PRICE of the products in stock. */
    private Map<String, Object> getProductList(ReplacementServer.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> p : data.table("products")) {
            if (Integer.parseInt(p.get("stock")) > 0) {
                rows.add(Json.obj("PRODUCTID", p.get("productId"), "PRODUCTNAME", p.get("name"),
                        "DESCRIPTION", p.get("description"), "PRICE", p.get("price")));
            }
        }
        return CoreMethods.rowsOrFail(rows, "No products available");
    }

    /**
     * PlaceProductOrder (REQTYPE PPO): PRODUCTID, QTY, ADDRESS. Takes price times quantity from
     * wallet 1 and the quantity from the stock. Reply: STMSG, ORDERID and the balance keys.
     */
    private Map<String, Object> placeProductOrder(ReplacementServer.Call call) {
        Map<String, String> member = call.member;
        Map<String, String> product = data.find("products", "productId", call.get("PRODUCTID"));
        if (product == null) return CoreMethods.fail("Product not found");
        if (!call.get("QTY").matches("[0-9]{1,3}") || Integer.parseInt(call.get("QTY")) <= 0)
            return CoreMethods.fail("Invalid quantity");
        if (call.get("ADDRESS").isEmpty()) return CoreMethods.fail("Delivery address is required");
        int qty = Integer.parseInt(call.get("QTY"));
        int stock = Integer.parseInt(product.get("stock"));
        if (qty > stock) return CoreMethods.fail("Only " + stock + " left in stock");
        BigDecimal amount = ReplacementData.amount(product, "price").multiply(new BigDecimal(qty));
        if (ReplacementData.amount(member, "wallet1").compareTo(amount) < 0)
            return CoreMethods.fail("Insufficient balance. Order amount is " + amount.toPlainString());
        String orderId = "OD" + data.nextId("productOrders", "id");
        product.put("stock", String.valueOf(stock - qty));
        RechargeMethods.post(data, member, "1", orderId, "Order " + product.get("name") + " x " + qty, BigDecimal.ZERO, amount);
        Map<String, String> row = data.add("productOrders", "id", orderId.substring(2), "orderId", orderId,
                "userId", member.get("userId"), "productId", product.get("productId"), "productName", product.get("name"),
                "qty", String.valueOf(qty), "address", call.get("ADDRESS"), "date", CoreMethods.now(), "status", "PENDING");
        ReplacementData.setAmount(row, "amount", amount);
        Map<String, Object> reply = CoreMethods.ok("Order placed successfully", "ORDERID", orderId);
        reply.putAll(Json.obj(RechargeMethods.balanceKeys(member)));
        return reply;
    }

    /** GetProductOrderReport (REQTYPE GPOR): FDT, TDT; rows ORDERID, ORDERDATE, PRODUCTNAME, QTY, AMOUNT, STATUS. */
    private Map<String, Object> getProductOrderReport(ReplacementServer.Call call) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> o : RechargeMethods.inRange(data.findAll("productOrders", "userId", call.member.get("userId")),
                call.get("FDT"), call.get("TDT"))) {
            rows.add(Json.obj("ORDERID", o.get("orderId"), "ORDERDATE", o.get("date"), "PRODUCTNAME", o.get("productName"),
                    "QTY", o.get("qty"), "AMOUNT", o.get("amount"), "STATUS", o.get("status")));
        }
        return CoreMethods.rowsOrFail(rows, "No orders found");
    }
}
