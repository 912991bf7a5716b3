/*
 * Turns a seek bar into a picker over a list of vehicle types: progress i stands for the type at
 * index i, so max is size minus one. onDraw paints a node at each evenly spaced position under the
 * normal track and thumb. setSelectedVehicle, or a release of the thumb on a different type,
 * reports that type's vehicleType to the listener. mVehicleId holds the last reported type, so a
 * release on the same type stays silent.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.client.core.util.PaddingUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Slider with one node per vehicle type, padded like VehicleLabel so the nodes sit under the
 * names. Letting go of the thumb reports the vehicle type under it.
 */
public class VehSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private List<VehicleNear> mVehicleNears = new ArrayList<>();
    private Drawable mNode;
    private Listener mListener;
    /**
     * Last vehicleType reported, which onStopTrackingTouch compares against to detect a change.
     */
    private String mVehicleId;

    public VehSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNode = getResources().getDrawable(R.drawable.ic_seek_node);
        setOnSeekBarChangeListener(this);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        mVehicleNears = vehicleNears;
        // Side padding depends on the number of types, which moves the first and last node
        // positions.
        final int padding = PaddingUtils.paddingRadio(getContext(), vehicleNears.size());
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        // For example, 4 types give progress 0..3. An empty list gives max 0 rather than -1.
        setMax(Math.max(vehicleNears.size() - 1, 0));
        invalidate();
    }

    /**
     * Moves to the type that is, or holds, vehicleId (the first type when none does) and reports
     * it with fromUser false.
     */
    public void setSelectedVehicle(String vehicleId) {
        int position = 0;
        for (int i = 0; i < mVehicleNears.size(); i++) {
            if (holds(mVehicleNears.get(i), vehicleId)) {
                position = i;
                break;
            }
        }
        // Progress is set before report because report reads getProgress to pick the type.
        setProgress(position);
        // Reports even when the type is the same as before, unlike a thumb release.
        report(false);
    }

    private static boolean holds(VehicleNear vehicleNear, String vehicleId) {
        // A null vehicleId matches nothing, so the loop above keeps position 0.
        if (vehicleNear.getVehicleType().equals(vehicleId)) {
            return true;
        }
        if (vehicleNear.getChild() != null) {
            for (VehicleNear child : vehicleNear.getChild()) {
                if (child.getVehicleType().equals(vehicleId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void report(boolean fromUser) {
        if (mVehicleNears.isEmpty()) {
            return;
        }
        // getProgress stays within 0..size-1 because setMax bounds the progress.
        mVehicleId = mVehicleNears.get(getProgress()).getVehicleType();
        if (mListener != null) {
            mListener.onVehicleNearChanged(mVehicleId, fromUser);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        final int size = mVehicleNears.size();
        // A single type draws no nodes, and this check also avoids dividing by size - 1 = 0.
        if (size > 1) {
            final int width = getWidth() - getPaddingLeft() - getPaddingRight();
            final int halfW = mNode.getIntrinsicWidth() / 2;
            final int halfH = mNode.getIntrinsicHeight() / 2;
            final int y = getHeight() / 2;
            for (int i = 0; i < size; i++) {
                // With width 300 and 4 types, x is left + 0, 100, 200, 300, so the first and last
                // nodes sit at the padded ends.
                final int x = getPaddingLeft() + i * width / (size - 1);
                mNode.setBounds(x - halfW, y - halfH, x + halfW, y + halfH);
                mNode.draw(canvas);
            }
        }
        // The base drawing runs after the nodes so the track and thumb are painted on top of them.
        super.onDraw(canvas);
    }

    /**
     * Nothing is reported while dragging; only onStopTrackingTouch reports.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a change of type is reported.
        if (!mVehicleNears.isEmpty() && !mVehicleNears.get(getProgress()).getVehicleType().equals(mVehicleId)) {
            report(true);
        }
    }

    public interface Listener {
        void onVehicleNearChanged(String vehGroupId, boolean fromUser);
    }
}
