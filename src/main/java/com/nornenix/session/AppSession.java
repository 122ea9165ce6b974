/*
 * Keeps the AEPS session as static fields that any screen can read. start fills everything in one
 * call, the getters read it back, and serviceType is set separately as the agent moves between
 * services. Because nothing is per instance, one session is shared by the whole process until
 * start overwrites it or the process ends.
 */
package com.nornenix.session;

/**
 * The AEPS session: what HomePage hands to NPHomePage (session id, access key, app name, location,
 * service URL, colour), and the service the agent is in.
 */
public class AppSession {
    private static String sessionId = "";
    private static String accessKey = "";
    private static String appTitle = "";
    private static String latitude = "";
    private static String longitude = "";
    private static String url = "";
    /**
     * Used as the colour until start supplies one.
     */
    private static String themeColor = "#1565C0";
    private static String serviceType = "";

    public static void start(String sessionId, String accessKey, String appTitle, String latitude,
                             String longitude, String url, String themeColor) {
        // start sets every field except serviceType, so a chosen service survives a new start and
        // must be cleared with setServiceType("").
        AppSession.sessionId = sessionId;
        AppSession.accessKey = accessKey;
        AppSession.appTitle = appTitle;
        AppSession.latitude = latitude;
        AppSession.longitude = longitude;
        AppSession.url = url;
        AppSession.themeColor = themeColor;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getAccessKey() {
        return accessKey;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    /**
     * Base URL of the module's web services, e.g. "https://host/NPWAPI/".
     */
    public static String getUrl() {
        return url;
    }

    public static String getAppTitle() {
        return appTitle;
    }

    public static String getThemeColor() {
        return themeColor;
    }

    /**
     * The Method of the service in use ("2" cash withdrawal ... "11" 2FA), "" for none.
     */
    public static String getServiceType() {
        return serviceType;
    }

    public static void setServiceType(String serviceType) {
        AppSession.serviceType = serviceType;
    }

    public static boolean isSessionActive() {
        // True only for a non-null, non-empty id, so it is false before start and after a start
        // given null or "" as the id.
        return sessionId != null && sessionId.length() > 0;
    }
}
