/*
 * Base fragment that uses its host PsgActivity's object graph, bus and socket service.
 * onCreateView injects through the host, registers with the bus and inflates the subclass layout;
 * onDestroyView unregisters and drops the host reference. While no view exists mActivity is null,
 * so the helpers below then do nothing or return false.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.library.util.Log;
import com.squareup.otto.Bus;

import javax.inject.Inject;


public abstract class PsgFragment extends Fragment implements QUpListener {
	
	public final String TAG = getClass().getSimpleName();
	private PsgActivity mActivity;
	@Inject
	protected Bus mBus;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		// The host must be a PsgActivity; any other activity makes this cast throw.
		mActivity = (PsgActivity) getActivity();
		mActivity.inject(this);
		// Registered once per created view and unregistered in onDestroyView, so registration
		// stays paired when the view is recreated.
		mBus.register(this);
		View ret = inflater.inflate(getLayoutResource(), container, false);
		ButterKnife.inject(this, ret);
		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mActivity != null) {
			PsgApplication application = (PsgApplication) mActivity.getApplication();
			if (application != null) {
				Tracker t = application.getTracker();
				// For example, "MapFragment" is reported as screen name "Map".
				String name = TAG.replace("Fragment", "");
				t.setScreenName(name);
				t.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Must pair with the register in onCreateView, because Otto throws when unregistering an
		// object it does not hold.
		mBus.unregister(this);
		mActivity = null;
		Log.e(TAG, "onDestroyView");
	}

	@Override
	public void onSocketResponse(String reqType, Object reqData) {
		Log.e(TAG, "onSocketResponse:"+reqType);
	}
	
	@Override
	public void onRequestNetworkError() {
		// Uses getActivity() because mActivity may already be null here.
		Messages.showToast(getActivity(), R.string.error_connection, false);
	}
	
	protected abstract int getLayoutResource();
	
	protected final void callSocket(RequestEvent event) {
		if (mActivity != null) {
			// The host sends the request or queues it until its service is bound; without a host
			// the request is dropped.
			mActivity.callSocket(event);
		}
	}

	protected final void startActivity(Class<?> clazz) {
		Intent intent = new Intent(getActivity(), clazz);
		// CLEAR_TOP brings an existing instance of the target forward and finishes the activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	protected final void setTitle(int resId) {
		if (mActivity != null) {
			ActionBar bar = mActivity.getSupportActionBar();
			if (bar != null) {
				bar.setTitle(resId);
			}
		}
	}
	
	protected final void runOnUiThread(Runnable r) {
		if (mActivity != null) {
			mActivity.runOnUiThread(r);
		}
	}
	
	/**
	 * Is Provider GPS
	 *
	 * @return boolean
	 */
	protected final boolean isProviderGPS() {
		return mActivity != null && mActivity.isProviderGPS();
	}

	/**
	 * Is Location Permission allowed
	 *
	 * @return boolean
	 */
	protected final boolean isLocationPermissionGranted() {
		return mActivity != null && mActivity.isLocationPermissionGranted();
	}

	/**
	 * Start an IntentSender through the host activity
	 */
	protected final void startIntentSenderForResult(IntentSender intent, int requestCode, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		if (mActivity != null) {
			// The request goes through the host activity, so the result is delivered to the
			// activity's onActivityResult.
			mActivity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
		}
	}
}
