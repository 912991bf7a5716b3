package com.mivitra.taxi.client.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mivitra.taxi.client.core.model.user.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ServiceUtilsTest {

    @Test
    public void fareEstimateOfANowBookingWithoutDestination() throws Exception {
        // as NewBookFragment.callSocketETA calls it: pickup geo [lng, lat], no destination yet
        JSONObject eta = ServiceUtils.getJSONGetETA(null, "10001", "Sedan", 5200.5, 600L, "demo", "u-1",
                new double[]{-73.98, 40.75}, null, "New York", "Now", -1, 0, "Avionic");

        assertEquals(-73.98, eta.getJSONArray("geoFrom").getDouble(0), 0);
        assertEquals(40.75, eta.getJSONArray("geoFrom").getDouble(1), 0);
        assertFalse(eta.has("geoTo"));
        assertFalse(eta.has("zipCodeTo"));
        assertEquals("Sedan", eta.getString("vehicleTypeRequest"));
        assertEquals(5200.5, eta.getDouble("distance"), 0);
        assertEquals(600, eta.getLong("duration"));
        assertEquals("Now", eta.getString("pickupTime"));
        assertEquals(-1, eta.getInt("meetGreetType"));
        assertEquals(0, eta.getInt("bookType"));
        assertEquals("demo", eta.getString("fleetId"));
        assertEquals("u-1", eta.getString("userId"));
    }

    @Test
    public void loginCarriesADeviceTokenEvenWhenNoneIsStored() throws Exception {
        // QUPService.registration reads "deviceToken" back; without it the login is never answered
        AppHost.freshProcess(); // no device token left by an earlier test
        UserInfo user = new UserInfo();
        user.setUserId("u-1");
        user.setPhone("+15550100");

        JSONObject login = ServiceUtils.getJSONAuthorise(user, RuntimeEnvironment.getApplication());

        assertEquals("", login.getString("deviceToken"));
        assertEquals("avionic", login.getString("fleetId")); // the device's fleet
        assertEquals("+15550100", login.getString("phone"));
    }
}
