/*
 * Robolectric tests of booking from the main map against the TestApp's dispatch and maps servers.
 * A GPS fix is set before sign-in so the map centres on it and the pickup is geocoded there, and
 * the destination is chosen on the search screen. The first test books now with an SUV, payment,
 * promo and note, and checks the request the server received. It then books two days ahead under
 * an Arabic-Egypt locale. The second test checks that a failed route closes its progress dialog.
 * The third covers a promo with no pickup and recycled card rows.
 */
package com.mivitra.taxi.client.feature.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A booking from the map at the passenger's place to a searched destination, then one for later, with the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewBookTest {

    /**
     * Created at the start of each test and stopped after it.
     */
    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Clicks a view of main, then runs the host with no extra time so the work the click posted is
     * done before the next step.
     */
    private void tap(QUpMainActivity main, int id) {
        main.findViewById(id).performClick();
        app.host.run(0);
    }

    /**
     * Reads the newest dialog on each call, so it follows whichever dialog opened last; a dialog
     * of another class fails the cast.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the last known GPS fix. The fused provider answers a request first with the newest last
     * known fix, so this must happen before sign-in for the map to start here.
     */
    private void beAtUnionSquare() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7880);
        here.setLongitude(-122.4075);
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The destination is searched for by name and chosen. */
    private void chooseTheFerryBuilding(QUpMainActivity main) {
        // The destination field opens the search screen.
        tap(main, R.id.tvAddToPickUp);
        SearchLocationActivity search = app.host.waitFor(SearchLocationActivity.class, 5000);
        // The query is typed but not submitted, and the test then waits for results to fill the
        // list.
        search.mSearchView.setQuery("ferry", false);
        ListView places = app.searchPage(search).findViewById(R.id.lvLocation);
        app.host.waitUntil(() -> places.getCount() > 0, 10000);
        // The first result is taken.
        places.performItemClick(null, 0, 0);
        app.host.waitFor(QUpMainActivity.class, 10000);
    }

    @Test
    public void aBookingGoesFromTheMapsPlaceToTheChosenDestinationWithVehicleFareCashPromoAndNote() throws Exception {
        app = new TestApp();
        // drv1, given no type, is about 0.12 km from the fix. drv2, typed SUV, is 0.012 degrees of
        // latitude further north, about 1.3 km away.
        app.dispatch.addDriver("drv1", "Bob", "Ray", "+15550200", "CAB-1", 37.7890, -122.4080);
        app.dispatch.addDriver("drv2", "Cy", "Fox", "+15550201", "SUV-1", 37.8000, -122.4075, "SUV");
        // An amount promo of 2, which shows as -$2.00 once applied.
        app.dispatch.addPromo("SAVE2", "Amount", 2);
        beAtUnionSquare();
        QUpMainActivity main = app.signInToMain();

        // the map's centre geocoded to the pickup; the nearby car's time to it on the pin
        TextView pickup = main.findViewById(R.id.tvAddFromPickUp), pin = main.findViewById(R.id.pinView);
        // The test waits up to 15 seconds, since both the geocode and the nearby cars must arrive
        // first.
        app.host.waitUntil(() -> pin.getText().length() > 0, 15000);
        assertEquals("333 Post St, San Francisco, California 94108", pickup.getText().toString());
        // One minute is drv1's time, the near car.
        assertEquals(main.getString(R.string.format_min_closet, 1), pin.getText().toString());

        // the second vehicle type: the time of its own nearest car, 1.3 km away
        TextView suv = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.containerVHSV)).getChildAt(0)).getChildAt(0)).getChildAt(1);
        assertEquals("SUV", suv.getText().toString());
        suv.performClick();
        // Choosing the SUV changes the pin to drv2's time of 3 minutes.
        app.host.waitUntil(() -> pin.getText().toString().equals(main.getString(R.string.format_mins_closet, 3)), 10000);

        // This first press moves on to the booking's confirmation, where the destination is then
        // chosen.
        tap(main, R.id.btnRequestCab);
        chooseTheFerryBuilding(main);
        // the stand-in's fare: $3 and $1.50 a km over the 1.47 km ($5.21 for a sedan), times 1.5 for an SUV
        TextView fare = main.findViewById(R.id.tvETAFare);
        // Worked: 3 + 1.50 × 1.47 = 5.205, shown as $5.21, and × 1.5 = 7.8075, shown as $7.81.
        app.host.waitUntil(() -> fare.getText().toString().equals(main.getString(R.string.price_eta, "$7.81")), 10000);

        tap(main, R.id.tvCreditCard);
        // The payment dialog is accepted as it opens, which the request below records as
        // paymentType 1.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(main, R.id.containPromo);
        ((EditText) dialog().findViewById(R.id.edtPromo)).setText("SAVE2");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The promo counts as taken only once the discount line shows.
        app.host.waitUntil(() -> app.host.visibleText().contains("-$2.00"), 10000);
        ((EditText) main.findViewById(R.id.edtNote)).setText("Gate 3");
        // The second press sends the booking.
        tap(main, R.id.btnRequestCab);
        // Requests are kept per passenger phone, and the signed-in passenger's list must gain one.
        app.host.waitUntil(() -> !app.dispatch.requestsOf("+15550100").isEmpty(), 10000);

        List<Map<String, Object>> requests = app.dispatch.requestsOf("+15550100");
        // There must be exactly one, so the press sent the booking only once.
        assertEquals(1, requests.size());
        Map<String, Object> request = requests.get(0);
        assertEquals("333 Post St, San Francisco, California 94108", ((Map<?, ?>) request.get("pickup")).get("address"));
        assertEquals("1 Ferry Building, San Francisco, California 94111", ((Map<?, ?>) request.get("destination")).get("address"));
        // No time was chosen, so the pickup time is Now.
        assertEquals("Now", request.get("pickUpTime"));
        assertEquals("SUV", request.get("vehicleTypeRequest"));
        // The type is sent both as the label and as a list holding the lower-case type.
        assertEquals(Arrays.asList("suv"), request.get("vehicleType"));
        assertEquals(1, request.get("paymentType"));
        assertEquals("SAVE2", request.get("promo"));
        assertEquals("Gate 3", request.get("note"));

        // book later: two days ahead at 9:30, shown so on the booking's detail and in My bookings' reservations
        app.host.waitUntil(() -> app.host.visibleText().contains(main.getString(R.string.request_success)), 10000);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.host.waitFor(MyBookDetailActivity.class, 10000).onBackPressed(); // back to My bookings
        QUpMainActivity home = app.host.waitFor(QUpMainActivity.class, 10000); // a new main screen
        // The menu entry at 2 leads to the screen with the later-booking button.
        app.openMenu(home, 2);
        app.host.run(0);
        app.host.waitUntil(() -> app.host.visibleText().contains("SUV"), 15000); // the fleet's vehicles listed
        shadowOf(app.app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        Locale.setDefault(Locale.forLanguageTag("ar-EG")); // a device that writes Arabic-Indic digits
        tap(home, R.id.btnPreBook);
        // The later time is two days from now at 9:30. Seconds are not set, but neither the shown
        // nor the sent time is compared below minutes.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 2);
        later.set(Calendar.HOUR_OF_DAY, 9);
        later.set(Calendar.MINUTE, 30);
        ((DatePicker) dialog().findViewById(R.id.datePicker)).updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialog().findViewById(R.id.timePicker)).setCurrentHour(9);
        ((TimePicker) dialog().findViewById(R.id.timePicker)).setCurrentMinute(30);
        // Accepting the picker dialog sets the booking's time before the request is made.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.host.run(0);
        tap(home, R.id.btnRequestCab);
        app.host.waitUntil(() -> app.host.visibleText().contains(main.getString(R.string.request_reservation_success)), 10000);
        // Both requests are checked: the first must still be Now, and the reservation must be
        // yyyy-MM-dd HH:mm in ASCII digits, since \d in a Java regex matches only 0 to 9 by
        // default.
        for (Map<String, Object> sent : app.dispatch.requestsOf("+15550100")) { // the server reads Latin digits
            assertTrue(String.valueOf(sent.get("pickUpTime")).matches("Now|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // SimpleDateFormat without a locale uses the default one, set to Arabic-Egypt above, so
        // the shown time is expected in that locale's names and digits.
        String shown = new SimpleDateFormat("EEE - MMM dd, yyyy h:mm aa").format(later.getTime());
        MyBookDetailActivity detail = app.host.waitFor(MyBookDetailActivity.class, 10000);
        // The detail must show the reservation's time, not the time the booking was made.
        assertEquals(shown, ((TextView) detail.findViewById(R.id.bookTime)).getText().toString());
        detail.onBackPressed();
        QUpMainActivity bookings = app.host.waitFor(QUpMainActivity.class, 10000);
        ((TabLayout) bookings.findViewById(R.id.pagerTabStrip)).getTabAt(1).select();
        // the Reservations page, the pager's second (no frames are drawn here to slide it into view)
        ListView reservations = ((ViewGroup) bookings.findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.lvMyBook);
        // There must be exactly one row, and its time must be the reservation's, so the earlier
        // immediate booking is not listed among reservations.
        app.host.waitUntil(() -> reservations.getChildCount() == 1
                && ((TextView) reservations.getChildAt(0).findViewById(R.id.tvTimeMyBook)).getText().toString().equals(shown), 10000);
    }

    @Test
    public void aFareRouteThatFailsOnTheNetworkClosesItsProgress() throws Exception {
        app = new TestApp();
        beAtUnionSquare();
        QUpMainActivity main = app.signInToMain();
        TextView pickup = main.findViewById(R.id.tvAddFromPickUp);
        // The pickup's geocode is waited for before requesting, so the route has both ends.
        app.host.waitUntil(() -> pickup.getText().toString().startsWith("333 Post St"), 15000);
        tap(main, R.id.btnRequestCab);
        chooseTheFerryBuilding(main);
        TextView fare = main.findViewById(R.id.tvETAFare);
        // The sedan fare is 3 + 1.50 × 1.47 = 5.205, shown as $5.21.
        app.host.waitUntil(() -> fare.getText().toString().equals(main.getString(R.string.price_eta, "$5.21")), 10000);

        app.host.run(1000); // the fare that the vehicles' poll on the return asks for again comes first
        // The maps server stops only now, after the fare has been shown, so only the route asked
        // for by tapping the fare fails.
        app.maps.stop();
        tap(main, R.id.tvETAFare);
        Dialog progress = ShadowDialog.getLatestDialog(); // the route's
        // The test passes only if the failed route closes the progress dialog within ten seconds.
        app.host.waitUntil(() -> !progress.isShowing(), 10000);
    }

    @Test
    public void withNoPickupFoundAPromoAsksForItAndAReusedCardRowKeepsToItsOwnCard() throws Exception {
        app = new TestApp();
        // The passenger exists with a saved card before sign-in, so sign-in returns the main
        // screen, which the cast below relies on.
        app.dispatch.addPassenger("+15550100", TestApp.FLEET, "Ann", "Lee", "ann@example.com");
        app.dispatch.cards("+15550100").add(Map.of("_id", "card9", "localToken", "tok9", "type", 1, "cardType", "Visa",
                "cardMask", "XXXX-XXXX-XXXX-4242"));
        app.maps.stop(); // the map centre's address can't be looked up, so no pickup is set
        beAtUnionSquare();
        QUpMainActivity main = (QUpMainActivity) app.signIn(app.openSignIn(), "5550100");
        // The failed lookup of the map centre shows the no-connection toast.
        app.host.waitUntil(() -> main.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()), 15000);
        app.host.waitUntil(() -> main.findViewById(R.id.requestView).getVisibility() == View.VISIBLE, 10000); // the vehicles listed
        tap(main, R.id.rbHourly); // the confirmation view asks for an hourly fare, which needs the pickup too
        tap(main, R.id.btnRequestCab);
        tap(main, R.id.containPromo);
        ((EditText) dialog().findViewById(R.id.edtPromo)).setText("SAVE2");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.host.run(0);
        // Without a pickup the promo is not checked, and the toast asks for a pickup instead.
        assertEquals(main.getString(R.string.input_pickup_location), ShadowToast.getTextOfLatestToast());

        // a row the list reuses for another card (as on a scroll) shows and takes that card's codes alone
        tap(main, R.id.tvCreditCard);
        ListView cards = dialog().findViewById(R.id.lvCards);
        // The adapter is driven by hand, as the list would drive it on a scroll.
        SelectionCardAdapter adapter = (SelectionCardAdapter) cards.getAdapter();
        // A row is made for card 0 and then rebound to card 1.
        View row = adapter.getView(0, null, cards);
        adapter.getView(1, row, cards);
        ((EditText) row.findViewById(R.id.edtClient)).setText("C-7");
        // Text typed while the row shows card 1 leaves card 0's client id unset.
        assertEquals(null, adapter.getItem(0).getClientId());
        adapter.getView(0, row, cards);
        // Rebound to card 0, the row shows card 0's own empty client field, not the text typed for
        // card 1.
        assertEquals("", ((EditText) row.findViewById(R.id.edtClient)).getText().toString());
        ((EditText) row.findViewById(R.id.edtCharge)).setText("K-1");
        // The charge code typed while the row shows card 0 doesn't reach card 1.
        assertEquals(null, adapter.getItem(1).getChargeCode());
    }
}
