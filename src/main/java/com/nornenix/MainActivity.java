/*
 * Base class for the AEPS screens. It wraps a web-service call in a blocking progress dialog and
 * reports failures in a styled message dialog. callWebService builds the request, shows the
 * progress dialog and posts the request. On a reply it hides the dialog, records STCODE and STMSG
 * in static fields, and hands the MRRESP object to the callback. Because those fields are static,
 * every subclass sees the last reply of any screen; NPHomePage returns them when it closes. The
 * progress field belongs to one instance and is replaced by each showProgressDialog call.
 */
package com.nornenix;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.nornenix.callback.ResponseCallback;
import com.nornenix.dialog.DialogBuilderImpl;
import com.nornenix.session.AppSession;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Base of the AEPS screens: progress and message dialogs, and the module's SOAP call to its web
 * services under AppSession.getUrl(). The STCODE and STMSG of the last reply are kept for the
 * result that goes back to the caller.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static so the value carries from one AEPS screen to the next. Empty until a reply is parsed.
     */
    private static String lastStatusCode = "";
    private static String lastMessage = "";
    /**
     * Set by showProgressDialog and read by hideProgressDialog. Null until the first show.
     */
    private ProgressDialog progress;

    public void showProgressDialog(Context context) {
        progress = new ProgressDialog(context);
        // show() runs first so that the dialog's own creation, which sets its standard layout,
        // happens before setContentView swaps in npprogress_dialog.
        progress.show();
        if (progress.getWindow() != null) {
            progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progress.setContentView(R.layout.npprogress_dialog);
        progress.setIndeterminate(true);
        // Neither back nor an outside touch closes it, so only hideProgressDialog does.
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
    }

    public void hideProgressDialog() {
        // Does nothing when no dialog was created or it is already closed, so both reply paths
        // call it without checking.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Shows a message under the session's dialog title; the icon (nperror, npsuccess, ...) also
     * picks the header colour.
     */
    public void showMessage(Context context, String message, int icon) {
        // Any icon other than the error and success ones keeps the info colour. The same colour is
        // used for the OK button.
        int color = R.color.dialogInfoBackgroundColor;
        if (icon == R.drawable.nperror || icon == R.drawable.ic_dialog_error) {
            color = R.color.dialogErrorBackgroundColor;
        } else if (icon == R.drawable.npsuccess || icon == R.drawable.succes) {
            color = R.color.dialogSuccessBackgroundColor;
        }
        new DialogBuilderImpl(context)
                .setTitle(AppSession.getAppTitle())
                .setMessage(message)
                .setHeaderColor(color)
                .setIconAndColor(icon, R.color.white)
                .setCancelable(true)
                .setPositiveButtonText(context.getString(R.string.dialog_ok_button))
                .setPositiveButtonBackgroundColor(color)
                .setPositiveButtonTextColor(R.color.white)
                .show();
    }

    /**
     * Posts request (the inner elements of MRREQ, e.g. "<REQTYPE>NPWASC</REQTYPE>") with the
     * session id and access key, in a SOAP 1.2 envelope for methodName, to
     * AppSession.getUrl() + serviceFile. The reply's JSON is cut from the first '{' to the last '}'
     * and its MRRESP object goes to the callback. A failed call or an unreadable reply is shown as
     * a message and the callback is not called.
     */
    public void callWebService(String request, String methodName, String serviceFile, final Context context,
                               final ResponseCallback callback) {
        // The session id and access key are added after the caller's elements on every call, so
        // callers pass only their own fields.
        String mrreq = "<MRREQ>" + request + "<SSNID>" + AppSession.getSessionId() + "</SSNID><ASKEY>"
                + AppSession.getAccessKey() + "</ASKEY></MRREQ>";
        String soap;
        try {
            // The whole MRREQ is URL-encoded, so its angle brackets travel as text inside sRequest
            // rather than as XML elements of the envelope.
            soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                    + "<soap12:Body><" + methodName + " xmlns=\"http://tempuri.org/\"><sRequest>" + URLEncoder.encode(mrreq, "utf-8")
                    + "</sRequest></" + methodName + "></soap12:Body></soap12:Envelope>";
        } catch (Exception e) {
            // If encoding fails, the generic error is shown, and no progress dialog or request is
            // started.
            e.printStackTrace();
            showMessage(context, getString(R.string.nperror_occured), R.drawable.nperror);
            return;
        }

        showProgressDialog(context);
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(AppSession.getUrl() + serviceFile);
        builder.setContentType("application/soap+xml");
        // The body is sent as UTF-8 bytes to match the encoding declared in the envelope's XML
        // header.
        builder.addByteBody(soap.getBytes(StandardCharsets.UTF_8));
        builder.setPriority(Priority.HIGH);
        builder.build().getAsString(new StringRequestListener() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();
                JSONObject reply;
                try {
                    // Only the text from the first { to the last } is parsed, so the SOAP wrapper
                    // around it is dropped. A reply with no braces makes substring throw, which
                    // leads to the generic error.
                    reply = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                    // JSON without an MRRESP key is passed on as it is.
                    if (reply.has("MRRESP")) {
                        reply = reply.getJSONObject("MRRESP");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMessage(context, getString(R.string.nperror_occured), R.drawable.nperror);
                    return;
                }
                lastStatusCode = reply.optString("STCODE");
                // A STMSG that is an object or an array, as in list replies, leaves the stored
                // message unchanged. Only a text STMSG replaces it.
                Object message = reply.opt("STMSG");
                if (message instanceof String) {
                    lastMessage = (String) message;
                }
                callback.onResponse(reply);
            }

            @Override
            public void onError(ANError anError) {
                // A network error only shows a message. The callback is not called, and the stored
                // status and message are kept.
                hideProgressDialog();
                showMessage(context, "Anerror" + anError.getErrorDetail(), R.drawable.nperror);
            }
        });
    }

    /**
     * Status code of the last parsed reply from any screen, or empty before one has been parsed.
     */
    public String getLastStatusCode() {
        return lastStatusCode;
    }

    /**
     * STMSG of the last reply, returned to the caller as "msg".
     */
    public String getResultMessage() {
        return lastMessage;
    }
}
