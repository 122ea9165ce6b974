/*
 * Holds process-wide static state that screens set and read instead of passing values to each
 * other. Labels and levels stay null or 0 until something assigns them, and the service lists stay
 * null until HomeServiceListBuilder fills them. The numbers given here are the timeouts, the
 * version values and the request code. Nothing is saved, so every value returns to its start when
 * the process ends.
 */
package com.norvalia;

import android.app.AlertDialog;

import com.norvalia.model.ServiceItem;

import java.util.ArrayList;

/**
 * Values the screens share while the app runs: menu labels (filled from the resources by
 * BasePage), levels parsed from the session, the service lists of the home screen, timeouts and
 * request codes. All static.
 */
public class AppStrings {

    // menu labels, filled by BasePage from the string resources
    public static String registrationLabel, topupLabel, topupRequestListLabel, voucherLabel, voucherSummaryLabel,
            memberDebitLabel, walletTransferLabel, lowBalanceMemberListLabel, addOutstandingLabel, addMoneyLabel;
    /**
     * Like the labels above, these are null until BasePage fills them, so reading one earlier
     * yields null.
     */
    public static String moneyTransferLabel, aepsLabel, panCardLabel;
    public static String prepaidLabel, dthLabel, postpaidLabel, bbpsLabel, ecommerceLabel, electricityLabel, gasLabel,
            internetLabel, landlineLabel, waterLabel, otherUtilityLabel, insuranceLabel, emiCollectionLabel,
            otherServiceLabel, loanEmiLabel, educationLabel, cableTvLabel, municipalTaxLabel, hospitalLabel,
            subscriptionLabel, housingSocietyLabel, educationFeesLabel, lpgGasLabel, loanInstallmentLabel,
            broadbandBillLabel, creditCardLabel, municipalServicesLabel, entertainmentLabel;
    public static String complaintLabel, complaintStatusLabel;
    /**
     * Also null until it is assigned; nothing in this class gives it a value.
     */
    public static String memberDebitTitle;

    /**
     * Null until it is set, since it has no start value.
     */
    public static String themeName;
    /** The logged-in user's data; dropped at logout. */
    public static String userData;

    /** The dialog BasePage shows last. */
    public static AlertDialog alertDialog;

    // member types and levels, parsed from UserSession by the screens
    public static int memberType, baseMemberType, typeCode;
    /**
     * These ints start at 0 and keep that value until a screen parses them.
     */
    public static int userLevel, levelLimit, levelCount, purchaseLevel;
    public static int primaryLevel, secondaryLevel;
    public static int checkValue, thresholdValue;
    public static int miniStatementLevel, miniStatementRequiredLevel;

    // the app's version code
    public static int appVersion = 61, currentVersion = 61, requiredVersion;

    // service grids of the home screen, filled by HomeServiceListBuilder
    public static ArrayList<ServiceItem> homeServiceList, bankingServiceList, otherServiceList, extraServiceList;

    // request timeouts in milliseconds
    public static int loaderTimeout = 60 * 1000;
    /**
     * 60 * 1000 is 60,000 ms, one minute; the three timeouts start equal and change independently.
     */
    public static int requestTimeout = 60 * 1000;
    /**
     * Holds the same one minute as requestTimeout, but it is a separate field, so changing one
     * leaves the other as it is.
     */
    public static int requestTimeoutMs = 60 * 1000;

    /** Request code of the NovityPay screen; HomePage.onActivityResult waits for it. */
    public static int novityPayRequestCode = 1236;
}
