package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dispatch.DispatchServer;
import launcher.AppHost;

/** J4: sign-in by phone and SMS code at the dispatch server (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private DispatchServer dispatch;

    @After
    public void stopDispatch() {
        dispatch.stop();
    }

    private static void submit(SignInActivity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        screen.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void phoneThenCodeSignsInAWrongCodeIsRefusedAndThePhoneIsRemembered() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        dispatch = new DispatchServer(port);
        dispatch.start();
        // Intro seen and a fleet stored: the launch ends on sign-in.
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_SKIP", true).commit();
        DeviceDB.getInstance(app).addTestingInfo("http://127.0.0.1:" + port, "demo", "");
        AppHost host = new AppHost();
        host.launch();
        SignInActivity screen = host.waitFor(SignInActivity.class, 10000);

        ((EditText) screen.findViewById(R.id.edtCountryCode)).setText("1");
        submit(screen, R.id.edtPhone, "5551234");
        host.waitUntil(() -> screen.findViewById(R.id.edtVerifyCode).getVisibility() == View.VISIBLE, 10000);
        String code = dispatch.smsCode("+15551234");

        submit(screen, R.id.edtVerifyCode, "9" + code);
        String wrong = screen.getString(R.string.verify_code_wrong);
        host.waitUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertSame(screen, host.top());

        // A first sign-in goes on to the profile editor.
        submit(screen, R.id.edtVerifyCode, code);
        host.waitFor(ProfileEditActivity.class, 10000);

        app.startActivity(new Intent(app, SignInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SignInActivity again = host.waitFor(SignInActivity.class, 5000);
        assertEquals("1", ((EditText) again.findViewById(R.id.edtCountryCode)).getText().toString());
        assertEquals("5551234", ((EditText) again.findViewById(R.id.edtPhone)).getText().toString());
    }
}
