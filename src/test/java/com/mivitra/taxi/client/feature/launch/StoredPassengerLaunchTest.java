package com.mivitra.taxi.client.feature.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import launcher.AppHost;

/** A stored passenger is re-authorised at launch and the reply's returnCode routes. */
@RunWith(RobolectricTestRunner.class)
public class StoredPassengerLaunchTest {

    private TestApp app;
    private AppHost host;

    @After
    public void stop() {
        app.stop();
    }

    /** The app is started again: the old process ends, a new one opens the splash. */
    private void restart() {
        host.end();
        host = new AppHost();
        assertTrue(host.launch() instanceof SplashActivity);
    }

    @Test
    public void theReplyRoutesToProfileEditMainMaintenanceOrUpdate() throws Exception {
        app = new TestApp();
        host = app.host;
        assertTrue(app.signIn(app.openSignIn(), "5550111") instanceof ProfileEditActivity);

        // 1, profile never edited: the editor again; saved, the next start opens the main screen.
        restart();
        ProfileEditActivity edit = host.waitFor(ProfileEditActivity.class, 10000);
        ((EditText) edit.findViewById(R.id.tvFirstName)).setText("Bo");
        ((EditText) edit.findViewById(R.id.tvLastName)).setText("Ray");
        ((EditText) edit.findViewById(R.id.tvEmailProfile)).setText("bo@example.com");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        host.waitFor(QUpMainActivity.class, 10000);
        restart();
        host.waitFor(QUpMainActivity.class, 10000);

        // 6: the maintenance message over the splash.
        app.dispatch.nextRegister("returnCode", 6);
        restart();
        String maintenance = app.app.getString(R.string.server_maintenance);
        host.waitUntil(() -> host.visibleText().contains(maintenance), 10000);
        assertTrue(host.top() instanceof SplashActivity);

        // 7: the forced update, with no way past it.
        app.dispatch.nextRegister("returnCode", 7);
        restart();
        UpdateActivity forced = host.waitFor(UpdateActivity.class, 10000);
        assertFalse(forced.findViewById(R.id.btn_remind).isShown());
        assertFalse(forced.findViewById(R.id.btn_no).isShown());
        assertTrue(host.visibleText().contains(app.app.getString(R.string.inform_force_update)));
        forced.onBackPressed();
        assertSame(forced, host.run(500));

        // 1 with a newer revision: the reminder; "no thanks" goes on to the main screen, and is kept.
        app.dispatch.nextRegister("currentRev", "3.3.0");
        restart();
        UpdateActivity reminder = host.waitFor(UpdateActivity.class, 10000);
        assertEquals(2, reminder.type);
        reminder.findViewById(R.id.btn_no).performClick();
        host.waitFor(QUpMainActivity.class, 10000);
        app.dispatch.nextRegister("currentRev", "3.3.0");
        restart();
        host.waitFor(QUpMainActivity.class, 10000);
    }
}
