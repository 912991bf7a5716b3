// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi.
// Without Play services' fused provider it hands on to Android's LocationManager: the newest
// last known fix of the enabled providers, and updates from every enabled provider forwarded to
// the listener on the main thread. As the fused provider does, a request is answered first with
// the current fix (that newest last known one), then with the updates.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> mForwarders = new HashMap<>();

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location last = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
        // A listener asking again replaces its earlier request.
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client);
        android.location.LocationListener forwarder = listener::onLocationChanged;
        for (String provider : manager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                manager.requestLocationUpdates(provider, request.mInterval, request.mSmallestDisplacement,
                        forwarder, Looper.getMainLooper());
            }
        }
        mForwarders.put(listener, forwarder);
        final Location current = getLastLocation(client);
        if (current != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mForwarders.get(listener) == forwarder) {
                    listener.onLocationChanged(current);
                }
            });
        }
        return done();
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = mForwarders.remove(listener);
        if (forwarder != null) {
            locationManager(client).removeUpdates(forwarder);
        }
        return done();
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    // Requests take effect at once, so their result is already there.
    private static PendingResult<Status> done() {
        final Status status = new Status(0, null);
        return (time, unit) -> status;
    }
}
