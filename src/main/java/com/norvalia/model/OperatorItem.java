/*
 * Holds one operator of a service as stored in the service table: name, SMS code, ids, plan link,
 * customer care, mode, an int icon and a ubServices number. Getters with different names read the
 * same fields, so changing a field changes every alias at once.
 */
package com.norvalia.model;

/**
 * One operator of a service (prepaid, DTH, postpaid, a utility), as kept in the service table.
 * The operator's SMS code is what the payment requests carry as its code; the screens read it as
 * service code, operator code or response text.
 */
public class OperatorItem {
    private int icon;
    private String serviceName;
    private String smsCode;
    /**
     * operatorId and serviceId are separate values, each with its own getter and setter.
     */
    private String operatorId;
    private String serviceId;
    /**
     * The plan link is stored as given; nothing here checks that it is a valid address.
     */
    private String planLink;
    private String customerCare;
    /**
     * The mode string is stored only through setServiceMode.
     */
    private String serviceMode;
    /**
     * An int that stays 0 until setUbServices runs.
     */
    private int ubServices;

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Same field as getServiceName.
     */
    public String getOperatorName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceCode() {
        return smsCode;
    }

    public String getOperatorCode() {
        return smsCode;
    }

    public String getResponseText() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getPlanLink() {
        return planLink;
    }

    public void setPlanLink(String planLink) {
        this.planLink = planLink;
    }

    public String getCustomerCare() {
        return customerCare;
    }

    public void setCustomerCare(String customerCare) {
        this.customerCare = customerCare;
    }

    public void setServiceMode(String serviceMode) {
        this.serviceMode = serviceMode;
    }

    public void setUbServices(int ubServices) {
        this.ubServices = ubServices;
    }
}
