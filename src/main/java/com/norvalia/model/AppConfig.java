/*
 * Holds the app-wide settings in static fields, so one set of values serves every caller, and the
 * subclasses AppSettings and StorageInfo read the same ones. Each string starts as "" and keeps
 * that value until its setter runs, so a getter read before setup gives "" rather than null. The
 * three folder getters all return the app name, so changing the name changes where files are
 * looked for.
 */
package com.norvalia.model;

/**
 * The app's settings, filled by LoginActivity when the app starts. All static.
 * The app's folder (for operator logos and receipts) is named after the app, which is where
 * BasePage saves its files.
 */
public class AppConfig {

    private static int appId;
    /**
     * Also the folder name: getFolderName, getAppFolderName and getDirName all return this field,
     * so it must be set before any file is saved.
     */
    private static String appName = "";
    private static String appTitle = "";
    private static String appVersion = "";
    private static int appIcon;
    private static String baseUrl = "";
    private static String databasePath = "";
    private static String packageName = "";

    public static void setAppId(int appId) {
        AppConfig.appId = appId;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String appName) {
        AppConfig.appName = appName;
    }

    public static String getAppTitle() {
        return appTitle;
    }

    public static void setAppTitle(String appTitle) {
        AppConfig.appTitle = appTitle;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String appVersion) {
        AppConfig.appVersion = appVersion;
    }

    public static void setAppIcon(int appIcon) {
        AppConfig.appIcon = appIcon;
    }

    /**
     * Address of the web services, ending with "/"; the callers add "service.asmx" and the like.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        AppConfig.baseUrl = baseUrl;
    }

    public static void setDatabasePath(String databasePath) {
        AppConfig.databasePath = databasePath;
    }

    public static void setPackageName(String packageName) {
        AppConfig.packageName = packageName;
    }

    public static String getFolderName() {
        return appName;
    }

    public static String getAppFolderName() {
        return appName;
    }

    public static String getDirName() {
        return appName;
    }
}
