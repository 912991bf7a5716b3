package com.mivitra.taxi.client.feature.trip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** J6: a booking from the map at the passenger's place to a searched destination, with the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewBookTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    private void tap(QUpMainActivity main, int id) {
        main.findViewById(id).performClick();
        app.host.run(0);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBookingGoesFromTheMapsPlaceToTheChosenDestinationWithFareCashPromoAndNote() throws Exception {
        app = new TestApp();
        app.dispatch.addDriver("drv1", "Bob", "Ray", "+15550200", "CAB-1", 37.7890, -122.4080);
        app.dispatch.addPromo("SAVE2", "Amount", 2);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7880);
        here.setLongitude(-122.4075);
        shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        QUpMainActivity main = app.signInToMain();

        // the map's centre geocoded to the pickup; the nearby car's time to it on the pin
        TextView pickup = main.findViewById(R.id.tvAddFromPickUp), pin = main.findViewById(R.id.pinView);
        app.host.waitUntil(() -> pin.getText().length() > 0, 15000);
        assertEquals("333 Post St, San Francisco, California 94108", pickup.getText().toString());

        tap(main, R.id.btnRequestCab);
        tap(main, R.id.tvAddToPickUp);
        SearchLocationActivity search = app.host.waitFor(SearchLocationActivity.class, 5000);
        search.mSearchView.setQuery("ferry", false);
        ListView places = app.searchPage(search).findViewById(R.id.lvLocation);
        app.host.waitUntil(() -> places.getCount() > 0, 10000);
        places.performItemClick(null, 0, 0);
        app.host.waitFor(QUpMainActivity.class, 10000);
        // the stand-in's fare: $3 and $1.50 a km over the 1.47 km
        TextView fare = main.findViewById(R.id.tvETAFare);
        app.host.waitUntil(() -> fare.getText().toString().equals(main.getString(R.string.price_eta, "$5.21")), 10000);

        tap(main, R.id.tvCreditCard);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(main, R.id.containPromo);
        ((EditText) dialog().findViewById(R.id.edtPromo)).setText("SAVE2");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.host.waitUntil(() -> app.host.visibleText().contains("-$2.00"), 10000);
        ((EditText) main.findViewById(R.id.edtNote)).setText("Gate 3");
        tap(main, R.id.btnRequestCab);
        app.host.waitUntil(() -> !app.dispatch.requestsOf("+15550100").isEmpty(), 10000);

        List<Map<String, Object>> requests = app.dispatch.requestsOf("+15550100");
        assertEquals(1, requests.size());
        Map<String, Object> request = requests.get(0);
        assertEquals("333 Post St, San Francisco, California 94108", ((Map<?, ?>) request.get("pickup")).get("address"));
        assertEquals("1 Ferry Building, San Francisco, California 94111", ((Map<?, ?>) request.get("destination")).get("address"));
        assertEquals("Now", request.get("pickUpTime"));
        assertEquals(1, request.get("paymentType"));
        assertEquals("SAVE2", request.get("promo"));
        assertEquals("Gate 3", request.get("note"));
    }
}
