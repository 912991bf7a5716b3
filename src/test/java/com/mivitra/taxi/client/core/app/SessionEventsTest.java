package com.mivitra.taxi.client.core.app;

import static org.junit.Assert.assertNull;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.feature.signin.SignInActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the connection strip and the server's kick-out, with the dispatch stand-in. */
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

        app.dispatch.stop();
        app.host.waitUntil(() -> app.host.visibleText().contains(app.app.getString(R.string.no_connection)), 10000);
        app.dispatch.start();
        app.host.waitUntil(() -> app.host.visibleText().contains(app.app.getString(R.string.connected)), 15000);

        app.dispatch.kickOut("+15550100", "Signed out by the operator");
        app.host.waitFor(SignInActivity.class, 10000);
        app.host.waitUntil(() -> app.host.visibleText().contains("Signed out by the operator"), 5000);
        assertNull(UserInfoDB.getInstance(app.app).getPassengerInfo());
    }
}
