package com.daldevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldevel.PushNotification.MessagingService;
import com.daldevel.PushNotification.TokenRegistrationService;
import com.daldevel.stubserver.ReplacementServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.model.UserSession;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the job tests share: the replacement web service on 127.0.0.1 with the app pointed at it,
 * and the steps a user takes (log in, wait for the replies, read what the screen shows).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected ReplacementServer server;
    protected Application app;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(new File("stubs/replacement-data.txt"));
        server.start(0);
        System.setProperty(AppController.BASE_URL_PROPERTY, server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        System.clearProperty(AppController.BASE_URL_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until done holds (the replies arrive there), for at most 30 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    protected static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int rows(Context context, String table) {
        Cursor cursor = new DbHelper(context).getAllRows(table);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    protected Map<String, String> member(String userId) {
        return server.getData().find("members", "userId", userId);
    }

    /** The first activity started (since the last call) that is wanted; the others are dropped. */
    protected Intent started(Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (found[0] == null && wanted.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        assertNotNull("nothing wanted was started", found[0]);
        return found[0];
    }

    protected Intent started(Class<?> activity) throws InterruptedException {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
    }

    static LoginActivity login(String userId, String password, boolean remember) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(userId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.chkRem)).setChecked(remember);
        login.findViewById(R.id.btn).performClick();
        return login;
    }

    protected HomePage home(String userId, String password) throws InterruptedException {
        login(userId, password, false);
        return Robolectric.buildActivity(HomePage.class, started(HomePage.class)).setup().get();
    }

    /** Taps the drawer row that shows the label. */
    static void tap(BasePage page, int label) {
        ListView list = page.findViewById(R.id.drawer_list);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View row = list.getAdapter().getView(p, null, list);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(page.getString(label))) {
                shadowOf(page.getApplication()).clearNextStartedActivities();
                list.performItemClick(row, p, p);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no drawer row " + page.getString(label));
    }
}
