/*
 * Sends the device id with a flag and reports the reply's status code. mapDevice sets
 * isDeviceIdRequired before send builds the request. The flag defaults to false, so DIDREQ is 0 if
 * the request is built without mapDevice.
 */
package com.norvalia.receipt;

import android.content.Context;

import com.norvalia.RequestXml;
import com.norvalia.callback.StringResultCallback;

import org.json.JSONObject;

/**
 * Registers the device id (the push token) for the user; the callback gets STCODE, and
 * UserSession's status code says whether the device is mapped.
 */
public class DeviceMapper extends SoapLoader {

    StringResultCallback listener;
    String deviceId;
    boolean isDeviceIdRequired;

    public DeviceMapper(Context c, StringResultCallback listener, String deviceId) {
        super(c, "191", "MapDevice_Req");
        this.listener = listener;
        this.deviceId = deviceId;
    }

    @Override
    protected String buildRequest(String method) {
        // The boolean becomes 1 or 0, e.g. true gives <DIDREQ>1</DIDREQ>; deviceId is inserted as
        // given.
        return RequestXml.head("MDID") + "<DID>" + deviceId + "</DID><DIDREQ>" + (isDeviceIdRequired ? 1 : 0) + "</DIDREQ></MRREQ>";
    }

    @Override
    protected void onReply(JSONObject mrResp, String statusCode) {
        listener.onResult(statusCode);
    }

    /**
     * isDeviceIdRequired goes with the request as DIDREQ 1/0.
     */
    public void mapDevice(String method, boolean isDeviceIdRequired) {
        // Set before send so that buildRequest reads the new value.
        this.isDeviceIdRequired = isDeviceIdRequired;
        send(method);
    }
}
