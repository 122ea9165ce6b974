/*
 * Drives login, the home page, the drawer entries and push messages under Robolectric against the
 * stub server. It checks what the screens show and what the server recorded, such as the device
 * token, the call-back count and the set of logged-in users. Several tests change the server's
 * member rows with member(...).put before an action, to steer what the app reads next: a new
 * wallet balance, a cleared device ID, a popup flag. The Firebase token read from
 * FirebaseInstanceId must end up in the member's deviceId on the server, both after login and
 * after a token refresh.
 */
package com.daldevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldevel.PushNotification.MessagingService;
import com.daldevel.PushNotification.TokenRegistrationService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.model.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

/**
 * The core jobs (login, home, drawer, push) driven as a user drives them, against the
 * replacement web service on 127.0.0.1.
 */
public class CoreJobsTest extends JobTestBase {

    @Test
    public void login() throws Exception {
        // The wrong password is refused with a dialog, and the same screen is reused for the
        // second try.
        LoginActivity activity = login("9876500003", "Retail@000", true);
        waitFor(() -> !dialogText().isEmpty());
        assertEquals("Invalid User ID or Password", dialogText());

        type(activity, R.id.password, "Retail@123");
        activity.findViewById(R.id.btn).performClick();
        // The home page is started with "home" as its backpage extra.
        assertEquals("home", started(HomePage.class).getStringExtra("backpage"));
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token upload happens after HomePage starts, so the test waits for the server row to
        // change.
        waitFor(() -> token.equals(member("9876500003").get("deviceId")));
        assertEquals(token, member("9876500003").get("deviceId"));

        // The login passed true, and a new login screen now comes up with the ID, the password and
        // the ticked checkbox restored.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("9876500003", text(next, R.id.username));
        assertEquals("Retail@123", text(next, R.id.password));
        assertTrue(((CheckBox) next.findViewById(R.id.chkRem)).isChecked());
    }

    @Test
    public void loginPopupAndForcedUpdate() throws Exception {
        // Setting the member's popup flag on the server makes the login show a LoginDialog before
        // home.
        member("9876500004").put("popup", "1");
        LoginActivity activity = login("9876500004", "Retail@456", false);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog popup = (AlertDialog) ((LoginDialog) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals("Please upload your KYC documents to use all the services", shadowOf(popup).getMessage().toString());
        // Confirming the popup goes on to HomePage.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(HomePage.class);

        // Raising the server's minVersion above the app's version turns the next login into a
        // store intent instead of home.
        server.getData().find("settings", "key", "minVersion").put("value", "62");
        login("9876500001", "Super@123", false);
        assertEquals("market://details?id=com.daldevel", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
    }

    @Test
    public void home() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        assertEquals("Deepak Sharma", text(home, R.id.header_userName));
        assertEquals("Distributor", text(home, R.id.user_type));
        // The two wallet balances are joined with "|".
        assertEquals("75000.00|20000.00", text(home, R.id.userBal));
        assertEquals("540.75", text(home, R.id.userDisc));
        assertEquals("15000.00", text(home, R.id.userOutstanding));
        // The services, members, states and ticker load in the background, so the test waits for
        // all four before checking any of them.
        waitFor(() -> rows(home, DbHelper.SERVICE_TABLE) == 13 && rows(home, DbHelper.MEMBER_TABLE) == 2
                && rows(home, DbHelper.STATE_TABLE) == 10 && text(home, R.id.home_foter).contains("DTH activation"));
        assertEquals(13, rows(home, DbHelper.SERVICE_TABLE));
        assertEquals(2, rows(home, DbHelper.MEMBER_TABLE));
        assertEquals(10, rows(home, DbHelper.STATE_TABLE));
        // The ticker joins its three items, each ending in "..".
        assertEquals("Recharge and bill payment services are running normally..DTH activation is now available for all retailers.."
                + "Top-up requests are accepted between 9 AM and 9 PM..", text(home, R.id.home_foter));

        assertTrue(((RecyclerView) home.findViewById(R.id.report_recycler_view)).getAdapter().getItemCount() > 0);
        assertTrue(((RecyclerView) home.findViewById(R.id.other_recycler_view)).getAdapter().getItemCount() > 0);
        BottomNavigationView tabs = home.findViewById(R.id.bottomNavigation);
        assertEquals(3, tabs.getMenu().size());
        // Switching to the payment tab changes what the report list shows. idleMainLooper runs the
        // posted switch first.
        tabs.setSelectedItemId(R.id.nav_payment);
        ShadowLooper.idleMainLooper();
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.report_recycler_view)).getAdapter().getItemCount());

        assertEquals(View.VISIBLE, home.findViewById(R.id.home_foter).getVisibility());
        // Adds an eleventh state on the server, so that a later load of states would be visible in
        // the local count.
        server.getData().add("states", "stateId", "11", "name", "Punjab");
        home.findViewById(R.id.home_foter).performClick();
        NewsTickerActivity ticker = open(NewsTickerActivity.class);
        assertEquals(3, ((ListView) ticker.findViewById(R.id.news_list)).getAdapter().getCount());

        // Back from the ticker opens the News tab of a new home page, which loads the states no more.
        ticker.onBackPressed();
        Intent back = started(HomePage.class);
        assertEquals("News", back.getStringExtra("backpage"));
        HomePage newsHome = Robolectric.buildActivity(HomePage.class, back).setup().get();
        waitFor(() -> ((ListView) newsHome.findViewById(R.id.list_report)).getAdapter() != null);
        assertEquals(3, ((ListView) newsHome.findViewById(R.id.list_report)).getAdapter().getCount());
        assertEquals(10, rows(home, DbHelper.STATE_TABLE));
    }

    @Test
    public void newsTabLeftBeforeItsReply() throws Exception {
        HomePage home = home("9876500003", "Retail@123");
        // Waits for the first progress indicator to close, so the next one belongs to the news
        // request alone.
        waitFor(() -> text(home, R.id.home_foter).contains("DTH activation") && !BasePage.isProgressShowing());
        BottomNavigationView tabs = home.findViewById(R.id.bottomNavigation);
        tabs.setSelectedItemId(R.id.nav_news);
        home.getSupportFragmentManager().executePendingTransactions();
        // Leaves the news tab before its reply is handled, and message() must stay empty when the
        // reply arrives.
        tabs.setSelectedItemId(R.id.nav_home);
        home.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> !BasePage.isProgressShowing());
        assertEquals("", message());
    }

    @Test
    public void homeShowsAdvertisementAndMandatoryUpdate() throws Exception {
        login("9876500003", "Retail@123", false);
        Intent intent = started(HomePage.class);
        UserSession.setMinimumLimit("62"); // the server asks for a version above the app's 61
        // The home page is rebuilt with the login's intent after raising the minimum limit, so it
        // shows both the advertisement and the update dialog.
        Robolectric.buildActivity(HomePage.class, intent).setup();

        boolean advertisement = false;
        // The advertisement is recognised as any dialog still showing that contains the popup
        // image view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            advertisement |= dialog.isShowing() && dialog.findViewById(R.id.ivpopupimage) != null;
        }
        assertTrue(advertisement);
        assertEquals("Please Update Application. It's Mandatory", dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the mandatory update opens the update URL held in UserSession.
        assertEquals(UserSession.getUpdateUrl(), started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
    }

    @Test
    public void drawer() throws Exception {
        HomePage home = home("9876500002", "Dist@123");
        Map<String, String> member = member("9876500002");

        // Changes the balance on the server only. The balance tap must fetch it, and the drawer
        // header's text updates too.
        member.put("wallet1", "70000.00");
        tap(home, R.string.balance);
        waitFor(() -> dialogText().startsWith("Your Current Balance"));
        assertEquals("Your Current Balance is 70000.00|20000.00\nYour Discount is 540.75", dialogText());
        assertEquals("Prepaid & Dth Balance : 70000.00\n All Other services balance : 20000.00", text(home, R.id.bal));

        tap(home, R.string.ctc_tequest);
        // The first dialog offers the remaining call-backs. Confirming it registers a request, and
        // ctcLeft on the server drops from 3 to 2.
        waitFor(() -> dialogText().startsWith("You have 3"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> dialogText().startsWith("Your call back request"));
        assertEquals("Your call back request 1 is registered. We will call you soon", dialogText());
        assertEquals("2", member.get("ctcLeft"));

        // Clearing the device ID shows that syncing uploads the token again, along with loading
        // five payment modes.
        member.put("deviceId", "");
        tap(home, R.string.syncuser);
        waitFor(() -> rows(home, DbHelper.TABLE_PAYMENT_MODE) == 5 && !BasePage.isProgressShowing());
        assertEquals(5, rows(home, DbHelper.TABLE_PAYMENT_MODE));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), member.get("deviceId"));

        tap(home, R.string.shareapp);
        // Sharing goes through a chooser; the app link sits in the wrapped intent's text extra.
        Intent share = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        assertEquals("https://play.google.com/store/apps/details?id=com.daldevel",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        tap(home, R.string.rateus);
        assertEquals("market://details?id=com.daldevel", started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
        tap(home, R.string.setting);
        started(settingList.class);
        tap(home, R.string.contactus);
        started(ContactUs.class);

        tap(home, R.string.notification_txt);
        NotificationList notifications = open(NotificationList.class);
        ListView notificationList = notifications.findViewById(R.id.notification_list);
        waitFor(() -> notificationList.getAdapter() != null);
        assertEquals(1, notificationList.getAdapter().getCount());

        tap(home, R.string.txt_complaint);
        ComplaintRegister register = open(ComplaintRegister.class);
        type(register, R.id.cr_desc, "Balance not updated after top-up");
        register.findViewById(R.id.btn_cr_submit).performClick();
        waitFor(() -> dialogText().startsWith("Complaint registered"));
        assertEquals("Complaint registered successfully. Complaint ID 2", dialogText());

        tap(home, R.string.txt_complaint_status);
        ComplaintStatus status = open(ComplaintStatus.class);
        ListView complaints = status.findViewById(R.id.complaint_list);
        waitFor(() -> complaints.getAdapter() != null);
        assertEquals(1, complaints.getAdapter().getCount());

        tap(home, R.string.btn_logout);
        started(LoginActivity.class);
        // Logging out removes the member from the server's set of logged-in users.
        assertFalse(server.getLoggedIn().contains("9876500002"));
    }

    @Test
    public void push() throws Exception {
        HomePage home = home("9876500003", "Retail@123");
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token upload must finish first, because it is restored and compared at the end.
        waitFor(() -> token.equals(member("9876500003").get("deviceId")));

        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // A data-only message with no title or body. The recharge message after it is the one that
        // makes notification 1.
        service.onMessageReceived(new RemoteMessage(Map.of("offer", "diwali")));
        service.onMessageReceived(new RemoteMessage(Map.of(RemoteMessage.KEY_TITLE, "Recharge",
                RemoteMessage.KEY_BODY, "Recharge of 100.00 on 9812345678 done (BAL:4900.00|2500.00)")));
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Recharge", notification.extras.getString(Notification.EXTRA_TITLE));
        // The "(BAL:4900.00|2500.00)" part of the body is split into the two balance lines of the
        // header.
        assertEquals("Prepaid & Dth Balance : 4900.00\n All Other services balance : 2500.00", text(home, R.id.bal));

        // A later push without a balance leaves the balance read since then.
        member("9876500003").put("wallet1", "4800.00");
        // The balance tap reads 4800.00 from the server, replacing the 4900.00 taken from the
        // push.
        tap(home, R.string.balance);
        waitFor(() -> dialogText().startsWith("Your Current Balance"));
        service.onMessageReceived(new RemoteMessage(Map.of(RemoteMessage.KEY_TITLE, "Offer", RemoteMessage.KEY_BODY, "Cashback on DTH recharges today")));
        ShadowLooper.idleMainLooper();
        assertEquals("Prepaid & Dth Balance : 4800.00\n All Other services balance : 2500.00", text(home, R.id.bal));

        member("9876500003").put("deviceId", "");
        // onNewToken starts TokenRegistrationService. Robolectric only records that start, so the
        // next line builds and runs the service by hand from the recorded intent.
        service.onNewToken(token);
        Robolectric.buildIntentService(TokenRegistrationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The cleared deviceId on the server holds the token again only if the service uploaded
        // it.
        waitFor(() -> token.equals(member("9876500003").get("deviceId")));
        assertEquals(token, member("9876500003").get("deviceId"));
    }
}
