/*
 * Binds RequestView's nine view fields from its own layout. It also attaches debounced click
 * handlers to the previous and next buttons, which call onPreClick and onNextClick. reset nulls
 * the nine fields only; the two buttons were never stored in fields, and their listeners stay
 * attached.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class RequestView$$ViewInjector {
  /**
   * ButterKnife's findRequiredView throws when an id is missing from the source, so the layout
   * must contain every id listed here. Each cast also has to match the widget type the layout
   * declares for that id.
   */
  public static void inject(ButterKnife.Finder finder, final RequestView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.containerVehicleRadio, "field 'mContainerVehicleRadio'");
    target.mContainerVehicleRadio = (HorizontalScrollView) view;
    view = finder.findRequiredView(source, R.id.vDivider, "field 'mDividerView'");
    target.mDividerView = view;
    view = finder.findRequiredView(source, R.id.containerSlider, "field 'mContainerSlider'");
    target.mContainerSlider = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.containerConfirmation, "field 'mContainerConfirmation'");
    target.mContainerConfirmation = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.vehicleRadioGroup, "field 'mVehicleRadioGroup'");
    target.mVehicleRadioGroup = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.containerVHSV, "field 'mContainerVehicleHorizontalScrollView'");
    target.mContainerVehicleHorizontalScrollView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.vehicleLabel, "field 'mVehicleLabel'");
    target.mVehicleLabel = (VehicleLabel) view;
    view = finder.findRequiredView(source, R.id.vehSeekBar, "field 'mVehSeekBar'");
    target.mVehSeekBar = (VehSeekBar) view;
    view = finder.findRequiredView(source, R.id.tvCreditCard, "field 'mTextViewCreditCard'");
    target.mTextViewCreditCard = (TextView) view;
    // The imbPre and imbNext buttons are looked up only to attach click listeners. RequestView
    // reaches them later through findViewById instead of through a field.
    view = finder.findRequiredView(source, R.id.imbPre, "method 'onPreClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onPreClick();
      }
    });
    view = finder.findRequiredView(source, R.id.imbNext, "method 'onNextClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onNextClick();
      }
    });
  }

  /**
   * Nulls only the fields set in inject.
   */
  public static void reset(RequestView target) {
    target.mContainerVehicleRadio = null;
    target.mDividerView = null;
    target.mContainerSlider = null;
    target.mContainerConfirmation = null;
    target.mVehicleRadioGroup = null;
    target.mContainerVehicleHorizontalScrollView = null;
    target.mVehicleLabel = null;
    target.mVehSeekBar = null;
    target.mTextViewCreditCard = null;
  }
}
