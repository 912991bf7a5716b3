/*
 * A LinearLayout panel for requesting a trip. It lists nearby vehicle types, lets the user pick
 * one, and swaps between a slider state and a confirmation state that shows the chosen card's
 * masked number. Constants.TAXI_GROUP picks one of two layouts. With it, the panel shows a
 * VehSeekBar plus one VehicleHorizontalScrollView for each multi-type group. Without it, the panel
 * shows VehicleRadioGroup rows plus one shared scroll view that the previous and next buttons page
 * through. Every selection path ends in updateDriverNear, which records the vehicle id and
 * forwards it to the Listener.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.common.base.Predicate;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.constant.Constants;
import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;
import com.mivitra.taxi.library.util.IterableUtil;
import com.mivitra.taxi.library.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RequestView extends LinearLayout implements VehicleHorizontalScrollView.Listener, VehicleRadioGroup
        .Listener, VehSeekBar.Listener {
    @InjectView(R.id.vehicleRadioGroup)
    LinearLayout mVehicleRadioGroup;

    @InjectView(R.id.vehicleLabel)
    VehicleLabel mVehicleLabel;

    @InjectView(R.id.containerVehicleRadio)
    HorizontalScrollView mContainerVehicleRadio;

    @InjectView(R.id.vDivider)
    View mDividerView;

    @InjectView(R.id.containerSlider)
    LinearLayout mContainerSlider;

    @InjectView(R.id.containerConfirmation)
    LinearLayout mContainerConfirmation;

    @InjectView(R.id.containerVHSV)
    LinearLayout mContainerVehicleHorizontalScrollView;

    @InjectView(R.id.vehSeekBar)
    VehSeekBar mVehSeekBar;

    @InjectView(R.id.tvCreditCard)
    TextView mTextViewCreditCard;

    /**
     * The scroll view currently paged by the previous and next buttons, and null until one is
     * chosen. Without TAXI_GROUP it is the single view created once in setVehicleNears. With
     * TAXI_GROUP it is replaced by the visible group's view in setSelectedVehicleRadioGroup.
     */
    private VehicleHorizontalScrollView mContainVehicle;

    /**
     * The list last passed to setVehicleNears. The group lookup and radio-group sync iterate it,
     * so setVehicleNears must run before any selection is made.
     */
    private List<VehicleNear> mVehicleNears;


    private Listener mListener;

    /**
     * Only a flag for callers. Setting it through setConfirmationView changes no visibility;
     * showConfirmationView and showRequestView set it and swap the containers.
     */
    private boolean isConfirmationView;


    public RequestView(Context context) {
        super(context);
    }

    public RequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onVehicleNearChanged(String vehGroupId, boolean fromUser) {
        setSelectedVehicleRadioGroup(vehGroupId, fromUser);
    }

    @OnClick(R.id.imbPre)
    void onPreClick() {

        if (mContainVehicle != null) {
            // HorizontalScrollView.pageScroll moves the view by one page width; FOCUS_LEFT scrolls
            // back and FOCUS_RIGHT forward.
            mContainVehicle.pageScroll(FOCUS_LEFT);
        }
    }

    @OnClick(R.id.imbNext)
    void onNextClick() {
        if (mContainVehicle != null) {
            mContainVehicle.pageScroll(FOCUS_RIGHT);
        }

    }

    /**
     * The last id sent to the listener. Group-mode refreshes reapply it to the seek bar, so a new
     * vehicle list keeps the current choice.
     */
    private String mCurrentVehicleId;

    @Override
    public void onVehicleNearHorizontalChanged(String vehGroupId, boolean fromUser) {
        // In group mode the scroll view reports a concrete vehicle, so the id is forwarded
        // directly. Otherwise the id is handled as a group id.
        if (Constants.TAXI_GROUP) {
            updateDriverNear(vehGroupId, fromUser);
        } else {
            setSelectedVehicleRadioGroup(vehGroupId, fromUser);
        }
    }

    @Override
    public void onHideNext(boolean hide) {
        // INVISIBLE rather than GONE keeps the button's space, so the scroll area does not shift
        // when an arrow disappears.
        findViewById(R.id.imbNext).setVisibility(hide ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onHidePre(boolean hide) {
        findViewById(R.id.imbPre).setVisibility(hide ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onVehicleViewOptionChanged(String vehId, boolean fromUser) {
        updateDriverNear(vehId, fromUser);
    }


    /**
     * The single point where a selection reaches the Listener, whether it came from the user or
     * from the code. fromUser is passed through unchanged so the listener can tell the two apart.
     */
    public void updateDriverNear(String vehicleId, boolean fromUser) {
        mCurrentVehicleId = vehicleId;
        if (mListener != null) {
            mListener.onVehicleChanged(vehicleId, fromUser);
        }
        Log.e("RequestView", "updateDriverNear - " + vehicleId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so injection and the seek-bar listener are
        // set up here and not in the constructors.
        ButterKnife.inject(this);
        mVehSeekBar.setListener(this);
    }

    /**
     * Rebuilds the selector for a new list of nearby vehicles. The layout chosen follows
     * Constants.TAXI_GROUP.
     */
    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        mVehicleNears = vehicleNears;
        if (Constants.TAXI_GROUP) {
            updateVehicleHorizontalScrollView(vehicleNears);
            mVehicleLabel.setVehicleNears(vehicleNears);
            mVehicleLabel.setVisibility(VISIBLE);

            mVehSeekBar.setVehicleNears(vehicleNears);
            // The new list goes to the seek bar first, then the previous mCurrentVehicleId is
            // reselected on it.
            mVehSeekBar.setSelectedVehicle(mCurrentVehicleId);
            mVehSeekBar.setVisibility(View.VISIBLE);

            mContainerVehicleRadio.setVisibility(GONE);

        } else {
            mVehSeekBar.setVisibility(GONE);

            updateVehicleRadioGroup();

            // The shared scroll view is created on the first call and reused on later ones, so the
            // container never gets a second copy.
            if (mContainVehicle == null) {
                mContainVehicle = new VehicleHorizontalScrollView(getContext());
                mContainerVehicleHorizontalScrollView.addView(mContainVehicle);
            }

            // For example, with 3 vehicles the next arrow is INVISIBLE. With 5 vehicles it is
            // VISIBLE unless isHideNext is true. isHideNext is read before the new list is handed
            // to the scroll view below.
            findViewById(R.id.imbNext).setVisibility(vehicleNears.size() <= 3 || mContainVehicle.isHideNext() ? INVISIBLE : VISIBLE);

            mContainVehicle.setListener(this);
            mContainVehicle.setVehicleNears(vehicleNears);
            mContainVehicle.notifyDataSetChanged();
        }


    }

    /**
     * Hides every per-group sub-view, then shows the one whose vehicle type matches the group. If
     * none matches, the code collapses the container and divider, hides both arrows in group mode,
     * and reports the raw group id.
     */
    public void setSelectedVehicleRadioGroup(String vehicleGroupId, boolean fromUser) {
        // Returns null when the id is unknown. Both match helpers then return null, which leads to
        // the else branches.
        final VehicleNear vehicleGroup = findVehicleNearByGroupId(vehicleGroupId);
        if (Constants.TAXI_GROUP) {
            List<VehicleHorizontalScrollView> vehicleRadioGroups = getVehicleHorizontalScrollView();

            for (VehicleHorizontalScrollView group : vehicleRadioGroups) {
                group.setVisibility(GONE);
            }
            mContainVehicle = getVehicleHorizontalScrollView(vehicleRadioGroups, vehicleGroup);
            if (mContainVehicle != null) {
                mContainerVehicleHorizontalScrollView.setVisibility(VISIBLE);
                mDividerView.setVisibility(VISIBLE);
                mContainVehicle.setVisibility(VISIBLE);
                // Reports the sub-view's vehicle id, not the group id, so the listener receives a
                // concrete vehicle.
                updateDriverNear(mContainVehicle.getVehicleId(), fromUser);
                // For example, a group with 5 children whose scroll view is not at its end shows
                // the next arrow. A group with 3 or fewer children, or with no child list, hides
                // both arrows.
                findViewById(R.id.imbNext).setVisibility(vehicleGroup.getChild() != null && vehicleGroup.getChild().size() > 3 && !mContainVehicle.isHideNext() ? VISIBLE : INVISIBLE);
                findViewById(R.id.imbPre).setVisibility(vehicleGroup.getChild() != null && vehicleGroup.getChild().size() > 3 && !mContainVehicle.isHidePre() ? VISIBLE : INVISIBLE);
            } else {
                updateDriverNear(vehicleGroupId, fromUser);
                mContainerVehicleHorizontalScrollView.setVisibility(View.GONE);
                mDividerView.setVisibility(GONE);

                findViewById(R.id.imbNext).setVisibility(INVISIBLE);
                findViewById(R.id.imbPre).setVisibility(INVISIBLE);
            }

        } else {
            List<VehicleRadioGroup> vehicleRadioGroups = getVehicleRadioGroups();
            for (VehicleRadioGroup group : vehicleRadioGroups) {
                group.setVisibility(GONE);
            }
            VehicleRadioGroup vehicleRadioGroup = getVehicleRadioGroup(vehicleRadioGroups, vehicleGroup);
            if (vehicleRadioGroup != null) {
                mContainerVehicleRadio.setVisibility(VISIBLE);
                mDividerView.setVisibility(View.VISIBLE);
                vehicleRadioGroup.setVisibility(VISIBLE);
                updateDriverNear(vehicleRadioGroup.getVehicleId(), fromUser);
            } else {
                updateDriverNear(vehicleGroupId, fromUser);
                mContainerVehicleRadio.setVisibility(View.GONE);
                mDividerView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Keeps one scroll view for each multi-type group, matched by vehicle type. A group that is
     * not multi loses its view. A missing view is created hidden and appended, so it appears only
     * once setSelectedVehicleRadioGroup picks it.
     */
    private void updateVehicleHorizontalScrollView(List<VehicleNear> mVehicleNears) {
        List<VehicleHorizontalScrollView> vehicleRadioGroups = getVehicleHorizontalScrollView();

        for (final VehicleNear vehicleGroup : mVehicleNears) {
            VehicleHorizontalScrollView vehicleRadioGroup = getVehicleHorizontalScrollView(vehicleRadioGroups, vehicleGroup);
            if (!vehicleGroup.isMulti()) {
                if (vehicleRadioGroup != null) {
                    mContainerVehicleHorizontalScrollView.removeView(vehicleRadioGroup);
                }
            } else {
                if (vehicleRadioGroup == null) {
                    vehicleRadioGroup = new VehicleHorizontalScrollView(getContext());
                    vehicleRadioGroup.setVisibility(GONE);
                    mContainerVehicleHorizontalScrollView.addView(vehicleRadioGroup);
                }
                vehicleRadioGroup.setListener(this);
                vehicleRadioGroup.setVehicleNear(vehicleGroup);
            }
        }
    }

    private VehicleHorizontalScrollView getVehicleHorizontalScrollView(List<VehicleHorizontalScrollView>
                                                                               vehicleRadioGroups, final VehicleNear vehicleGroup) {
        return IterableUtil.tryFind(vehicleRadioGroups, new Predicate<VehicleHorizontalScrollView>() {
            @Override
            public boolean apply(VehicleHorizontalScrollView input) {
                // A null group matches nothing. Each candidate is compared by the type of the
                // VehicleNear it currently holds.
                return vehicleGroup != null && input.getVehicleNear().getVehicleType().equals(vehicleGroup.getVehicleType());
            }
        }).orNull();
    }

    /**
     * Same sync as the scroll-view version, for radio groups under mVehicleRadioGroup. Here the
     * listener is added when a group is created and removed before it is detached.
     */
    private void updateVehicleRadioGroup() {
        List<VehicleRadioGroup> vehicleRadioGroups = getVehicleRadioGroups();

        for (final VehicleNear vehicleGroup : mVehicleNears) {
            VehicleRadioGroup vehicleRadioGroup = getVehicleRadioGroup(vehicleRadioGroups, vehicleGroup);
            if (!vehicleGroup.isMulti()) {
                if (vehicleRadioGroup != null) {
                    vehicleRadioGroup.removeListener(this);
                    mVehicleRadioGroup.removeView(vehicleRadioGroup);
                }
            } else {
                if (vehicleRadioGroup == null) {
                    vehicleRadioGroup = new VehicleRadioGroup(getContext());
                    vehicleRadioGroup.addListener(this);
                    vehicleRadioGroup.setVisibility(GONE);
                    mVehicleRadioGroup.addView(vehicleRadioGroup);
                }
                vehicleRadioGroup.setVehicleNear(vehicleGroup);
            }
        }
    }

    private VehicleRadioGroup getVehicleRadioGroup(List<VehicleRadioGroup> vehicleRadioGroups, final VehicleNear
            vehicleGroup) {
        return IterableUtil.tryFind(vehicleRadioGroups, new Predicate<VehicleRadioGroup>() {
            @Override
            public boolean apply(VehicleRadioGroup input) {
                return vehicleGroup != null && input.getVehicleNear().getVehicleType().equals(vehicleGroup.getVehicleType());
            }
        }).orNull();
    }

    /**
     * Casts every child, so this container must hold only VehicleRadioGroup views.
     */
    private List<VehicleRadioGroup> getVehicleRadioGroups() {
        ArrayList<VehicleRadioGroup> vehicleRadioGroups = new ArrayList<>();
        for (int i = 0; i < mVehicleRadioGroup.getChildCount(); i++) {
            vehicleRadioGroups.add(((VehicleRadioGroup) mVehicleRadioGroup.getChildAt(i)));
        }
        return vehicleRadioGroups;
    }

    /**
     * Casts every child, so this container must hold only VehicleHorizontalScrollView views. That
     * includes the shared view added when TAXI_GROUP is off.
     */
    private List<VehicleHorizontalScrollView> getVehicleHorizontalScrollView() {
        ArrayList<VehicleHorizontalScrollView> vehicleRadioGroups = new ArrayList<>();
        for (int i = 0; i < mContainerVehicleHorizontalScrollView.getChildCount(); i++) {
            vehicleRadioGroups.add(((VehicleHorizontalScrollView) mContainerVehicleHorizontalScrollView.getChildAt(i)));
        }
        return vehicleRadioGroups;
    }

    private Predicate<VehicleNear> findVehicleNear(final String vehGroupId) {
        return new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input.getVehicleType().equals(vehGroupId);
            }
        };
    }

    /**
     * Searches the top-level entries by vehicle type first, then each entry's child list, and
     * returns the first match. For example, an id that only appears among a group's children is
     * found in the second pass. An id found nowhere yields null.
     */
    private VehicleNear findVehicleNearByGroupId(String groupId) {

        VehicleNear vehicleNear = IterableUtil.tryFind(mVehicleNears, findVehicleNear(groupId)).orNull();
        if (vehicleNear == null) {
            for (VehicleNear near : mVehicleNears) {
                if (near.getChild() != null) {
                    vehicleNear = IterableUtil.tryFind(near.getChild(), findVehicleNear(groupId)).orNull();
                    if (vehicleNear != null) {
                        return vehicleNear;
                    }
                }
            }
            return vehicleNear;
        }

        return vehicleNear;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Swaps the slider container for the confirmation container and records the state.
     */
    public void showConfirmationView() {
        setConfirmationView(true);
        mContainerSlider.setVisibility(GONE);
        mContainerConfirmation.setVisibility(VISIBLE);
    }

    public void showRequestView() {
        setConfirmationView(false);
        mContainerSlider.setVisibility(VISIBLE);
        mContainerConfirmation.setVisibility(GONE);
    }

    public boolean isConfirmationView() {
        return  isConfirmationView;
    }

    public void setConfirmationView(boolean isConfirmationView) {
        this.isConfirmationView = isConfirmationView;
    }

    /**
     * Keeps only the last four characters behind "***", so "4111111111111111" becomes "***1111".
     * Text of four or fewer characters, an empty string, or null is shown unchanged.
     */
    public void setSelectedCard(String cardMask) {
        if(!TextUtils.isEmpty(cardMask) && cardMask.length() > 4) {
            cardMask = cardMask.substring(cardMask.length() - 4, cardMask.length());
            cardMask = "***" + cardMask;
        }
        mTextViewCreditCard.setText(cardMask);
    }

    /**
     * Shows a string resource in the card slot.
     */
    public void setSelectedCard(int resId) {
        mTextViewCreditCard.setText(resId);
    }

    /**
     * Receives each vehicle selection forwarded by updateDriverNear. The parameter may hold a
     * concrete vehicle id or, when no sub-view matched, a group id.
     */
    public interface Listener {
        void onVehicleChanged(String vehGroupId, boolean fromUser);
    }
}
