/*
 * Wraps the map fragment's view in a layout that sees each touch before the map does, and tracks
 * one gesture from finger-down to finger-up. Events reach the map and the scale detector only
 * while scrolling is enabled. A one-finger move past the system touch slop counts as a drag; on
 * release it locks the map and calls the listener, and the host must call setScrollEnable(true) to
 * unlock it. The GoogleMap arrives asynchronously, so pinch zoom does nothing until onMapReady has
 * stored it.
 */
package com.mivitra.taxi.library.app;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map under a fixed centre pin. While a finger is down the listener disables the request button;
 * when a drag ends, scrolling is locked and the listener is asked to look up the point under the
 * pin, until setScrollEnable(true). Pinch zoom is done here, about the pin's point (setFocus).
 */
public class QUpSupportMapFragment extends SupportMapFragment {

    /**
     * Both callbacks come from the wrapper's dispatchTouchEvent, and both are skipped while no
     * listener is set.
     */
    public interface Listener {
        void onRequest();

        /**
         * Called with false on each finger-down and with true on each finger-up or cancel, so the
         * calls for one gesture come in pairs.
         */
        void onEnableClick(boolean isEnable);
    }

    private Listener mListener;
    /**
     * While false, every touch is swallowed before it reaches the map; it is cleared after a drag
     * and set again only through setScrollEnable.
     */
    private boolean mScrollEnable = true;
    /**
     * Pin position in the map view's pixels; null means zoom about the view's centre.
     */
    private Point mFocus;
    private GoogleMap mMap;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setScrollEnable(boolean scrollEnable) {
        mScrollEnable = scrollEnable;
    }

    public void setFocus(Point focus) {
        mFocus = focus;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        // The wrapper is returned instead of the map view so that its dispatchTouchEvent runs
        // first for every event.
        TouchWrapper wrapper = new TouchWrapper(inflater.getContext());
        wrapper.addView(mapView);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
            }
        });
        return wrapper;
    }

    private class TouchWrapper extends FrameLayout {
        private final int mTouchSlop;
        private final ScaleGestureDetector mScaleDetector;
        private float mDownX;
        private float mDownY;
        /**
         * Reset on each finger-down and set once a one-finger move passes the slop.
         */
        private boolean mDragged;

        TouchWrapper(Context context) {
            super(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomAboutFocus(detector.getScaleFactor());
                    return true;
                }
            });
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Returning true consumes the event, so the map neither pans nor zooms while it is
            // locked.
            if (!mScrollEnable) {
                return true;
            }
            // The detector is fed every event, including moves, so that isInProgress below
            // reflects an ongoing pinch.
            mScaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    mDragged = false;
                    if (mListener != null) {
                        mListener.onEnableClick(false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: with a 16 px slop, a move 10 px right and 13 px down (about 16.4
                    // px) marks a drag. A move with two pointers, or during a pinch, does not.
                    if (ev.getPointerCount() == 1 && !mScaleDetector.isInProgress()
                            && Math.hypot(ev.getX() - mDownX, ev.getY() - mDownY) > mTouchSlop) {
                        mDragged = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The map gets the up event before the listener runs, and the map's own result
                    // is returned.
                    boolean result = super.dispatchTouchEvent(ev);
                    if (mListener != null) {
                        mListener.onEnableClick(true);
                    }
                    if (mDragged) {
                        // Touches stay blocked from here until the host calls
                        // setScrollEnable(true).
                        mScrollEnable = false;
                        if (mListener != null) {
                            mListener.onRequest();
                        }
                    }
                    return result;
            }
            // All other actions, such as a second pointer going down or up, reach the map, and the
            // event is reported as consumed whatever the map returned.
            super.dispatchTouchEvent(ev);
            return true;
        }

        /**
         * Zooms keeping the map point under the focus (or the centre) in place.
         */
        private void zoomAboutFocus(float scaleFactor) {
            if (mMap == null) {
                return;
            }
            View mapView = getChildAt(0);
            float dx = mFocus != null ? mFocus.x - mapView.getWidth() / 2f : 0;
            float dy = mFocus != null ? mFocus.y - mapView.getHeight() / 2f : 0;
            // Map zoom is a base-2 scale, so a scale factor of 2 adds one zoom level and 0.5
            // removes one.
            float zoom = mMap.getCameraPosition().zoom + (float) (Math.log(scaleFactor) / Math.log(2));
            // Scrolls the focus to the centre, zooms about the centre, then scrolls back by the
            // same pixels, which keeps the point under the focus fixed. Example: focus (540, 900)
            // in a 1080x1600 view gives dx 0 and dy 100.
            mMap.moveCamera(CameraUpdateFactory.scrollBy(dx, dy));
            mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            mMap.moveCamera(CameraUpdateFactory.scrollBy(-dx, -dy));
        }
    }
}
