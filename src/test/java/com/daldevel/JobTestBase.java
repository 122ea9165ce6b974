/*
 * Each job test starts a fresh ReplacementServer on a free port and points the app at it through a
 * system property. Before that, it clears the static state an earlier test leaves behind. The
 * helpers then act as a user would: log in, tap home tiles or drawer rows, type, pick dates and
 * images, and press dialog buttons. They read results back from dialogs, toasts, lists and started
 * intents. Replies arrive on the main looper, so every step that waits for the server goes through
 * waitFor, which idles that looper. Helpers that open a screen rely on the started-activity queue
 * being cleared just before the tap.
 */
package com.daldevel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageActivity;
import com.daldevel.stubserver.ReplacementServer;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DbHelper;
import com.norvalia.RefreshHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the job tests share: the replacement web service on 127.0.0.1 with the app pointed at it,
 * and the steps a user takes (log in, wait for the replies, read what the screen shows).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Created anew in every setUp, and stopped in tearDown after the request queue is shut.
     */
    protected ReplacementServer server;
    protected Application app;

    /**
     * Each test is a fresh start of the app, but some state outlives the test before: the home
     * grids (static lists), Picasso's singleton with its threads, and the local broadcast
     * singleton, whose receivers, the screens of earlier tests, would still answer drawer taps (a
     * logout of theirs cancels ours), and FileProvider's roots, the folders of the test that first
     * shared a file. A spinner tells of a new selection once, on layout, as on a
     * device (not also at once, which would send a screen's request twice).
     */
    @Before
    public void setUp() throws Exception {
        // Must be set before any activity is built, or spinners fall back to reporting a selection
        // at once.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = new ReplacementServer(new File("stubs/replacement-data.txt"));
        // Port 0 lets the server take any free port, and getBaseUrl then reports the address it
        // actually bound.
        server.start(0);
        // Set before the app is touched, so AppController sends every request to this test's
        // server.
        System.setProperty(AppController.BASE_URL_PROPERTY, server.getBaseUrl());
        app = RuntimeEnvironment.getApplication();
        // Registers Picasso's content provider so that Picasso can obtain a context in the test
        // application.
        Robolectric.setupContentProvider(PicassoProvider.class);
        new RefreshHelper(app);
        // Nulling these static instance fields makes the next getInstance or with() build a new
        // object bound to this test's application.
        for (Field singleton : new Field[]{LocalBroadcastManager.class.getDeclaredField("mInstance"), Picasso.class.getDeclaredField("singleton")}) {
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        // FileProvider keeps the path roots for each authority in this static map, so it is
        // emptied to make roots resolve again against this test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The requests still queued are dropped before the server stops: answered later with "Could
     * not connect", they would show their error in the next test.
     */
    @After
    public void tearDown() {
        // The filter accepts every request, so the queue is emptied whatever the request's tag.
        AppController.getInstance().getRequestQueue().cancelAll(request -> true);
        AppController.getInstance().getRequestQueue().stop();
        // Cleared so that the next setUp installs its own server's address, with nothing left over
        // from this one.
        System.clearProperty(AppController.BASE_URL_PROPERTY);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    /** Runs the main looper until done holds (the replies arrive there), for at most 30 s. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 3000 rounds of 10 ms, which is 30 s in all. The method returns without failing
        // when time runs out, so callers assert what they expected afterwards.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs the tasks that the final reply posted before the caller checks the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Gives the message of the latest framework AlertDialog while it is still showing, else "".
     * AppCompat dialogs are read through message() instead.
     */
    protected static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts the rows of a table in the app's local database and closes the cursor, so the method
     * can be polled inside waitFor.
     */
    static int rows(Context context, String table) {
        Cursor cursor = new DbHelper(context).getAllRows(table);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the row map that the server holds, so a put on it changes what the server answers
     * next.
     */
    protected Map<String, String> member(String userId) {
        return server.getData().find("members", "userId", userId);
    }

    /** The first activity started (since the last call) that is wanted; the others are dropped. */
    protected Intent started(Predicate<Intent> wanted) throws InterruptedException {
        // A one-element array lets the lambda store its find, since a local variable captured by a
        // lambda must be effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the whole queue in every round, so unwanted starts are thrown away and the
            // first wanted intent is kept even when more follow it.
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

    /**
     * Returns right after the tap. The login reply comes later, so callers wait for the screen it
     * starts, as home does through open.
     */
    static LoginActivity login(String userId, String password, boolean remember) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, userId);
        type(login, R.id.password, password);
        ((CheckBox) login.findViewById(R.id.chkRem)).setChecked(remember);
        login.findViewById(R.id.btn).performClick();
        return login;
    }

    protected HomePage home(String userId, String password) throws InterruptedException {
        login(userId, password, false);
        return open(HomePage.class);
    }

    /** The row at the position, after laying the list out in full. */
    protected static View row(RecyclerView list, int position) {
        // The width is exactly 1080 and the height is unbounded, so every row is laid out. Without
        // this, findViewHolderForAdapterPosition gives null for rows outside a laid-out window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Gives -1 while no adapter is set, so a wait on count can tell "not loaded yet" from an empty
     * list.
     */
    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Taps the home screen tile that shows the label. */
    protected static void tile(HomePage home, int label) {
        // Searches the four grids in this order, and the first tile with a matching label is the
        // one tapped.
        for (int grid : new int[]{R.id.home_recycler_view, R.id.banking_recycler_view, R.id.report_recycler_view, R.id.other_recycler_view}) {
            RecyclerView list = home.findViewById(grid);
            for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
                if (text(row(list, p), R.id.item_text).equals(home.getString(label))) {
                    // The queue of started activities is cleared before the tap, so open()
                    // afterwards finds only what this tile started.
                    shadowOf(home.getApplication()).clearNextStartedActivities();
                    row(list, p).performClick();
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        fail("no home tile " + home.getString(label));
    }

    /** The screen that the activity started last (since the last call) opens. */
    protected <T extends Activity> T open(Class<T> page) throws InterruptedException {
        // Builds the screen from the intent that was really started, so any extras reach it.
        return Robolectric.buildActivity(page, started(page)).setup().get();
    }

    /** Opens the screen a home tile starts. */
    protected <T extends Activity> T open(HomePage home, int label, Class<T> page) throws InterruptedException {
        tile(home, label);
        return open(page);
    }

    /** Whether a dialog with the message has been shown. */
    protected static boolean shown(String message) {
        // Looks through every dialog shown so far, not only the latest, so a message later covered
        // by another dialog still counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(android.R.id.message);
            if (view != null && view.getText().toString().equals(message)) return true;
        }
        return false;
    }

    /** The message of the dialog shown last (framework or AppCompat), or "". */
    protected static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Framework and AppCompat alert dialogs both put their message in android.R.id.message,
        // which lets one lookup serve either kind.
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return view == null ? "" : view.getText().toString();
    }

    /** Presses a button of the dialog shown last. */
    protected static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Which getButton to call depends on the dialog's class. The argument which is a
        // DialogInterface.BUTTON_* constant.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the wallet (1 or 2) in the wallet dialog shown last and presses OK. */
    protected static void wallet(int wallet) {
        // List items start at 0, so wallet 1 is item 0 and wallet 2 is item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(wallet - 1);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    protected static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    protected static void select(Activity page, int id, int position) {
        ((Spinner) page.findViewById(id)).setSelection(position);
        // Idling lets the spinner's listener run, because with real spinner selection it is posted
        // instead of being called at once.
        ShadowLooper.idleMainLooper();
    }

    /** Picks a day in the date picker the view opens. */
    protected static void pickDate(Activity page, int id, int year, int month, int day) {
        page.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is 1-based, while DatePickerDialog counts from 0, so June is passed
        // as 6 and set as 5.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the button and waits for the dialog that answers it. */
    protected static String submit(Activity page, int button) throws InterruptedException {
        // The old dialog is dismissed first, so message() stays "" until the answering dialog
        // shows. Otherwise the wait would end at once on the old text.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        page.findViewById(button).performClick();
        waitFor(() -> !message().isEmpty());
        return message();
    }

    protected String wallets(String userId) {
        // Joins the two wallet balances with "|", the same form the balance reply uses.
        return member(userId).get("wallet1") + "|" + member(userId).get("wallet2");
    }

    /** Takes an image for the view from the camera (item 0) or the gallery (item 1), then crops it. */
    protected static void chooseImage(Activity page, int view, int item, File picture) throws Exception {
        page.findViewById(view).performClick();
        // The chooser is an AppCompat dialog whose items are a ListView, and clicking an item
        // needs the row view that the adapter builds.
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        ShadowActivity shadow = shadowOf(page);
        // The camera or gallery intent that the page started for a result.
        Intent source = shadow.getNextStartedActivityForResult().intent;
        if (item == 0) {
            // For the camera, the picture is written into the output Uri the page handed over, and
            // RESULT_OK comes back with no data, the way a camera app answers.
            try (OutputStream out = page.getContentResolver().openOutputStream((Uri) source.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(Files.readAllBytes(picture.toPath()));
            }
            shadow.receiveResult(source, Activity.RESULT_OK, null);
        } else {
            // For the gallery, the result carries the picture's file Uri as its data.
            shadow.receiveResult(source, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        // Once the page has the source image, it starts the cropper for a result.
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // Walks the cropper's layout by position: the second child of the root's second child is
        // its OK button, so a change to that layout changes this path.
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick(); // OK
        // The cropper's own result code and intent are handed back to the page as the result of
        // the crop request.
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Taps the drawer row that shows the label. */
    static void tap(BasePage page, int label) {
        ListView list = page.findViewById(R.id.drawer_list);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // The adapter builds each row afresh, so its label can be read even though the drawer
            // is never drawn.
            View row = list.getAdapter().getView(p, null, list);
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(page.getString(label))) {
                // Clears the started activities first, as tile does, so the screen opened next is
                // the one this row starts.
                shadowOf(page.getApplication()).clearNextStartedActivities();
                list.performItemClick(row, p, p);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no drawer row " + page.getString(label));
    }
}
