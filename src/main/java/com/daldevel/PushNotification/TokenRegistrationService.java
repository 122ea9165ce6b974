/*
 * Runs on the IntentService worker thread and broadcasts a local "token_send" intent with both of
 * its flags set to false. If the broadcast throws, it logs the error and marks the token as not
 * sent in the session.
 */
package com.daldevel.PushNotification;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvalia.HelperLib.SessionManage;
import com.crashlytics.android.Crashlytics;

public class TokenRegistrationService extends IntentService {
	SessionManage session;

	public TokenRegistrationService() {
		// Names the worker thread that runs onHandleIntent.
		super("RegIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		session = new SessionManage(this);
		try {

			Intent registrationComplete = new Intent("token_send");
			registrationComplete.putExtra("success_dialog", false);
			registrationComplete.putExtra("progressNeed", false);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			session.setTokenSent(false);
		}
	}
}
