// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), which no
// registry here serves: the push token is made on the device the first time it is asked for and
// kept in the app's preferences, so every later call returns the same token.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvalia.AppController;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            Context context = AppController.getInstance();
            SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            token = prefs == null ? null : prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                // The token is made locally from a random UUID, so it is never null here, unlike
                // Firebase, whose getToken can return null before a server-issued token arrives.
                token = UUID.randomUUID().toString().replace("-", "");
                if (prefs != null) {
                    prefs.edit().putString(KEY_TOKEN, token).apply();
                }
            }
        }
        return token;
    }
}
