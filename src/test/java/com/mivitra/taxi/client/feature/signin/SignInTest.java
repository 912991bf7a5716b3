/*
 * Robolectric test of signing in by phone. The phone is submitted and the SMS code field appears;
 * a wrong code is refused with a toast and the right one opens the profile editor. A new sign-in
 * screen then comes back with the phone filled in.
 */
package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.widget.EditText;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in by phone and SMS code at the dispatch server (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void phoneThenCodeSignsInAWrongCodeIsRefusedAndThePhoneIsRemembered() throws Exception {
        app = new TestApp();
        SignInActivity screen = app.openSignIn();
        ((EditText) screen.findViewById(R.id.edtCountryCode)).setText("1");
        app.submit(screen, R.id.edtPhone, "5551234");
        // The code field showing means the server accepted the phone number.
        app.host.waitUntil(() -> screen.findViewById(R.id.edtVerifyCode).isShown(), 10000);

        // Putting a 9 before the real code makes a code that can't match it.
        app.submit(screen, R.id.edtVerifyCode, "9" + app.dispatch.smsCode("+15551234"));
        String wrong = screen.getString(R.string.verify_code_wrong);
        app.host.waitUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A refused code leaves the sign-in screen on top.
        assertSame(screen, app.host.top());

        // A first sign-in goes on to the profile editor.
        app.submit(screen, R.id.edtVerifyCode, app.dispatch.smsCode("+15551234"));
        app.host.waitFor(ProfileEditActivity.class, 10000);

        // The screen is started from the application context, so Android needs
        // FLAG_ACTIVITY_NEW_TASK.
        app.app.startActivity(new Intent(app.app, SignInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SignInActivity again = app.host.waitFor(SignInActivity.class, 5000);
        // The country code and phone of the last sign-in are filled in again.
        assertEquals("1", ((EditText) again.findViewById(R.id.edtCountryCode)).getText().toString());
        assertEquals("5551234", ((EditText) again.findViewById(R.id.edtPhone)).getText().toString());
    }
}
