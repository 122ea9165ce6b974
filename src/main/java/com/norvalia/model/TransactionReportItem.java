/*
 * Holds one transaction from the transaction report or from a status check. The setter and getter
 * names often differ, so each pair reads one field under two names: setTrnNo feeds
 * getTransactionNo, setCustomerMobile feeds getMobileNo, setStatusText feeds getStatus, and
 * setRtdp and setRtdr feed getDiscountPercent and getDiscountAmount.
 */
package com.norvalia.model;

/**
 * One transaction of the transaction report or of a status check.
 */
public class TransactionReportItem {
    private String trnNo;
    private String trnDate;
    private String serviceName;
    private String serviceId;
    private String serviceType;
    private String customerMobile;
    /**
     * The amount is text; parse it before adding up a report, since "10" + "5" gives "105".
     */
    private String amount;
    private String statusText;
    /**
     * The operator's transaction id; not to be confused with operatorInfo, which getOperatorCode
     * returns.
     */
    private String operatorId;
    /**
     * The operator code, stored by setOperatorInfo and read by getOperatorCode.
     */
    private String operatorInfo;
    /**
     * Read by getDiscountPercent and stored as text.
     */
    private String rtdp;
    /**
     * Read by getDiscountAmount; kept apart from rtdp, so the percent and the amount never
     * overwrite each other.
     */
    private String rtdr;
    private String firmName;

    public String getTransactionNo() {
        return trnNo;
    }

    public void setTrnNo(String trnNo) {
        this.trnNo = trnNo;
    }

    public String getTransactionDate() {
        return trnDate;
    }

    public void setTrnDate(String trnDate) {
        this.trnDate = trnDate;
    }

    /**
     * The service (operator) name, SERVICENAME.
     */
    public String getOperatorName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * The service id names the operator's logo file.
     */
    public String getImageName() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getMobileNo() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * The operator's transaction id, OPRID.
     */
    public String getOperatorTransactionId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * The operator code, OPRI.
     */
    public String getOperatorCode() {
        return operatorInfo;
    }

    public void setOperatorInfo(String operatorInfo) {
        this.operatorInfo = operatorInfo;
    }

    public String getDiscountPercent() {
        return rtdp;
    }

    public void setRtdp(String rtdp) {
        this.rtdp = rtdp;
    }

    public String getDiscountAmount() {
        return rtdr;
    }

    public void setRtdr(String rtdr) {
        this.rtdr = rtdr;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }
}
