/*
 * Base activity for the app's screens, sharing a bound QUPService, an Otto bus and a Dagger object
 * graph. onCreate inflates the subclass layout, sets up the toolbar, injects fields and registers
 * with the bus; onStart binds the service and onStop unbinds it. Requests passed to callSocket go
 * straight to the service while it is bound; otherwise they are queued and replayed in order by
 * onServiceConnected. Socket status events from the bus drive a small status strip added over the
 * window, and some statuses send the user back to the sign-in screen.
 */
package com.mivitra.taxi.client.core.app;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.core.service.event.SocketEvent;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.event.RateEvent;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.app.SystemRequirements;
import com.mivitra.taxi.library.util.DeviceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PsgActivity extends AppCompatActivity implements QUpListener, ServiceConnection {
	
	/**
	 * Holds the runtime subclass's simple name, so logs and the analytics screen name in onResume
	 * name the concrete screen rather than this base class.
	 */
	protected final String TAG = getClass().getSimpleName();
	public static final int ACTIVITY_STATE_START = 1;
	public static final int ACTIVITY_STATE_STOP = 2;
	public static final int ACTIVITY_STATE_DESTROY = 3;
	/**
	 * Set in onResume to the most recently resumed activity; startServiceNotRunning starts the
	 * service only while this is still null.
	 */
	protected static PsgActivity instance = null;
	protected Toolbar mToolbar;
	private ObjectGraph mActivityGraph;
	@Inject
	protected Bus mBus;
	/**
	 * LinkedHashSet keeps queued requests in arrival order and holds an equal request only once,
	 * by RequestEvent's equality.
	 */
	private Set<RequestEvent> mQueueRequest = new LinkedHashSet<>();
	private QUPService mService;
	private boolean mBound = false;
	private TextView mConnectionView;
	/**
	 * One of the ACTIVITY_STATE_* values, set in onStart, onStop and onDestroy; it stays 0 until
	 * the first onStart.
	 */
	private int state;
	/**
	 * Posted 4000 ms after a reconnect to hide the strip; a later reconnecting or disconnect
	 * status cancels it.
	 */
	private Runnable mRemoveView = new Runnable() {
		@Override
		public void run() {
			removeConnectionView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ButterKnife and findViewById, which both look views up in
		// it.
		setContentView(getLayoutResource());
		ButterKnife.inject(this);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			// Every screen except the main one shows an Up arrow, which onOptionsItemSelected
			// handles.
			if (!(this instanceof QUpMainActivity)) {
				ActionBar mActionBar = getSupportActionBar();
				assert mActionBar != null;
				mActionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
		// inject fills mBus, so both bus registrations below must come after this call.
		inject(this);
		// Splash and sign-in screens don't listen for socket events
		if (!(this instanceof SplashActivity) && !(this instanceof SignInActivity)
				&& !(this instanceof FleetCodeActivity)) {
			mBus.register(socketEvent);
		}
		// Registering the activity itself lets subclasses' @Subscribe methods receive events;
		// onDestroy unregisters it.
		mBus.register(this);
		Log.d(TAG, "onCreate");
	}


	public static synchronized PsgActivity getInstance() {
		return instance;
	}

	@Override
	protected void onStart() {
		super.onStart();
		state = ACTIVITY_STATE_START;
		// Binding completes asynchronously in onServiceConnected, which then flushes any queued
		// requests.
		bindService(new Intent(this, QUPService.class), PsgActivity.this, Context.BIND_AUTO_CREATE);
		Log.d(TAG, "onStart");
		
	}

	protected abstract int getLayoutResource();
	
	@Override
	protected void onResume() {
		super.onResume();
        instance = this;
        // An intent left by the notification manager is launched once by the next activity that
        // resumes, then cleared so it is not launched again.
        if(QUpNotificationManager.currentIntent != null){
            startActivity(QUpNotificationManager.currentIntent);
            QUpNotificationManager.currentIntent = null;
        }
		if (getApplication() != null) {
			Tracker t = ((PsgApplication) getApplication()).getTracker();
			// For example, TAG "TripActivity" is reported as screen name "Trip".
			String name = TAG.replace("Activity", "");
			t.setScreenName(name);
			t.send(new HitBuilders.AppViewBuilder().build());
		}
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onStop() {
		state = ACTIVITY_STATE_STOP;
		// unbindService throws IllegalArgumentException for a connection that is not bound, so it
		// runs only while a binding is recorded.
		if (mBound) {
			unbindService(this);
			mBound = false;
			// Requests made while unbound are queued until onStart binds the service again.
			mService = null;
		}
		Log.d(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		unregisterSession();
		mBus.unregister(this);
		mActivityGraph = null;
		state = ACTIVITY_STATE_DESTROY;
		super.onDestroy();
	}

	protected void unregisterSession() {
		try {
			// Otto throws IllegalArgumentException when unregistering an object it never
			// registered, as happens for splash and sign-in screens.
			mBus.unregister(socketEvent);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Class was not registered !!!");
		}
	}

	protected void startServiceNotRunning() {
		// The service is started explicitly, flagged as started by the user, only before any
		// activity has resumed in this process and only if it is not already running.
		if (instance == null) {
			if (!DeviceUtils.isMyServiceRunning(PsgActivity.this, QUPService.class)) {
				Intent intent = new Intent(this, QUPService.class);
				intent.putExtra("startByUser", true);
				startService(intent);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false; 
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up returns to the parent activity declared for this screen within the same task.
			NavUtils.navigateUpFromSameTask(this);
			ret = true;
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onSocketResponse(String reqType, Object reqData) {
	}

	@Override
	public void onRequestNetworkError() {
		Messages.showToast(this, R.string.error_connection, false);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// We've bound to QUPService, so we need to cast the IBinder and get QUPService instance
		mBound = true;
		// The cast holds because a local bind to QUPService returns its LocalBinder.
		QUPService.LocalBinder binder = (QUPService.LocalBinder) service;
		this.mService = binder.getService();
		// Send the requests queued while the service was not bound
		callQueueRequest();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.mBound = false;
		this.mService = null;
	}

	/**
	 * A separate listener object, so it can be registered apart from the activity: splash and
	 * sign-in screens skip it but still register themselves.
	 */
	public Object socketEvent = new Object() {
		/**
		 * Receive login socketEvent
		 */
		@Subscribe
		public void onReceiveLoginEvent(final SocketEvent socketEvent) {
			onSocketEvent(socketEvent);
		}

		@Subscribe
		public void onReceiveRate(final RateEvent rateEvent) {onRateEvent(rateEvent);}
	};

	/**
	 * Iterates over a copy because callSocket may add to mQueueRequest during the loop; if the
	 * service is still null, each event is queued again rather than lost.
	 */
	public synchronized void callQueueRequest() {
		if (!mQueueRequest.isEmpty()) {
			Set<RequestEvent> localEvent = new LinkedHashSet<>(mQueueRequest);
			for (RequestEvent event : localEvent) {
				mQueueRequest.remove(event);
				callSocket(event);
			}
		}
	}

	public void getMapToken(){
		// Builds the token payload from the stored device token and sends it in WITHOUT_ON mode.
		JSONObject jsonObject = ServiceUtils.getTokenMap(UserInfoDB.getInstance(this).getDeviceToken());
		RequestEvent event = new RequestEvent(jsonObject, "getTokenMapProvider", null);
		event.setMode(RequestEvent.WITHOUT_ON);
		callSocket(event);
	}

	/**
	 * Dispatches on the event's mode; any mode without its own case falls to the default branch, a
	 * plain callSocket, even though default is listed first.
	 */
	public synchronized void callSocket(RequestEvent event) {
		if (mService != null) {
			switch (event.getMode()) {
				default:
					mService.callSocket(event.getObject(), event.getAction(), event.getListener());
					break;
				case RequestEvent.WITHOUT_ON:
					// For chat, the message id is recorded as awaiting acknowledgement before
					// sending; a payload without "id" only logs the JSONException and is still
					// sent.
					if(event.getAction().equals("chat")) {
						try {
							mService.saveWaitingAckForChat(((JSONObject) event.getObject()).getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mService.callSocketWithoutOn(event.getObject(), event.getAction(), event.getListener());
					break;
				case RequestEvent.WITHOUT_ERROR:
					mService.callSocketWithoutError(event.getObject(), event.getAction(), event.getListener());
					break;
				case RequestEvent.CONNECT:
					mService.connect(event.getObject(), event.getListener(), true);
					break;
				case RequestEvent.DISCONNECT:
					mService.disconnect();
					break;
				case RequestEvent.REGISTRATION:
					mService.registration(event.getObject(), event.getAction(), event.getListener());
					break;
				case RequestEvent.LOG_OUT:
					mService.logOut(event.getListener());
					break;
			}
		} else {
			if(mBound) {
				unbindService(this);
			}

			// Without a service the event is queued and a new bind is requested;
			// onServiceConnected then replays the queue.
			mQueueRequest.add(event);
			bindService(new Intent(this, QUPService.class), this, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Action when the socket connection status changes
	 */
	private void onSocketEvent(SocketEvent event) {
		switch (event.status) {
		// When app try connecting
		case "reconnecting":
			addConnectionView(R.string.connecting, R.color.yellow);
			// Cancelling any pending hide keeps the warning visible until the next reconnect
			// schedules one.
			if (mConnectionView != null) {
				mConnectionView.removeCallbacks(mRemoveView);
			}
			break;
		// When no connection
		case "disconnect":
			addConnectionView(R.string.no_connection, R.color.red);
			if (mConnectionView != null) {
				mConnectionView.removeCallbacks(mRemoveView);
			}
			break;
		// Reconnected action
		case "reconnect":
			// Action 7 opens the update screen and action 3 runs the duplicate-account flow; any
			// other value shows the green connected strip. In every case an existing strip is
			// hidden 4 seconds later.
			if (event.action == 7) {
				Intent intent = new Intent(this, UpdateActivity.class);
				startActivity(intent);
			} else if (event.action == 3) {
				processDuplicateAccount();
			} else {
				addConnectionView(R.string.connected, R.color.green);
			}
			if (mConnectionView != null) {
				mConnectionView.postDelayed(mRemoveView, 4000);
			}
			break;
		case "duplicatedAccount":
			processDuplicateAccount();
            break;
		case "doAnything":
			// Clears all notifications and returns to sign-in at once, passing event.data as
			// "msg"; CLEAR_TOP finishes any activities above an existing sign-in instance.
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancelAll();
			Intent intent = new Intent(PsgActivity.this, SignInActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("msg", event.data);
			startActivity(intent);
			PsgActivity.this.finish();
			break;
		case "serverMsg":
			// Same return to sign-in, but only after the user dismisses the server's message.
			Messages.showMessage(PsgActivity.this,event.data,new Messages.Listener() {
				@Override
				public void onClick() {
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancelAll();
					Intent intent = new Intent(PsgActivity.this, SignInActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					PsgActivity.this.finish();
				}
			});
			break;
		}
	}

	private void processDuplicateAccount() {
		// Waits for the user to acknowledge the duplicated-account message before clearing
		// notifications and finishing this screen.
		Messages.showMessage(this, R.string.duplicated_account, new Messages.Listener() {
			@Override
			public void onClick() {
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancelAll();
				Intent intent = new Intent(PsgActivity.this, SignInActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				PsgActivity.this.finish();
			}
		});
	}

	protected List<Object> getModules() {
		return Arrays.asList(new ActivityModule(this), new FragmentModule());
	}

	public void inject(Object object) {
		if (mActivityGraph == null) {
			// Built lazily on first use by extending the application graph with getModules, then
			// reused by later inject calls, including those from fragments.
			mActivityGraph = ((PsgApplication) getApplication()).getAppGraph().plus(getModules().toArray());
		}
		mActivityGraph.inject(object);
	}
	
	protected final void startActivity(Class<? extends PsgActivity> clazz) {
		Intent intent = new Intent(this, clazz);
		// CLEAR_TOP brings an existing instance of the target forward and finishes the activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected boolean isProviderGPS() {
		LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		boolean gpsProvider = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean  networkProvider = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either provider is enabled, so network-only location counts as available.
		return gpsProvider || networkProvider;
	}

	protected boolean isLocationPermissionGranted() {
		return SystemRequirements.hasAnyLocationPermission(this);
    }


	/**
	 * Add view to display connect status
	 * @param msg - resource id of string
	 * @param color - color id
	 */
	public void addConnectionView(int msg, int color) {
		// The strip is created once, added over the content at full width, and reused for later
		// status changes while the reference is held.
		if (mConnectionView == null) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mConnectionView = new TextView(this);
			mConnectionView.setLayoutParams(lp);
			mConnectionView.setPadding(0, 1, 0, 1);
			mConnectionView.setGravity(Gravity.CENTER);
			mConnectionView.setTextColor(Color.WHITE);
			mConnectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			getWindow().addContentView(mConnectionView, lp);
		}
		mConnectionView.setBackgroundResource(color);
		mConnectionView.setText(msg);
		mConnectionView.setVisibility(View.VISIBLE);
	}

	/**
	 * Remove connect status view
	 */
	public void removeConnectionView() {
		// Dropping the reference after hiding means the next addConnectionView creates and adds a
		// new TextView.
		if (mConnectionView != null && mConnectionView.getVisibility() == View.VISIBLE) {
			mConnectionView.setVisibility(View.GONE);
			mConnectionView = null;
		}
	}

	private void onRateEvent(RateEvent event){
		// A rate event from the bus opens the payment-completed screen with CLEAR_TOP.
		startActivity(PaymentCompletedActivity.class);
	}

	public int getState() {
		return this.state;
	}
    
}
