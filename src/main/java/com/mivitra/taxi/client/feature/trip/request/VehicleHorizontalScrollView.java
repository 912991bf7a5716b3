package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.mivitra.taxi.client.core.model.vehicle.VehicleNear;

import java.util.List;

/**
 * Vehicle picker, three vehicles per page. It shows either a list of vehicle types
 * (setVehicleNears) or the children of one group (setVehicleNear), and reports the chosen
 * vehicleType and whether the row can scroll further.
 */
public class VehicleHorizontalScrollView extends HorizontalScrollView {

    private static final int ITEMS_PER_PAGE = 3;

    private final VehicleRadioGroup mRadioGroup;
    private Listener mListener;
    private boolean mIsHideNext;
    private boolean mIsHidePre = true;

    public VehicleHorizontalScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mRadioGroup = new VehicleRadioGroup(context);
        mRadioGroup.addListener(new VehicleRadioGroup.Listener() {
            @Override
            public void onVehicleViewOptionChanged(String vehId, boolean fromUser) {
                if (mListener != null) {
                    mListener.onVehicleNearHorizontalChanged(vehId, fromUser);
                }
            }
        });
        addView(mRadioGroup);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setVehicleNears(List<VehicleNear> vehicleNears) {
        mRadioGroup.setVehicleNears(vehicleNears);
    }

    public void setVehicleNear(VehicleNear vehicleNear) {
        mRadioGroup.setVehicleNear(vehicleNear);
    }

    public VehicleNear getVehicleNear() {
        return mRadioGroup.getVehicleNear();
    }

    public String getVehicleId() {
        return mRadioGroup.getVehicleId();
    }

    /**
     * Reports the kept or new selection (fromUser false) after the list was replaced.
     */
    public void notifyDataSetChanged() {
        requestLayout();
        if (mListener != null && getVehicleId() != null) {
            mListener.onVehicleNearHorizontalChanged(getVehicleId(), false);
        }
    }

    /**
     * True when the row is scrolled to its end, or fits.
     */
    public boolean isHideNext() {
        return mIsHideNext;
    }

    /**
     * True when the row is at its start, or fits.
     */
    public boolean isHidePre() {
        return mIsHidePre;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each vehicle takes a third of the width, or an equal share when there are fewer.
        final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int count = mRadioGroup.getChildCount();
        if (width > 0 && count > 0) {
            final int itemWidth = width / Math.min(count, ITEMS_PER_PAGE);
            for (int i = 0; i < count; i++) {
                mRadioGroup.getChildAt(i).getLayoutParams().width = itemWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateArrows();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateArrows();
    }

    private void updateArrows() {
        final int maxScroll = mRadioGroup.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());
        final boolean hideNext = getScrollX() >= maxScroll;
        final boolean hidePre = getScrollX() <= 0;
        if (hideNext != mIsHideNext) {
            mIsHideNext = hideNext;
            if (mListener != null) {
                mListener.onHideNext(hideNext);
            }
        }
        if (hidePre != mIsHidePre) {
            mIsHidePre = hidePre;
            if (mListener != null) {
                mListener.onHidePre(hidePre);
            }
        }
    }

    public interface Listener {
        void onVehicleNearHorizontalChanged(String vehGroupId, boolean fromUser);

        void onHideNext(boolean hide);

        void onHidePre(boolean hide);
    }
}
