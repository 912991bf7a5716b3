package com.mivitra.taxi.client.core.app;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import dagger.ObjectGraph;

/**
 * Holds the app-wide graph (AppModule), which screens and services extend with their own modules.
 */
public class PsgApplication extends Application {

	private ObjectGraph mAppGraph;
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppGraph = ObjectGraph.create(new AppModule(this));
	}

	public ObjectGraph getAppGraph() {
		return mAppGraph;
	}

	public synchronized Tracker getTracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
