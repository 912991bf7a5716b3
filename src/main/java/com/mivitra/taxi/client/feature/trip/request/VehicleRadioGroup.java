/*
 * Keeps a horizontal row of VehicleTypeRadio views in step with a list of vehicles, reusing
 * existing radios and removing extras. mVehicleId is the single checked vehicleType. Rebinding
 * keeps it if the vehicle is still listed, takes the first vehicle otherwise, or becomes null for
 * an empty list. updateChecked brings every radio in line with it. Listeners hear only taps that
 * change the checked vehicle, with fromUser true, and setVehicleNear shows a group's children
 * while keeping the group for getVehicleNear.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of VehicleTypeRadio, one per vehicle of a group, with one checked. Only a tap reports to
 * the listeners; rebinding keeps the checked vehicle while it is still listed, else checks the
 * first.
 */
public class VehicleRadioGroup extends LinearLayout implements View.OnClickListener {

    /**
     * Notified in insertion order, and nothing stops the same listener from being added twice.
     */
    private final List<Listener> mListeners = new ArrayList<>();
    private VehicleNear mVehicleNear;
    private String mVehicleId;

    public VehicleRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void setVehicleNear(VehicleNear vehicleNear) {
        mVehicleNear = vehicleNear;
        // The row shows the group's children, not the group itself.
        setVehicleNears(vehicleNear.getChild());
    }

    public VehicleNear getVehicleNear() {
        return mVehicleNear;
    }

    /**
     * The vehicleType of the checked vehicle, or null when there is none.
     */
    public String getVehicleId() {
        return mVehicleId;
    }

    void setVehicleNears(List<VehicleNear> vehicleNears) {
        String selected = null;
        // For example, with "B" checked, a new list [A, B] keeps B, while [A, C] falls back to A
        // below.
        for (VehicleNear vehicleNear : vehicleNears) {
            if (vehicleNear.getVehicleType().equals(mVehicleId)) {
                selected = mVehicleId;
            }
        }
        if (selected == null && !vehicleNears.isEmpty()) {
            selected = vehicleNears.get(0).getVehicleType();
        }
        // Set before the radios are rebound so updateChecked at the end uses it. No listener is
        // told of this change.
        mVehicleId = selected;

        // Extra radios are removed from the end, and the remaining ones are relabelled in the loop
        // below.
        while (getChildCount() > vehicleNears.size()) {
            removeViewAt(getChildCount() - 1);
        }
        // Three radios fit the screen width; images are scaled to that width.
        final int width = getResources().getDisplayMetrics().widthPixels / 3;
        final String imageUrl = DeviceDB.getInstance(getContext()).getImageUrl();
        for (int i = 0; i < vehicleNears.size(); i++) {
            VehicleTypeRadio radio;
            // A reused radio keeps the click listener it got when it was created.
            if (i < getChildCount()) {
                radio = (VehicleTypeRadio) getChildAt(i);
            } else {
                radio = new VehicleTypeRadio(getContext());
                // The button drawable is cleared so the radio shows only its label and image.
                radio.setButtonDrawable(null);
                radio.setGravity(Gravity.CENTER);
                radio.setOnClickListener(this);
                addView(radio, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
            }
            VehicleNear vehicleNear = vehicleNears.get(i);
            radio.setVehicleId(vehicleNear.getVehicleType());
            radio.setText(vehicleNear.getDisplayName());
            // The image URL is the stored image base followed by each vehicle's icon path.
            radio.setUrl(Picasso.with(getContext()), imageUrl + vehicleNear.getIcon(), width);
        }
        updateChecked();
    }

    private void updateChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            VehicleTypeRadio radio = (VehicleTypeRadio) getChildAt(i);
            // A null mVehicleId leaves every radio unchecked.
            radio.setChecked(radio.getVehicleId().equals(mVehicleId));
        }
    }

    @Override
    public void onClick(View v) {
        String vehicleId = ((VehicleTypeRadio) v).getVehicleId();
        // This is computed before mVehicleId is overwritten, so tapping the already checked radio
        // notifies nobody.
        boolean changed = !vehicleId.equals(mVehicleId);
        mVehicleId = vehicleId;
        updateChecked();
        if (changed) {
            // Iterating a copy lets a listener add or remove listeners during the callback without
            // a ConcurrentModificationException.
            for (Listener listener : new ArrayList<>(mListeners)) {
                listener.onVehicleViewOptionChanged(vehicleId, true);
            }
        }
    }

    public interface Listener {
        void onVehicleViewOptionChanged(String vehId, boolean fromUser);
    }
}
