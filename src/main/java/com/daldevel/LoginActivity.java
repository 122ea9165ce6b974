/*
 * Runs the login screen: onCreate sets app-wide values in AppConfig, opens the local database,
 * loads the saved-login and theme cursors into static fields, asks for location plus storage or
 * notification permissions, then calls performOperation to bind views and listeners.
 * performOperation reads and closes both cursors, so it must run after onCreate has loaded them.
 * The login button validates the fields, updates the saved-login table and sends the request
 * through submitLogin. The submitLogin callback refreshes the push token and opens either
 * LoginDialog or HomePage. Location is read only when both location permissions are granted.
 */
package com.daldevel;

import android.Manifest;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvalia.AppStrings;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.WebServiceCall;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.base.AppCompatBaseActivity;
import com.norvalia.callback.StringResultCallback;
import com.norvalia.model.AppConfig;
import com.norvalia.model.UserSession;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.daldevel.crash.CrashHandler;

import com.daldevel.location.FreshLocationRequest;
import com.daldevel.permission.PermissionCallback;
import com.daldevel.permission.PermissionGroup;
import com.daldevel.permission.PermissionRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * Login screen: validates the entered credentials and loads the saved theme.
 */
public class LoginActivity extends AppCompatBaseActivity implements PermissionCallback {

    /**
     * @const userId
     * Stores User Id entered by user
     */
    String userId;

    /**
     * @const password
     * Stores Password entered by user
     */
    String password;

    /**
     * @const forbiddenChars
     * Characters not allowed in the password
     */
    char[] forbiddenChars = {'\'', '"', ' '};

    /**
     * @const userNameInput
     * Reference to userName text field
     */
    EditText userNameInput;

    /**
     * @const passwordInput
     * Reference to password text field
     */
    EditText passwordInput;

    /**
     * @const loginButton
     * Reference to login button
     */
    Button loginButton;

    /**
     * @const rememberCheckBox
     * Reference to remember me checkBox
     */
    CheckBox rememberCheckBox;

    /**
     * @const enquiryView
     * Reference to enquiry button
     */
    TextView enquiryView;

    /**
     * @const footerView
     * Reference to footer text
     */
    TextView footerView;

    /**
     * @const contactView
     * Reference to contact number text
     */
    TextView contactView;

    /**
     * @const forgotPasswordView
     * Reference to forgot password text
     */
    TextView forgotPasswordView;

    /**
     * @const sessionManager
     * Reference to SessionManage class to manage session data
     */
    SessionManage sessionManager;

    /**
     * @const dbHelper
     * Reference to DbHelper class to perform sqlite operation
     */
    DbHelper dbHelper = null;

    /**
     * @var savedLoginCursor
     * Stores saved login credential in sqlite database
     */
    public static Cursor savedLoginCursor = null;

    /**
     * @var themeCursor
     * Stores mobile theme details
     */
    public static Cursor themeCursor = null;

    /**
     * @const baseActivity
     * Reference to BaseActivity to get the storage directory.
     */
    BaseActivity baseActivity;

    /**
     * @var deviceModel
     * Store device model name
     */
    String deviceModel;

    /**
     * @var osVersion
     * Stores os version
     */
    String osVersion;

    /**
     * @var appVersionCode
     * Stores App version code
     */
    int appVersionCode;

    /**
     * @var storageDir
     * Directory in which the app folder is created
     */
    File storageDir;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long lastBackPressTime;

    /**
     * Permission set asked for in onCreate; loadLastKnownLocation overwrites it with fine location
     * alone when no cached fix exists.
     */
    String[] permissions;
    /**
     * Last request built by requestPermissionsIfNeeded, replaced each time a new request is built.
     */
    private PermissionRequest permissionRequest;
    /**
     * Copies the last known position into UserSession only when both fine and coarse location are
     * granted, and does nothing otherwise. With no cached fix it starts a FreshLocationRequest and
     * asks again for fine location if that is not held.
     */
    private void loadLastKnownLocation() {
        int hasFineLocation=ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int hasCoarseLocation=ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        if ((hasFineLocation== PackageManager.PERMISSION_GRANTED) )
        {
            if(hasCoarseLocation==PackageManager.PERMISSION_GRANTED)
            {

                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setCostAllowed(false);

                // Passing false lets getBestProvider return a provider even when it is switched
                // off, so the provider chosen by the coarse, no-cost criteria may be disabled.
                String providername = locationManager.getBestProvider(criteria, false);

                Location location = locationManager.getLastKnownLocation(providername);

                if (location != null) {
                    // Values are stored as text by appending an empty string, so a longitude of
                    // 12.5 is saved as "12.5".
                    UserSession.setLongitude(location.getLongitude() + "");
                    UserSession.setLatitude(location.getLatitude() + "");
                    UserSession.setAccuracy(location.getAccuracy() + "");
                } else {

                    new FreshLocationRequest(this);
                    // The assignment also replaces the permissions field, so later readers of it
                    // see only fine location.
                    requestPermissionsIfNeeded(permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

                }
            }
        }
    }

    /**
     * Builds and runs a location-group request with code 5000 and a rationale text, only when some
     * of the given permissions are missing; denials reach onPermissionsDenied, which does nothing.
     */
    private void requestPermissionsIfNeeded(String[] permissionsToRequest) {
        if(!BasePage.hasPermissions(this,permissionsToRequest)) {
            PermissionRequest.Builder requestBuilder = PermissionRequest.builder().activity(this)
                    .requestCode(5000)
                    .callback(this)
                    .group(PermissionGroup.LOCATION);
            requestBuilder.rationale("Permissions are required for app to work properly");
            permissionRequest = requestBuilder.build();
            permissionRequest.execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Exits only when the previous hinted press was less than 2000 ms ago. Example: at time
        // 10000 with a last press at 9000 the call passes to super; with a last press at 7000,
        // which is not above 8000, the hint shows again and the time is reset.
        if (this.lastBackPressTime <= System.currentTimeMillis() - 2000) {
            Toast.makeText(getBaseContext(), "Please Press Back Again To Exit", Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        // A new CrashHandler is installed only when the default handler is not already one, so
        // returning to this screen does not replace an existing CrashHandler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this, "LoginActivity")
            );
        }

        // These global values are set before anything on this screen reads them; performOperation
        // later shows getAppVersion in the footer.
        AppConfig.setAppId(29);
        AppConfig.setAppName(BaseActivity.APP_NAME);
        AppConfig.setDatabasePath(BaseActivity.DATABASE_PATH);
        AppConfig.setPackageName("com.daldevel");

        AppConfig.setAppTitle(getResources().getString(R.string.app_name));

        AppConfig.setBaseUrl("https://api.service.example/mServiceWSA/");

        AppConfig.setAppIcon(R.drawable.icon);


        AppConfig.setAppVersion("7.0(61)");


        dbHelper = new DbHelper(LoginActivity.this);
        // Removes old rows from the cleanup table, passing the offset -24 to deleteOldRecords.
        dbHelper.deleteOldRecords(DbHelper.CLEANUP_TABLE, -24);
        // Both cursors live in static fields and are read, then closed, in performOperation.
        savedLoginCursor = dbHelper.getTableData(DbHelper.SAVED_LOGIN_TABLE);
        themeCursor = dbHelper.getTableData(DbHelper.THEME_TABLE);
        // A plain BaseActivity instance is created here just to call getStorageDirectory in
        // performOperation.
        baseActivity = new BaseActivity();
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        appVersionCode = AppStrings.appVersion;

        int apiLevel = Build.VERSION.SDK_INT;

        // Android 13 and above ask for notification permission in place of the two external
        // storage permissions.
        if( apiLevel >= Build.VERSION_CODES.TIRAMISU )
        {
            permissions=new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.POST_NOTIFICATIONS};
        }
        else {
            permissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }

        // When any permission is missing the system dialog is shown and location is not read here;
        // with all of them granted the cached location is loaded at once.
        if (!BasePage.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            loadLastKnownLocation();
        }

        performOperation();// Sets up the views and listeners of the login screen

    }

    /**
     * Perform the commmon operation in login screen
     */
    private void performOperation() {

        // Must run after onCreate has loaded savedLoginCursor and themeCursor, because this method
        // reads them and then closes them.
        loginButton = (Button) findViewById(R.id.btn);
        enquiryView = (TextView) findViewById(R.id.btn_enquiry);
        contactView = (TextView) findViewById(R.id.contact_no);
        userNameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        forgotPasswordView = (TextView) findViewById(R.id.forgot_password);
        rememberCheckBox = (CheckBox) findViewById(R.id.chkRem);
        footerView = (TextView) findViewById(R.id.footer_login);
        String template = "Version: ";
        // The footer shows, for example, "Version: 7.0(61)" from the value set in onCreate.
        footerView.setText(template + AppConfig.getAppVersion());

        contactView.setText(" 0123456789");
        // Both flags are set to true every time the login screen is built.
        BaseActivity.firstHomeLoad = true;
        BaseActivity.firstHomeLoadWithMembers = true;
        sessionManager = new SessionManage(LoginActivity.this);


        //To restrict from writing quote and double quote and blank space  in password.
        passwordInput.addTextChangedListener(new TextWatcher() {
            // Rechecks the whole text on every change, so the error dialog appears again on each
            // keystroke while any forbidden character remains; the text itself is never altered.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Boolean errorCharFound = false;
                String check = s.toString();
                for (char forbiddenChar : forbiddenChars) {
                    if (check.contains(Character.toString(forbiddenChar))) {
                        errorCharFound = true;
                    }
                }

                if (errorCharFound) {
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                }
            }


            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        storageDir = baseActivity.getStorageDirectory();
        // The folder path is the storage directory plus AppConfig.getFolderName(); if the first
        // mkdirs returns false it is called once more.
        File file = new File(storageDir.getAbsoluteFile() + "/" + AppConfig.getFolderName());
        if (!file.exists()) {
            if (!file.mkdirs()) {
                file.mkdirs();
            }
        }


        if (savedLoginCursor != null && savedLoginCursor.getCount() > 0) {//A saved record means remember password was used
            // Only the first saved row is read, with the UserID and Password columns looked up by
            // name.
            savedLoginCursor.moveToFirst();
            userId = savedLoginCursor.getString(savedLoginCursor.getColumnIndex("UserID"));
            password = savedLoginCursor.getString(savedLoginCursor.getColumnIndex("Password"));
            userNameInput.setText(userId);
            passwordInput.setText(password);
            rememberCheckBox.setChecked(true);        //Remember me check box is checked once the saved data is filled in
        }
        savedLoginCursor.close();


        if (themeCursor != null) {                             //This reads the saved mobile theme
            if (themeCursor.moveToFirst()) {
                // AppStrings.themeName is left unchanged when the theme table has no rows.
                AppStrings.themeName = themeCursor.getString(themeCursor.getColumnIndex("Themename"));
            }
        }

        themeCursor.close(); // Close cursor by this way to free the resources used by the result set
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty user id, empty
                // password, forbidden password character, then any user id character that is not a
                // letter or digit. Example: user "ab_1" with password "x y" fails on the space
                // before the underscore is looked at.
                if (userNameInput.getText().toString().length() == 0) {// this called when Use id has been left as blank
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.plsenteruseid), R.drawable.error);
                    userNameInput.requestFocus();
                    return;
                } else if (passwordInput.getText().toString().length() == 0) {// this called when Password has been left as blank
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.plsenterpassword), R.drawable.error);
                    passwordInput.requestFocus();
                    return;
                } else if (passwordInput.getText().toString().length() > 0) { // check if password contain forbidden Character
                    Boolean errorCharFound = false;
                    for (char forbiddenChar : forbiddenChars) {
                        if (passwordInput.getText().toString().contains(Character.toString(forbiddenChar))) {
                            errorCharFound = true;
                            break;
                        }
                    }
                    if (errorCharFound) {
                        BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                        return;
                    }
                }
                // Character.isLetterOrDigit also accepts non-ASCII Unicode letters and digits.
                if (userNameInput.getText().toString().length() != 0) {//this check alphanumeric as a userID
                    Boolean errorCharFound = false;
                    for (int i = 0; i < userNameInput.getText().toString().length(); i++) {
                        if (!Character.isLetterOrDigit(userNameInput.getText().toString().charAt(i))) {
                            errorCharFound = true;
                        }
                    }
                    if (errorCharFound) {
                        BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.uid_error), R.drawable.error);
                        userNameInput.requestFocus();
                        return;
                    }

                }

                // The saved-login table holds at most one row: it is always cleared first and
                // refilled only when remember me is ticked.
                if (rememberCheckBox.isChecked() == true) {//Saved login data
                    dbHelper.deleteAll(DbHelper.SAVED_LOGIN_TABLE);
                    dbHelper.saveLogin(userNameInput.getText().toString(), passwordInput.getText().toString());
                } else {
                    dbHelper.deleteAll(DbHelper.SAVED_LOGIN_TABLE);
                }

                userId = userNameInput.getText().toString();  //Store  user id
                password = passwordInput.getText().toString();  //Store password

                // Credentials are saved or cleared even without a network, because that step runs
                // before this check.
                if (BasePage.isNetworkConnected(LoginActivity.this)) {

                    String reqString;
                    // The last argument to getLoginRequest is 0 when the user id matches a
                    // MobileNumber row in the local user table, and 1 otherwise.
                    Cursor DoLoginCursor = dbHelper.getRowsWhere(DbHelper.USER_TABLE, "MobileNumber", userId);
                    if (DoLoginCursor != null && DoLoginCursor.getCount() > 0) {
                        reqString = RequestBuilder.getLoginRequest(userId, password, deviceModel, osVersion, appVersionCode, 0);
                    } else {
                        reqString = RequestBuilder.getLoginRequest(userId, password, deviceModel, osVersion, appVersionCode, 1);
                    }
                    DoLoginCursor.close();
                    submitLogin(LoginActivity.this, reqString, "DoLogin");
                } else {
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            }


        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The login activity finishes before ForgetPwd starts, so it no longer sits below
                // ForgetPwd on the back stack.
                finish();
                Intent i = new Intent(LoginActivity.this, ForgetPwd.class);
                startActivityForResult(i, 1);
                overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens BaseActivity.BASE_URL in whichever app handles ACTION_VIEW for that link.
                Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(BaseActivity.BASE_URL));
                startActivity(myWebLink);
                overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });


        enquiryView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent i = new Intent(LoginActivity.this, Enquiry.class);
                startActivity(i);
                overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
            }
        });
    }

    /*
         * Use of this methode to dismiss progress bar when pause the activity
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog so that it does not stay on screen while this activity is
        // paused.
        BasePage.dismissProgress();
    }


    /*
         * Use of this methode to call commman DoLogin methode for validation
     */
    public void submitLogin(final Context context, final String Message, final String MethodName) {
        // Sends the request with the userId and password fields, which the login click sets just
        // before calling. The callback branches on the result string: "0" refreshes the push token
        // and moves on, "2" opens the store page for this package, and any other value shows
        // UserSession.getResponseMessage().
        WebServiceCall serviceCall = new WebServiceCall(this);
        serviceCall.callService("121", MethodName, userId, password, Message, new StringResultCallback() {

            @Override
            public void onResult(String result) {
                try {
                    if (result.equalsIgnoreCase("0")) {
                        // The token is saved and the device mapped when no token was stored
                        // before, or when the stored one differs from
                        // UserSession.getRegisteredToken(); mapping runs only if the saved token
                        // is non-empty. A mapping exception is logged and shown, but navigation
                        // below still happens.
                        if (!sessionManager.isTokenSaved()) {
                            sessionManager.saveToken(FirebaseInstanceId.getInstance().getToken());
                            if (!sessionManager.getToken().isEmpty()) {
                                try {
                                    BasePage basePage = new BasePage();
                                    basePage.mapDeviceId(LoginActivity.this, sessionManager, false, false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        } else {
                            if (!sessionManager.getToken().equals(UserSession.getRegisteredToken())) {
                                sessionManager.saveToken(FirebaseInstanceId.getInstance().getToken());
                                if (!sessionManager.getToken().isEmpty()) {
                                    try {
                                        BasePage basePage = new BasePage();
                                        basePage.mapDeviceId(LoginActivity.this, sessionManager, false, false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Crashlytics.logException(ex);
                                        BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                    }
                                }
                            }

                        }
                        BasePage.dismissProgress();
                        // A popup flag of 1 shows a LoginDialog that cannot be cancelled instead
                        // of opening HomePage.
                        if (UserSession.getPopupFlag() == 1) {
                            FragmentManager fm = getFragmentManager();
                            DialogFragment dialog = new LoginDialog();
                            dialog.setCancelable(false);
                            dialog.show(fm, "dialog");
                        } else {
                            Intent i = new Intent(LoginActivity.this, HomePage.class);
                            i.putExtra("backpage", "home");
                            startActivity(i);
                            overridePendingTransition(R.anim.pull_in_right,
                                    R.anim.push_out_left);
                        }
                    } else if (result.equalsIgnoreCase("2")) {
                        // Progress is not dismissed on this branch; onPause dismisses it once this
                        // screen is paused.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } else {
                        BasePage.dismissProgress();
                        BasePage.showErrorDialog(LoginActivity.this, UserSession.getResponseMessage(), R.drawable.error);

                    }
                } catch (Exception ex) {
                    // Any exception while handling the result, including a null result string, is
                    // logged to Crashlytics and shown as a generic error.
                    Crashlytics.logException(ex);
                    ex.printStackTrace();
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.error_occured), R.drawable.error);

                }
            }
        });
    }

    /**
     * Nothing is done on denial, so the location values in UserSession stay as they were.
     */
    @Override
    public void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions) {

    }


}
