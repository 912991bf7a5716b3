package com.mivitra.taxi.client.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The connection strip and the server's kick-out, with the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionEventsTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void theStripFollowsTheConnectionAndAKickOutReturnsToSignInWithTheMessage() throws Exception {
        app = new TestApp();
        app.signInToMain();

        // offline and online each block until the strip shows the matching text.
        app.offline();
        app.online();

        app.dispatch.kickOut("+15550100", "Signed out by the operator");
        SignInActivity signIn = app.host.waitFor(SignInActivity.class, 10000);
        app.host.waitUntil(() -> app.host.visibleText().contains("Signed out by the operator"), 5000);
        assertNull(UserInfoDB.getInstance(app.app).getPassengerInfo());

        // Signed in again, a dropped connection is told at once, before any reconnecting.
        app.signIn(signIn, "5550100");
        // Taking the activity's own bus means the subscriber hears the same events the screen
        // does.
        Bus bus = ReflectionHelpers.getField(app.host.waitFor(QUpMainActivity.class, 10000), "mBus");
        List<String> told = new ArrayList<>();
        bus.register(new Object() {
            @Subscribe
            public void on(SocketEvent event) {
                // Statuses are recorded in arrival order, so index 0 is the first event after the
                // stop.
                told.add(event.status);
            }
        });
        app.dispatch.stop();
        app.host.waitUntil(() -> !told.isEmpty(), 10000);
        assertEquals("disconnect", told.get(0));
    }
}
