/*
 * Keeps the logged-in member's data in static fields that the login and later replies set and
 * every screen reads. Because the fields are static, the subclasses SessionData, SessionInfo and
 * UserInfo add no storage: a value set through any of them is the value read through UserSession.
 * Strings start as "", and flags, counts and levels start at false or 0, so a read before login
 * gives those defaults, not null. Status code and message are replaced by each reply and cleared
 * by reset, while the member's data stays until a setter overwrites it.
 */
package com.norvalia.model;

/**
 * The logged-in member's session: what the login reply gives and what the later replies update
 * (status, message, balances). All static, so every screen reads what another one stored.
 * Where the screens name one value in several ways, the names read and write one field:
 * status code, status message, mobile number, SMS password, member type, PIN flag, wallet count,
 * balance and service codes.
 */
public class UserSession {

    // status and message of the last reply
    private static String statusCode = "";
    /**
     * Read through getStatusMessage, getResponseMessage, getMessage and getStMsg and written by
     * three setters; all of them share this one field.
     */
    private static String statusMessage = "";
    /**
     * Kept apart from statusMessage, so reset leaves it as it was.
     */
    private static String infoMessage = "";

    // the member
    private static String mobileNo = "";
    /**
     * Read as getSmsPassword, getSmsPwd and getSmsPin; one field lies behind all three.
     */
    private static String smsPassword = "";
    private static String soapUserId = "";
    private static String soapPassword = "";
    private static String userName = "";
    private static String memberId = "";
    private static String memberCode = "";
    /**
     * Stored as text such as "3"; compare it with equals, because == on strings tests identity.
     */
    private static String memberType = "";
    private static String baseMemberType = "";
    private static String typeCode = "";
    private static String userRole = "";
    private static String userLevel = "";
    private static String levelLimit = "";
    /**
     * An int level, separate from the string fields userLevel and levelLimit.
     */
    private static int memberLevel;
    private static String kycStatus = "";
    private static String whatsappNumber = "";
    private static String deviceId = "";
    private static String registeredToken = "";
    private static int popupFlag;
    /**
     * Starts as an empty array, so a loop over the codes before login runs zero times instead of
     * failing on null.
     */
    private static String[] serviceCodes = new String[0];

    // balances
    private static String balance = "";
    private static String discount = "";
    private static String outstanding = "";
    private static String dmrBalance = "";
    private static int walletCount;

    // what the recharge and payment screens allow
    private static boolean pinRequired;
    private static boolean multiServiceType;
    private static boolean ctcRequestEnabled;
    private static String paymentOptionFlag = "";
    private static String primaryLevel = "";
    private static String secondaryLevel = "";
    private static String checkValue = "";
    /**
     * Stored as text; nothing here parses it or checks it against checkValue.
     */
    private static String thresholdValue = "";

    // application version check
    private static String minimumLimit = "";
    private static String latestVersion = "";
    /**
     * The update address is kept as text; nothing here checks it.
     */
    private static String updateUrl = "";

    // last known location, "" until one is known
    private static String latitude = "";
    private static String longitude = "";
    private static String accuracy = "";

    /**
     * Forgets the status and message of the last reply; the member's data stays.
     */
    public static void reset() {
        // infoMessage is not cleared, so a screen that reads it after reset still sees the earlier
        // text.
        statusCode = "";
        statusMessage = "";
    }

    /**
     * Also read as getResponseStatus and getResponseCode and also written by setStCode; one field
     * lies behind all of them.
     */
    public static String getStatusCode() {
        return statusCode;
    }

    public static void setStatusCode(String statusCode) {
        UserSession.statusCode = statusCode;
    }

    public static String getResponseStatus() {
        return statusCode;
    }

    public static String getResponseCode() {
        return statusCode;
    }

    /**
     * Writes the same field as setStatusCode; whichever runs last is what every status getter
     * returns.
     */
    public static void setStCode(String stCode) {
        statusCode = stCode;
    }

    public static String getStatusMessage() {
        return statusMessage;
    }

    public static void setStatusMessage(String statusMessage) {
        UserSession.statusMessage = statusMessage;
    }

    public static String getResponseMessage() {
        return statusMessage;
    }

    public static String getMessage() {
        return statusMessage;
    }

    /**
     * Same field as setStatusMessage and setStMsg: for example, setMessage("ok") makes getStMsg()
     * return "ok".
     */
    public static void setMessage(String message) {
        statusMessage = message;
    }

    public static String getStMsg() {
        return statusMessage;
    }

    public static void setStMsg(String stMsg) {
        statusMessage = stMsg;
    }

    public static String getInfoMessage() {
        return infoMessage;
    }

    public static void setInfoMessage(String infoMessage) {
        UserSession.infoMessage = infoMessage;
    }

    public static String getMobileNo() {
        return mobileNo;
    }

    /**
     * Same field as getMobileNo.
     */
    public static String getMobileNumber() {
        return mobileNo;
    }

    public static void setMobileNo(String mobileNo) {
        UserSession.mobileNo = mobileNo;
    }

    public static String getSmsPassword() {
        return smsPassword;
    }

    public static String getSmsPwd() {
        return smsPassword;
    }

    public static String getSmsPin() {
        return smsPassword;
    }

    public static void setSmsPassword(String smsPassword) {
        UserSession.smsPassword = smsPassword;
    }

    /**
     * The SOAP user id and password are separate fields, each "" until its setter runs.
     */
    public static String getSoapUserId() {
        return soapUserId;
    }

    public static void setSoapUserId(String soapUserId) {
        UserSession.soapUserId = soapUserId;
    }

    public static String getSoapPassword() {
        return soapPassword;
    }

    public static void setSoapPassword(String soapPassword) {
        UserSession.soapPassword = soapPassword;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        UserSession.userName = userName;
    }

    /**
     * The member id and member code are separate strings, each filled through its own setter.
     */
    public static String getMemberId() {
        return memberId;
    }

    public static void setMemberId(String memberId) {
        UserSession.memberId = memberId;
    }

    public static String getMemberCode() {
        return memberCode;
    }

    public static void setMemberCode(String memberCode) {
        UserSession.memberCode = memberCode;
    }

    /**
     * "1" super distributor, "2" distributor, "3" retailer.
     */
    public static String getMemberType() {
        return memberType;
    }

    /**
     * Alias of getMemberType; same field.
     */
    public static String getUserType() {
        return memberType;
    }

    public static void setMemberType(String memberType) {
        UserSession.memberType = memberType;
    }

    /**
     * A separate field from memberType; setMemberType never changes it.
     */
    public static String getBaseMemberType() {
        return baseMemberType;
    }

    public static void setBaseMemberType(String baseMemberType) {
        UserSession.baseMemberType = baseMemberType;
    }

    /**
     * The type code is kept apart from memberType and userRole.
     */
    public static String getTypeCode() {
        return typeCode;
    }

    public static void setTypeCode(String typeCode) {
        UserSession.typeCode = typeCode;
    }

    public static String getUserRole() {
        return userRole;
    }

    public static void setUserRole(String userRole) {
        UserSession.userRole = userRole;
    }

    public static String getUserLevel() {
        return userLevel;
    }

    public static void setUserLevel(String userLevel) {
        UserSession.userLevel = userLevel;
    }

    public static String getLevelLimit() {
        return levelLimit;
    }

    public static void setLevelLimit(String levelLimit) {
        UserSession.levelLimit = levelLimit;
    }

    public static int getMemberLevel() {
        return memberLevel;
    }

    public static void setMemberLevel(int memberLevel) {
        UserSession.memberLevel = memberLevel;
    }

    /**
     * The KYC status is kept as the text given.
     */
    public static String getKycStatus() {
        return kycStatus;
    }

    public static void setKycStatus(String kycStatus) {
        UserSession.kycStatus = kycStatus;
    }

    public static String getWhatsappNumber() {
        return whatsappNumber;
    }

    public static void setWhatsappNumber(String whatsappNumber) {
        UserSession.whatsappNumber = whatsappNumber;
    }

    /**
     * The device id and registered token are separate strings, each "" until set.
     */
    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        UserSession.deviceId = deviceId;
    }

    public static String getRegisteredToken() {
        return registeredToken;
    }

    public static void setRegisteredToken(String registeredToken) {
        UserSession.registeredToken = registeredToken;
    }

    /**
     * An int that stays 0 until setPopupFlag runs.
     */
    public static int getPopupFlag() {
        return popupFlag;
    }

    public static void setPopupFlag(int popupFlag) {
        UserSession.popupFlag = popupFlag;
    }

    /**
     * Codes of the services the member may use, such as "209" or "303".
     */
    public static String[] getServiceCodes() {
        // Returns the stored array itself, so changing an element changes the session's codes for
        // every later reader.
        return serviceCodes;
    }

    /**
     * Same array as getServiceCodes.
     */
    public static String[] getPermissions() {
        return serviceCodes;
    }

    /**
     * Keeps the reference it is given; a null argument replaces the empty default, so later loops
     * over the codes would then fail on null.
     */
    public static void setServiceCodes(String[] serviceCodes) {
        UserSession.serviceCodes = serviceCodes;
    }

    /**
     * One value, or "a|b" for the prepaid &amp; DTH wallet and the wallet of the other services.
     */
    public static String getBalance() {
        // To get both values, split on the bar; String.split takes a regular expression, so use
        // split("\\|"). "1500|300" gives "1500" and "300", and a single value "1500" gives one
        // element.
        return balance;
    }

    /**
     * Alias of getBalance; it returns the same string, bar included.
     */
    public static String getWalletBalances() {
        return balance;
    }

    public static void setBalance(String balance) {
        UserSession.balance = balance;
    }

    /**
     * Discount, outstanding and DMR balance are separate strings, each "" until its setter runs.
     */
    public static String getDiscount() {
        return discount;
    }

    public static void setDiscount(String discount) {
        UserSession.discount = discount;
    }

    public static String getOutstanding() {
        return outstanding;
    }

    public static void setOutstanding(String outstanding) {
        UserSession.outstanding = outstanding;
    }

    public static String getDmrBalance() {
        return dmrBalance;
    }

    public static void setDmrBalance(String dmrBalance) {
        UserSession.dmrBalance = dmrBalance;
    }

    /**
     * 2 when the member has the second (DMR) wallet: the screens then let him choose the wallet
     * and show the DMR balances.
     */
    public static int getWalletCount() {
        return walletCount;
    }

    public static void setWalletCount(int walletCount) {
        UserSession.walletCount = walletCount;
    }

    /**
     * Whether a payment asks for the SMS PIN.
     */
    public static boolean isPinRequired() {
        return pinRequired;
    }

    /**
     * Same flag as isPinRequired and isSmsPinRequired; it stays false until setPinRequired runs.
     */
    public static boolean isPinEnabled() {
        return pinRequired;
    }

    public static boolean isSmsPinRequired() {
        return pinRequired;
    }

    public static void setPinRequired(boolean pinRequired) {
        UserSession.pinRequired = pinRequired;
    }

    /**
     * false until set, like the other switches in this group.
     */
    public static boolean isMultiServiceType() {
        return multiServiceType;
    }

    public static void setMultiServiceType(boolean multiServiceType) {
        UserSession.multiServiceType = multiServiceType;
    }

    /**
     * Starts false; only setCtcRequestEnabled changes it.
     */
    public static boolean isCtcRequestEnabled() {
        return ctcRequestEnabled;
    }

    public static void setCtcRequestEnabled(boolean ctcRequestEnabled) {
        UserSession.ctcRequestEnabled = ctcRequestEnabled;
    }

    /**
     * The payment option flag is text, not a boolean, and is "" until set.
     */
    public static String getPaymentOptionFlag() {
        return paymentOptionFlag;
    }

    public static void setPaymentOptionFlag(String paymentOptionFlag) {
        UserSession.paymentOptionFlag = paymentOptionFlag;
    }

    /**
     * The primary and secondary levels are two separate strings, each stored as given.
     */
    public static String getPrimaryLevel() {
        return primaryLevel;
    }

    public static void setPrimaryLevel(String primaryLevel) {
        UserSession.primaryLevel = primaryLevel;
    }

    public static String getSecondaryLevel() {
        return secondaryLevel;
    }

    public static void setSecondaryLevel(String secondaryLevel) {
        UserSession.secondaryLevel = secondaryLevel;
    }

    public static String getCheckValue() {
        return checkValue;
    }

    public static void setCheckValue(String checkValue) {
        UserSession.checkValue = checkValue;
    }

    /**
     * Kept as text; nothing here parses it or compares it with checkValue.
     */
    public static String getThresholdValue() {
        return thresholdValue;
    }

    public static void setThresholdValue(String thresholdValue) {
        UserSession.thresholdValue = thresholdValue;
    }

    /**
     * The minimum limit and latest version are kept as text for the version check; compared as
     * strings, "1.10" comes before "1.9", so compare the numbers part by part.
     */
    public static String getMinimumLimit() {
        return minimumLimit;
    }

    public static void setMinimumLimit(String minimumLimit) {
        UserSession.minimumLimit = minimumLimit;
    }

    public static String getLatestVersion() {
        return latestVersion;
    }

    public static void setLatestVersion(String latestVersion) {
        UserSession.latestVersion = latestVersion;
    }

    /**
     * The update address is stored as given; nothing here checks its form.
     */
    public static String getUpdateUrl() {
        return updateUrl;
    }

    public static void setUpdateUrl(String updateUrl) {
        UserSession.updateUrl = updateUrl;
    }

    /**
     * Position values are text such as "12.9716"; parse them before doing arithmetic, and check
     * for "" first, because there is then no number to read.
     */
    public static String getLatitude() {
        return latitude;
    }

    public static void setLatitude(String latitude) {
        UserSession.latitude = latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    public static void setLongitude(String longitude) {
        UserSession.longitude = longitude;
    }

    /**
     * Accuracy is also text, kept apart from the two coordinates.
     */
    public static String getAccuracy() {
        return accuracy;
    }

    public static void setAccuracy(String accuracy) {
        UserSession.accuracy = accuracy;
    }
}
