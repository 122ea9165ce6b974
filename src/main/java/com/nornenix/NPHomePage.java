/*
 * Entry screen of the AEPS module. On start it copies session values from the launching intent
 * into AppSession and colours the action bar. It then wires six buttons, each of which sets a
 * service type and opens a screen for a result. Any "msg" in the launching intent or in a
 * successful result is shown in an info dialog. Back returns the status and message of the last
 * parsed server reply, kept by the base class, to the caller.
 */
package com.nornenix;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.nornenix.customEditTextView.NPCustomEditText;
import com.nornenix.session.AppSession;

/**
 * Home of the AEPS module. HomePage starts it with the session (extras sesionkey, accesskey,
 * app_name, Latitude, Longitude, URL, Colour); the AEPS screens come back to it with "msg".
 * It starts cash withdrawal, balance enquiry and mini statement (NPAeps), Aadhaar pay
 * (NPAdharpay) and the agent's 2FA registration or authentication (NPAepsFAAuthentication, which
 * goes on to NPAeps). Back returns StatusCode and Message of the last server reply to HomePage.
 */
public class NPHomePage extends MainActivity {
    /**
     * Every service screen is started with this code, so onActivityResult handles them all the
     * same way.
     */
    private final int serviceRequestCode = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The session is started only when sesionkey is present. A launch without that key keeps
        // the existing AppSession values.
        if (extras != null && extras.containsKey("sesionkey")) {
            AppSession.start(extra(extras, "sesionkey"), extra(extras, "accesskey"), extra(extras, "app_name"),
                    extra(extras, "Latitude"), extra(extras, "Longitude"), extra(extras, "URL"), extra(extras, "Colour"));
        }
        setContentView(R.layout.np_homepage);
        // Color.parseColor throws IllegalArgumentException if the stored theme colour is not a
        // valid colour string.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(AppSession.getThemeColor())));

        findViewById(R.id.btn_npcashwithdraw).setOnClickListener(v -> startAeps("2"));
        findViewById(R.id.btn_npbalanceenquiry).setOnClickListener(v -> startAeps("3"));
        findViewById(R.id.btn_npministatement).setOnClickListener(v -> startAeps("4"));
        findViewById(R.id.btn_npaadharpay).setOnClickListener(v -> {
            Intent intent = new Intent(this, NPAdharpay.class);
            intent.putExtra("pagenm", "Home");
            openService(intent, "5");
        });
        // Registration and authentication open the same screen and differ only in the Method value
        // and service type they pass.
        findViewById(R.id.btn_np2faregistration).setOnClickListener(v -> startAuthentication("10"));
        findViewById(R.id.btn_np2faauthentication).setOnClickListener(v -> startAuthentication("11"));

        showResultMessage(getIntent());
    }

    private static String extra(Bundle extras, String key) {
        // Values of any type become their string form, so a double 12.5 becomes "12.5". A missing
        // key gives an empty string rather than null, so AppSession always receives text.
        Object value = extras.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Cash withdrawal, balance enquiry and mini statement are the transaction types of NPAeps.
     */
    private void startAeps(String method) {
        Intent intent = new Intent(this, NPAeps.class);
        intent.putExtra("isBack", true);
        openService(intent, method);
    }

    private void startAuthentication(String method) {
        Intent intent = new Intent(this, NPAepsFAAuthentication.class);
        // The agent's Aadhaar and mobile numbers are read as typed, at the moment of the click.
        intent.putExtra("AANO", ((NPCustomEditText) findViewById(R.id.npet_agentuid)).getText().toString());
        intent.putExtra("Mob", ((NPCustomEditText) findViewById(R.id.npet_agentmobile)).getText().toString());
        intent.putExtra("Method", method);
        intent.putExtra("nextpagenm", getString(R.string.aeps));
        openService(intent, method);
    }

    private void openService(Intent intent, String serviceType) {
        // The service type is stored in AppSession before the screen starts, so the opened screen
        // can read it from there.
        AppSession.setServiceType(serviceType);
        startActivityForResult(intent, serviceRequestCode);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    private void showResultMessage(Intent data) {
        if (data != null) {
            String msg = data.getStringExtra("msg");
            // A null or empty msg shows nothing.
            if (msg != null && msg.length() > 0) {
                showMessage(this, msg, R.drawable.ic_dialog_info);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results with this request code show their msg. A cancelled screen shows
        // nothing.
        if (requestCode == serviceRequestCode && resultCode == RESULT_OK) {
            showResultMessage(data);
        }
    }

    @Override
    public void onBackPressed() {
        // The result carries the last reply parsed by any AEPS screen in this process, or empty
        // strings if none was parsed.
        Intent result = new Intent();
        result.putExtra("StatusCode", getLastStatusCode());
        result.putExtra("Message", getResultMessage());
        setResult(RESULT_OK, result);
        finish();
    }
}
