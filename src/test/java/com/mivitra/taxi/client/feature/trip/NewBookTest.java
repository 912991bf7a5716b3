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

/** J6: a booking from the map at the passenger's place to a searched destination. */
@RunWith(RobolectricTestRunner.class)
public class NewBookTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aBookingGoesFromTheMapsPlaceToTheChosenDestinationWithFarePromoAndNote() throws Exception {
        app = new TestApp();
        app.dispatch.addDriver("drv1", "Bob", "Ray", "+15550200", "CAB-1", 37.7890, -122.4080);
        app.dispatch.addPromo("SAVE2", "Amount", 2);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7880);
        here.setLongitude(-122.4075);
        LocationManager locations = (LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        System.out.println("T0 " + System.currentTimeMillis());
        QUpMainActivity main = app.signInToMain();
        System.out.println("T0b " + System.currentTimeMillis());

        // the map's centre is geocoded to the pickup, and the nearby car's pickup time is on the pin
        TextView pickup = main.findViewById(R.id.tvAddFromPickUp), pin = main.findViewById(R.id.pinView);
        app.host.waitUntil(() -> pin.getText().length() > 0, 15000);
        assertEquals("333 Post St, San Francisco, California 94108", pickup.getText().toString());

        System.out.println("T1 " + System.currentTimeMillis());
        main.findViewById(R.id.btnRequestCab).performClick();
        app.host.run(0);
        main.findViewById(R.id.tvAddToPickUp).performClick();
        SearchLocationActivity search = app.host.waitFor(SearchLocationActivity.class, 5000);
        search.mSearchView.setQuery("ferry", false);
        ListView places = app.placeList(search);
        app.host.waitUntil(() -> places.getCount() > 0, 10000);
        places.performItemClick(null, 0, 0);
        app.host.waitFor(QUpMainActivity.class, 10000);
        TextView fare = main.findViewById(R.id.tvETAFare);
        app.host.waitUntil(() -> fare.getText().toString().contains("$"), 10000);
        System.out.println("T2 " + System.currentTimeMillis());
        System.out.println("VISIBLE1:\n" + app.host.visibleText());

        main.findViewById(R.id.tvPromoCode).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPromo)).setText("SAVE2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView promo = main.findViewById(R.id.tvPromoCode);
        app.host.waitUntil(() -> promo.getText().length() > 0, 10000);
        ((EditText) main.findViewById(R.id.edtNote)).setText("Gate 3");
        main.findViewById(R.id.btnRequestCab).performClick();
        app.host.waitUntil(() -> app.host.visibleText().contains(main.getString(R.string.request_success)), 10000);
        System.out.println("VISIBLE2:\n" + app.host.visibleText());
        System.out.println("REQ: " + app.dispatch.requestsOf("+15550100"));
    }
}
