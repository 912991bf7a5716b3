package com.mivitra.taxi.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.payment.CardFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The drawer switches the main screen's content (New booking again with the pick-up), About opens the terms, log out ends the session. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theDrawerSwitchesScreensAboutOpensTheTermsAndLogOutReturnsToSignIn() throws Exception {
        app = new TestApp();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7880);
        here.setLongitude(-122.4075);
        // This planted fix is what the pick-up address check near the end expects to see resolved.
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        QUpMainActivity main = app.signInToMain();
        assertTrue(content(main) instanceof NewBookFragment);

        // titles and screens are parallel arrays: entry i names a menu row and the class expected
        // after it is tapped.
        int[] titles = {R.string.menu_profile, R.string.menu_card_manager, R.string.menu_my_book, R.string.menu_receipt,
                R.string.menu_refer_friends, R.string.menu_inbox, R.string.menu_about};
        Class<?>[] screens = {ProfileFragment.class, CardFragment.class, MyBookActivity.class, ReceiptFragment.class,
                ReferFragment.class, InboxFragment.class, AboutFragment.class};
        for (int i = 0; i < screens.length; i++) {
            String title = main.getString(titles[i]);
            tap(main, title);
            // The title is used as the assertion message, so a failure names the row.
            assertTrue(title, screens[i].isInstance(content(main)));
            assertEquals(title, main.getSupportActionBar().getTitle());
        }

        // About is the last screen the loop opens, so the visible text here is its page.
        String about = app.host.visibleText();
        assertTrue(about.contains("Version 3.2.0 (R15255)"));
        assertTrue(about.contains(main.getString(R.string.app_text_rule)));
        main.findViewById(R.id.txtTermsOfUser).performClick();
        TermOfUseActivity terms = app.host.waitFor(TermOfUseActivity.class, 5000);
        WebView page = terms.findViewById(R.id.wvTermOfUse);
        assertEquals(terms.getString(R.string.link_term), shadowOf(page).getLastLoadedUrl());
        terms.onBackPressed();
        // run returns the top activity once the back press settles, and this must be the main
        // screen again.
        assertEquals(main, app.host.run(500));
        // The home row's label comes from the stored fleet info, not from a string resource.
        tap(main, FleetInfoDB.getInstance(main).getHomeHeading());
        assertTrue(content(main) instanceof NewBookFragment);
        // New booking, opened again, has the device's place geocoded to the pick-up.
        TextView pickup = main.findViewById(R.id.tvAddFromPickUp);
        // The address arrives asynchronously, so this polls for up to 15 seconds instead of
        // asserting at once.
        app.host.waitUntil(() -> "333 Post St, San Francisco, California 94108".equals(pickup.getText().toString()), 15000);

        // Logging out must both return to sign-in and clear the stored passenger.
        tap(main, main.getString(R.string.exit));
        app.host.waitFor(SignInActivity.class, 10000);
        assertNull(UserInfoDB.getInstance(app.app).getPassengerInfo());
    }

    /** Opens the drawer, scrolls to the row with this title and taps it. */
    private void tap(QUpMainActivity main, String title) {
        // Each row is built fresh from the adapter to read its title, because rows that are
        // scrolled off have no view in the list. A matching row is scrolled into view and checked
        // as visible before it is clicked.
        ListView menu = main.findViewById(R.id.left_drawer);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        for (int i = 0; i < menu.getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (title.equals(((TextView) row.findViewById(R.id.tvMenuTitle)).getText().toString())) {
                menu.setSelection(i);
                app.host.run(200);
                assertTrue(app.host.visibleText().contains(title));
                menu.performItemClick(row, i, i);
            }
        }
        // Gives the app time to swap the content after the click. This also runs when no row
        // matched, and the caller's content check then fails.
        app.host.run(1000);
    }

    private static Object content(QUpMainActivity main) {
        // Returns the fragment now in the content frame, or null when there is none.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
