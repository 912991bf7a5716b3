/*
 * Lets the user invite others to the app by email, Facebook, Twitter or Google+, and contact
 * support by email or phone. Click handlers bound by ReferFragment$$ViewInjector drive each path:
 * Facebook and Google+ build share content and hand it to a dialog or intent, and Twitter posts
 * through TwitterApp on a background task after authorizing if needed. Email invites go to the
 * server through callSocket, and the reply comes back in onSocketResponse. onActivityCreated
 * builds the share dialog, TwitterApp and Google API client that the handlers and onStart use, so
 * it must run first. onActivityResult routes results from the share and sign-in screens back to
 * them.
 */
package com.mivitra.taxi.client.feature.refer;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refer via Email, Facebook, Twitter, Google Plus
 */
public class ReferFragment extends PsgFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

	@InjectView(R.id.btnTwitter) Button mButtonTwitter;
	@InjectView(R.id.btnFace) Button mButtonFacebook;
    @InjectView(R.id.tvAdv)
    TextView mTextViewAdv;
    @InjectView(R.id.tvEmail1) TextView tvEmail1;
    @InjectView(R.id.tvEmail2) TextView tvEmail2;
    @InjectView(R.id.llHotLine) LinearLayout llHotLine;
    @InjectView(R.id.tvHotline) TextView tvHotline;
    /**
     * Request code for the CALL_PHONE permission prompt, matched in onRequestPermissionsResult to
     * retry the call.
     */
    private static final int REQUEST_CALL_PHONE = 102;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Address typed in the invite dialog, kept so onSocketResponse can show it in the success
	 * toast after the server replies.
	 */
	private String emailSent;

	TwitterApp mTwitterApp;
    /**
     * Request codes for the Google+ share screen and for the Google sign-in resolution;
     * onActivityResult tells the two apart by these values.
     */
    private final int REQUEST_CODE_POST_GG = 3;
	private final int RC_SIGN_IN = 4;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * True while a Google connection resolution screen is showing, so onConnectionFailed does not
     * launch a second one. Only an OK sign-in result clears it in onActivityResult.
     */
    private boolean mIntentInProgress;
    @OnClick(R.id.tvEmail2)
    protected void onEmailSupport2Click() {
        String supportEmail = getResources().getString(R.string.app_email_support2);
        // Keeps the characters from index 21 up to 15 before the end of the resource text as the
        // recipient address. For example, a 50-character string yields indexes 21 to 34. Text
        // shorter than 36 characters throws.
        supportEmail = supportEmail.substring(21,(supportEmail.length() - 15));
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { supportEmail });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }
    @OnClick(R.id.tvEmail1)
    protected void onEmailSupportClick() {
        String supportEmail = getResources().getString(R.string.app_email_support);
        // Same trimming as in onEmailSupport2Click, applied to the first support address resource.
        supportEmail = supportEmail.substring(21,(supportEmail.length() - 15));
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { supportEmail });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Facebook SDK is initialized here, before onActivityCreated creates the ShareDialog.
        FacebookSdk.sdkInitialize(getActivity());
        setTitle(R.string.menu_refer_friends);
        mTextViewAdv.setText(getString(R.string.new_refer));
        if("Avionic".equals("TaxiGroup")){
            llHotLine.setVisibility(View.VISIBLE);
            int color = getActivity().getResources().getColor(R.color.link_color);
            tvEmail1.setText(Html.fromHtml(getResources().getString(R.string.app_email_support,color)));
            tvEmail2.setText(Html.fromHtml(getResources().getString(R.string.app_email_support2,color)));
            tvHotline.append(" " + getString(R.string.hotlineNumber));
        }
    }
    @OnClick(R.id.tvHotline)
    protected void onHotlineClick() {
        // ACTION_CALL with a tel URI dials the number directly rather than only opening a dialer,
        // which is why CALL_PHONE is checked below.
        String callNumber = "tel: " + getString(R.string.hotlineNumber);
        Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse(callNumber));
        // Without CALL_PHONE granted, the call is not started; the permission is requested
        // instead, and onRequestPermissionsResult calls this method again once it is granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},REQUEST_CALL_PHONE);
        } else {
            startActivity(callIntent);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted result for this request code re-runs onHotlineClick, which then passes
        // the permission check and starts the call; a denial does nothing.
        if (requestCode == REQUEST_CALL_PHONE && permissions.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {//granted
            onHotlineClick();
        }
    }
	@Override
	protected int getLayoutResource() {
		return R.layout.refer_activity;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The callback manager must exist before any share dialog result arrives, since
        // onActivityResult forwards every result to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

		// After authorize succeeds, the listener's onComplete continues straight to postToTwitter,
		// so a first-time user reaches the confirm prompt without tapping again.
		mTwitterApp = new TwitterApp(getActivity());
		mTwitterApp.setListener(new TwitterApp.TwDialogListener() {

			@Override
			public void onError(String value) {
			}

			@Override
			public void onComplete(String value) {
				postToTwitter();
			}
		});

		// The client is built here but connected in onStart and disconnected in onStop. Connection
		// failures come back to onConnectionFailed on this fragment.
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Plus.API)
		.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

    @Override
    public void onStart() {
	    super.onStart();
	    mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to the Facebook callback manager first, whatever its request
        // code, so share dialog results reach the callback registered in onActivityCreated.
        callbackManager.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. On a cancel neither branch runs, so mIntentInProgress stays
		// as it was.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode) {
			case REQUEST_CODE_POST_GG:
				Log.e(TAG, "Post to GG success");
				break;
			case RC_SIGN_IN:
				mIntentInProgress = false;
				// Reconnects after the user has resolved the sign-in problem, unless a connection
				// attempt is already running.
				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @OnClick(R.id.btnFace)
    void onFacebookClick(){
        // The button is disabled so quick repeat taps are ignored. mButtonEnable turns it back on
        // after one second, even when the dialog could not be shown.
        mButtonFacebook.setClickable(false);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            String uri = "https://play.google.com/store/apps/details?id=com.mivitra.avionic"
                    + "&amp;" + System.currentTimeMillis();
            String des = getResources().getString(R.string.desRefer, getString(R.string.app_name));
            String image = getString(R.string.facebook_link);
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setImageUrl(Uri.parse(image))
                    .setContentDescription(des)
                    .setContentUrl(Uri.parse(uri))
                    .build();

            shareDialog.show(linkContent);
        }
        mButtonFacebook.postDelayed(mButtonEnable, 1000);
    }

	@OnClick(R.id.btnTwitter)
	void onTwitterClick(){
		// Disabled before authorizing or posting, and re-enabled by the same delayed runnable as
		// the Facebook button.
		mButtonTwitter.setClickable(false);
		mButtonTwitter.postDelayed(mButtonEnable,1000);
		// With a stored token, the user is asked to confirm the post. Otherwise authorize runs,
		// and the listener set in onActivityCreated posts on completion.
		if(mTwitterApp.hasAccessToken()){
			postToTwitter();
		}else{
			mTwitterApp.authorize();
		}
	}

	private void postToTwitter(){
		Messages.showMessageConfirm(getActivity(), R.string.twitter, new Messages.Listener() {
			
			@Override
			public void onClick() {
				processPostToTwitter();
			}
		});
	}	

	private void processPostToTwitter(){
		// The progress dialog opens on the UI thread and the status update runs off it.
		// onPostExecute closes the dialog and shows a toast only when a status came back.
		new AsyncTask<Void, Void, twitter4j.Status>(){
			@Override
			protected void onPreExecute() {
				Messages.showProgress(getActivity());
				super.onPreExecute();
			}
			@Override
			protected twitter4j.Status doInBackground(Void... params) {
				try {
					String text = getResources().getString(R.string.content_twitter_refer,getString(R.string.app_name)) +
                            "\n https://play.google.com/store/apps/details?id=com.mivitra.avionic"
                            + "&amp;";
					// The current time in milliseconds is appended after '&', so consecutive posts
					// carry different text.
					return mTwitterApp.updateStatus(text + "&" +System.currentTimeMillis());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(twitter4j.Status result) {
				Messages.closeMessage();
				if(result!=null){
					Log.e(TAG, "postToTwitter success");
					Messages.showToast(getActivity(), R.string.share_twitter_ok, false);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

    @OnClick(R.id.btnGoogle)
    void onGoogleClick(){
	    // The confirm prompt appears only when at least one Google account is on the device; with
	    // none, the tap does nothing.
	    if(getAccountNames().length > 0){
	        Messages.showMessageConfirm(getActivity(), R.string.google_plus, new Messages.Listener() {
	
	            @Override
	            public void onClick() {
	                postToGooglePlus();
	            }
	        });
	    }
    }
    /**
     * Collects the names of all accounts of type com.google, and returns an empty array when there
     * are none.
     */
    private String[] getAccountNames() {
    	AccountManager accountManager = AccountManager.get(getActivity());
        Account[] accounts = accountManager.getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }

    /**
     * Shared by the Facebook and Twitter handlers; it re-enables both buttons, whichever click
     * scheduled it.
     */
    private Runnable mButtonEnable = new Runnable() {
        @Override
        public void run() {
            mButtonFacebook.setClickable(true);
            mButtonTwitter.setClickable(true);
        }
    };

	@Override
	public void onConnected(Bundle bundle) {
	}
	@Override
	public void onConnectionSuspended(int cause) {
		// A suspended connection is retried immediately.
		mGoogleApiClient.connect();
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A resolution screen is started only if none is already showing and the failure offers
		// one. Its result returns to onActivityResult as RC_SIGN_IN.
		if (!mIntentInProgress && connectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}
	private void postToGooglePlus(){
		// Points at the bundled share logo through an android.resource URI built from the package
		// name and the drawable id.
		Uri uri = Uri.parse("android.resource://com.mivitra.avionic/" + R.drawable.share_logo_gg);
        Intent gPlusIntent = new PlusShare.Builder(getActivity())
            .setType("image/png").setStream(uri)
			.setText(getResources().getString(R.string.desRefer, getString(R.string.app_name)))
			.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.mivitra.avionic")).getIntent();
		try {
			startActivityForResult(gPlusIntent, REQUEST_CODE_POST_GG);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

    @OnClick(R.id.btnEmail)
    void onEmailClick() {
	    final View customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        Messages.showMessageConfirm(getActivity(), customView, R.string.cancel, R.string.send, new Messages.Listener() {
			
			@Override
			public void onClick() {
				// The trimmed address is stored in emailSent before validation, so the success
				// toast in onSocketResponse can name it.
				emailSent = ((EditText)customView.findViewById(R.id.edtEmailTo)).getText().toString().trim();
				verifyEmail(emailSent);
			}
		});
	}
	private void verifyEmail(String email){
		// Empty input and an address rejected by EmailValidator each get their own toast and send
		// nothing; only a valid address reaches the server.
		if(TextUtils.isEmpty(email)){
			Messages.showToast(getActivity(), R.string.error_not_input_email, false);
		}else{
			if(!EmailValidator.validate(email)){
				Messages.showToast(getActivity(), R.string.invalidate_email, false);
			}else{
				// The progress dialog opened here is closed in onSocketResponse when the
				// sendMailApp reply arrives.
				Messages.showProgress(getActivity());
				String name = UserInfoDB.getInstance(getActivity()).getFullName();
				JSONObject info = ServiceUtils.getJSONSendEmail(name, email);
                // The request names the method sendMailApp and this fragment as receiver, and
                // onSocketResponse matches on the same name.
                callSocket(new RequestEvent(info, "sendMailApp", this));
			}
		}
	}

    @Override
    public void onSocketResponse(String method, Object result) {
        // Replies for other methods fall through the switch and are ignored.
        switch (method) {
            case "sendMailApp":
                Messages.closeMessage();
                JSONObject json = (JSONObject) result;
                try {
                    // Only the string returnCode 200 counts as success. A missing returnCode
                    // throws JSONException, which is printed after the progress dialog is already
                    // closed, so no toast appears.
                    String returnCode = json.getString("returnCode");
                    if ("200".equals(returnCode))
                        Messages.showToast(getActivity(), getString(R.string.send_email_ok, emailSent), true);
                    else
                        Messages.showToast(getActivity(), R.string.send_email_error, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
