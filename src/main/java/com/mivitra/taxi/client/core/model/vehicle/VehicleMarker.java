/*
 * Wraps one driver's map marker and moves it smoothly as new positions arrive. setUrl loads the
 * driver's icon through Picasso and applies it once the bitmap arrives. animate first turns the
 * marker toward the new point and then slides it there, cancelling any animation still running
 * from the previous call. rotation only turns the marker between two given points without moving
 * it.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.mivitra.taxi.library.util.Log;
import com.mivitra.taxi.library.util.MathUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

public class VehicleMarker {

    private String userId;
    private Marker marker;
    /**
     * Animation set from the last animate call, kept so the next call can cancel it before
     * starting its own.
     */
    private AnimatorSet mAnimatorSet;

    public VehicleMarker(Marker marker) {
        this.marker = marker;
    }

    public VehicleMarker(String userId, Marker marker) {
        this.userId = userId;
        this.marker = marker;
    }

    /**
     * Last URL requested. It is recorded before the load finishes, so a repeat call with the same
     * URL is skipped even if that earlier load failed.
     */
    private String mUrl;

    // Keeps strong references to pending Picasso targets so they aren't garbage collected
    Set<Target> targets = new HashSet<>();

    public synchronized void setUrl(String url, Picasso mPicasso) {
        if (!TextUtils.isEmpty(url)&& !url.equals(mUrl)) {
            mUrl = url;
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    makeFinalIcon(bitmap);
                    targets.remove(this);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    targets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    targets.add(this);
                }
            };
            mPicasso.load(url)
                    .noFade()
                    .into(target);
        }
    }

    /**
     * Converts the loaded bitmap into a marker icon. Any exception from the conversion or from the
     * marker is swallowed, leaving the previous icon in place.
     */
    private synchronized void makeFinalIcon(Bitmap bitmap) {
        try {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            marker.setIcon(icon);
        } catch (Exception e) {

        }

    }

    public String getUserId() {
        return userId;
    }

    public Marker getMarker() {
        return marker;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the driver's userId alone, so two wrappers around different markers compare
        // equal. A marker without a userId equals no other.
        return o instanceof VehicleMarker && userId != null && userId.equals(((VehicleMarker) o).getUserId());
    }

    public void animate(JsonArray toLocation) {
        // The array is read as longitude then latitude: index 1 becomes the latitude and index 0
        // the longitude.
        LatLng toLatLng = new LatLng(toLocation.get(1).getAsDouble(), toLocation.get(0).getAsDouble());
        animate(toLatLng);
    }

    public void animate(LatLng toLatLng) {
        LatLng startLatLng = marker.getPosition();

        Location sLoc = new Location("GPS");
        sLoc.setLatitude(startLatLng.latitude);
        sLoc.setLongitude(startLatLng.longitude);

        Location tLoc = new Location("GPS");
        tLoc.setLatitude(toLatLng.latitude);
        tLoc.setLongitude(toLatLng.longitude);

        ObjectAnimator rotationAnimator = getObjectAnimator(sLoc, tLoc);

        // A null animator means the target equals the current position exactly, so the marker is
        // neither turned nor moved.
        if (rotationAnimator != null) {

            TypeEvaluator<LatLng> evaluator = new TypeEvaluator<LatLng>() {
                @Override
                public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                    return linear(fraction, startValue, endValue);
                }
            };
            // Only the end value is given, so the animator takes its start from the marker's
            // position through its getter.
            ObjectAnimator positionAnimator = ObjectAnimator.ofObject(marker, "position", evaluator, toLatLng);
            AnimatorSet localAnimatorSet = new AnimatorSet();
            // The duration is applied to each child animation, so the turn and the slide each take
            // one second, one after the other.
            localAnimatorSet.setDuration(1000);
            localAnimatorSet.setInterpolator(new LinearInterpolator());
            localAnimatorSet.play(rotationAnimator).before(positionAnimator);
            // Cancelling the older set stops two sets from driving the marker's rotation and
            // position at the same time.
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                Log.e("sss", "onUpdateLocation12 mAnimatorSet != null && mAnimatorSet.isRunning()");
                mAnimatorSet.cancel();
            }
            mAnimatorSet = localAnimatorSet;
            mAnimatorSet.start();
        }
    }

    @Nullable
    private ObjectAnimator getObjectAnimator(Location sLoc, Location tLoc) {
        ObjectAnimator animator;
        // This compares coordinates for exact equality only, so even a tiny change produces a
        // rotation toward the new bearing.
        if (sLoc.getLatitude() == tLoc.getLatitude() && sLoc.getLongitude() == tLoc.getLongitude()) {
            animator = null;
        } else {
            // bearingTo gives the heading in degrees east of true north, which becomes the
            // marker's target rotation.
            float degree = sLoc.bearingTo(tLoc);
            float startRad = MathUtils.degreesToRadians(marker.getRotation());
            float endRad = MathUtils.degreesToRadians(degree);

            float startNorm = MathUtils.normalizeRadians(startRad);
            float endNorm = MathUtils.normalizeRadians(endRad);

            // Rotate along the shorter arc
            if (endNorm > startNorm && endNorm - startNorm > Math.PI) {
                endNorm -= Math.PI * 2;
            } else if (endNorm < startNorm && startNorm - endNorm > Math.PI) {
                // For example, a normalized start of 350° and end of 10° differ by more than 180°.
                // The start therefore becomes -10°, and the marker turns 20° instead of 340°.
                startNorm -= Math.PI * 2;
            }

            float startDeg = MathUtils.radiansToDegrees(startNorm);
            float endDeg = MathUtils.radiansToDegrees(endNorm);

            animator = ObjectAnimator.ofFloat(marker, "rotation", startDeg, endDeg);
        }
        return animator;
    }

    public void rotation(JsonArray fLocation, JsonArray tLocation) {
        LatLng foLatLng = new LatLng(fLocation.get(1).getAsDouble(), fLocation.get(0).getAsDouble());
        LatLng toLatLng = new LatLng(tLocation.get(1).getAsDouble(), tLocation.get(0).getAsDouble());

        Location sLoc = new Location("GPS");
        sLoc.setLatitude(foLatLng.latitude);
        sLoc.setLongitude(foLatLng.longitude);

        Location tLoc = new Location("GPS");
        tLoc.setLatitude(toLatLng.latitude);
        tLoc.setLongitude(toLatLng.longitude);

        ObjectAnimator rotationAnimator = getObjectAnimator(sLoc, tLoc);
        if (rotationAnimator != null) {
            AnimatorSet localAnimatorSet = new AnimatorSet();
            // Zero duration applies the heading at once. This set is never stored in mAnimatorSet,
            // so it neither cancels a running move nor can be cancelled by animate.
            localAnimatorSet.setDuration(0);
            localAnimatorSet.setInterpolator(new LinearInterpolator());
            localAnimatorSet.play(rotationAnimator);
            localAnimatorSet.start();
        }
    }

    /**
     * Interpolates latitude and longitude separately along a straight line; for example, fraction
     * 0.5 from (10, 20) to (12, 24) gives (11, 22).
     */
    LatLng linear(float fraction, LatLng startValue, LatLng endValue) {
        return new LatLng(
                (startValue.latitude + (endValue.latitude - startValue.latitude) * fraction),
                (startValue.longitude + (endValue.longitude - startValue.longitude) * fraction)
        );
    }
}
