/*
 * Checks that the string adapter's filter keeps every entry containing the typed text, in the
 * original order, and that filtering with empty text brings the full list back. The filter
 * publishes its results to the main thread, so the test polls while idling the main looper instead
 * of reading the count right away.
 */
package com.daldevel.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FilterableStringAdapterTest {

    @Test
    public void filterKeepsMatchesAnywhereAndEmptyTextRestoresAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FilterableStringAdapter adapter = new FilterableStringAdapter(app, android.R.layout.simple_list_item_1,
                android.R.id.text1, new ArrayList<>(Arrays.asList("Airtel", "Jio", "BSNL Mobile", "Vodafone")));

        // "L" is expected to keep the first and third names, whose letter l is lower case in one
        // and upper case in the other, so matching is expected to ignore case and position.
        adapter.getFilter().filter("L");
        waitFor(adapter, 2);
        assertEquals("Airtel", adapter.getItem(0));
        assertEquals("BSNL Mobile", adapter.getItem(1));

        adapter.getFilter().filter("");
        waitFor(adapter, 4);
        assertEquals("Vodafone", adapter.getItem(3));
    }

    /**
     * Polls up to 200 times, 10 ms apart, for about two seconds in all. It idles the main looper
     * each time so that published filter results are applied, then asserts the count either way.
     */
    private static void waitFor(FilterableStringAdapter adapter, int count) throws InterruptedException {
        for (int i = 0; i < 200 && adapter.getCount() != count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, adapter.getCount());
    }
}
