/*
 * Robolectric test that signs in, opens the refer buttons from the main menu and tries each
 * referral channel in turn: Google+ through an outgoing intent, e-mail sent by the server and
 * reported in a toast, Facebook's web share screen, and Twitter through a sign-in page inside a
 * dialog. The Twitter token is then kept for a second post. Each step runs the host forward so
 * that the work and dialogs it posted appear before the next click.
 */
package com.mivitra.taxi.client.feature.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Refer friends by Google+, e-mail (sent by the server), Facebook and Twitter. */
@RunWith(RobolectricTestRunner.class)
public class ReferTest {

    /**
     * Created at the start of the test and stopped after it by stop().
     */
    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void googlePlusEmailAndTwitterCarryTheReferralAndFacebookFallsBackToTheWeb() throws Exception {
        app = new TestApp();
        QUpMainActivity main = app.signInToMain();
        // The menu entry at 5 puts the refer buttons on the main screen, since they are found
        // through main below.
        app.openMenu(main, 5);
        app.host.run(300);
        // The expected share text is desRefer with the app's name filled in, and Google+ must
        // carry exactly this.
        String referral = main.getString(R.string.desRefer, main.getString(R.string.app_name));

        // The device is given a Google account before the Google+ button is pressed, so the
        // Google+ path has an account to use.
        shadowOf(AccountManager.get(app.app)).addAccount(new Account("ann@example.com", "com.google"));
        main.findViewById(R.id.btnGoogle).performClick();
        app.host.run(300);
        confirm();
        // The newest intent the host saw leave the app is taken as the Google+ share.
        Intent plus = app.host.elsewhere.get(app.host.elsewhere.size() - 1);
        assertEquals("com.google.android.apps.plus", plus.getPackage());
        assertEquals(referral, plus.getStringExtra(Intent.EXTRA_TEXT));

        main.findViewById(R.id.btnEmail).performClick();
        app.host.run(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtEmailTo)).setText("bob@example.com");
        confirm();
        String sent = main.getString(R.string.send_email_ok, "bob@example.com");
        // The server sends the e-mail, so the test waits up to ten seconds for the toast naming
        // the recipient rather than checking for it at once.
        app.host.waitUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 10000);

        // No Facebook app here: the SDK falls back to its web share screen.
        main.findViewById(R.id.btnFace).performClick();
        // run returns the activity that is then on top, so the click must have opened the SDK's
        // screen within half a second.
        assertTrue(app.host.run(500) instanceof FacebookActivity);
        app.host.top().finish();
        // Finishing the Facebook screen must bring main back to the top.
        assertSame(main, app.host.run(1200));

        // Twitter's sign-in page opens in a dialog; authorizing there sends its web view to the
        // app's callback, then the confirm posts the referral.
        main.findViewById(R.id.btnTwitter).performClick();
        app.host.run(300);
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The OAuth request token is read from the oauth_token query parameter of the sign-in
        // page's last loaded URL.
        String token = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("oauth_token");
        // Calling the page's client directly acts as the user authorizing: it is handed the
        // callback URL that the Twitter test server gives for that token.
        page.getWebViewClient().shouldOverrideUrlLoading(page, app.twitter.authorize(token));
        app.host.run(300);
        confirm();
        String shared = main.getString(R.string.share_twitter_ok);
        app.host.waitUntil(() -> shared.equals(ShadowToast.getTextOfLatestToast()), 10000);
        String text = main.getString(R.string.content_twitter_refer, main.getString(R.string.app_name));
        // The check uses startsWith, since the post only has to begin with the referral text.
        assertTrue(app.twitter.posted().get(0).startsWith(text));

        // The token was kept: the next share goes straight to the confirm.
        main.findViewById(R.id.btnTwitter).performClick();
        app.host.run(300);
        confirm();
        // A second post counted at the server shows the saved token was reused without a new
        // sign-in page.
        app.host.waitUntil(() -> app.twitter.posted().size() == 2, 10000);
    }

    /**
     * Presses the positive button of the newest dialog, which must be a support AlertDialog, then
     * runs 300 ms so the press's work is done before the next step.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.host.run(300);
    }
}
