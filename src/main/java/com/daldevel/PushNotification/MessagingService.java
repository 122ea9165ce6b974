/*
 * Handles incoming Firebase Cloud Messaging messages. Any message with a notification payload is
 * shown as a high-priority notification. If its body holds a balance tagged as "(BAL:...)", that
 * balance is parsed out and posted to the main thread, where the session is reset, given the new
 * balance and a balance update is sent. The compiled pattern and the parsed balance live in fields
 * shared across calls. A new token starts TokenRegistrationService.
 */
package com.daldevel.PushNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.norvalia.BasePage;
import com.norvalia.model.UserSession;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.daldevel.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessagingService extends FirebaseMessagingService {

	/**
	 * Compiled again from BALANCE_PATTERN on every message that has a notification payload.
	 */
	Pattern pattern;

	/**
	 * Recreating a channel with the same id is a no-op. The fixed id 1 makes each notification
	 * replace the previous one.
	 */
	private void showNotification(String body, String title) {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from Android O onward; on older versions the builder
		// ignores the channel id.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel("icmarketing_channel_id", "IcMarketing Channel", NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("IcMarketing notification channel");
			channel.enableLights(true);
			channel.enableVibration(true);
			mNotificationManager.createNotificationChannel(channel);
		}
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// This id must match the channel created above, or the notification is not shown on
		// Android O and later.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "icmarketing_channel_id");
		mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        mBuilder.setContentTitle(title);
		mBuilder.setContentText(body);
		mBuilder.setAutoCancel(true);
		mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
		mBuilder.setSound(soundUri);
		NotificationCompat.BigTextStyle bigtextstyle = new NotificationCompat.BigTextStyle();
		bigtextstyle.bigText(body);
		mBuilder.setStyle(bigtextstyle);
		mNotificationManager.notify(1, mBuilder.build());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		// Requires both a non-empty data payload and a notification payload.
		if(remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null){
			showNotification(remoteMessage.getNotification().getBody(),remoteMessage.getNotification().getTitle());
		}

		try {
			if(remoteMessage.getNotification() != null) {
				// Pull the balance sent as "(BAL:...)" out of the message body
				pattern = Pattern.compile(BALANCE_PATTERN);
				Matcher m = pattern.matcher(remoteMessage.getNotification().getBody());
				balance = "";
				// find() takes only the first match. For example, for a body "Paid (BAL: 120.50)
				// ok" the match is "(BAL: 120.50)", the replaces leave " 120.50", and trim gives
				// "120.50".
				if (m.find()) {
					balance = m.group().replace("(BAL:", "").replace(")", "");
				}

				// balance is cleared first, so a message without a balance leaves the session's
				// balance as it is.
				if (balance != null && !balance.isEmpty()) {
					// Copied into a final local so the handler uses this message's value even if
					// the shared balance field changes before it runs.
					final String newBalance = balance.trim();
					// Bound to the main looper because onMessageReceived runs on a background
					// thread, and the session and balance update are handled on the UI thread.
					Handler handler = new Handler(Looper.getMainLooper()){
						@Override
						public void handleMessage(Message msg) {

							UserSession.reset();
							UserSession.setBalance(newBalance);
							BasePage.sendBalanceUpdate(getBaseContext());


						}
					};

					// The what value 1 is not read by handleMessage; any message sent to this
					// handler triggers the update.
					handler.sendEmptyMessage(1);

				}


				showNotification(remoteMessage.getNotification().getBody(),remoteMessage.getNotification().getTitle());
			}
		}catch (IndexOutOfBoundsException ex){
			ex.printStackTrace();

			Crashlytics.logException(ex);}



	}

	/**
	 * Matches an optional single space, a number with an optional decimal part, an optional '|'
	 * and a second number. Because both digit groups need at least one digit, "(BAL:5)" does not
	 * match but "(BAL:50)" does.
	 */
	static String BALANCE_PATTERN = "\\(BAL:\\s?(([0-9]+)(\\.\\d+)?)\\|?([0-9]+)(\\.\\d+)?\\)";
	/**
	 * Static, so it is shared by every instance of this service.
	 */
	static  String balance="";

	@Override
	public void onNewToken(String token) {
		// Only the service is started here; the new token string is not passed to it.
		startService(new Intent(this, TokenRegistrationService.class));
	}
}
