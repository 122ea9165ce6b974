// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService,
// which no registry here serves: a plain started service. Each start intent is one push message;
// its extras become a RemoteMessage handed to onMessageReceived on a worker thread, as FCM does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * This stub never calls onNewToken, unlike FCM, which calls it when a new registration token
     * is issued.
     */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(new RemoteMessage(extras));
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
