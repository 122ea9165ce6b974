/*
 * SoapLoader subclass for the login call. callService stores the SOAP credentials in UserSession
 * and the MRREQ body in fields, then calls send. The overrides supply that body and receive the
 * reply. onReply fills the session on success, and in every case passes the status to the
 * listener. callService must come before any reply, because onReply uses the listener and userId
 * it set.
 */
package com.norvalia;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.norvalia.HelperLib.DbHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.SoapLoader;

import org.json.JSONObject;

/**
 * The login call (DoLogin). The user id and password also go into the SOAP header of every later
 * request. A "0" reply fills UserSession from MRRESP, is kept whole under the preference
 * "PREF_KEY_CURRENT_LOG" (BankDetailsActivity reads BDETAILS from it) and adds the user to the
 * device's USER_TABLE. The callback gets STCODE: "0" logged in, "2" the app must be updated,
 * anything else failed with the message in UserSession. The progress dialog stays up until the
 * reply.
 */
public class WebServiceCall extends SoapLoader {

    StringResultCallback listener;
    String userId;
    String request;

    public WebServiceCall(Activity activity) {
        // The first string passed to SoapLoader is empty here, because callService fills errorCode
        // before each send.
        super(activity, "", "Login_Req");
        this.showProgress = true;
    }

    /**
     * code is the prefix of the error texts, request the inner MRREQ from
     * RequestBuilder.getLoginRequest.
     */
    public void callService(String code, String methodName, String userId, String password, String request, StringResultCallback listener) {
        this.errorCode = code;
        this.userId = userId;
        this.request = request;
        this.listener = listener;
        // The credentials are stored before send, so this login's own SOAP header already carries
        // them.
        UserSession.setSoapUserId(userId);
        UserSession.setSoapPassword(password);
        send(methodName);
    }

    @Override
    protected String buildRequest(String method) {
        // Returns the prebuilt login MRREQ whatever the method name is.
        return request;
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) {
        if (statusCode.equals("0")) {
            // The home grids were built for whoever logged in before in this process.
            new RefreshHelper(context);
            // MOBILENO falls back to the user id that was typed when the reply leaves it out.
            UserSession.setMobileNo(mrResp.optString("MOBILENO", userId));
            UserSession.setSmsPassword(mrResp.optString("SMSPWD"));
            UserSession.setUserName(mrResp.optString("USERNAME"));
            UserSession.setMemberId(mrResp.optString("MEMBERID"));
            UserSession.setMemberCode(mrResp.optString("MEMBERCODE"));
            UserSession.setMemberType(mrResp.optString("MEMBERTYPE"));
            UserSession.setBaseMemberType(mrResp.optString("BASEMEMBERTYPE"));
            UserSession.setTypeCode(mrResp.optString("TYPECODE"));
            UserSession.setUserRole(mrResp.optString("USERROLE"));
            UserSession.setUserLevel(mrResp.optString("USERLEVEL"));
            UserSession.setLevelLimit(mrResp.optString("LEVELLIMIT"));
            UserSession.setMemberLevel(mrResp.optInt("MEMBERLEVEL"));
            UserSession.setKycStatus(mrResp.optString("KYC"));
            UserSession.setWhatsappNumber(mrResp.optString("WHATSAPP"));
            UserSession.setDeviceId(mrResp.optString("DEVICEID"));
            UserSession.setRegisteredToken(mrResp.optString("TOKEN"));
            UserSession.setPopupFlag(mrResp.optInt("POPUP"));
            UserSession.setInfoMessage(mrResp.optString("INFOMSG"));
            String codes = mrResp.optString("SERVICECODES");
            // An empty SERVICECODES gives an empty array; "A,B" gives {"A","B"}.
            UserSession.setServiceCodes(codes.isEmpty() ? new String[0] : TextUtils.split(codes, ","));
            UserSession.setBalance(mrResp.optString("BALANCE"));
            UserSession.setDiscount(mrResp.optString("DISCOUNT"));
            UserSession.setOutstanding(mrResp.optString("OS"));
            UserSession.setDmrBalance(mrResp.optString("DMRBAL"));
            UserSession.setWalletCount(mrResp.optInt("WALLETCOUNT"));
            UserSession.setPinRequired(mrResp.optInt("ISPIN") == 1);
            UserSession.setMultiServiceType(mrResp.optInt("MULTISERVICE") == 1);
            UserSession.setCtcRequestEnabled(mrResp.optInt("CTC") == 1);
            UserSession.setPaymentOptionFlag(mrResp.optString("PAYOPT"));
            UserSession.setPrimaryLevel(mrResp.optString("PRIMARYLEVEL"));
            UserSession.setSecondaryLevel(mrResp.optString("SECONDARYLEVEL"));
            UserSession.setCheckValue(mrResp.optString("CHECKVALUE"));
            UserSession.setThresholdValue(mrResp.optString("THRESHOLD"));
            UserSession.setMinimumLimit(mrResp.optString("MINVER"));
            UserSession.setLatestVersion(mrResp.optString("LATESTVER"));
            UserSession.setUpdateUrl(mrResp.optString("UPDATEURL"));

            // Wraps the reply as {"MRRESP":…} through JSONObject's text form, so a reader can
            // parse it back whole.
            new SessionManage(context).setPreference("PREF_KEY_CURRENT_LOG", "{\"MRRESP\":" + mrResp + "}");

            DbHelper dbHelper = new DbHelper(context);
            // Adds a row only when this mobile number is not already in USER_TABLE, so repeated
            // logins do not duplicate it.
            Cursor user = dbHelper.getRowsWhere(DbHelper.USER_TABLE, "MobileNumber", userId);
            if (user.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("MobileNumber", userId);
                dbHelper.getWritableDatabase().insert(DbHelper.USER_TABLE, null, values);
            }
            user.close();
            dbHelper.close();
        }
        // Called for every status, including "2" and failures, after the session is filled on
        // success.
        listener.onResult(statusCode);
    }
}
