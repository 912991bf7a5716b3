/*
 * Drives the app under Robolectric from a set last known GPS fix. It checks that a place picked
 * from SearchLocationActivity's results becomes the pickup text and is sent as the pickup of the
 * request app.dispatch records. It then checks that reopening the search shows that address, and
 * that the home slot can be filled from a second search. Each test creates its own TestApp, which
 * the @After hook stops. tap and pick wrap clicks with app.host runs and waits, so each step reads
 * the UI only after it has settled.
 */
package com.mivitra.taxi.client.feature.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.RecentLocationDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** A place searched by name as the pickup, the recent places, and saving home, with the maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {

    /**
     * Exact pickup text expected after picking the Coit result. It is compared with equals both on
     * screen and in the request's pickup address, so any change to the address format fails both
     * checks.
     */
    private static final String COIT = "1 Telegraph Hill Blvd, San Francisco, California 94133";

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    private void tap(View view) {
        view.performClick();
        // Every click made through this helper is followed by app.host.run(0), so callers never
        // read the UI straight off performClick.
        app.host.run(0);
    }

    /** Types the text and picks the first place listed. */
    private void pick(SearchLocationActivity search, String text, String listed) {
        search.mSearchView.setQuery(text, false);
        ListView places = app.searchPage(search).findViewById(R.id.lvLocation);
        // Waits up to 10000 for the list to be non-empty and for its first row's toString to start
        // with the expected text, so row 0 is not clicked while it is missing or still holds an
        // earlier result.
        app.host.waitUntil(() -> places.getCount() > 0 && places.getItemAtPosition(0).toString().startsWith(listed), 10000);
        // A null view with position 0 and id 0 is enough for ListView to call its item click
        // listener on the first row.
        places.performItemClick(null, 0, 0);
    }

    @Test
    public void aPlaceFoundByNameBecomesThePickupThenARecentPlaceAndAPlaceIsSavedAsHome() throws Exception {
        app = new TestApp();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7880);
        here.setLongitude(-122.4075);
        // The fix is set on the shadowed LocationManager before signInToMain, so it is already in
        // place when the main screen comes up.
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        QUpMainActivity main = app.signInToMain();
        TextView pickup = main.findViewById(R.id.tvAddFromPickUp);
        // Waits for the pickup text that comes from the fix before tapping it, so the later equals
        // check on COIT cannot pass on text that was already there.
        app.host.waitUntil(() -> pickup.getText().toString().startsWith("333 Post St"), 15000);

        tap(pickup);
        pick(app.host.waitFor(SearchLocationActivity.class, 5000), "coit", "Coit Tower, 1 Telegraph Hill Blvd");
        app.host.waitFor(QUpMainActivity.class, 10000);
        app.host.waitUntil(() -> COIT.equals(pickup.getText().toString()), 5000);
        // btnRequestCab is tapped twice before the test expects a request at app.dispatch; the
        // test does not check what the first tap shows.
        tap(main.findViewById(R.id.btnRequestCab));
        tap(main.findViewById(R.id.btnRequestCab));
        app.host.waitUntil(() -> !app.dispatch.requestsOf("+15550100").isEmpty(), 10000);
        // The pickup of the first recorded request for this number is a map; its geo list holds
        // longitude first, then latitude, as in (-122.4058, 37.8024) below.
        Map<?, ?> sent = (Map<?, ?>) app.dispatch.requestsOf("+15550100").get(0).get("pickup");
        assertEquals(COIT, sent.get("address"));
        assertEquals(Arrays.asList(-122.4058, 37.8024), sent.get("geo"));

        tap(pickup);
        SearchLocationActivity search = app.host.waitFor(SearchLocationActivity.class, 5000);
        // Its one page is made once.
        assertEquals(1, search.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchLocationFragment).count());
        // The picked address must appear somewhere on the reopened search page; the test does not
        // say where.
        assertTrue(app.host.visibleText().contains(COIT));
        View page = app.searchPage(search);
        // Tapping the home slot before picking sends the chosen place to that slot and not to the
        // pickup; the wait checks the slot's text, and the assert checks what RecentLocationDB
        // stores as home.
        tap(page.findViewById(R.id.tvAddressHomeSaved));
        pick(search, "ferry", "Ferry Building");
        TextView home = page.findViewById(R.id.tvAddressHomeSaved);
        app.host.waitUntil(() -> home.getText().toString().startsWith("1 Ferry Building"), 10000);
        assertEquals("1 Ferry Building, San Francisco, California 94111", RecentLocationDB.getInstance(app.app).getHome().getAddress());
    }
}
