package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.EditText;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.database.DeviceDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The fleet code is checked at the fleet's server (the maps stand-in answers for it). */
@RunWith(RobolectricTestRunner.class)
public class FleetCodeTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    /** The code is refused with this message: the screen stays and no fleet is stored. */
    private void refused(FleetCodeActivity screen, String code, int message) {
        submit(screen, code);
        String text = screen.getString(message);
        app.host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertSame(screen, app.host.top());
        assertEquals("", DeviceDB.getInstance(screen).getFleetId());
    }

    private void submit(FleetCodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.edtFleetCode)).setText(code);
        screen.findViewById(R.id.btnContinueFleet).performClick();
    }

    @Test
    public void emptyAndUnknownCodesAreRefusedAKnownOneIsStoredAndSignInOpens() throws Exception {
        app = new TestApp();
        // No fleet stored: the launch ends on the fleet code screen.
        DeviceDB.getInstance(app.app).addFleetCode("");
        app.host.launch();
        FleetCodeActivity screen = app.host.waitFor(FleetCodeActivity.class, 10000);

        submit(screen, "");
        app.host.run(0);
        assertEquals(screen.getString(R.string.input_fleet_code_error), ShadowToast.getTextOfLatestToast());

        refused(screen, "nosuchfleet", R.string.error_input_fleet_code_invalid);

        // While the check can't be made, the code is neither stored nor taken as valid.
        app.maps.stop();
        refused(screen, "demo", R.string.error_connection);
        app.maps.start();

        submit(screen, "demo");
        app.host.waitFor(SignInActivity.class, 10000);
        assertEquals("demo", DeviceDB.getInstance(screen).getFleetId());
    }
}
