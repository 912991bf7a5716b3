/*
 * Entry screen that starts the background service three seconds after each resume, then routes the
 * user by the returnCode of a socket response. Error codes show a message and close. Success opens
 * the update, profile, receipt or main screen. Any other code leads to the intro, fleet code entry
 * or sign-in. If getInstance returns another activity, this screen relaunches that activity's
 * intent when it is destroyed and closes at once.
 */
package com.mivitra.taxi.client.feature.launch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends PsgActivity {
	private Runnable mSplash = new Runnable() {
		@Override
		public void run() {
			// The service start runs inside an AsyncTask, off the main thread, with startByUser
			// set in its intent.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					Intent intent = new Intent(SplashActivity.this, QUPService.class);
					intent.putExtra("startByUser", true);
					startService(intent);
					return null;
				}

			}.execute();
		}
	};

	private Handler handler;

	public SplashActivity() {
		// The main looper is used so that mSplash runs on the UI thread, where the AsyncTask is
		// created and executed.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (PsgActivity.getInstance() != null
				&& !(PsgActivity.getInstance() instanceof SplashActivity)) {

			if (PsgActivity.getInstance().getState() == PsgActivity.ACTIVITY_STATE_DESTROY) {
				startActivity(PsgActivity.getInstance().getIntent());
			}

			finish();
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.splash_activity;
	}

	@Override
	public void onBackPressed() {
		// Do nothing because SplashActivity has no back by its own
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause removes this post, so the service starts only after three uninterrupted seconds
		// in the foreground.
		handler.postDelayed(mSplash, 3000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(mSplash);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onSocketResponse(String action, Object data) {
		try {
			// A missing returnCode, msg or currentRev throws JSONException, which is only printed,
			// and the user stays on this screen.
			int returnCode = ((JSONObject) data).getInt("returnCode");

			switch (returnCode) {
			// On connection error, cancel disconnects and closes, while try again sends a fresh
			// authorise request built from the stored passenger info.
			case -1:
				Messages.showMessageConfirm(this, R.string.error_connection, R.string.cancel, R.string.try_again, new Messages.Listener() {

					@Override
					public void onClick() {
						disconnect();
						finish();
					}
				}, new Messages.Listener() {

					@Override
					public void onClick() {
						// Retry the authorise request
						UserInfo userInfo = UserInfoDB.getInstance(SplashActivity.this).getPassengerInfo();
						JSONObject obj = ServiceUtils.getJSONAuthorise(userInfo, SplashActivity.this);
						RequestEvent event = new RequestEvent(obj, SplashActivity.this);
						event.setMode(RequestEvent.CONNECT);
						callSocket(event);
					}
				});
				break;
			case 0:
				disconnect();
				Messages.showMessage(this, R.string.server_unavailable,
						new Messages.Listener() {

							@Override
							public void onClick() {
								finish();
							}
						});
				break;
			case 6:
				disconnect();
				Messages.showMessage(this, R.string.server_maintenance,
						new Messages.Listener() {

							@Override
							public void onClick() {
								finish();
							}
						});
				break;

			case 10: {
				disconnect();
				// Here the server supplies the message text itself, in msg.
				String msg = ((JSONObject)data).getString("msg");
				Messages.showMessage(this, msg, new Messages.Listener() {
					@Override
					public void onClick() {
						finish();
					}
				});
				break;
			}
			case 1:
				String currentRev = ((JSONObject) data).getString("currentRev");
				// When isOlderVersion reports currentRev as older compared with 3.2.0 and no
				// update reminder is recorded, the update screen opens with from=2. Unlike the
				// other cases, this one does not disconnect.
				if (NumberUtils.isOlderVersion(currentRev, "3.2.0")
						&& !DeviceDB.getInstance(this).isUpdateAppReminded()) {
					Intent intent = new Intent(SplashActivity.this, UpdateActivity.class);
					intent.putExtra("from", 2);
					startActivity(intent);
				} else {
					UserInfo userInfo = UserInfoDB.getInstance(this).getPassengerInfo();
					// A profile that has not been edited is sent to profile editing with its
					// current values. The tip goes as text with a percent sign, so 15 becomes
					// "15%".
					if (!userInfo.isEditedProfile()) {
						String firstName = userInfo.getFirstName();
						String lastName = userInfo.getLastName();
						String email = userInfo.getEmail();
						String avatar = userInfo.getAvatar();
						int tip = userInfo.getTips();
						Intent intent = new Intent(SplashActivity.this, ProfileEditActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("from", "FROM_SIGNIN");
						intent.putExtra("email", email);
						intent.putExtra("ln", lastName);
						intent.putExtra("fn", firstName);
						intent.putExtra("tip", tip + "%");
						intent.putExtra("fullN", firstName + " " + lastName);
						intent.putExtra("url", avatar);
						startActivity(intent);
					} else {
						// A stored top receipt takes precedence over the main screen.
						if (ReceiptDB.getInstance(this).getReceiptOnTop() != null) {
							startActivity(PaymentCompletedActivity.class);
						} else {
							startActivity(QUpMainActivity.class);
						}
					}
				}
				finish();
				break;
			case 7:
				disconnect();
				startActivity(UpdateActivity.class);
				finish();
				break;
			default:
				disconnect();
				// We just want to see intro in the first time
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
						SplashActivity.this);
				// IntroActivity sets IS_SKIP when the intro is skipped or finished. Until then,
				// every launch that reaches this branch shows the intro.
				Boolean isSkip = sharedPreferences.getBoolean("IS_SKIP", false);
				if (isSkip) {
					String fleetId = DeviceDB.getInstance(this).getFleetId();
					if (TextUtils.isEmpty(fleetId)) {
						startActivity(FleetCodeActivity.class);
					} else {
						startActivity(SignInActivity.class);
					}
				} else {
					startActivity(IntroActivity.class);
				}
				finish();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends a socket request in disconnect mode. Cases 0, 6, 10 and 7 and the default path call it
	 * before leaving, and case -1 calls it on cancel.
	 */
	private void disconnect() {
		RequestEvent event = new RequestEvent();
		event.setMode(RequestEvent.DISCONNECT);
		callSocket(event);
	}

	@Override
	public void onRequestNetworkError() {
		startActivity(new Intent(this, QUpMainActivity.class));
		finish();
	}
}
