/*
 * Runs an OAuth 1.0a sign-in with twitter4j and posts status updates. authorize fetches a request
 * token and shows its authorization page in a WebView dialog. When the page redirects to the
 * callback URL, onCallback exchanges the verifier for an access token. The token and its secret go
 * into a private SharedPreferences file, and the constructor reloads them, so a later instance can
 * call updateStatus without signing in again. The listener must be set before authorize, because
 * every outcome reaches it, and mRequestToken carries state from authorize to onCallback.
 */
package com.mivitra.taxi.client.feature.refer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivitra.taxi.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter sign-in in a WebView dialog (OAuth 1.0a) and status posting. The access token is kept
 * in shared preferences. authorize makes its network calls on the calling thread.
 */
public class TwitterApp {

    /**
     * A non-null TOKEN value is all that hasAccessToken checks, and onCallback writes TOKEN and
     * TOKEN_SECRET together.
     */
    private static final String PREFS = "twitter_session";
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Twitter mTwitter;
    private final String mCallbackUrl;
    private RequestToken mRequestToken;
    private TwDialogListener mListener;

    public TwitterApp(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mCallbackUrl = context.getString(R.string.twitter_callback_url);
        mTwitter = new TwitterFactory().getInstance();
        mTwitter.setOAuthConsumer(context.getString(R.string.twitter_consumer_key),
                context.getString(R.string.twitter_consumer_secret));
        // A stored token is loaded into the client so updateStatus can run in this instance
        // without a new sign-in.
        if (hasAccessToken()) {
            mTwitter.setOAuthAccessToken(new AccessToken(mPrefs.getString(TOKEN, null), mPrefs.getString(TOKEN_SECRET, null)));
        }
    }

    public void setListener(TwDialogListener listener) {
        mListener = listener;
    }

    public boolean hasAccessToken() {
        return mPrefs.getString(TOKEN, null) != null;
    }

    /**
     * Opens the Twitter sign-in page; the listener hears the screen name or the error.
     */
    public void authorize() {
        try {
            // The callback URL is registered with the request token so the sign-in page redirects
            // there, which the WebView client below watches for.
            mRequestToken = mTwitter.getOAuthRequestToken(mCallbackUrl);
            showDialog(mRequestToken.getAuthorizationURL());
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure reaches the listener as onError with the exception message, and that
            // message may be null.
            mListener.onError(e.getMessage());
        }
    }

    public twitter4j.Status updateStatus(String status) throws TwitterException {
        return mTwitter.updateStatus(status);
    }

    private void showDialog(String url) {
        final Dialog dialog = new Dialog(mContext);
        WebView webView = new WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Twitter redirects to the callback URL once the user allowed or denied access.
                if (url.startsWith(mCallbackUrl)) {
                    // dismiss does not fire the cancel listener, so a completed redirect is not
                    // also reported as "Cancelled".
                    dialog.dismiss();
                    // A redirect without oauth_verifier yields null, which onCallback reports as
                    // "Access denied".
                    onCallback(Uri.parse(url).getQueryParameter("oauth_verifier"));
                    // Returning true stops the WebView from loading the callback URL itself.
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(url);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Runs only when the dialog is cancelled, for example with back, and never after
                // the callback path's dismiss.
                mListener.onError("Cancelled");
            }
        });
        dialog.setContentView(webView);
        dialog.show();
    }

    private void onCallback(String verifier) {
        if (verifier == null) {
            mListener.onError("Access denied");
            return;
        }
        try {
            // This network exchange runs on the thread that delivers the WebView callback and uses
            // the request token from authorize.
            AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
            // Both keys are put in one edit so the token and its secret stay paired, and apply
            // writes them asynchronously.
            mPrefs.edit().putString(TOKEN, accessToken.getToken())
                    .putString(TOKEN_SECRET, accessToken.getTokenSecret()).apply();
            mListener.onComplete(accessToken.getScreenName());
        } catch (Exception e) {
            e.printStackTrace();
            mListener.onError(e.getMessage());
        }
    }

    public interface TwDialogListener {
        void onComplete(String value);

        void onError(String value);
    }
}
