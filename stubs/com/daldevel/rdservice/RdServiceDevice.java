// Stand-in for the biometric device apps that the AEPS screens call by intent: a fingerprint
// device's RD service (in.gov.uidai.rdservice.fp.INFO and .CAPTURE) and the face RD app
// (in.gov.uidai.rdservice.face.CAPTURE). Under Robolectric no such app is installed, so whoever
// drives the screen hands the request the screen started to answer(..) and returns its result to
// the screen. The PID data it captures carries, in place of encrypted biometrics, the Base64 of the
// Aadhaar number of the person presented to the device (the replacement AEPS service matches it
// with the request's UID).
package com.daldevel.rdservice;

import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RdServiceDevice {

    public static final String INFO = "in.gov.uidai.rdservice.fp.INFO";
    public static final String CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    public static final String FACE_CAPTURE = "in.gov.uidai.rdservice.face.CAPTURE";

    private static final Pattern OPTS = Pattern.compile("<Opts [^>]*fCount=\"(\\d*)\"[^>]*fType=\"(\\d*)\"");

    private final String serialNo;
    private boolean ready = true;
    private String presented;

    public RdServiceDevice(String serialNo) {
        this.serialNo = serialNo;
    }

    /** A device that is not connected reports NOTREADY and captures nothing. */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** The Aadhaar number of the person whose finger or face is put to the device. */
    public void present(String aadhaarNo) {
        this.presented = aadhaarNo;
    }

    /** The result the device app returns for the request (a chooser's request is unwrapped). */
    public Intent answer(Intent request) {
        if (Intent.ACTION_CHOOSER.equals(request.getAction())) {
            request = request.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        Intent result = new Intent();
        if (INFO.equals(request.getAction())) {
            result.putExtra("RD_SERVICE_INFO", "<RDService status=\"" + (ready ? "READY" : "NOTREADY")
                    + "\" info=\"Stand-in RD service\"><Interface id=\"CAPTURE\" path=\"" + CAPTURE
                    + "\"/><Interface id=\"DEVICEINFO\" path=\"" + INFO + "\"/></RDService>");
            result.putExtra("DEVICE_INFO", deviceInfo());
        } else if (CAPTURE.equals(request.getAction())) {
            result.putExtra("PID_DATA", pidData(request.getStringExtra("PID_OPTIONS")));
        } else if (FACE_CAPTURE.equals(request.getAction())) {
            result.putExtra("response", pidData(request.getStringExtra("request")));
        }
        return result;
    }

    private String deviceInfo() {
        return "<DeviceInfo dpId=\"STANDIN.DP\" rdsId=\"STANDIN.RDS\" rdsVer=\"1.0\" mi=\"SI100\" mc=\"\" dc=\"" + serialNo
                + "\"><additional_info><Param name=\"srno\" value=\"" + serialNo + "\"/></additional_info></DeviceInfo>";
    }

    /** PID XML: Resp with errCode 0 and the requested finger count, or the reason nothing was captured. */
    private String pidData(String pidOptions) {
        Matcher opts = OPTS.matcher(pidOptions == null ? "" : pidOptions);
        String resp;
        String data = "";
        if (!opts.find()) {
            resp = "errCode=\"730\" errInfo=\"Invalid PidOptions\"";
        } else if (!ready) {
            resp = "errCode=\"720\" errInfo=\"Device not ready\"";
        } else if (presented == null) {
            resp = "errCode=\"700\" errInfo=\"Capture timed out\"";
        } else {
            // nmPoints and qScore are fixed values here, not measured from a capture.
            resp = "errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + opts.group(1) + "\" fType=\"" + opts.group(2)
                    + "\" nmPoints=\"36\" qScore=\"78\"";
            data = Base64.encodeToString(presented.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }
        // Skey and Hmac hold only the serial number here, whereas under the Aadhaar authentication
        // API they carry the encrypted session key and the encrypted hash of the PID block.
        return "<?xml version=\"1.0\"?><PidData><Resp " + resp + "/>" + deviceInfo()
                + "<Skey ci=\"20250101\">" + serialNo + "</Skey><Hmac>" + serialNo + "</Hmac><Data type=\"X\">" + data
                + "</Data></PidData>";
    }
}
