package com.mivitra.taxi.client.core.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until PsgApplication is in the build (#3)
public class DeviceDBTest {

    @Test
    public void serverSettingPointsTheAppAtAnotherServer() {
        DeviceDB db = new DeviceDB(RuntimeEnvironment.getApplication());
        assertEquals("https://dispatch.example:443", db.getServer());

        db.addTestingInfo("http://127.0.0.1:3000", "demo", "");
        db.addFleetCode("other");

        assertEquals("http://127.0.0.1:3000", db.getServer());
        assertEquals("other", db.getFleetId());
        assertEquals("https://maps.example:443", db.getServerLocation());
        assertArrayEquals(new String[]{"http://127.0.0.1:3000", "other", "https://maps.example:443"},
                db.getTestingInfo());
    }
}
