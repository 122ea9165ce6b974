/*
 * Builds NPHomePage through Robolectric's full setup() lifecycle with the launch extras. It then
 * checks three things in order. Six service buttons must be visible with their exact labels. The
 * session id and access key must have reached AppSession's static getters. Clicking Aadhaar Pay
 * must record a start of NPAdharpay with pagenm "Home" and leave service type "5" in AppSession.
 * Nothing actually launches; the started intent is read back from the activity's shadow.
 */
package com.nornenix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.nornenix.session.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NPHomePageTest {

    @Test
    public void startedLikeHomePageItShowsTheServicesAndOpensThem() {
        // the extras HomePage puts on its intent after NWLA_GetAccessKey
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NPHomePage.class);
        intent.putExtra("sesionkey", "S-1001");
        intent.putExtra("app_name", "Daldevel");
        intent.putExtra("accesskey", "AK-77");
        intent.putExtra("Latitude", "22.57");
        intent.putExtra("Longitude", "88.36");
        intent.putExtra("Accuracy", "12.0");
        intent.putExtra("URL", "https://api.novitypay.com/NPWAPI/");
        intent.putExtra("Colour", "#d01e00");

        try (ActivityController<NPHomePage> controller = Robolectric.buildActivity(NPHomePage.class, intent).setup()) {
            NPHomePage page = controller.get();
            assertShown(page, R.id.btn_npcashwithdraw, "Cash Withdrawal");
            assertShown(page, R.id.btn_npbalanceenquiry, "Balance Enquiry");
            assertShown(page, R.id.btn_npministatement, "Mini Statement");
            assertShown(page, R.id.btn_npaadharpay, "Aadhaar Pay");
            assertShown(page, R.id.btn_np2faregistration, "2FA Registration");
            assertShown(page, R.id.btn_np2faauthentication, "2FA Authentication");
            assertEquals("S-1001", AppSession.getSessionId());
            assertEquals("AK-77", AppSession.getAccessKey());

            page.findViewById(R.id.btn_npaadharpay).performClick();
            // getNextStartedActivity gives null when the click started nothing, and the next line
            // would then throw NullPointerException instead of failing an assertion.
            Intent started = shadowOf(page).getNextStartedActivity();
            assertEquals(NPAdharpay.class.getName(), started.getComponent().getClassName());
            assertEquals("Home", started.getStringExtra("pagenm"));
            // This is read only after the click, and the test never checks the value before it, so
            // a "5" set earlier would also pass.
            assertEquals("5", AppSession.getServiceType());
        }
    }

    /**
     * An id absent from the layout gives a null button and a NullPointerException; a label that
     * differs only in case or spacing still fails.
     */
    private static void assertShown(NPHomePage page, int id, String text) {
        Button button = page.findViewById(id);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(text, button.getText().toString());
    }
}
