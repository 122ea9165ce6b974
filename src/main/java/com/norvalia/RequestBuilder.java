/*
 * Static builders of inner MRREQ strings. All except the login request start with RequestXml.head,
 * so they need UserSession's mobile number and SMS password, which login sets. The login request
 * writes its own opening, with the credentials instead.
 */
package com.norvalia;

import android.text.TextUtils;

/**
 * Inner MRREQ requests that screens wrap with BasePage.buildSoapRequest. Text the user typed is
 * HTML-encoded, as UB_BillPayment does, so it cannot break the XML.
 */
public class RequestBuilder {

    /**
     * Only the REQTYPE and the user's MOBILENO and SMSPWD, e.g. "GSTL", "GCRL".
     */
    public static String buildRequest(String reqType) {
        return RequestXml.head(reqType) + "</MRREQ>";
    }

    /**
     * "GBL": type 2 asks for the parent's banks, 3 for the admin's.
     */
    public static String buildRequest(String reqType, int type) {
        // The int goes into TYPE as written, so GBL with 2 gives <TYPE>2</TYPE>.
        return RequestXml.head(reqType) + "<TYPE>" + type + "</TYPE></MRREQ>";
    }

    /**
     * "GTRR" / "OFFTRNREC": id is the top-up request id or the transaction id of the receipt.
     */
    public static String buildRequest(String reqType, String id) {
        // The id is HTML-encoded, so "A&B" goes as "A&amp;B" inside ID.
        return RequestXml.head(reqType) + "<ID>" + TextUtils.htmlEncode(id) + "</ID></MRREQ>";
    }

    /**
     * flag 1 tells the server that this user has not logged in on this device before.
     */
    public static String getLoginRequest(String userId, String password, String deviceModel, String osVersion, int appVersionCode, int flag) {
        // Does not use RequestXml.head, because the session's mobile number and SMS password come
        // from this login's reply; APPVER and NEWDEVICE are ints and need no encoding.
        return "<MRREQ><REQTYPE>LOGIN</REQTYPE><USERID>" + TextUtils.htmlEncode(userId) + "</USERID><PASSWORD>" + TextUtils.htmlEncode(password)
                + "</PASSWORD><MODEL>" + TextUtils.htmlEncode(deviceModel) + "</MODEL><OSVER>" + TextUtils.htmlEncode(osVersion)
                + "</OSVER><APPVER>" + appVersionCode + "</APPVER><NEWDEVICE>" + flag + "</NEWDEVICE></MRREQ>";
    }

    /**
     * Choices of a master/choice field of a utility service (UB_GetMasterList).
     */
    public static String masterListRequest(String fieldId) {
        return RequestXml.head("UBGML") + "<FLDID>" + TextUtils.htmlEncode(fieldId) + "</FLDID></MRREQ>";
    }

    /**
     * "UBGFL": the fields of utility service serviceId.
     */
    public static String fieldListRequest(String reqType, String serviceId) {
        // reqType comes from the caller, so this builder serves any request that needs only an
        // SID.
        return RequestXml.head(reqType) + "<SID>" + TextUtils.htmlEncode(serviceId) + "</SID></MRREQ>";
    }

    /**
     * "UBVB" / "UBBP", in the shape UtilityServices builds for UB_BillPayment.
     */
    public static String billRequest(String reqType, String serviceId, String fieldData, String longitude, String latitude, String accuracy) {
        // fieldData is encoded as a whole, so the "|" and "$" separators pass through unchanged
        // while "&" or "<" inside a value are escaped.
        return RequestXml.head(reqType) + "<SID>" + TextUtils.htmlEncode(serviceId) + "</SID><DATA>" + TextUtils.htmlEncode(fieldData)
                + "</DATA><LO>" + TextUtils.htmlEncode(longitude) + "</LO><LA>" + TextUtils.htmlEncode(latitude)
                + "</LA><GA>" + TextUtils.htmlEncode(accuracy) + "</GA></MRREQ>";
    }

    /**
     * "MKU": each document goes as number, Base64 image and image type ("jpg"/"png"); a document
     * not chosen goes as empty strings.
     */
    public static String buildKycUploadRequest(String reqType, String memberCode, String panNo, String panImage, String panType,
                                               String aadhaarNo, String aadhaarImage, String aadhaarType, String aadhaarBackImage,
                                               String aadhaarBackType, String drivingNo, String drivingImage, String drivingType,
                                               String electionNo, String electionImage, String electionType, String gstNo,
                                               String gstImage, String gstType) {
        // The image strings are placed as given; Base64 uses only letters, digits, "+", "/" and
        // "=", which need no XML escaping.
        return RequestXml.head(reqType) + "<MEMBERCODE>" + memberCode + "</MEMBERCODE>"
                + "<PANNO>" + TextUtils.htmlEncode(panNo) + "</PANNO><PANIMG>" + panImage + "</PANIMG><PANTYPE>" + panType + "</PANTYPE>"
                + "<AADHARNO>" + TextUtils.htmlEncode(aadhaarNo) + "</AADHARNO><AADHARIMG>" + aadhaarImage + "</AADHARIMG><AADHARTYPE>" + aadhaarType + "</AADHARTYPE>"
                + "<AADHARBIMG>" + aadhaarBackImage + "</AADHARBIMG><AADHARBTYPE>" + aadhaarBackType + "</AADHARBTYPE>"
                + "<DLNO>" + TextUtils.htmlEncode(drivingNo) + "</DLNO><DLIMG>" + drivingImage + "</DLIMG><DLTYPE>" + drivingType + "</DLTYPE>"
                + "<ELNO>" + TextUtils.htmlEncode(electionNo) + "</ELNO><ELIMG>" + electionImage + "</ELIMG><ELTYPE>" + electionType + "</ELTYPE>"
                + "<GSTNO>" + TextUtils.htmlEncode(gstNo) + "</GSTNO><GSTIMG>" + gstImage + "</GSTIMG><GSTTYPE>" + gstType + "</GSTTYPE></MRREQ>";
    }
}
