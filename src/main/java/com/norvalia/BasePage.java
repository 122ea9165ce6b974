/*
 * Base activity for the app's pages, plus static helpers those pages share. Overriding
 * setContentView(int) puts every page layout inside a common drawer frame and then runs
 * initHomeScreen. That method binds the header, balance and toolbar views into static fields,
 * builds the drawer menu and wires the refresh and drawer-click handlers. Refresh and sync chain
 * loader objects so that each one's callback starts the next, ending in local broadcasts that
 * other screens listen for. Other methods turn local database cursors into item lists, wrap
 * request strings in SOAP envelopes for Volley POSTs and pick JSON out of the replies. Progress
 * and error dialogs go through one shared static progress dialog.
 */
package com.norvalia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvalia.HelperLib.DbHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.adapter.DrawerAdapter;
import com.norvalia.base.AppCompatBaseActivity;
import com.norvalia.callback.LastRechargeCallback;
import com.norvalia.callbacks.MemberResultCallback;
import com.norvalia.callback.PaymentModeCallback;
import com.norvalia.callback.RecipientCallback;
import com.norvalia.callback.ServiceResultCallback;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.AppConfig;
import com.norvalia.model.DrawerItem;
import com.norvalia.model.FirmItem;
import com.norvalia.model.LastRechargeItem;
import com.norvalia.model.MemberItem;
import com.norvalia.model.Recipient;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.StateItem;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.BalanceLoader;
import com.norvalia.receipt.DeviceMapper;
import com.norvalia.receipt.GroupListLoader;
import com.norvalia.receipt.LastRechargeLoader;
import com.norvalia.receipt.MemberListRequest;
import com.norvalia.receipt.NewsRequest;
import com.norvalia.receipt.PatternListLoader;
import com.norvalia.receipt.PaymentModeLoader;
import com.norvalia.receipt.ServiceListLoader;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must call setContentView(int) before using any view field or static balance helper,
 * because those views are looked up only there. The header views and the progress dialog are
 * static, so they refer to whichever page most recently set its content, and static helpers such
 * as refreshBalanceDisplay update that page.
 */
public class BasePage extends AppCompatBaseActivity {
    /**
     * Inflated from the base layout in setContentView and installed as the activity's root; the
     * drawer button opens it and the drawer click handler closes it.
     */
    public DrawerLayout drawerLayout;
    /**
     * Filled by buildDrawerMenu; taps are routed by the visible title text of the tapped row, not
     * by its position.
     */
    public ListView drawerList;
    /**
     * Set by validatePin each time it returns false and left unchanged when it returns true, so
     * read it only right after a false result.
     */
    public static String pinErrorMessage = "";
    public static HashMap<String, Integer> paymentModeIds;
    /**
     * Passed to DefaultRetryPolicy(timeoutMillis, 1, 1) in the Volley requests below. The first
     * attempt waits 60000 ms, and the single retry grows the timeout by the backoff multiplier of
     * 1 to 120000 ms.
     */
    public static int timeoutMillis = 60 * 1000;    // request timeout 1 min
    public static int selectedPosition;
    /**
     * One dialog for the whole process. showProgressDialog replaces it on each call, and
     * dismissProgress, isProgressShowing and showErrorDialog all act on the latest one.
     */
    static ProgressDialog progressDialog;
    /**
     * Static so that static helpers like refreshBalanceDisplay can reach them. initHomeScreen
     * reassigns them on every page, and they stay null until the first page has set its content.
     */
    static TextView headerUserName;
    static TextView userBalance;
    static TextView userType;
    static TextView headerEdit;
    static TextView userDiscount;
    static TextView userOutstanding;
    static TextView balanceText;
    static TextView titleText;
    static TextView dmrBalance;
    DbHelper dbHelper;
    ImageView drawerButton;
    /**
     * Filled from string resources in initHomeScreen and used as drawer titles by buildDrawerMenu,
     * so they must be loaded before buildDrawerMenu runs.
     */
    String balanceLabel, contactUsLabel, syncUserLabel, logoutLabel, ctcRequestLabel, settingLabel, notificationLabel, shareLabel, rateUsLabel;
    SessionManage sessionManage;
    /**
     * Kept as fields because each loader's callback starts the next loader in the refresh and sync
     * chains; every click builds the chain anew and overwrites them.
     */
    MemberListRequest memberListLoader;
    PatternListLoader patternListLoader;
    GroupListLoader groupListLoader;
    NewsRequest newsLoader;
    BalanceLoader balanceLoader;
    PaymentModeLoader paymentModeLoader;
    DrawerItem drawerItem;
    DrawerAdapter drawerAdapter;
    ArrayList<DrawerItem> drawerItems;
    ImageView notificationIcon, refreshIcon;
    LinearLayout titleLayout, homeToolbar;

    /**
     * Five icons, the same count and order as the labels from loadTopMenuLabels.
     */
    public static int[] getTopMenuIcons() {
        return new int[]{
                DrawableResources.moneytransfer,
                DrawableResources.aeps,
                DrawableResources.scanpay,
                DrawableResources.topuptransfer,
                DrawableResources.pan};

    }

    /**
     * 27 icons, the same count as the 27 labels of loadUtilityLabels and the 27 codes of
     * getUtilityCodes; some icons appear at more than one position.
     */
    public static int[] getUtilityIcons() {
        return new int[]{
                DrawableResources.prepaid,
                DrawableResources.postpaid,
                DrawableResources.dth,
                DrawableResources.bbps,
                DrawableResources.ic_ecommerce,
                DrawableResources.electricity_bills,
                DrawableResources.gas,
                DrawableResources.internate,
                DrawableResources.landline,
                DrawableResources.water,
                DrawableResources.fastag,
                DrawableResources.ic_insurance,
                DrawableResources.emi,
                DrawableResources.loanemi,
                DrawableResources.edufees,
                DrawableResources.cabletv,
                DrawableResources.municipalser,
                DrawableResources.hospital,
                DrawableResources.subfees,
                DrawableResources.subfees,
                DrawableResources.edufees,
                DrawableResources.lpggas,
                DrawableResources.emi,
                DrawableResources.broadban,
                DrawableResources.creditcard,
                DrawableResources.municipaltax,
                DrawableResources.entertainment};
    }

    /**
     * Ten icons, the same count as the labels from loadMemberMenuLabels.
     */
    public static int[] getMemberMenuIcons() {
        return new int[]{
                DrawableResources.registration,
                DrawableResources.topuptransfer,
                DrawableResources.ic_trnrequestlist,
                DrawableResources.voucherentry,
                DrawableResources.ic_vouchersummary,
                DrawableResources.ic_wallet,
                DrawableResources.topuptransfer,
                DrawableResources.ic_memberlist,
                DrawableResources.ic_lastrecharge,
                DrawableResources.scanpay};
    }

    /**
     * 27 codes, one for each entry of getUtilityIcons and loadUtilityLabels; "449" appears at two
     * positions.
     */
    public static String[] getUtilityCodes() {
        return new String[]{
                "401",
                "403",
                "402",
                "466",
                "421",
                "440",
                "442",
                "445",
                "441",
                "444",
                "453",
                "443",
                "447",
                "457",
                "449",
                "450",
                "452",
                "454",
                "456",
                "451",
                "449",
                "455",
                "464",
                "458",
                "459",
                "460",
                "461"
        };
    }

    /**
     * Five codes, the same count as the top-menu icons and labels.
     */
    public static String[] getReportCodes() {
        return new String[]{
                "415",
                "424",
                "438",
                "439",
                "436"
        };
    }

    /**
     * Ten codes. Each shares its position and its last two digits with the entry of
     * getRechargeCodes at that position; for example "311" and "211" are both third.
     */
    public static String[] getStatusCodes() {
        return new String[]{
                "301",
                "302",
                "311",
                "304",
                "305",
                "303",
                "318",
                "319",
                "321",
                "317"
        };
    }

    /**
     * Besides returning the ten labels, it stores each one in a static field of AppStrings, so it
     * also refreshes those shared labels for other screens. Member type "1" picks
     * lbl_sdmemberdebit for the debit label, "2" picks lbl_memberdtdebit and any other value picks
     * txt_mdebit. A null member type throws.
     */
    public static String[] loadMemberMenuLabels(Context context) {
        AppStrings.registrationLabel = context.getResources().getString(R.string.txt_Registration);
        AppStrings.topupLabel = context.getResources().getString(R.string.txt_topup);
        AppStrings.topupRequestListLabel = context.getResources().getString(R.string.topuprequestlist);
        AppStrings.voucherLabel = context.getResources().getString(R.string.txt_voucher);
        AppStrings.voucherSummaryLabel = context.getResources().getString(R.string.txt_vouchersummary);
        if (UserSession.getMemberType().equals("1"))
            AppStrings.memberDebitLabel = context.getResources().getString(R.string.lbl_sdmemberdebit);
        else if (UserSession.getMemberType().equals("2"))
            AppStrings.memberDebitLabel = context.getResources().getString(R.string.lbl_memberdtdebit);
        else AppStrings.memberDebitLabel = context.getResources().getString(R.string.txt_mdebit);

        AppStrings.walletTransferLabel = context.getResources().getString(R.string.txt_wallet_transfer);
        AppStrings.lowBalanceMemberListLabel = context.getResources().getString(R.string.txt_lowbalmemlist);
        AppStrings.addOutstandingLabel = context.getResources().getString(R.string.add_outstanding);
        AppStrings.addMoneyLabel = context.getResources().getString(R.string.addmoney);

        String[] memberMenuList = new String[]{
                AppStrings.registrationLabel,
                AppStrings.topupLabel,
                AppStrings.topupRequestListLabel,
                AppStrings.voucherLabel,
                AppStrings.voucherSummaryLabel,
                AppStrings.memberDebitLabel,
                AppStrings.walletTransferLabel,
                AppStrings.lowBalanceMemberListLabel,
                AppStrings.addOutstandingLabel,
                AppStrings.addMoneyLabel,
        };
        return memberMenuList;
    }

    /**
     * Also rewrites AppStrings.addMoneyLabel and walletTransferLabel, which the member-menu
     * loaders set from the same resources, so the order of these calls does not change those two
     * values.
     */
    public static String[] loadTopMenuLabels(Context context) {
        AppStrings.moneyTransferLabel = context.getResources().getString(R.string.mtransfer);
        AppStrings.aepsLabel = context.getResources().getString(R.string.aeps);
        AppStrings.addMoneyLabel = context.getResources().getString(R.string.addmoney);
        AppStrings.walletTransferLabel = context.getResources().getString(R.string.txt_wallet_transfer);
        AppStrings.panCardLabel = context.getResources().getString(R.string.txt_pancard);

        String[] topMenuList = new String[]{
                AppStrings.moneyTransferLabel,
                AppStrings.aepsLabel,
                AppStrings.addMoneyLabel,
                AppStrings.walletTransferLabel,
                AppStrings.panCardLabel,
        };
        return topMenuList;
    }

    /**
     * Returns 27 labels in the order of getUtilityIcons and also stores every one in AppStrings.
     * educationLabel and educationFeesLabel come from the same resource, so positions 14 and 20
     * show the same text.
     */
    public static String[] loadUtilityLabels(Context context) {
        AppStrings.prepaidLabel = context.getResources().getString(R.string.lbl_prepaid);
        AppStrings.dthLabel = context.getResources().getString(R.string.lbl_dth);
        AppStrings.postpaidLabel = context.getResources().getString(R.string.lbl_postpaid);
        AppStrings.bbpsLabel = context.getResources().getString(R.string.lbl_bbps);
        AppStrings.ecommerceLabel = context.getResources().getString(R.string.ecommerce);
        AppStrings.electricityLabel = context.getResources().getString(R.string.lbl_electricity);
        AppStrings.gasLabel = context.getResources().getString(R.string.lbl_gas);
        AppStrings.internetLabel = context.getResources().getString(R.string.lbl_internet);
        AppStrings.landlineLabel = context.getResources().getString(R.string.lbl_landline);
        AppStrings.waterLabel = context.getResources().getString(R.string.lbl_water);
        AppStrings.otherUtilityLabel = context.getResources().getString(R.string.lbl_otherutility);
        AppStrings.insuranceLabel = context.getResources().getString(R.string.lbl_insurance);
        AppStrings.emiCollectionLabel = context.getResources().getString(R.string.lbl_emicollection);
        AppStrings.otherServiceLabel = context.getResources().getString(R.string.lbl_otherservice);
        AppStrings.loanEmiLabel = context.getResources().getString(R.string.lbl_loanemi);
        AppStrings.educationLabel = context.getResources().getString(R.string.lbl_education);
        AppStrings.cableTvLabel = context.getResources().getString(R.string.lbl_cabletv);
        AppStrings.municipalTaxLabel = context.getResources().getString(R.string.lbl_municipaltax);
        AppStrings.hospitalLabel = context.getResources().getString(R.string.lbl_hospital);
        AppStrings.subscriptionLabel = context.getResources().getString(R.string.lbl_subscription);
        AppStrings.housingSocietyLabel = context.getResources().getString(R.string.lbl_housingsociety);
        AppStrings.educationFeesLabel = context.getResources().getString(R.string.lbl_education);
        AppStrings.lpgGasLabel = context.getResources().getString(R.string.lbl_lpggas);
        AppStrings.loanInstallmentLabel = context.getResources().getString(R.string.lbl_loaninstallment);
        AppStrings.broadbandBillLabel = context.getResources().getString(R.string.lbl__broadbandbill);
        AppStrings.creditCardLabel = context.getResources().getString(R.string.lbl_creditcard);
        AppStrings.municipalServicesLabel = context.getResources().getString(R.string.lbl_municiplesr);
        AppStrings.entertainmentLabel = context.getResources().getString(R.string.lbl_entertainment);

        String[] utilityMenuList = new String[]{
                AppStrings.prepaidLabel,
                AppStrings.postpaidLabel,
                AppStrings.dthLabel,
                AppStrings.bbpsLabel,
                AppStrings.ecommerceLabel,
                AppStrings.electricityLabel,
                AppStrings.gasLabel,
                AppStrings.internetLabel,
                AppStrings.landlineLabel,
                AppStrings.waterLabel,
                AppStrings.otherServiceLabel,
                AppStrings.insuranceLabel,
                AppStrings.emiCollectionLabel,
                AppStrings.loanEmiLabel,
                AppStrings.educationLabel,
                AppStrings.cableTvLabel,
                AppStrings.municipalTaxLabel,
                AppStrings.hospitalLabel,
                AppStrings.subscriptionLabel,
                AppStrings.housingSocietyLabel,
                AppStrings.educationFeesLabel,
                AppStrings.lpgGasLabel,
                AppStrings.loanInstallmentLabel,
                AppStrings.broadbandBillLabel,
                AppStrings.creditCardLabel,
                AppStrings.municipalServicesLabel,
                AppStrings.entertainmentLabel

        };
        return utilityMenuList;
    }

    /**
     * Works like loadMemberMenuLabels, with the same member-type choice of debit label, but
     * returns nine labels. The low-balance member list label is left out and its AppStrings field
     * is not touched.
     */
    public static String[] loadMemberMenuLabelsShort(Context context) {
        AppStrings.registrationLabel = context.getResources().getString(R.string.txt_Registration);
        AppStrings.topupLabel = context.getResources().getString(R.string.txt_topup);
        AppStrings.topupRequestListLabel = context.getResources().getString(R.string.topuprequestlist);
        AppStrings.voucherLabel = context.getResources().getString(R.string.txt_voucher);
        AppStrings.voucherSummaryLabel = context.getResources().getString(R.string.txt_vouchersummary);
        if (UserSession.getMemberType().equals("1"))
            AppStrings.memberDebitLabel = context.getResources().getString(R.string.lbl_sdmemberdebit);
        else if (UserSession.getMemberType().equals("2"))
            AppStrings.memberDebitLabel = context.getResources().getString(R.string.lbl_memberdtdebit);
        else AppStrings.memberDebitLabel = context.getResources().getString(R.string.txt_mdebit);
        AppStrings.walletTransferLabel = context.getResources().getString(R.string.txt_wallet_transfer);
        AppStrings.addOutstandingLabel = context.getResources().getString(R.string.add_outstanding);
        AppStrings.addMoneyLabel = context.getResources().getString(R.string.addmoney);
        String[] memberMenuList = new String[]{
                AppStrings.registrationLabel,
                AppStrings.topupLabel,
                AppStrings.topupRequestListLabel,
                AppStrings.voucherLabel,
                AppStrings.voucherSummaryLabel,
                AppStrings.memberDebitLabel,
                AppStrings.walletTransferLabel,
                AppStrings.addOutstandingLabel,
                AppStrings.addMoneyLabel,
        };
        return memberMenuList;
    }

    /**
     * Ten codes in the same order as getStatusCodes, with matching last two digits at each
     * position.
     */
    public static String[] getRechargeCodes() {
        return new String[]{
                "201",
                "202",
                "211",
                "204",
                "205",
                "203",
                "218",
                "219",
                "221",
                "217"
        };
    }

    /**
     * Reads the rows that DbHelper.getRowsByServiceIds returns for the id list "1,2,3" and turns
     * them into OperatorItem entries. An "All" item with icon 0 and empty ids goes first, but only
     * when the cursor has at least one row: three rows give four items, and no rows give an empty
     * list.
     */
    public ArrayList<OperatorItem> loadServiceList(Context context) {
        Cursor service;
        dbHelper = new DbHelper(context);
        String index = "1,2,3";
        service = dbHelper.getRowsByServiceIds(DbHelper.SERVICE_TABLE, index);

        ArrayList<OperatorItem> serviceList = new ArrayList<OperatorItem>();
        if (service != null && service.getCount() > 0) {
            service.moveToFirst();
            int i = 0;
            do {
                // The counter i is 0 only on the first pass, which keeps the "All" item to a
                // single leading entry.
                if (i == 0) {
                    OperatorItem objServiceItem = new OperatorItem();
                    objServiceItem.setIcon(0);
                    objServiceItem.setServiceName("All");
                    objServiceItem.setSmsCode("");
                    objServiceItem.setOperatorId("");
                    objServiceItem.setServiceId("");
                    serviceList.add(objServiceItem);
                }
                String operatorId = service.getString(service.getColumnIndex("OperatorID"));
                String serviceName = service.getString(service.getColumnIndex("ServiceName"));
                String serviceSmsCode = service.getString(service.getColumnIndex("SMSCode"));
                String serviceId = service.getString(service.getColumnIndex("ServiceID"));


                OperatorItem objServiceItem = new OperatorItem();
                // Each real row gets the placeholder icon resource; only the leading "All" item
                // has icon 0.
                objServiceItem.setIcon(DrawableResources.imagenotavailable);
                objServiceItem.setServiceName(serviceName);
                objServiceItem.setSmsCode(serviceSmsCode);
                objServiceItem.setOperatorId(operatorId);
                objServiceItem.setServiceId(serviceId);

                serviceList.add(objServiceItem);
                i = i + 1;
            } while (service.moveToNext());
        }
        // Closed whether or not it had rows; the list holds only strings copied out of it, so
        // nothing needs the cursor afterwards.
        if (service != null) {
            service.close();
        }

        return serviceList;
    }

    /**
     * Builds operator items for the given id list. Unless servicePrefix is exactly "OperatorGrid",
     * a header item titled with lbl_operator and empty ids is placed first, once. A null
     * servicePrefix or calledFrom throws.
     */
    public ArrayList<OperatorItem> loadOperatorServices(Context context, String index, String calledFrom, String servicePrefix) {
        Cursor service;
        dbHelper = new DbHelper(context);
        service = dbHelper.getRowsByServiceIds(DbHelper.SERVICE_TABLE, index);

        ArrayList<OperatorItem> serviceList = new ArrayList<OperatorItem>();
        if (service != null && service.getCount() > 0) {
            service.moveToFirst();
            int i = 0;
            do {
                String planLink = "";
                if (!servicePrefix.equals("OperatorGrid") && i == 0) {
                    OperatorItem thead = new OperatorItem();
                    thead.setIcon(0);
                    thead.setServiceName(context.getResources().getString(R.string.lbl_operator));
                    thead.setSmsCode("");
                    thead.setOperatorId("");
                    thead.setServiceId("");
                    thead.setCustomerCare("");
                    serviceList.add(thead);
                }
                String operatorId = service.getString(service.getColumnIndex("OperatorID"));
                String serviceName = service.getString(service.getColumnIndex("ServiceName"));
                String serviceSmsCode = service.getString(service.getColumnIndex("SMSCode"));
                String serviceId = service.getString(service.getColumnIndex("ServiceID"));
                String opeCuCare = service.getString(service.getColumnIndex("OpeCuCare"));
                // The plan link column is read only when calledFrom is "pr", in any letter case,
                // so other callers get an empty plan link and need no PLANS_LINK column in the
                // result.
                if (calledFrom.equalsIgnoreCase("pr")) {
                    planLink = service.getString(service.getColumnIndex("PLANS_LINK"));
                }
                OperatorItem objServiceItem = new OperatorItem();
                objServiceItem.setServiceName(serviceName);
                objServiceItem.setSmsCode(serviceSmsCode);
                objServiceItem.setOperatorId(operatorId);
                objServiceItem.setServiceId(serviceId);
                objServiceItem.setPlanLink(planLink);
                objServiceItem.setCustomerCare(opeCuCare);
                serviceList.add(objServiceItem);
                i = i + 1;
            } while (service.moveToNext());
        }
        if (service != null) {
            service.close();
        }

        return serviceList;
    }

    /**
     * Compresses the image into memory and returns the bytes as Base64. Base64.DEFAULT inserts
     * line breaks, so the text spans several lines for any larger image; the quality value is
     * ignored for PNG.
     */
    public static String encodeBitmapToBase64(Bitmap image, Bitmap.CompressFormat compressionFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressionFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Does nothing when no dialog has been shown yet or it is already hidden, so callers may
     * invoke it before showing errors without checking first.
     */
    public static void dismissProgress() {
        if (BasePage.progressDialog != null && BasePage.progressDialog.isShowing())
            progressDialog.cancel();
    }

    /**
     * Reads the same "dd-MM-yyyy HH:mm:ss" layout that currentDateTime writes, so that output
     * parses back. Any failure, including null input or text in another layout, is printed and
     * yields null. SimpleDateFormat is lenient by default, so a day of 32 rolls into the next
     * month instead of failing.
     */
    public static Date parseDateTime(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());

            date = sdf.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Asks the system print service to print the page shown in the WebView as a job named
     * "Document" with default attributes, leaving the choice of printer and paper to the system
     * print screen.
     */
    private static void printWebView(Context context, WebView webView) {
        PrintManager printManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printAdapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            printAdapter = webView.createPrintDocumentAdapter("Document");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Malformed base64 throws IllegalArgumentException. Valid base64 that is not an image yields
     * null, which saveBitmap treats as nothing to save.
     */
    public static Bitmap decodeBase64Bitmap(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Uses the device's default time zone and the layout that parseDateTime reads.
     */
    public static String currentDateTime() {
        String DATE_FORMAT_NOW = "dd-MM-yyyy HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.getDefault());
        Date date = new Date();

        return sdf.format(date);
    }

    /**
     * Returns true as soon as any network reports CONNECTED. That says nothing about reaching the
     * server, which is why getVolleyErrorMessage still separates offline from a connection error.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfos = cm.getAllNetworkInfo();
            if (netInfos != null) {
                for (NetworkInfo ni : netInfos) {
                    Log.i("Class", ni.getState().toString());
                    // Returns at the first network in CONNECTED state; later entries are not
                    // examined, and the log above has shown only the states up to that one.
                    if (ni.getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Null gives false; otherwise the whole text must match the platform's e-mail pattern, not
     * just a part of it.
     */
    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Local broadcasts stay inside this process; pair each registration with
     * unregisterLocalReceiver using the same receiver object.
     */
    public static void registerLocalReceiver(Context context, BroadcastReceiver r, String action) {
        LocalBroadcastManager manger = LocalBroadcastManager.getInstance(context);
        manger.registerReceiver(r, new IntentFilter(action));
    }

    /**
     * Returns true unless a listed permission is found denied. Below Lollipop, with a null context
     * or null list, or with no permissions given, nothing is checked and the result is true. From
     * API level S_V2 on, the external storage read and write permissions are skipped; for example,
     * asking for WRITE_EXTERNAL_STORAGE and CAMERA there checks only CAMERA.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null && permissions != null) {
            for (String permission : permissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 && (Objects.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE) || Objects.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)))
                    continue;
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes session values into the static views bound by initHomeScreen, so it throws if no page
     * has set its content yet. A balance containing "|" holds two parts: "500|200" shows "Prepaid
     * & Dth Balance : 500" on one line and "All Other services balance : 200" on the next.
     */
    public static void refreshBalanceDisplay() {
        userOutstanding.setText(UserSession.getOutstanding());
        dmrBalance.setText(UserSession.getDmrBalance());
        String serviceBal = UserSession.getBalance();
        if (serviceBal.contains("|")) {
            String[] sBal = serviceBal.split("\\|");
            String rchBal = sBal[0];
            String utiBal = sBal[1];
            balanceText.setText("Prepaid & Dth Balance : " + rchBal + "\n " + "All Other services balance : " + utiBal);
        } else balanceText.setText(UserSession.getBalance());
    }

    /**
     * Creates a new non-cancelable spinner on each call and stores it in the shared field. It goes
     * away only through dismissProgress or showErrorDialog.
     */
    public static void showProgressDialog(Context context) {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Called after show() because the progress dialog builds its own content when first
            // shown; setting the layout afterwards replaces that content with the custom one.
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

        } catch (ClassCastException e) {
            // A ClassCastException while building the spinner shows a generic error dialog
            // instead.
            e.printStackTrace();
            showErrorDialog(context, context.getResources().getString(R.string.error_occured), DrawableResources.error);
        }
    }

    public static boolean isProgressShowing() {
        return BasePage.progressDialog != null && BasePage.progressDialog.isShowing();
    }

    /**
     * Returns a SOAP 1.2 envelope. Its header carries the session's SOAP user id and password, and
     * its body is an element named after methodName holding the request in sRequest. The request
     * is URL-encoded first, so "<A>1</A>" with "GetX" yields an sRequest of "%3CA%3E1%3C%2FA%3E"
     * inside a GetX element, and a space becomes "+". If encoding throws, the error is logged and
     * null is returned.
     */
    public static String buildSoapRequest(String requestString, String methodName) {
        String str = null;
        try {
            requestString = URLEncoder.encode(requestString, "utf-8");
            str = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Header><NRSoapHeader xmlns=\"http://tempuri.org/\"><UserID>" + UserSession.getSoapUserId() + "</UserID><Password>" + UserSession.getSoapPassword() + "</Password><Version>1.0</Version></NRSoapHeader></soap:Header><soap:Body><" + methodName + " xmlns=\"http://tempuri.org/\"><sRequest>" + requestString + "</sRequest></" + methodName + "></soap:Body></soap:Envelope>";
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return str;

    }

    /**
     * Keeps only the text from the first "{" to the last "}", so a JSON payload wrapped in the
     * SOAP reply parses: <r>{"a":1}</r> gives {"a":1}. Null input, text without braces or invalid
     * JSON is printed and yields null.
     */
    public static JSONObject parseJsonObject(String response) {
        JSONObject jsonObject = null;

        try {
            response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);

            jsonObject = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Uses the static title views bound by initHomeScreen. It shows the title bar but, unlike
     * setupToolbar, does not hide the home bar.
     */
    public void showTitle(String toolBarTitle) {
        titleLayout.setVisibility(View.VISIBLE);
        titleText.setText(toolBarTitle);
    }

    /**
     * Inner pages show the title bar in place of the home bar that openNotificationList shows.
     */
    public void setupToolbar() {
        homeToolbar.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the page to the home toolbar and makes the notification icon open the notification
     * list. That activity is named by an explicit package and class name rather than by this app's
     * package, so it starts only where that component exists.
     */
    public void openNotificationList() {
        homeToolbar.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        notificationIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClassName("com.daldevel", "com.daldevel.NotificationList");
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
    }

    /**
     * Hides any progress spinner first so the non-cancelable spinner does not stay over the
     * message, then shows a non-cancelable dialog titled with the app name and an Ok button. The
     * dialog is kept in AppStrings.alertDialog so other code can reach it.
     */
    public static void showErrorDialog(Context context, String message, int iconResId) {

        try {
            dismissProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message).setTitle(AppConfig.getAppName()).setIcon(iconResId).setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AppStrings.alertDialog = builder.create();
            AppStrings.alertDialog.setCancelable(false);
            AppStrings.alertDialog.show();
        } catch (NullPointerException npe) {
            // NullPointerException and IllegalStateException are printed and thrown again as new
            // instances of the same type; any other exception below is printed and swallowed.
            npe.printStackTrace();
            throw new NullPointerException();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
            throw new IllegalStateException();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of registerLocalReceiver; pass the same receiver object.
     */
    public static void unregisterLocalReceiver(Context context, BroadcastReceiver r) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(r);
    }

    /**
     * Updates the static balance views, then broadcasts "home_bal_update" with isBal true and
     * isNews false. The news refresh sends the same action with the flags reversed and a "news"
     * extra, so listeners tell the two apart by these extras.
     */
    public static void sendBalanceUpdate(Context context) {
        refreshBalanceDisplay();
        Intent balanceIntent = new Intent("home_bal_update");
        balanceIntent.putExtra("isBal", true);
        balanceIntent.putExtra("isNews", false);
        LocalBroadcastManager.getInstance(context).sendBroadcast(balanceIntent);
    }

    /**
     * The wallet was charged, so the balance is fetched again while the message shows; OK goes
     * back (onBackPressed).
     */
    protected void showDone(String message) {
        new BalanceLoader(this, new StringResultCallback() {
            @Override
            public void onResult(String balance) {
                sendBalanceUpdate(BasePage.this);
            }
        }, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", "FALSE").load("GetBalance");
        // The dialog is built and shown at once, without waiting for the balance request above to
        // answer; that answer only refreshes the balance views.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.success);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        builder.show();
    }

    /**
     * Only the fully mounted read-write state counts; read-only media return false.
     */
    public boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * True when amt is below the session's minimum limit: with a limit of "10", 9.5 gives true and
     * 10 gives false. A limit that does not parse throws NumberFormatException, and a null amt
     * throws on unboxing.
     */
    public boolean isAmountBelowLimit(Double amt) {
        double minCount = Double.parseDouble(UserSession.getMinimumLimit());

        return !(amt >= minCount);

    }

    /**
     * Checks in a fixed order and stops at the first failure, setting pinErrorMessage for it:
     * empty input, then a length other than 4, then a mismatch with the session's stored PIN. For
     * example "12" gets the four-digit message. A null smsPin throws.
     */
    public boolean validatePin(Context context, String smsPin) {
        boolean isValidate;
        String strSmsPin = UserSession.getSmsPin();
        if (smsPin.isEmpty()) {
            pinErrorMessage = context.getResources().getString(R.string.plsentersmspin);
            isValidate = false;
        } else if (smsPin.length() != 4) {
            pinErrorMessage = context.getResources().getString(R.string.plsdigitsmspin);
            isValidate = false;
        } else if (!smsPin.equals(strSmsPin)) {
            pinErrorMessage = context.getResources().getString(R.string.pinentercorrect);
            isValidate = false;
        } else {
            isValidate = true;
        }

        return isValidate;
    }

    /**
     * Shows a non-cancelable update dialog when isAmountBelowLimit(version) is true, that is, when
     * version is under the session's minimum limit. With a limit of "2.5", version 2.4 shows it
     * and 2.5 does not. Ok closes the dialog and opens the session's update URL with ACTION_VIEW;
     * failures while showing the dialog are printed and ignored.
     */
    public void showMandatoryUpdate(final Context context, double version) {

        isVersionOutdated(version);
        boolean isUnderLimit = isAmountBelowLimit(version);
        getPackageName();
        if (isUnderLimit) {
            try {
                new AlertDialog.Builder(context).setMessage("Please Update Application. It's Mandatory").setTitle(AppConfig.getAppName()).setIcon(DrawableResources.error).setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UserSession.getUpdateUrl())));
                            }
                        }).create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True when version is below the session's latest version: with "3.1" stored, 3.0 gives true
     * and 3.1 gives false. The stored value must parse as a number, or NumberFormatException is
     * thrown.
     */
    public boolean isVersionOutdated(double version) {
        double appVersion = Double.parseDouble(UserSession.getLatestVersion());
        return !(version >= appVersion);

    }

    /**
     * Builds an HTML receipt in an offscreen WebView and sends it to the print service once it has
     * loaded. The WebView is never attached to a layout; loading the page fires onPageFinished,
     * which calls printWebView. The six arguments fill the Txn No., Txn Date, Service, Cust ID/No,
     * Status and Amount rows as given, and the session user name is printed above the table.
     */
    public void printReceipt(final Context context, String txnid, String txnDate, String service, String custNo, String status, String amount) {

        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                printWebView(context, view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps any navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }
        });

        String date = "";
        Calendar c = Calendar.getInstance();
        // A fixed zone, so the generated time on the receipt does not follow the device's zone
        // setting.
        TimeZone tz = TimeZone.getTimeZone("Asia/Calcutta");
        c.setTimeZone(tz);
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        // Calendar months start at 0, so month index 2 becomes 3 here.
        mMonth = mMonth + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mHour = c.get(java.util.Calendar.HOUR_OF_DAY);
        int mMin = c.get(Calendar.MINUTE);
        // The fields are not zero-padded, so a time reads like 9:5:7.
        int mSecond = c.get(Calendar.SECOND);
        date = " at " + String.valueOf(mDay) + "/" + String.valueOf(mMonth) + "/" + String.valueOf(mYear) + "   " + String.valueOf(mHour) + ":" + String.valueOf(mMin) + ":" + String.valueOf(mSecond);
        // Literal HTML; the argument values and the date line are pasted between fixed markup, so
        // the receipt shows them exactly as passed in.
        String text = "<!DOCTYPE html><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title></title><style type=\"text/css\" media=\"print\">\n" +
                "        @page {\n" +
                "            size: auto; /* auto is the initial value */\n" +
                "            margin: 0mm; /* this affects the margin in the printer settings */\n" +
                "        }\n" +
                "\n" +
                "        html {\n" +
                "            background-color: #FFFFFF;\n" +
                "            margin: 0px; /* this affects the margin on the html before sending to printer */\n" +
                "        }\n" +
                "    </style>\n" +
                "    <style type=\"text/css\">\n" +
                "        .auto-style2 {\n" +
                "            text-align: justify;\n" +
                "        }\n" +
                "\n" +
                "        .auto-style4 {\n" +
                "            text-align: right;\n" +
                "            height: 2px;\n" +
                "            margin-top: 0px;\n" +
                "        }\n" +
                "\n" +
                "        tr {\n" +
                "            border-bottom: 1px solid black;\n" +
                "            border-collapse: collapse;\n" +
                "        }\n" +
                "\n" +
                "        \u200b.newStyle1 {\n" +
                "            font-family: Georgia, \"Times New Roman\", Times, serif;\n" +
                "        }\n" +
                "\n" +
                "        .newStyle2 {\n" +
                "            border-collapse: collapse;\n" +
                "        }\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body onload=\"gotoHtml()\">\n" +
                "    <table style=\"width: auto; margin: 0px auto auto auto; border: none; height: 100%;\">\n" +
                "        <tr style=\"border: none;\">\n" +
                "            <td class=\"auto-style2\" style=\"text-align:center;\">\n" +
                "                <img alt=\"logo\" longdesc=\"logo comp\" src=\"file:///android_asset/images/icon.png\" style=\"width:100px; height:34px;\" />\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr style=\"border: none;\">\n" +
                "            <td class=\"auto-style2\" style=\"text-align:center;\">\n" +
                "                <h5 class=\"auto-style4\" style=\"text-align:center;\"></h5>\n" +
                "                <div style=\"height: 15px; width:100%;\">\n" +
                "                    <h4 class=\"auto-style4\" style=\"text-align:center;\">\n" +
                "                        <b><font color=\"blue\"><i>PAYMENT RECEIPT</i> </font></b>\n" +
                "                    </h4>\n" +
                "                </div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"text-align: center\" id=\"txtFooter\">\n" +
                "                <font name=\"Times new Roman\"> <span class=\"newStyle1\"></span> " + UserSession.getUserName() + "</font>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <table style=\"width: 250px; padding: 3px 3px 3px 3px; border-top: none; border: 1px solid black; margin-bottom: auto; border-radius: 10px 10px; align:center;\">\n" +
                "                    <tr style=\"border: none;padding:0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Txn No.</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtTID\" colspan=\"2\" style=\"font-size: 14px;\">" + txnid + "</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Txn Date</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtTxDate\" style=\"font-size: 14px;\">" + txnDate + "</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: none;padding:0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Service</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtSN\" style=\"font-size: 14px;\">" + service + "</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Cust ID/No </td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtCustMob\" style=\"font-size: 14px;\">" + custNo + "</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Status</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtStatus\" style=\"font-size: 14px;\">" + status + "</td>\n" +
                "                    </tr>\n" +
                "                    <tr style=\"border: 0px;\">\n" +
                "                        <td class=\"newStyle2\" style=\"font-size: 14px;\">Amount</td>\n" +
                "                        <td class=\"auto-style2\">:</td>\n" +
                "                        <td id=\"txtAmt\" style=\"font-size: 14px;\">" + amount + "</td>\n" +
                "                    </tr>\n" +
                "                </table>\n" +
                "        <tr>\n" +
                "    <table style=\"width: 100%;\">\n" +
                "        <tr>\n" +
                "            <td>\n" +
                "                <div style=\"height:12px\"></div>\n" +
                "            </td>\n" +
                "        </tr>\n" +
                "        <tr>\n" +
                "            <td style=\"text-align: center;\" id=\"txtFooter\">Receipt generated data and time " + date + "<font name=\"Times new Roman\"> <span class=\"newStyle1\"></span> </font></td>\n" +
                "        </tr>\n" +
                "    </table>\n" +
                "</body>\n" +
                "</html>";


        // With a null base URL the string itself is loaded as the page, and the finished load is
        // what triggers printing.
        webView.loadDataWithBaseURL(null, text, "text/HTML", "UTF-8", null);

    }

    /**
     * Reads the number of the contact picked in the result intent and returns only its digits,
     * keeping the last ten. For example "+1 (234) 567-8901" gives "12345678901" and then
     * "2345678901". A null cursor or a null number yields "".
     */
    public String getContactNumber(Intent data) {
        Uri contactUri = data.getData();
        Pattern digitPattern = Pattern.compile("\\d+");
        String[] projection = {"display_name", "data1", "photo_thumb_uri"};
        Cursor contact = getContentResolver().query(contactUri, projection, null, null, null);
        String number = "";
        if (contact != null) {
            contact.moveToFirst();
            int nameIndex = contact.getColumnIndex("display_name");
            int numberIndex = contact.getColumnIndex("data1");
            contact.getString(nameIndex);
            String rawNumber = contact.getString(numberIndex);
            if (rawNumber != null) {
                Matcher matcher = digitPattern.matcher(rawNumber);
                // Joins every run of digits, dropping spaces, dashes, brackets and plus signs.
                while (matcher.find()) {
                    number = number + matcher.group(0);
                }
            }
            // keep only the last 10 digits
            if (number.length() > 10) {
                number = number.substring(number.length() - 10, number.length());
            }
            contact.close();
        }
        return number;
    }

    /**
     * For content URIs it asks the provider for the display name; otherwise, or when that name is
     * absent, it takes the part of the URI path after the last "/". For example a path ending in
     * /docs/a.pdf gives "a.pdf", and a path without "/" is returned whole.
     */
    public String getFileName(Uri uri, Context context) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex("_display_name"));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // fall back to the last path segment
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Called from setContentView after the page layout is inside the drawer frame, so every view
     * id looked up here must exist in that combined layout, or the setText and listener calls that
     * follow throw. Labels are read before buildDrawerMenu uses them, and the static views are
     * bound before the balance text is set.
     */
    protected void initHomeScreen() {
        balanceLabel = getResources().getString(R.string.balance);
        notificationLabel = getResources().getString(R.string.notification_txt);
        AppStrings.complaintLabel = getResources().getString(R.string.txt_complaint);
        AppStrings.complaintStatusLabel = getResources().getString(R.string.txt_complaint_status);
        settingLabel = getResources().getString(R.string.setting);
        contactUsLabel = getResources().getString(R.string.contactus);
        syncUserLabel = getResources().getString(R.string.syncuser);
        logoutLabel = getResources().getString(R.string.btn_logout);
        shareLabel = getResources().getString(R.string.shareapp);
        rateUsLabel = getResources().getString(R.string.rateus);
        ctcRequestLabel = getResources().getString(R.string.ctc_tequest);
        dbHelper = new DbHelper(this);


        notificationIcon = findViewById(R.id.notification);
        titleLayout = findViewById(R.id.lltitle);
        homeToolbar = findViewById(R.id.hometool);

        drawerButton = findViewById(R.id.draw);
        headerUserName = findViewById(R.id.header_userName);
        userBalance = findViewById(R.id.userBal);
        userType = findViewById(R.id.user_type);
        userDiscount = findViewById(R.id.userDisc);
        userOutstanding = findViewById(R.id.userOutstanding);
        dmrBalance = findViewById(R.id.txt_dmros);
        headerEdit = findViewById(R.id.header_edit);
        drawerList = findViewById(R.id.drawer_list);
        refreshIcon = findViewById(R.id.imgrefresh);

        balanceText = findViewById(R.id.bal);
        titleText = findViewById(R.id.title);

        // Only member types "1", "2" and "3" get a role name; any other value leaves the view's
        // text as the layout set it.
        switch (UserSession.getMemberType()) {
            case "1":
                userType.setText("Super Distributor");
                break;
            case "2":
                userType.setText("Distributor");
                break;
            case "3":
                userType.setText("Retailer");
                break;
        }

        // Empty session values are skipped and leave the AppStrings numbers unchanged; a
        // non-numeric value throws NumberFormatException.
        if (!UserSession.getMemberType().isEmpty())
            AppStrings.memberType = Integer.parseInt(UserSession.getMemberType());
        if (!UserSession.getBaseMemberType().isEmpty())
            AppStrings.baseMemberType = Integer.parseInt(UserSession.getBaseMemberType());
        if (!UserSession.getTypeCode().isEmpty())
            AppStrings.typeCode = Integer.parseInt(UserSession.getTypeCode());

        // Refresh reloads session data from the server. For member types "1" and "2" the chain
        // runs pattern list, group list, member list, payment modes, news, then balance; for any
        // other type it runs service list, news, then balance. Offline, the spinner is hidden and
        // a check-internet error is shown.
        refreshIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    if (BasePage.isNetworkConnected(BasePage.this)) {
                        sessionManage = new SessionManage(BasePage.this);
                        new RefreshHelper(BasePage.this);
                        BasePage.showProgressDialog(BasePage.this);
                        // All six loaders of this chain are built before patternListLoader.load
                        // starts it, because each callback reads the next loader from its field
                        // when it fires.
                        if (UserSession.getMemberType().equals("1") || UserSession.getMemberType().equals("2")) {

                            patternListLoader = new PatternListLoader(BasePage.this, new RecipientCallback() {

                                @Override
                                public void onRecipients(ArrayList<Recipient> recipients) {
                                    groupListLoader.load("GetGroupList");
                                }
                            }, "PATTERNID", "PATTERNNAME");

                            groupListLoader = new GroupListLoader(BasePage.this, new RecipientCallback() {

                                @Override
                                public void onRecipients(ArrayList<Recipient> recipients) {
                                    memberListLoader.load("GetMemberList");
                                }
                            }, "GROUPID", "GROUPNAME");

                            memberListLoader = new MemberListRequest(BasePage.this, new MemberResultCallback() {

                                @Override
                                public void onResult(ArrayList<MemberItem> arrMembers) {
                                    paymentModeLoader.load("GetPaymentMode");
                                }
                            }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID",
                                    "MEMBERCODE", "DMRBAL");

                            paymentModeLoader = new PaymentModeLoader(BasePage.this, new PaymentModeCallback() {

                                @Override
                                public void onPaymentModes(ArrayList<String> arrPaymentMode) {
                                    newsLoader.load("GetNewsList");
                                }
                            }, "ID", "NAME", false);

                            newsLoader = new NewsRequest(BasePage.this, new StringResultCallback() {

                                @Override
                                public void onResult(String news) {
                                    // The news text goes out on the same action as the balance
                                    // update but with isBal false and isNews true. A "token_send"
                                    // broadcast with success_dialog true and progressNeed false
                                    // follows, and only then is the balance fetched.
                                    Intent newsIntent = new Intent("home_bal_update");
                                    newsIntent.putExtra("news", news);
                                    newsIntent.putExtra("isBal", false);
                                    newsIntent.putExtra("isNews", true);
                                    LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(newsIntent);

                                    Intent tokenIntent = new Intent("token_send");
                                    tokenIntent.putExtra("success_dialog", true);
                                    tokenIntent.putExtra("progressNeed", false);
                                    LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(tokenIntent);
                                    balanceLoader.load("GetBalance");
                                }
                            });

                            // Assigned after the news loader that uses it; the news callback reads
                            // this field when it fires, not when the news loader is built.
                            balanceLoader = new BalanceLoader(BasePage.this, new StringResultCallback() {

                                @Override
                                public void onResult(String bal) {
                                    sendBalanceUpdate(BasePage.this);
                                }
                            }, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", "False");

                            patternListLoader.load("GetPatternList", 0);
                        } else {
                            newsLoader = new NewsRequest(BasePage.this, new StringResultCallback() {

                                @Override
                                public void onResult(String news) {
                                    Intent newsIntent = new Intent("home_bal_update");
                                    newsIntent.putExtra("news", news);
                                    newsIntent.putExtra("isBal", false);
                                    newsIntent.putExtra("isNews", true);
                                    LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(newsIntent);

                                    Intent tokenIntent = new Intent("token_send");
                                    tokenIntent.putExtra("success_dialog", true);
                                    tokenIntent.putExtra("progressNeed", false);
                                    LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(tokenIntent);
                                    balanceLoader.load("GetBalance");
                                }
                            });

                            // Other member types skip the member-related lists. This loader starts
                            // before balanceLoader is assigned below; the news callback reads
                            // balanceLoader when it fires, not when the news loader is built.
                            new ServiceListLoader(BasePage.this, new ServiceResultCallback() {

                                @Override
                                public void onServices(ArrayList<OperatorItem> serviceItems) {
                                    newsLoader.load("GetNewsList");
                                }
                            }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID",
                                    false).load("GetServiceList");

                            balanceLoader = new BalanceLoader(BasePage.this, new StringResultCallback() {

                                @Override
                                public void onResult(String bal) {
                                    sendBalanceUpdate(BasePage.this);
                                }
                            }, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", "False");
                        }
                    } else {
                        dismissProgress();
                        showErrorDialog(BasePage.this, BasePage.this.getResources().getString(R.string.checkinternet), DrawableResources.error);
                    }

                } catch (Exception e) {
                    // Any exception while setting up the chain is logged and the spinner is
                    // hidden, so the page is not left behind a non-cancelable dialog.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    dismissProgress();
                }
            }
        });
        headerUserName.setText(UserSession.getUserName());

        userBalance.setText(UserSession.getBalance());

        userDiscount.setText(UserSession.getDiscount());
        userOutstanding.setText(UserSession.getOutstanding());
        dmrBalance.setText(UserSession.getDmrBalance());
        headerEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts the profile screen with an action string made from this app's package
                // name plus ".EditProfile", so an intent filter for that action must be declared.
                Intent i = new Intent(getPackageName() + ".EditProfile");
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        drawerButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("RtlHardcoded")
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        // Start preparing Drawer menu

        buildDrawerMenu();

        // Same split as refreshBalanceDisplay: "500|200" shows the two balances on two lines, and
        // a balance without "|" is shown as it is.
        String serviceBal = UserSession.getBalance();
        if (serviceBal.contains("|")) {
            String[] sBal = serviceBal.split("\\|");
            String rchBal = sBal[0];
            String utiBal = sBal[1];
            balanceText.setText("Prepaid & Dth Balance : " + rchBal + "\nAll Other services Balance : " + utiBal);
        } else balanceText.setText(UserSession.getBalance());


        // Routes drawer taps by the row's visible title. The balance and sync-user titles are
        // handled here; every other title is broadcast as "drawer_menu" with the title in
        // "menu_name" for the page's own listener. Two rows with the same text would take the same
        // route.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {

                // Each row view must be a LinearLayout holding a TextView with id title, as in the
                // drawer row layout, or the casts throw.
                LinearLayout temp = (LinearLayout) view;
                TextView t = (TextView) temp.findViewById(R.id.title);
                String menuName = t.getText().toString();
                if (menuName.equals(getResources().getString(R.string.balance))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    try {
                        if (isNetworkConnected(BasePage.this)) {

                            // Offline, the drawer just closes. Online, the balance is fetched, the
                            // static views are refreshed, and a dialog shows the session's balance
                            // and discount as stored after that fetch.
                            new BalanceLoader(BasePage.this, new StringResultCallback() {

                                @Override
                                public void onResult(String bal) {
                                    String display = "Your Current Balance is " + UserSession.getBalance() + "\nYour Discount is " + UserSession.getDiscount();
                                    sendBalanceUpdate(BasePage.this);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(BasePage.this);
                                    builder.setMessage(display).setCancelable(false).setTitle(AppConfig.getAppName()).setIcon(DrawableResources.information)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    AlertDialog balanceDialog = builder.create();
                                    balanceDialog.show();
                                }
                            }, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", "TRUE").load("GetBalance");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                } else if (menuName.equals(getResources().getString(R.string.syncuser))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    // The spinner is shown only while the activity is not finishing, since a
                    // dialog cannot be attached to a window that is going away.
                    if (!(isFinishing())) {
                        BasePage.showProgressDialog(BasePage.this);
                    }
                    try {
                        if (BasePage.isNetworkConnected(BasePage.this)) {
                            sessionManage = new SessionManage(BasePage.this);

                            // Sync uses the same chains as the refresh icon but stops after news;
                            // no balance request follows the news step.
                            if (UserSession.getMemberType().equals("1") || UserSession.getMemberType().equals("2")) {

                                patternListLoader = new PatternListLoader(BasePage.this, new RecipientCallback() {

                                    @Override
                                    public void onRecipients(ArrayList<Recipient> recipients) {
                                        groupListLoader.load("GetGroupList");
                                    }
                                }, "PATTERNID", "PATTERNNAME");

                                groupListLoader = new GroupListLoader(BasePage.this, new RecipientCallback() {

                                    @Override
                                    public void onRecipients(ArrayList<Recipient> recipients) {
                                        memberListLoader.load("GetMemberList");
                                    }
                                }, "GROUPID", "GROUPNAME");

                                memberListLoader = new MemberListRequest(BasePage.this, new MemberResultCallback() {

                                    @Override
                                    public void onResult(ArrayList<MemberItem> arrMembers) {
                                        paymentModeLoader.load("GetPaymentMode");
                                    }
                                }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID",
                                        "MEMBERCODE", "DMRBAL");

                                paymentModeLoader = new PaymentModeLoader(BasePage.this, new PaymentModeCallback() {

                                    @Override
                                    public void onPaymentModes(ArrayList<String> arrPaymentMode) {
                                        newsLoader.load("GetNewsList");
                                    }
                                }, "ID", "NAME", false);

                                newsLoader = new NewsRequest(BasePage.this, new StringResultCallback() {

                                    @Override
                                    public void onResult(String news) {
                                        Intent newsIntent = new Intent("home_bal_update");
                                        newsIntent.putExtra("news", news);
                                        newsIntent.putExtra("isBal", false);
                                        newsIntent.putExtra("isNews", true);
                                        LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(newsIntent);

                                        Intent tokenIntent = new Intent("token_send");
                                        tokenIntent.putExtra("success_dialog", true);
                                        tokenIntent.putExtra("progressNeed", false);
                                        LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(tokenIntent);
                                    }
                                });

                                patternListLoader.load("GetPatternList", 0);

                            } else {
                                newsLoader = new NewsRequest(BasePage.this, new StringResultCallback() {

                                    @Override
                                    public void onResult(String news) {
                                        Intent newsIntent = new Intent("home_bal_update");
                                        newsIntent.putExtra("news", news);
                                        newsIntent.putExtra("isBal", false);
                                        newsIntent.putExtra("isNews", true);
                                        LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(newsIntent);

                                        Intent tokenIntent = new Intent("token_send");
                                        tokenIntent.putExtra("success_dialog", true);
                                        tokenIntent.putExtra("progressNeed", false);
                                        LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(tokenIntent);
                                    }
                                });

                                new ServiceListLoader(BasePage.this, new ServiceResultCallback() {

                                    @Override
                                    public void onServices(ArrayList<OperatorItem> serviceItems) {
                                        newsLoader.load("GetNewsList");
                                    }
                                }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID",
                                        false).load("GetServiceList");
                            }
                        } else {
                            // showErrorDialog also hides the spinner shown above.
                            showErrorDialog(BasePage.this, BasePage.this.getResources().getString(R.string.checkinternet), DrawableResources.error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                } else {
                    // The broadcast carries only the title text, so a receiver can tell menus
                    // apart only by comparing that text with the same string resources used for
                    // the drawer labels.
                    Intent menuIntent = new Intent("drawer_menu");
                    menuIntent.putExtra("menu_name", menuName);
                    LocalBroadcastManager.getInstance(BasePage.this).sendBroadcast(menuIntent);


                }
            }
        });
    }

    /**
     * Asks the server for the logo of serviceId and stores it as a JPEG under the app folder. The
     * request XML carries the session mobile number and SMS PIN, is wrapped by buildSoapRequest as
     * GetServiceLogo, and is POSTed to the base URL plus "service.asmx". queueTag is used only as
     * the log tag for errors; the request is queued under "ImgDwnld_Req".
     */
    public void downloadServiceLogo(final Context context, String serviceId, String servOrOperatorId, final String queueTag) {
        try {

            String request = "<MRREQ>"
                    + "<REQTYPE>GSLOGO</REQTYPE>"
                    + "<MOBILENO>" + UserSession.getMobileNumber().trim() + "</MOBILENO>"
                    + "<SMSPWD>" + UserSession.getSmsPin().trim() + "</SMSPWD>"
                    + "<SID>" + serviceId + "</SID>"
                    + "</MRREQ>";
            String soapReq = BasePage.buildSoapRequest(request, "GetServiceLogo");
            String url = AppConfig.getBaseUrl() + "service.asmx";
            Request<String> strReq = new StringRequest(

                    Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // An empty or null reply is dropped without touching the session status.
                    if (response == null || response.isEmpty())
                        return;
                    try {

                        // convert String into JSON object
                        JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                        Log.d("jsonObject  group2", jsonObject + "");
                        // The JSON is cut out of the surrounding text by its outer braces, as
                        // parseJsonObject does. MRRESP.STCODE is copied to the session status code
                        // before branching, so it reflects this call even on failure.
                        JSONObject jobtmp = jsonObject.getJSONObject("MRRESP");
                        String status = jobtmp.getString("STCODE");
                        UserSession.setStatusCode(status);
                        // On "0", STMSG is read as an object holding a Base64 LOGO. On any other
                        // code it is read as a string and stored as the session status message.
                        if (status.equals("0")) {
                            jobtmp = jobtmp.getJSONObject("STMSG");
                            String logo = jobtmp.getString("LOGO");
                            // The file is named <servOrOperatorId>.jpg, or <serviceId>.jpg when
                            // the id is "0". For example, ("12", "0") saves 12.jpg and ("12", "7")
                            // saves 7.jpg. An existing file with that name is replaced.
                            String fileId = servOrOperatorId;
                            if (servOrOperatorId.equals("0"))
                                fileId = serviceId;

                            // Volley delivers onResponse on the main thread, so decoding and the
                            // file write run there; a LOGO that decodes to no image saves nothing.
                            saveBitmap(logo, fileId + ".jpg", ".jpg");
                        } else {
                            String errorDescription = jobtmp.getString("STMSG");
                            UserSession.setStatusMessage(errorDescription);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Crashlytics.logException(e1);
                    } catch (Exception e2) {
                        Crashlytics.logException(e2);
                        e2.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Failures are only logged; nothing is shown to the user and no status is
                    // stored.
                    VolleyLog.d(queueTag, "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                }
            }) {

                @Override
                public byte[] getBody() {
                    // Sends the SOAP envelope as the raw POST body instead of form parameters.
                    return soapReq.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // The SOAP 1.2 content type, matching the envelope namespace that
                    // buildSoapRequest writes.
                    return "application/soap+xml";
                }
            };
            // 60000 ms for the first try, then one retry at 120000 ms.
            strReq.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 1, 1));
            AppController.getInstance().addToRequestQueue(strReq, "ImgDwnld_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Decodes strImage and writes it to <storage directory>/<app name>/fileName, replacing a file
     * of that name. Text that is valid Base64 but not an image returns null without touching
     * storage; malformed Base64 throws from decodeBase64Bitmap.
     */
    public File saveBitmap(String strImage, String fileName, String fileExt) throws IOException {

        Bitmap bmpImage = decodeBase64Bitmap(strImage);

        if (bmpImage != null) {
            File pictureFile = getStorageDirectory();

            // The app-named folder under the storage directory is created when it is missing.
            File folder = new File(pictureFile.getAbsoluteFile() + "/" + AppConfig.getAppName());

            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    folder.mkdirs();
                }
            }

            pictureFile = new File(pictureFile.getAbsoluteFile() + "/" + AppConfig.getAppName() + "/" + fileName);
            // An earlier file with the same name is deleted before writing, so the new image
            // replaces it.
            if (pictureFile.exists()) {
                pictureFile.delete();
            }

            String filename = folder.getAbsolutePath() + "/" + fileName;

            // ".jpg" and ".jpeg" are written as JPEG at quality 90 and ".png" as PNG, in any
            // letter case; any other extension leaves the newly created file empty.
            FileOutputStream out = new FileOutputStream(filename);
            if (fileExt.equalsIgnoreCase(".jpeg") || fileExt.equalsIgnoreCase(".jpg")) {
                bmpImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else if (fileExt.equalsIgnoreCase(".png")) {
                bmpImage.compress(Bitmap.CompressFormat.PNG, 90, out);
            }
            out.flush();
            out.close();

            // pictureFile and filename name the same path, so the returned File is the one just
            // written.
            return pictureFile;

        }
        return null;
    }

    /**
     * When online, registers this device's id with the server and records in the session manager
     * whether that worked, judged by a session status code of "0". With refresh true the spinner
     * is hidden afterwards. Offline, nothing is sent and the mapped flag stays as it was.
     */
    public void mapDeviceId(final Context context, final SessionManage sessionManage, final boolean refresh, final boolean isDeviceIdRequired) {

        dbHelper = new DbHelper(context);
        try {
            if (isNetworkConnected(context)) {
                new DeviceMapper(context, new StringResultCallback() {

                    @Override
                    public void onResult(String result) {

                        // Reads the status that the loader left in UserSession, not the result
                        // string passed to this callback.
                        if (UserSession.getStatusCode().equalsIgnoreCase("0")) {
                            sessionManage.setDeviceMapped(true);
                        } else {
                            sessionManage.setDeviceMapped(false);
                        }

                        if (refresh)
                            dismissAndShowError(context);
                    }
                }, sessionManage.getDeviceId()).mapDevice("MapDeviceID", isDeviceIdRequired);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Normally only hides the spinner; the error dialog appears only if that first dismiss throws.
     */
    public void dismissAndShowError(Context context) {
        try {
            dismissProgress();
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
            showErrorDialog(context, context.getResources().getString(R.string.error_occured), DrawableResources.error);
        }
    }

    protected void buildDrawerMenu() {
        for (int i = 0; i < UserSession.getServiceCodes().length; i++) {
            if (UserSession.getServiceCodes()[i].equalsIgnoreCase("209")) {
            }
            if (UserSession.getServiceCodes()[i].equalsIgnoreCase("309")) {
            } else if (UserSession.getServiceCodes()[i].equalsIgnoreCase("408")) {
            }
        }

        // A new list on each call, in a fixed order: balance, notification, complaint, complaint
        // status, settings, share, rate us, the CTC request item when enabled, sync user, contact
        // us and logout, giving ten or eleven rows.
        drawerItems = new ArrayList<DrawerItem>();


        // add balance item
        drawerItem = new DrawerItem();
        drawerItem.setTitle(balanceLabel);
        drawerItem.setIcon(DrawableResources.ic_wallet);
        drawerItems.add(drawerItem);

        // add notification
        drawerItem = new DrawerItem();
        drawerItem.setTitle(notificationLabel);
        drawerItem.setIcon(DrawableResources.ic_collection);
        drawerItems.add(drawerItem);

        // add complain
        drawerItem = new DrawerItem();
        drawerItem.setTitle(AppStrings.complaintLabel);
        drawerItem.setIcon(DrawableResources.ic_complain);
        drawerItems.add(drawerItem);

        // add complain_status
        drawerItem = new DrawerItem();
        drawerItem.setTitle(AppStrings.complaintStatusLabel);
        drawerItem.setIcon(DrawableResources.ic_compainreport);
        drawerItems.add(drawerItem);

        // add setting
        drawerItem = new DrawerItem();
        drawerItem.setTitle(settingLabel);
        drawerItem.setIcon(DrawableResources.ic_settings);
        drawerItems.add(drawerItem);

        // add Share
        drawerItem = new DrawerItem();
        drawerItem.setTitle(shareLabel);
        drawerItem.setIcon(DrawableResources.ic_share);
        drawerItems.add(drawerItem);

        // add Rate Us
        drawerItem = new DrawerItem();
        drawerItem.setTitle(rateUsLabel);
        drawerItem.setIcon(DrawableResources.ic_rateus);
        drawerItems.add(drawerItem);

        // The extra phone row appears between rate us and sync user only when the session enables
        // CTC requests.
        if (UserSession.isCtcRequestEnabled()) {
            drawerItem = new DrawerItem();
            drawerItem.setTitle(ctcRequestLabel);
            drawerItem.setIcon(DrawableResources.ic_phone);
            drawerItems.add(drawerItem);
        }

        // add sync user item
        drawerItem = new DrawerItem();
        drawerItem.setTitle(syncUserLabel);
        drawerItem.setIcon(DrawableResources.ic_refresh);
        drawerItems.add(drawerItem);

        // add contact us item
        drawerItem = new DrawerItem();
        drawerItem.setTitle(contactUsLabel);
        drawerItem.setIcon(DrawableResources.ic_support);
        drawerItems.add(drawerItem);

        // add logout item
        drawerItem = new DrawerItem();
        drawerItem.setTitle(logoutLabel);
        drawerItem.setIcon(DrawableResources.ic_logout);
        drawerItems.add(drawerItem);

        // Setting a new adapter rebinds the drawer list to the new items.
        drawerAdapter = new DrawerAdapter(BasePage.this, R.layout.drawer_listview_item,
                drawerItems);
        drawerList.setAdapter(drawerAdapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds "<msg>  <reason> <try again>" from the Volley error type; for example a TimeoutError
     * with msg "561" gives "561  " followed by the timeout and try-again strings.
     * NoConnectionError is checked before NetworkError because it is a subclass of it in Volley
     * and would otherwise get the generic network text.
     */
    public String getVolleyErrorMessage(Context context, String msg, VolleyError error) {
        String temp = "";
        if (error instanceof TimeoutError) {
            temp = msg + "  " + context.getResources().getString(R.string.timeout) + " " + context.getResources().getString(R.string.tryAgain);
        } else if (error instanceof NoConnectionError) {
            // With no connected network on the device, the message only asks to check the internet
            // and leaves out the try-again text.
            if (!isNetworkConnected(context)) {
                temp = msg + "  " + context.getString(R.string.checkinternet);
            } else {
                temp = msg + "  " + context.getResources().getString(R.string.connection_error) + " " + context.getResources().getString(R.string.tryAgain);
            }
        } else if (error instanceof AuthFailureError) {
            temp = msg + "  " + context.getResources().getString(R.string.networkAuth) + " " + context.getResources().getString(R.string.tryAgain);
        } else if (error instanceof ServerError) {
            temp = msg + "  " + context.getResources().getString(R.string.serverError) + " " + context.getResources().getString(R.string.tryAgain);
        } else if (error instanceof NetworkError) {
            temp = msg + "  " + context.getResources().getString(R.string.networkError) + " " + context.getResources().getString(R.string.tryAgain);
        } else {
            temp = msg + "  " + context.getResources().getString(R.string.error_occured) + " " + context.getResources().getString(R.string.tryAgain);
        }

        return temp;
    }

    /**
     * Each page's layout is placed inside the activity_content frame of basexml, which becomes the
     * real content view, and initHomeScreen then binds the shared header and drawer. Only this int
     * overload is overridden, so setContentView with a View skips the frame and initHomeScreen.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent because it becomes the window's root view just below.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.basexml, null);
        FrameLayout activityContent = (FrameLayout) drawerLayout.findViewById(R.id.activity_content);
        // place the page layout inside the drawer frame
        getLayoutInflater().inflate(layoutResID, activityContent, true);
        super.setContentView(drawerLayout);
        // Must follow super.setContentView so that the views it looks up are attached to the
        // window.
        initHomeScreen();
    }

    /**
     * Does nothing and returns true unless flag equals "validatebothFromToDate". In that case the
     * from and to dates are built as dd/MM/yyyy with two-digit day and month, so months must be
     * 1-based. The result is false, with an error dialog, when from is after to or either date is
     * after the current moment. Parse failures are logged and the result stays true.
     */
    public boolean validateDateRange(Context context, int fromMonth, int fromYear, int fromDay, int toMonth, int toYear, int toDay, String flag) {
        boolean dateFlag = true;
        String date1, date2;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            DecimalFormat df = new DecimalFormat("00");
            df.setRoundingMode(RoundingMode.DOWN);
            Calendar cal = Calendar.getInstance();
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();


            if ("validatebothFromToDate".equals(flag)) {
                // DecimalFormat "00" pads single digits, so day 3 gives "03"; rounding mode DOWN
                // leaves whole numbers unchanged.
                date1 = df.format((double) fromDay) + "/" + df.format((fromMonth)) + "/" + fromYear;

                cal1.setTime(sdf.parse(date1));

                date2 = df.format((double) toDay) + "/" + df.format((toMonth)) + "/" + toYear;

                cal2.setTime(sdf.parse(date2));
            }

            // Check if to  date is same or after from  date.

            if ("validatebothFromToDate".equals(flag)) {

                // A range from the 5th to the 4th of one month fails here. Parsed dates sit at
                // midnight, so a to date of today passes the next check, since midnight today is
                // not after now.
                if (cal1.after(cal2) || cal2.before(cal1)) {
                    showErrorDialog(context, "Please enter proper date", DrawableResources.error);
                    dateFlag = false;
                } else if (cal1.after(cal) || cal2.after(cal)) {
                    showErrorDialog(context, "Please enter proper date", DrawableResources.error);
                    dateFlag = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return dateFlag;
    }

    /**
     * Returns all member rows as MemberItem objects; the commission comes from the column spelled
     * "Commision". A null cursor is logged, and an empty cursor gives an empty list; a non-null
     * cursor is closed.
     */
    public ArrayList<MemberItem> loadMemberList(Context context) {
        Cursor member;
        member = new DbHelper(context).getAllRows(DbHelper.MEMBER_TABLE);

        ArrayList<MemberItem> memberList = new ArrayList<MemberItem>();
        if (member != null) {
            if (member.moveToFirst()) {
                do {
                    String memberName = member.getString(member.getColumnIndex("MemberName"));
                    String memberCode = member.getString(member.getColumnIndex("MemberCode"));
                    String memberId = member.getString(member.getColumnIndex("MemberId"));
                    String firmName = member.getString(member.getColumnIndex("FirmName"));
                    String mobileNumber = member.getString(member.getColumnIndex("MobileNumber"));
                    String commSetting = member.getString(member.getColumnIndex("Commision"));
                    String balance = member.getString(member.getColumnIndex("Balance"));
                    String dmrBal = member.getString(member.getColumnIndex("DMRBal"));

                    MemberItem objMemberItem = new MemberItem();
                    objMemberItem.setMemberName(memberName);
                    objMemberItem.setMemberCode(memberCode);
                    objMemberItem.setMemberId(memberId);
                    objMemberItem.setFirmName(firmName);
                    objMemberItem.setMobileNumber(mobileNumber);
                    objMemberItem.setCommission(commSetting);
                    objMemberItem.setBalance(balance);
                    objMemberItem.setDmrBalance(dmrBal);

                    memberList.add(objMemberItem);

                } while (member.moveToNext());

            }
            member.close();
        } else {
            Log.d("Cursor null", "Cursor null");
        }
        return memberList;
    }

    /**
     * Returns the public DCIM directory while external storage is mounted read-write, otherwise
     * the device data directory; saveBitmap puts an app-named folder under it.
     */
    public File getStorageDirectory() {
        // Checks if external storage is available for read and write
        if (isExternalStorageMounted()) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            return Environment.getDataDirectory();
        }
    }

    /**
     * When online, fetches the last recharge and, on status "0", shows LastRechargeDialog through
     * the platform fragment manager; other codes show the session status message in an error
     * dialog. context must be an Activity or the cast throws. Exceptions from setting up the
     * request are logged and thrown again as a bare RuntimeException.
     */
    public void fetchLastRecharge(final Context context) {
        try {
            if (isNetworkConnected(context)) {
                new LastRechargeLoader(context, new LastRechargeCallback() {

                    @Override
                    public void onLastRecharge(ArrayList<LastRechargeItem> items) {

                        if (UserSession.getStatusCode().equals("0")) {
                            FragmentManager fmlastRecharge = ((Activity) context).getFragmentManager();
                            DialogFragment f = new LastRechargeDialog();
                            f.setCancelable(false);
                            f.show(fmlastRecharge, "dialog");

                        } else {
                            showErrorDialog(context, UserSession.getStatusMessage(), DrawableResources.error);
                        }
                    }
                }, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG",
                        "SERID", "SERTYPE").load("GetLastRecharge");
            } else {
                showErrorDialog(context, getResources().getString(R.string.checkinternet), DrawableResources.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            throw new RuntimeException();
        }
    }

    /**
     * Reads rows of tableName whose MobileNumber equals the session's mobile number. The value of
     * column recipientName goes to patternId and that of numberPattern to patternName; no rows or
     * a null cursor give an empty list.
     */
    public ArrayList<Recipient> loadRecipients(Context context, String tableName, String recipientName, String numberPattern) {
        Cursor recipients;
        ArrayList<Recipient> arrRecipient = new ArrayList<Recipient>();
        dbHelper = new DbHelper(context);
        recipients = dbHelper.getRowsWhere(tableName, "MobileNumber", UserSession.getMobileNumber());
        if (recipients != null && recipients.moveToFirst()) {
            do {
                String name = recipients.getString(recipients.getColumnIndex(recipientName));
                String number = recipients.getString(recipients.getColumnIndex(numberPattern));
                Recipient rcp = new Recipient();
                rcp.setPatternId(name);
                rcp.setPatternName(number);
                arrRecipient.add(rcp);
            } while (recipients.moveToNext());
        }
        return arrRecipient;
    }

    /**
     * Same query as loadRecipients, but fills groupId and groupName from the two columns.
     */
    public ArrayList<Recipient> loadRecipientsByKeys(Context context, String tableName, String recipientName, String numberPattern) {
        Cursor recipients;
        ArrayList<Recipient> arrRecipient = new ArrayList<Recipient>();
        dbHelper = new DbHelper(context);
        recipients = dbHelper.getRowsWhere(tableName, "MobileNumber", UserSession.getMobileNumber());
        if (recipients != null && recipients.moveToFirst()) {
            do {
                String name = recipients.getString(recipients.getColumnIndex(recipientName));
                String number = recipients.getString(recipients.getColumnIndex(numberPattern));
                Recipient rcp = new Recipient();
                rcp.setGroupId(name);
                rcp.setGroupName(number);
                arrRecipient.add(rcp);
            } while (recipients.moveToNext());
        }
        return arrRecipient;
    }

    /**
     * Reads rows whose UBServices column equals "1". With showAllService true, an "All" entry with
     * SMS code "0" comes first, but only when at least one row was found.
     */
    public ArrayList<OperatorItem> loadUbServices(Context context, boolean showAllService) {
        Cursor service;
        dbHelper = new DbHelper(context);

        String index = "1";

        service = dbHelper.getRowsWhere(DbHelper.SERVICE_TABLE, "UBServices", index);

        ArrayList<OperatorItem> serviceList = new ArrayList<OperatorItem>();
        if (service != null && service.getCount() > 0) {
            if (showAllService) {
                OperatorItem objService;
                objService = new OperatorItem();
                objService.setServiceName("All");
                objService.setSmsCode("0");
                serviceList.add(objService);
            }
            service.moveToFirst();

            do {
                String serviceId = service.getString(service.getColumnIndex("ServiceID"));
                String serviceName = service.getString(service.getColumnIndex("ServiceName"));
                String serviceSmsCode = service.getString(service.getColumnIndex("SMSCode"));
                OperatorItem objService = new OperatorItem();
                objService.setServiceId(serviceId);
                objService.setServiceName(serviceName);
                objService.setSmsCode(serviceSmsCode);
                objService.setServiceMode(service.getString(service.getColumnIndex("ServiceMode")));
                objService.setUbServices(service.getInt(service.getColumnIndex("UBServices")));
                serviceList.add(objService);

            } while (service.moveToNext());
        }
        return serviceList;
    }

    /**
     * An empty location lists all member rows; otherwise rows come from DbHelper.searchRows with
     * location as the search text. Each row yields firm name, mobile number, member code and
     * balance.
     */
    public ArrayList<FirmItem> loadFirmList(Context context, String location) {
        Cursor member;
        dbHelper = new DbHelper(context);
        ArrayList<FirmItem> firmList = new ArrayList<FirmItem>();
        if (location.isEmpty()) {
            member = dbHelper.getAllRows(DbHelper.MEMBER_TABLE);
        } else {
            member = dbHelper.searchRows(location, DbHelper.MEMBER_TABLE);
        }
        if (member != null && member.moveToFirst()) {
            do {
                String firmName = member.getString(member.getColumnIndex("FirmName"));
                String mobileNumber = member.getString(member.getColumnIndex("MobileNumber"));
                String memberCode = member.getString(member.getColumnIndex("MemberCode"));
                String balance = member.getString(member.getColumnIndex("Balance"));

                FirmItem objFirmItem = new FirmItem();
                objFirmItem.setFirmName(firmName);
                objFirmItem.setMobileNumber(mobileNumber);
                objFirmItem.setMemberCode(memberCode);
                objFirmItem.setBalance(balance);

                firmList.add(objFirmItem);

            } while (member.moveToNext());
        }

        return firmList;
    }

    /**
     * Returns every row of tableName as a StateItem. The id is read from the column named MemberId
     * and the name from STATE_NAME, so the table must have both.
     */
    public ArrayList<StateItem> loadStates(Context context, String tableName) {
        Cursor state;
        dbHelper = new DbHelper(context);
        ArrayList<StateItem> stateList = new ArrayList<StateItem>();
        state = dbHelper.getAllRows(tableName);
        if (state != null && state.moveToFirst()) {
            do {


                int stateId = state.getInt(state.getColumnIndex("MemberId"));
                String stateName = state.getString(state.getColumnIndex("STATE_NAME"));
                StateItem objStateItem = new StateItem();
                objStateItem.setStateId(stateId);
                objStateItem.setStateName(stateName);
                stateList.add(objStateItem);

            } while (state.moveToNext());
        }

        return stateList;
    }

    /**
     * Downloads the state list only when the local state table is empty, so once it is filled this
     * method does not fetch it again. If the query returns null, nothing is sent.
     */
    public void fetchStateList(final Context context) {

        String request, soapReq;


        try {
            dbHelper = new DbHelper(context);
            Cursor mem = dbHelper.getAllRows(DbHelper.STATE_TABLE);
            if (mem != null && mem.getCount() <= 0) {
                request = "GSTL";
                // The request code passes through RequestBuilder.buildRequest before being wrapped
                // as GetStateList.
                request = RequestBuilder.buildRequest(request);
                soapReq = BasePage.buildSoapRequest(request, "GetStateList");
                String url = AppConfig.getBaseUrl() + "service.asmx";

                Request<String> strReq = new StringRequest(

                        Request.Method.POST, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response == null || response.isEmpty())
                            return;
                        try {
                            // convert String into JSON object
                            JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", jsonObject + "");
                            JSONObject mrResp = jsonObject.getJSONObject("MRRESP");
                            String status = mrResp.getString("STCODE");
                            UserSession.setStatusCode(status);
                            Toast toast;
                            // STMSG is read as a plain Object because the code accepts an array of
                            // states, a single state object or a message string.
                            Object stMsg = mrResp.get("STMSG");

                            if (status.equals("0")) {

                                ArrayList<StateItem> itemList = new ArrayList<StateItem>();
                                // The table is cleared before parsing, so a success reply replaces
                                // all stored states; if STMSG is neither an array nor an object,
                                // the table ends up empty.
                                dbHelper.clearTable(DbHelper.STATE_TABLE);

                                // An array yields one item per element; a single object such as
                                // {"STID":5,"STNM":"X"} yields a list of one.
                                if (stMsg instanceof JSONArray) {
                                    JSONArray jsonArray = mrResp.getJSONArray("STMSG");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject stateObject = jsonArray.getJSONObject(i);

                                        StateItem lstItem = new StateItem();
                                        lstItem.setStateId(stateObject.getInt("STID"));
                                        lstItem.setStateName(stateObject.getString("STNM"));


                                        itemList.add(lstItem);
                                    }
                                } else if (stMsg instanceof JSONObject) {
                                    JSONObject stateObject = mrResp.getJSONObject("STMSG");
                                    StateItem lstItem = new StateItem();
                                    lstItem.setStateId(stateObject.getInt("STID"));
                                    lstItem.setStateName(stateObject.getString("STNM"));

                                    itemList.add(lstItem);
                                }

                                dbHelper.insertStates(DbHelper.STATE_TABLE, itemList);
                                toast = Toast.makeText(context, "561" + "State Updated Successfully", Toast.LENGTH_LONG);
                            } else {
                                // With a non-zero status, the message string is stored in the
                                // session and shown in a toast prefixed with "561".
                                stMsg = mrResp.getString("STMSG");
                                UserSession.setStatusMessage((String) stMsg);
                                toast = Toast.makeText(context, "561" + " " + UserSession.getStatusMessage(), Toast.LENGTH_LONG);
                            }

                            toast.show();

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("561", "Error: " + error.getMessage());
                        Crashlytics.logException(error);

                        // The toast text comes from getVolleyErrorMessage, chosen by the Volley
                        // error type.
                        Toast toast = Toast.makeText(context, "561" + " " + getVolleyErrorMessage(context, "561", error), Toast.LENGTH_LONG);
                        toast.show();
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        return soapReq.getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/soap+xml";
                    }
                };
                // Same retry policy as the logo request: 60000 ms, then one retry at 120000 ms.
                strReq.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 1, 1));
                AppController.getInstance().addToRequestQueue(strReq, "StateList_Req");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
