/*
 * Wraps one private SharedPreferences file of string and boolean entries. The push token is stored
 * once and read back both as the token and as the device id. A flag records the device mapping,
 * and generic getters and setters reach any other key, with missing strings read as "". Writes use
 * apply.
 */
package com.norvalia.HelperLib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps between runs in its shared preferences: the push token of this device
 * (which is also the device id mapped on the server), whether it was mapped, and other stored
 * values such as the last login reply ("PREF_KEY_CURRENT_LOG").
 */
public class SessionManage {

    private static final String PREF_NAME = "NorvaliaSession";
    private static final String KEY_TOKEN = "PREF_KEY_TOKEN";
    private static final String KEY_DEVICE_MAPPED = "PREF_KEY_DEVICE_MAPPED";

    SharedPreferences pref;

    public SessionManage(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveToken(String token) {
        // apply writes asynchronously; the in-memory value is visible to getToken at once, and the
        // disk write follows.
        pref.edit().putString(KEY_TOKEN, token).apply();
    }

    public void setDeviceToken(String token) {
        saveToken(token);
    }

    public String getToken() {
        return pref.getString(KEY_TOKEN, "");
    }

    public String getDeviceId() {
        // The device id is the token itself, so it is "" until saveToken runs.
        return getToken();
    }

    public boolean isTokenSaved() {
        // Uses the "" default, so a missing or empty token both count as not saved.
        return !getToken().isEmpty();
    }

    public void setDeviceMapped(boolean mapped) {
        pref.edit().putBoolean(KEY_DEVICE_MAPPED, mapped).apply();
    }

    public void setTokenSent(boolean sent) {
        // Sets the same flag as setDeviceMapped.
        setDeviceMapped(sent);
    }

    public String getPreference(String key) {
        // A missing key reads as "", so an absent value and an empty one cannot be told apart.
        return pref.getString(key, "");
    }

    public void setPreference(String key, String value) {
        pref.edit().putString(key, value).apply();
    }
}
