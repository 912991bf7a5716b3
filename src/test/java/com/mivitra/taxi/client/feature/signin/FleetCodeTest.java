package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import launcher.AppHost;
import maps.MapsServer;

/** J3: the fleet code is checked at the fleet's server (the maps stand-in answers for it). */
@RunWith(RobolectricTestRunner.class)
public class FleetCodeTest {

    private MapsServer maps;
    private AppHost host;

    @Before
    public void openFleetCodeScreen() throws Exception {
        maps = new MapsServer().start();
        // The intro was seen and no fleet is stored, so the launch ends on the fleet code screen.
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_SKIP", true).commit();
        DeviceDB.getInstance(app).addFleetCode("");
        host = new AppHost();
        host.launch();
        host.waitFor(FleetCodeActivity.class, 10000);
    }

    @After
    public void stopMaps() {
        maps.stop();
    }

    private FleetCodeActivity submit(String code) {
        FleetCodeActivity screen = (FleetCodeActivity) host.top();
        ((EditText) screen.findViewById(R.id.edtFleetCode)).setText(code);
        screen.findViewById(R.id.btnContinueFleet).performClick();
        return screen;
    }

    @Test
    public void aKnownCodeIsCheckedStoredAndSignInOpens() {
        FleetCodeActivity screen = submit("demo");
        host.waitFor(SignInActivity.class, 10000);
        assertEquals("demo", DeviceDB.getInstance(screen).getFleetId());
    }

    @Test
    public void anUnknownCodeIsRefusedWithItsMessage() {
        FleetCodeActivity screen = submit("nosuchfleet");
        host.waitUntil(() -> ShadowToast.getLatestToast() != null, 10000);
        assertEquals(screen.getString(R.string.error_input_fleet_code_invalid), ShadowToast.getTextOfLatestToast());
        assertSame(screen, host.top());
        assertEquals("", DeviceDB.getInstance(screen).getFleetId());
    }

    @Test
    public void anEmptyCodeIsRefusedWithoutAsking() {
        FleetCodeActivity screen = submit("");
        host.run(0);
        assertEquals(screen.getString(R.string.input_fleet_code_error), ShadowToast.getTextOfLatestToast());
        assertSame(screen, host.top());
    }
}
