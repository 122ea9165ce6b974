/*
 * The activity is the home screen after login. On creation it installs a crash handler, asks for
 * location and storage permissions, and stores a location fix in UserSession. Depending on the
 * user level it also loads news, services and, for lower levels, the member list, once per
 * firstHomeLoad flag. It then wires a news ticker and a bottom navigation bar that swaps fragments
 * into R.id.container. Permission callbacks lead to requestLocation. onAction fills in any missing
 * location and requests an access key, which opens NPHomePage; the result from that screen comes
 * back through onActivityResult.
 */
package com.daldevel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.callback.ActionListener;
import com.norvalia.callbacks.MemberResultCallback;
import com.norvalia.callback.ServiceResultCallback;
import com.norvalia.callback.StatusCallback;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.AppConfig;
import com.norvalia.model.MemberItem;
import com.norvalia.model.OperatorItem;
import com.norvalia.model.UserSession;
import com.norvalia.receipt.MemberListRequest;
import com.norvalia.receipt.NewsRequest;
import com.norvalia.receipt.ServiceListLoader;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.daldevel.crash.CrashHandler;
import com.daldevel.fragments.HomeFragment;
import com.daldevel.fragments.NewsFragment;
import com.daldevel.fragments.ReportFragment;
import com.nornenix.NPHomePage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import com.daldevel.location.FreshLocationRequest;
import com.daldevel.permission.PermissionCallback;
import com.daldevel.permission.PermissionGroup;
import com.daldevel.permission.PermissionRequest;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The activity is the StatusCallback, ActionListener and PermissionCallback for the helpers it
 * creates, so those helpers report back through the methods below.
 */
public class HomePage extends BaseActivity implements StatusCallback, ActionListener, PermissionCallback {
   /**
    * These are filled only from a successful access-key response and are passed to NPHomePage as
    * extras.
    */
   String accessKey, accessToken, sessionId;
   /**
    * onCreate copies this from AppStrings.appVersion and passes it to showMandatoryUpdate.
    */
   static double appVersionCode;
   /**
    * The ticker is hidden when newsText is null or empty; clicking it fetches news and opens
    * NewsTickerActivity.
    */
   static TextView footerText; // will show news list
   private BottomNavigationView bottomNavigation;
   /**
    * onCreate registers this receiver for the local action "home_bal_update". The isNews extra
    * defaults to false when the intent does not carry it.
    */
   private BroadcastReceiver balanceReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
           boolean updateNews = intent.getBooleanExtra("isNews", false);

           if (updateNews) {
               intent.getBooleanExtra("isBal", false);
           }
       }
   };
   /**
    * The popup is untitled and cancelable, with a close icon that dismisses it. An invalid image
    * URL means the dialog is never shown.
    */
   private void showAdvertisement() {
      final Dialog dialog = new Dialog(HomePage.this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.advetiseent_layout);
      dialog.setCancelable(true);

      ImageView ivcancel = (ImageView) dialog.findViewById(R.id.ivcancel);
      ImageView ivpopupimage = (ImageView) dialog.findViewById(R.id.ivpopupimage);
      ivcancel.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
         }
      });
      String imgurl = "https://www.shop.example/Admin/Images/Front/slider/1/PopUpImg.png";
      if(!URLUtil.isValidUrl(imgurl)){
         dialog.dismiss();
      }
      else{
         // Picasso loads the image asynchronously, so the dialog appears at once with the
         // placeholder. The same drawable also stands in if the load fails, so the popup still
         // shows.
         RequestCreator creator = Picasso.get().load(imgurl);
         creator.placeholder(R.drawable.imagenotavailable);
         creator.error(R.drawable.imagenotavailable);
         creator.into(ivpopupimage);
         dialog.show();
      }
   }

   /**
    * The request is sent only when a network connection is present; offline, nothing happens and
    * no message appears. It posts an XML request wrapped by buildSoapRequest. A success response
    * launches NPHomePage for a result under AppStrings.novityPayRequestCode. Exceptions thrown
    * while building the request are caught and printed.
    */
   private void requestAccessKey() {
      try {
         if (BasePage.isNetworkConnected(this)) {

            BasePage.showProgressDialog(HomePage.this);
            // The mobile number, SMS password and device id all come from UserSession, so they
            // must be set before this runs.
            String requestString = "<MRREQ><REQTYPE>NWGAK</REQTYPE><MOBILENO>" + UserSession.getMobileNo() + "</MOBILENO><SMSPWD>" + UserSession.getSmsPassword() + "</SMSPWD><DID>" + UserSession.getDeviceId() + "</DID></MRREQ>";
            requestString = BasePage.buildSoapRequest(requestString, "NWLA_GetAccessKey");

            ANRequest.PostRequestBuilder request = AndroidNetworking.post(AppConfig.getBaseUrl() + "OtherService.asmx");
            request.setContentType("application/soap+xml");
            request.addByteBody(requestString.getBytes());
            request.setTag("NWLA_GetAccessKey");
            request.setPriority(Priority.HIGH);
            request.build().getAsString(new StringRequestListener() {
               @Override
               public void onError(ANError error) {
                  // A nonzero code means the server answered, so the code and body are logged only
                  // then; the detail is always logged.
                  if (error.getErrorCode() != 0) {
                     Log.d("PayUMoneySDK Sample", "onError errorCode : " + error.getErrorCode());
                     Log.d("PayUMoneySDK Sample", "onError errorBody : " + error.getErrorBody());
                  }
                  Log.d("PayUMoneySDK Sample", "onError errorDetail : " + error.getErrorDetail());
                  BasePage.dismissProgress();
                  BasePage.showErrorDialog(HomePage.this, getResources().getString(R.string.error_occured), R.drawable.error);
               }

               @Override
               public void onResponse(String response) {
                  if (!response.isEmpty()) {
                     try {
                        BasePage.dismissProgress();

                        // The JSON sits inside the SOAP envelope, so the code cuts from the first
                        // "{" to the last "}" inclusive. For "<r>{"MRRESP":{}}</r>" that gives
                        // {"MRRESP":{}}. If a brace is missing, substring throws and the catch
                        // shows the generic error.
                        int startIdx = response.indexOf("{");
                        int endIdx = response.lastIndexOf("}");
                        String responseContent = response.substring(startIdx, endIdx + 1);

                        JSONObject object = new JSONObject(responseContent);

                        JSONObject mrObject = object.getJSONObject("MRRESP");
                        // STCODE 0 means success; any other code shows the server's STMSG in an
                        // error dialog.
                        if (mrObject.getInt("STCODE") == 0) {

                           object = mrObject;
                           String message = object.getString("STMSG");
                           sessionId = object.getString("SESSIONID");
                           accessKey = object.getString("ACCESSKEY");
                           accessToken = object.getString("ACCESSTO");

                           // org.json getString throws on a missing key, so an absent SESSIONID,
                           // ACCESSKEY or ACCESSTO ends in the catch's generic error rather than
                           // in this branch.
                           if (sessionId != null && accessKey != null && accessToken != null) {
                              Intent i = new Intent(HomePage.this, NPHomePage.class);
                              i.putExtra("sesionkey", sessionId);
                              i.putExtra("app_name", getResources().getString(R.string.app_name));
                              i.putExtra("accesskey", accessKey);
                              i.putExtra("Latitude", UserSession.getLatitude());
                              i.putExtra("Longitude", UserSession.getLongitude());
                              i.putExtra("Accuracy", UserSession.getAccuracy());
                              i.putExtra("URL", "https://api.novitypay.com/NPWAPI/");
                              i.putExtra("Colour", "#d01e00");
                              // The outcome arrives in onActivityResult, matched by this same
                              // request code.
                              startActivityForResult(i, AppStrings.novityPayRequestCode);
                           } else
                              BasePage.showErrorDialog(HomePage.this, "Empty Response", R.drawable.error);
                        } else {
                           BasePage.showErrorDialog(HomePage.this, mrObject.getString("STMSG"), R.drawable.error);
                        }

                     } catch (Exception e) {
                        e.printStackTrace();
                        BasePage.showErrorDialog(HomePage.this, getResources().getString(R.string.error_occured), R.drawable.error);
                     }
                  } else {
                     BasePage.showErrorDialog(HomePage.this, "Empty Response", R.drawable.error);
                  }
               }
            });
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // The dialog shows "StatusCode - Message" whatever the resultCode is. If an extra is absent,
      // getStringExtra returns null, which concatenates as the text "null".
      if (requestCode == AppStrings.novityPayRequestCode) {
         String responseTxnStatusCode = data.getStringExtra("StatusCode");
         String Message = data.getStringExtra("Message");
         BasePage.showErrorDialog(HomePage.this, responseTxnStatusCode + " - " + Message, R.drawable.error);
      }
   }

   //------- Permission Code ----------
   private PermissionRequest permissionRequester;
   /**
    * onCreate sets this per SDK level, and requestLocation narrows it to fine location only. Both
    * permission callbacks compare against whatever it holds at that moment.
    */
   String[] permissions;

   private void requestPermissions(String[] permissions) {
      // The request goes out only if some permission is missing. It always uses the LOCATION group
      // and request code 5000, whatever array is passed, with this activity as the callback.
      if (!BasePage.hasPermissions(this, permissions)) {
         PermissionRequest.Builder builder = PermissionRequest.builder().activity(this).requestCode(5000).callback(this).group(PermissionGroup.LOCATION);
         builder.rationale("Permissions are required for app to work properly");
         permissionRequester = builder.build();
         permissionRequester.execute();
      }
   }

   // ---- Permission Code ends --------

   private void requestLocation() {

      // Both fine and coarse location must be granted; otherwise the method does nothing.
      if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

         LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
         Criteria criteria = new Criteria();
         // With enabledOnly set to false, getBestProvider may name a disabled provider, whose last
         // known location can be null. That leads to the else branch.
         criteria.setAccuracy(Criteria.ACCURACY_COARSE);
         criteria.setCostAllowed(false);
         String best = locationManager.getBestProvider(criteria, false);
         Location loc = locationManager.getLastKnownLocation(best);

         // Values are stored as strings built by concatenation; a latitude of 12.5 becomes "12.5".
         if (loc != null) {
            UserSession.setLongitude("" + loc.getLongitude());
            UserSession.setLatitude("" + loc.getLatitude());
            UserSession.setAccuracy("" + loc.getAccuracy());
         } else {
            // With no cached fix, a FreshLocationRequest is started and the permission array is
            // narrowed to fine location before asking again. Later callbacks then check only that
            // one permission.
            new FreshLocationRequest(HomePage.this);
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(permissions);
         }
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.homepage);

      // Utility crash handler
      if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
         // The handler is installed only when it is not already the default, so recreating the
         // activity does not replace it again.
         Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(HomePage.this));
      }
      
      // POST_NOTIFICATIONS exists only from API 33 (TIRAMISU), so older devices get the
      // four-permission array.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
               Manifest.permission.ACCESS_COARSE_LOCATION,
               Manifest.permission.POST_NOTIFICATIONS,
               Manifest.permission.WRITE_EXTERNAL_STORAGE,
               Manifest.permission.READ_EXTERNAL_STORAGE};
      } else {
         permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
               Manifest.permission.ACCESS_COARSE_LOCATION,
               Manifest.permission.WRITE_EXTERNAL_STORAGE,
               Manifest.permission.READ_EXTERNAL_STORAGE};
      }

      // Location is sought only when all three stored values are empty. A request made here with
      // code 1 is answered in onRequestPermissionsResult.
      if (UserSession.getLongitude().isEmpty() && UserSession.getLatitude().isEmpty() && UserSession.getAccuracy().isEmpty()) {
         if (!BasePage.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
         } else {
            requestLocation();
         }
      }

      getStorageDirectory();

      enableNetworkReceiver(this);
      
      // The receiver reacts to the "home_bal_update" local action.
      BasePage.registerLocalReceiver(this, balanceReceiver, "home_bal_update");

      appVersionCode = AppStrings.appVersion;
      footerText = (TextView) findViewById(R.id.home_foter);
      bottomNavigation = findViewById(R.id.bottomNavigation);
      
      try {
         // Both strings must be non-empty before parsing. If the level parses but the limit does
         // not, for example "3" and "x", userLevel becomes 3 while levelLimit keeps its old value,
         // then Crashlytics logs the error and a toast is shown.
         if (!UserSession.getUserLevel().equalsIgnoreCase("") && !UserSession.getLevelLimit().equalsIgnoreCase("")) {
            AppStrings.userLevel = Integer.parseInt(UserSession.getUserLevel());
            AppStrings.levelLimit = Integer.parseInt(UserSession.getLevelLimit());
         }
      } catch (NumberFormatException e) {
         e.printStackTrace();
         Crashlytics.logException(e);
         Toast.makeText(HomePage.this, getResources().getString(R.string.numberformaterror), Toast.LENGTH_LONG).show();
      }

      try {
         // A user level at or above the limit takes the services-only path; a lower level also
         // loads the member list. Each path runs only while its flag is true.
         if (AppStrings.userLevel >= AppStrings.levelLimit) {

            if (firstHomeLoad) {

               showAdvertisement();  // Show Popup Advertisement
               fetchNewsList(HomePage.this);

               ServiceListLoader serviceLoader = new ServiceListLoader(this, new ServiceResultCallback() {
                  @Override
                  public void onServices(ArrayList<OperatorItem> data) {
                  }
               }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", Boolean.TRUE);
               serviceLoader.load("GetServiceList");

               showMandatoryUpdate(this, appVersionCode);
               // The flag is cleared only after every step above succeeds. An exception leaves it
               // true, so the next creation of this activity tries the loads again.
               firstHomeLoad = Boolean.FALSE;

            }
         } else {
            if (firstHomeLoadWithMembers) {

               fetchNewsList(HomePage.this);

               try {
                  // Member loading has its own try, so a failure here is logged and the service
                  // list below still loads.
                  MemberListRequest memberLoader = new MemberListRequest(HomePage.this, new MemberResultCallback() {
                     @Override
                     public void onResult(ArrayList<MemberItem> data) {
                     }
                  }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE","DMRBAL");
                  memberLoader.load("GetMemberList");
               } catch (Exception e) {
                  e.printStackTrace();
                  Crashlytics.logException(e);
               }

               ServiceListLoader serviceLoader = new ServiceListLoader(this, new ServiceResultCallback() {
                  @Override
                  public void onServices(ArrayList<OperatorItem> data) {
                  }
               }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", Boolean.TRUE);
               serviceLoader.load("GetServiceList");

               showMandatoryUpdate(this, appVersionCode);

               // This is cleared last for the same reason as firstHomeLoad: any earlier exception
               // leaves it true.
               firstHomeLoadWithMembers = Boolean.FALSE;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         Crashlytics.logException(e);
      }

      // A TextView marquee scrolls only while selected and single-line, so both are set before the
      // text.
      if (newsText == null || newsText.equals("")) {
         footerText.setVisibility(View.GONE);
      } else {
         footerText.setSelected(true);
         footerText.setSingleLine(true);
         footerText.setText(newsText);
      }

      // The listener must exist before setSelectedItemId below, since selecting an item is what
      // loads the first fragment.
      setupBottomNavigation();

      try {
         fetchStateList(HomePage.this);
      } catch (Exception e) {
         e.printStackTrace();
      }

      footerText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            try {
               if (BasePage.isNetworkConnected(HomePage.this)) {

                  // Only a response status of "0" stores the news text and switches to
                  // NewsTickerActivity, finishing this activity. Any other status shows the server
                  // message instead.
                  NewsRequest news = new NewsRequest(HomePage.this, new StringResultCallback() {
                     @Override
                     public void onResult(final String data) {
                        BasePage.dismissProgress();
                        if (UserSession.getResponseStatus().equals("0")) {
                           newsText = data;

                           Intent i = new Intent(HomePage.this, NewsTickerActivity.class);
                           startActivity(i);
                           overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                           finish();
                        } else {
                           try {
                              BasePage.showErrorDialog(HomePage.this, UserSession.getResponseMessage(), R.drawable.error);
                           } catch (NullPointerException ne) {
                              ne.printStackTrace();
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                        }
                     }
                  });
                  // The progress dialog opens before the load starts; the callback dismisses it.
                  BasePage.showProgressDialog(HomePage.this);
                  news.load("GetNewsList");

               }
            } catch (Exception e) {
               e.printStackTrace();
               Crashlytics.logException(e);
            }
         }

      });

      // Set selected item from the calling page
      String backPage = getIntent().getStringExtra("backpage");
      // An unrecognised backpage value selects no tab, so no fragment is loaded. A missing or
      // empty value falls back to home.
      if (backPage != null && !backPage.isEmpty()) {
         switch (backPage) {
            case "home":
               bottomNavigation.setSelectedItemId(R.id.nav_home);
               break;
            case "News":
               bottomNavigation.setSelectedItemId(R.id.nav_news);
               break;
            case "payment":
               bottomNavigation.setSelectedItemId(R.id.nav_payment);
               break;
         }
      } else {
         bottomNavigation.setSelectedItemId(R.id.nav_home); // default
      }
   }

   @SuppressLint("RestrictedApi")
   private void setupBottomNavigation() {
      BottomNavHelper.disableShiftMode(bottomNavigation);

      bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
         @Override
         public boolean onNavigationItemSelected(MenuItem item) {
            // Each tab first calls openNotificationList, then replaces the fragment. Returning
            // true marks the item selected; unknown ids return false and leave the selection
            // unchanged.
            switch (item.getItemId()) {
               case R.id.nav_home:
                  openNotificationList();
                  showHomeFragment();
                  return true;

               case R.id.nav_news:
                  openNotificationList();
                  showNewsFragment();
                  return true;

               case R.id.nav_payment:
                  openNotificationList();
                  showPaymentFragment();
                  return true;
            }
            return false;
         }
      });

      // Remove checked state after setup (force all to unchecked)
      BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
      // The first child is cast to BottomNavigationMenuView, and every item view is unchecked.
      // This runs before onCreate picks the starting tab.
      for (int i = 0; i < menuView.getChildCount(); i++) {
         BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
         itemView.setChecked(false); // Remove highlight
      }
   }

   private void showHomeFragment() {
      // A new fragment instance replaces the container contents each time. Nothing is added to the
      // back stack, so Back goes straight to onBackPressed.
      HomeFragment fragment = new HomeFragment();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.container, fragment);
      transaction.commit();
   }

   private void showNewsFragment() {
      NewsFragment fragment = new NewsFragment();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.container, fragment);
      transaction.commit();
   }

   private void showPaymentFragment() {
      ReportFragment fragment = new ReportFragment();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.container, fragment);
      transaction.commit();
   }

   @Override
   public void onBackPressed() {
      // super is never called, so Back only asks for confirmation. Yes logs out; No just closes
      // the dialog.
      new AlertDialog.Builder(HomePage.this).setTitle(R.string.app_name).setMessage("Do you want to exit?")
            .setNegativeButton(android.R.string.no, null)
            .setPositiveButton(android.R.string.yes,
                  new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                        logout(HomePage.this);
                     }
                  }).create().show();
   }

   @Override
   public void onAction(int resultCode) {
      String latitude, longitude, accuracy;
      latitude = UserSession.getLatitude();
      longitude = UserSession.getLongitude();
      accuracy = UserSession.getAccuracy();
      // If any stored location value is empty, requestLocation runs first. It may only start an
      // asynchronous fetch, so the key request then carries the values stored at that moment.
      if (latitude.equals("") || longitude.equals("") || accuracy.equals("")) {
         requestLocation();
      }
      requestAccessKey();
   }

   @Override
   public void onCancel() {
   }

   @Override
   protected void onPause() {
      // The shared progress dialog is dismissed on pause so it is not left attached once the
      // activity leaves the screen.
      BasePage.dismissProgress();
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // The request code and passed array are ignored; location is fetched only once every
      // permission in this.permissions is held.
      if (BasePage.hasPermissions(this, this.permissions)) {
         requestLocation();
      }
   }

   @Override
   public void onPermissionsDenied(int requestCode, ArrayList<String> permissions) {
      // The request repeats only when the count of denied permissions equals the count asked for.
      // If all four of four are denied, it asks again; if only one is denied, nothing happens.
      if (this.permissions.length == permissions.size()) {
         requestPermissions(this.permissions);
      }
   }

   @Override
   public void onStatusReceived() {
      // Status "0" shows the server message in an OK dialog and broadcasts a balance update first;
      // any other status shows the message as an error.
      if (UserSession.getResponseStatus().equals("0")) {
         AlertDialog.Builder builder = new AlertDialog.Builder(HomePage.this);
         builder.setTitle(R.string.app_name)
               .setMessage(UserSession.getResponseMessage())
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });
         BasePage.sendBalanceUpdate(this);
         builder.show();
      } else {
         BasePage.showErrorDialog(HomePage.this, UserSession.getResponseMessage(), R.drawable.error);
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }
}
