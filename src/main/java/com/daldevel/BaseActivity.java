/*
 * Base screen class built on BasePage that adds broadcast handling, logout, payment dialogs and
 * news loading. onCreate installs a crash handler once and registers two local receivers. One
 * stores a fresh device token and maps the device id; the other turns drawer menu names into
 * navigation, sharing, click-to-call or logout. A wallet payment goes from showPaymentOptions
 * through payFromWallet to BalanceLoader, and BalanceResultListener handles the reply. Static
 * fields such as selectedWallet, newsList, newsText and paymentOptionDialog are shared by every
 * instance, so one screen's choice and news stay visible to the next.
 */
package com.daldevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norvalia.AppController;
import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.RequestHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.callbacks.MemberResultCallback;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.interfaces.WalletSelectionListener;
import com.norvalia.model.AppConfig;
import com.norvalia.model.MemberItem;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.BalanceLoader;
import com.norvalia.receipt.GenericRequest;
import com.norvalia.receipt.MemberListRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.daldevel.crash.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends BasePage {
    public static String APP_NAME = "TopUpHub";
    public static String DATABASE_PATH = "/data/data/com.daldevel/databases/";
    public static String selectedOperatorCode;
    static String BASE_URL = "https://www.topuphub.example/";
    public static Boolean firstHomeLoad;
    /**
     * Static fields initialize in textual order. The chained assignment sets firstHomeLoad and
     * firstHomeLoadWithMembers to the same Boolean.TRUE while firstHomeLoadWithMembers is
     * initialized.
     */
    public static Boolean firstHomeLoadWithMembers = firstHomeLoad = Boolean.TRUE;
    public static Boolean pendingFlag = Boolean.FALSE;
    String responseText;
    // The text of the confirmation dialog a payment screen is showing.
    String userText;
    /**
     * Assigned in tokenReceiver, which creates a new instance on each token broadcast.
     */
    SessionManage sessionManager;
    int retryCount;
    public static int otherSaleFlag;

    /**
     * Handles "token_send" broadcasts by saving the current Firebase token and then mapping the
     * device id. The success_dialog and progressNeed extras each default to false when absent. Any
     * exception is printed, reported to Crashlytics and shown as a generic error dialog, so it
     * does not escape the receiver.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sessionManager = new SessionManage(context);
            sessionManager.setDeviceToken(FirebaseInstanceId.getInstance().getToken());

            try {
                mapDeviceId(BaseActivity.this, sessionManager, intent.getBooleanExtra("success_dialog", false), intent.getBooleanExtra("progressNeed", false));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
                BasePage.showErrorDialog(BaseActivity.this, BaseActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);

            }
        }
    };

    /**
     * Dispatches on the "menu_name" extra by comparing it with localized string resources. A null
     * or unknown name does nothing. This receiver stays registered from onCreate until
     * onDestroy, not only while resumed.
     */
    BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String menuName = intent.getStringExtra("menu_name");

            if (menuName != null) {
                Intent i;

                // The first five branches only pick a target and fall through to the shared start,
                // transition and finish at the end, so the current screen closes. Every later
                // branch does its own work and returns, which leaves the current screen open.
                if (menuName.equals(getResources().getString(R.string.news))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    i = new Intent(BaseActivity.this, NewsTickerActivity.class);
                } else if (menuName.equals(getResources().getString(R.string.txt_complaint))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    i = new Intent(BaseActivity.this, ComplaintRegister.class);
                } else if (menuName.equals(getResources().getString(R.string.txt_complaint_status))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    i = new Intent(BaseActivity.this, ComplaintStatus.class);
                } else if (menuName.equals(getResources().getString(R.string.contactus))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    i = new Intent(BaseActivity.this, ContactUs.class);
                } else if (menuName.equals(getResources().getString(R.string.setting))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    i = new Intent(BaseActivity.this, settingList.class);
                } else if (menuName.equals(getResources().getString(R.string.whatsapp))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    String url = "https://wa.me/91" + UserSession.getWhatsappNumber();
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return;
                } else if (menuName.equals(getResources().getString(R.string.notification_txt))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    Intent myintent = new Intent(BaseActivity.this,NotificationList.class);
                    startActivity(myintent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    return;
                } else if (menuName.equals(context.getResources().getString(R.string.rateus))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    // intent used to rate the app
                    Intent intentDownload = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                    startActivity(intentDownload);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    return;
                } else if (menuName.equals(context.getResources().getString(R.string.ctc_tequest))) {
                    // Unlike the other entries, this one leaves the drawer open and starts the
                    // two-step click-to-call request.
                    requestClickToCall();
                    return;
                } else if (menuName.equals(context.getResources().getString(R.string.shareapp))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    Intent i_share = new Intent();
                    i_share.setAction(Intent.ACTION_SEND);
                    i_share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    i_share.setType("text/plain");
                    // A null chooser title lets the system use its default title. The shared text
                    // is the store link built from this package name.
                    Intent ChooserIntent = Intent.createChooser(i_share, null);
                    startActivity(ChooserIntent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    return;
                } else if (menuName.equals(getResources().getString(R.string.btn_logout))) {
                    drawerLayout.closeDrawer(Gravity.START);
                    logout(BaseActivity.this);
                    return;
                } else {
                    return;
                }
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        }
    };

    // hide the keyboard
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs two requests in sequence. GetClickToCallCounter goes first, and only on status "0" does
     * a non-cancelable dialog show the server message. Yes sends ClickToCallRequest and shows its
     * message with a success or error icon; No just closes the dialog. Connectivity is checked
     * before each request. Exceptions thrown during setup are printed and reported without a
     * dialog.
     */
    public void requestClickToCall() {
        try {
            if (BasePage.isNetworkConnected(this)) {
                new GenericRequest(BaseActivity.this, new StringResultCallback() {
                    @Override
                    public void onResult(String s) {
                        if (UserSession.getStatusCode().equals("0")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                            builder.setMessage(UserSession.getStatusMessage())
                                    .setCancelable(false)
                                    .setTitle(AppConfig.getAppTitle())
                                    .setIcon(R.drawable.confirmation)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (BasePage.isNetworkConnected(BaseActivity.this)) {

                                                new GenericRequest(BaseActivity.this, new StringResultCallback() {
                                                    @Override
                                                    public void onResult(
                                                            String s) {
                                                        if (UserSession.getStatusCode()
                                                                .equals("0")) {
                                                            BasePage.showErrorDialog(BaseActivity.this, UserSession.getStatusMessage(), R.drawable.success);
                                                        } else {
                                                            BasePage.showErrorDialog(BaseActivity.this, UserSession.getStatusMessage(), R.drawable.error);
                                                        }

                                                    }
                                                }, "", "").load("ClickToCallRequest");

                                            } else {
                                                BasePage.showErrorDialog(BaseActivity.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                            }
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });


                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Only this failure path dismisses BasePage's progress before showing
                            // the status message.
                            BasePage.dismissProgress();
                            BasePage.showErrorDialog(BaseActivity.this, UserSession.getStatusMessage(), R.drawable.error);
                        }
                    }
                }, "", "").load("GetClickToCallCounter");
            } else {
                BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

    }

    /**
     * Posts the logout request as a form field. Success and error run the same cleanup: clear
     * AppStrings.userData, disable NetworkStateReceiver, cancel other requests tagged "Logout" and
     * open LoginActivity. The user is therefore signed out locally even when the server call
     * fails. Only success also shows a toast and resets retryCount.
     */
    public void logout(final Context context) {
        // Built once, outside the request, so getParams sends the same value on every attempt,
        // retries included.
        final String sRequest = RequestHelper.buildLogoutRequest();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, "https://www.topuphub.example/mobileWS/service.asmx/DoLogout", new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                Toast.makeText(context, "Logging Out ... ", Toast.LENGTH_SHORT).show();
                retryCount = 0;
                Log.d("PayUMoneySDK Sample", string);
                AppStrings.userData = null;
                disableNetworkReceiver(context);
                AppController.getInstance().getRequestQueue().cancelAll("Logout");
                Intent myintent = new Intent(context, LoginActivity.class);
                // NEW_TASK is needed because context may be any Context, not only an Activity.
                // CLEAR_TOP removes activities above an existing LoginActivity in its task.
                myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myintent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d("PayUMoneySDK Sample", "Error: " + volleyError.getMessage());
                AppStrings.userData = null;
                disableNetworkReceiver(context);
                AppController.getInstance().getRequestQueue().cancelAll("Logout");
                Intent myintent = new Intent(context, LoginActivity.class);
                myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myintent);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sRequest", sRequest);
                return params;

            }
        };

        // Allows one retry after the first attempt. Volley adds timeout × 1.0 to the timeout on
        // retry, so with timeoutMillis 20000 the second attempt waits 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(BasePage.timeoutMillis, 1, 1.0f));
        // The "Logout" tag is what cancelAll in both listeners matches.
        AppController.getInstance().addToRequestQueue(stringRequest, "Logout");
    }


    /**
     * Shows a single-choice list with no item preselected (-1). Index 0 is the wallet, labelled
     * with the current session balance, and index 1 is online payment. Each tap runs its handler
     * and then dismisses the dialog. RechargeType is passed to payFromWallet as the request name.
     */
    public void showPaymentOptions(Context context, String WalletMsg, double dAmount, String sNumber, String RechargeType, String OPTXNID) {


        final CharSequence[] items = {
                "Wallet Rs " + UserSession.getBalance()
                , "Online Payment"
        };


        AlertDialog.Builder alertdt = new AlertDialog.Builder(context);
        alertdt.setTitle("Select Payment Option");
        alertdt.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        payFromWallet(context, WalletMsg, dAmount, sNumber, RechargeType, OPTXNID);
                        break;
                    case 1:
                        warnNoInternet(context, WalletMsg, dAmount, sNumber, "PGPaymentProcess", OPTXNID);
                        break;
                }
                // Reads the static field at click time. It is assigned below before show, so it
                // refers to this dialog unless a later call to this method has replaced it.
                paymentOptionDialog.dismiss();

            }
        });
        paymentOptionDialog = alertdt.create();
        paymentOptionDialog.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The type check stops each activity passing through onCreate from installing another
        // handler, so the first one installed stays in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this, "BaseActivity"));

        }

        registerLocalReceiver(this, tokenReceiver, "token_send");
        registerLocalReceiver(this, menuReceiver, "drawer_menu");
    }

    /**
     * The enabled state set through PackageManager persists across app restarts until
     * enableNetworkReceiver switches the receiver back on. DONT_KILL_APP keeps the running process
     * alive while the setting changes.
     */
    public static void disableNetworkReceiver(Context context) {
        ComponentName receiverName = new ComponentName(context, NetworkStateReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiverName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void enableNetworkReceiver(Context context) {
        ComponentName receiverName = new ComponentName(context, NetworkStateReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiverName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * The context must implement WalletSelectionListener, or OK throws ClassCastException. The dialog is
     * not cancelable, so it closes only through OK or Cancel.
     */
    public void showWalletSelection(final Context context, CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Wallet Selection");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK reports selectedWallet as it stands, which keeps its previous value if no row
                // was tapped.
                dialogInterface.dismiss();
                ((WalletSelectionListener) context).onWalletSelected(selectedWallet);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel resets the choice to the first wallet, so the next dialog starts there.
                selectedWallet = 1;
                dialogInterface.dismiss();
                ((WalletSelectionListener) context).onCancel();
            }
        });

        // selectedWallet is 1-based while list indexes are 0-based. With selectedWallet 2 the
        // second row starts checked, and tapping the first row sets the field to 1. Because the
        // field is static, the last choice is preselected the next time any screen opens this
        // dialog.
        builder.setSingleChoiceItems(items, selectedWallet - 1, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                selectedWallet = item + 1;
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    protected void onDestroy() {
        unregisterLocalReceiver(this, menuReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Token broadcasts are dropped while paused and registered again in onResume, so after the
        // first pause they are handled only while this screen is in front.
        unregisterLocalReceiver(this, tokenReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        registerLocalReceiver(this, tokenReceiver, "token_send");
        super.onResume();
    }


    public void fetchMemberList() {
        try {
            MemberListRequest memberLoader = new MemberListRequest(BaseActivity.this, new MemberResultCallback() {
                @Override
                public void onResult(ArrayList<MemberItem> data) {
                }
            }, "FIRMNAME", "MEMBERNAME", "MOBILENO",
                    "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL");
            memberLoader.load("GetMemberList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joined text of the last successful news fetch. It is cleared when the status is not "0".
     */
    public static String newsText = "";
    /**
     * Last STCODE from the news reply, also copied into UserSession.
     */
    public static String statusCode;
    /**
     * Typed as Object because STMSG may arrive as a JSON array, a single object or another value.
     */
    Object statusMessage;

    StringBuilder newsBuilder;
    String currentNews, newsId;
    /**
     * Replaced with a new list at the start of every fetchNewsList call, so anyone holding the old
     * list keeps the old items.
     */
    public static ArrayList<String> newsList;

    /**
     * Builds a SOAP request from the trimmed mobile number and SMS password and posts it at high
     * priority. On status "0" it adds every news item to newsList and puts the joined text in the
     * home page footer. When offline, nothing is sent and no message is shown. An empty reply
     * leaves the freshly cleared list and builder empty while newsText keeps its previous value.
     */
    public void fetchNewsList(Context context) {

        newsBuilder = new StringBuilder();
        newsList = new ArrayList<String>();
        try {

            if (isNetworkConnected(context)) {

                String pdata = buildSoapRequest("<MRREQ><REQTYPE>GNL</REQTYPE><MOBILENO>" + UserSession.getMobileNo().trim()
                        + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword().trim() + "</SMSPWD></MRREQ>", "GetNewsList");

                ANRequest.PostRequestBuilder pBuilder = AndroidNetworking.post("https://www.topuphub.example/mobileWS/service.asmx");
                pBuilder.setContentType("application/soap+xml");
                // getBytes uses the platform default charset, which on Android is UTF-8.
                pBuilder.addByteBody(pdata.getBytes());
                pBuilder.setTag("GetNewsList");
                pBuilder.setPriority(Priority.HIGH);
                pBuilder.build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                if (!response.isEmpty()) {
                                    try {

                                        // The JSON sits inside other text, so it is cut from the
                                        // first '{' to the last '}' inclusive; for
                                        // abc{"MRRESP":{...}}xyz only the braced part is parsed. A
                                        // reply with no '{' makes substring throw, which lands in
                                        // the catch and its error dialog.
                                        JSONObject responseObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                        responseObject = responseObject.getJSONObject("MRRESP");
                                        UserSession.setStatusCode((statusCode = responseObject.getString("STCODE")));
                                        if (statusCode.equals("0")) {

                                            statusMessage = responseObject.get("STMSG");
                                            // A single news item arrives as an object and several
                                            // as an array. Both paths append the text plus ".." to
                                            // the builder, so items A and B give "A..B..".
                                            if (statusMessage instanceof JSONArray) {

                                                JSONArray jsonArr = responseObject.getJSONArray("STMSG");// get news array
                                                for (int i = 0; i < jsonArr.length(); i++) {
                                                    JSONObject jsonObjChild = jsonArr.getJSONObject(i);
                                                    newsId = jsonObjChild.getString("NEWSID");
                                                    currentNews = jsonObjChild.getString("NEWS");
                                                    newsBuilder.append(currentNews);
                                                    newsBuilder.append("..");
                                                    newsList.add(currentNews);
                                                }
                                            } else if (statusMessage instanceof JSONObject) {
                                                if (statusCode.equals("0")) {
                                                    JSONObject jsonObjChild = responseObject.getJSONObject("STMSG");// get news object
                                                    newsId = jsonObjChild.getString("NEWSID");
                                                    currentNews = jsonObjChild.getString("NEWS");
                                                    newsBuilder.append(currentNews);
                                                    newsBuilder.append("..");
                                                    newsList.add(currentNews);
                                                } else {
                                                    UserSession.setStatusMessage(responseObject.getString("STMSG"));
                                                }
                                            }
                                            // If STMSG is neither an array nor an object, the
                                            // builder is still empty and the footer is shown with
                                            // empty text.
                                            newsText = newsBuilder.toString();
                                            HomePage.footerText.setText(newsText);
                                            HomePage.footerText.setVisibility(View.VISIBLE);
                                        } else {
                                            HomePage.footerText.setVisibility(View.GONE);
                                            newsText = "";
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.showErrorDialog(BaseActivity.this, "PayUMoneySDK Sample  "
                                                + getResources().getString(
                                                R.string.error_occured),
                                                R.drawable.error);

                                    }
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // Error code 0 skips the code and body logs. The detail is logged
                                // and the common error dialog shown in every case.
                                if (error.getErrorCode() != 0) {
                                    Log.d("DevTrace", "onError errorCode : " + error.getErrorCode());
                                    Log.d("DevTrace", "onError errorBody : " + error.getErrorBody());
                                }
                                Log.d("DevTrace", "onError errorDetail : " + error.getErrorDetail());
                                showErrorDialog(BaseActivity.this, getResources().getString(R.string.common_error), R.drawable.error);

                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void warnNoInternet(Context context, String WalletMsg, double dAmount, String sNumber, String RechargeType, String OPTXNID) {
        try {
            if (!isNetworkConnected(context)) {
                Toast.makeText(context, getResources().getString(R.string.checkinternet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Sends requestName through BalanceLoader with the amount, number and transaction id. The
     * builder created here goes to BalanceResultListener, which fills and shows it when the reply
     * arrives. When offline only a toast is shown, and exceptions are printed and reported to
     * Crashlytics.
     */
    public void payFromWallet(Context context, String WalletMsg, double dAmount, String sNumber, String requestName, String OPTXNID) {

        final AlertDialog.Builder alertdt = new AlertDialog.Builder(context);
        try {
            if (isNetworkConnected(context)) {

                new BalanceLoader(context, new BalanceResultListener(BaseActivity.this, alertdt, context),
                        WalletMsg, dAmount, 0, sNumber, OPTXNID, "BALANCE", "DISCOUNT", "TRUE").load(requestName);


            } else {
                Toast.makeText(context, getResources().getString(R.string.checkinternet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * 1-based index of the chosen wallet. It is static, so every screen shares the choice; 1 is
     * the default and the value Cancel restores.
     */
    public static int selectedWallet = 1;
    /**
     * Static so the click listener in showPaymentOptions can dismiss a dialog that is created
     * after the listener. Each call replaces it.
     */
    static AlertDialog paymentOptionDialog;
}
