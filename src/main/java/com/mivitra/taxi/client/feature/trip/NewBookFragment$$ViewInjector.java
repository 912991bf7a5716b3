/*
 * Binds NewBookFragment's booking views from the given source. inject looks up each id with
 * findRequiredView and casts it to the field's widget type. For clickable ids it also attaches a
 * debouncing listener that calls the matching target method. Two ids, the credit card view and the
 * promo container, get only a click handler and no field. reset nulls every field that inject set,
 * so the fragment keeps no view references once it is called. inject must run before the fragment
 * touches these fields.
 */
package com.mivitra.taxi.client.feature.trip;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.feature.trip.request.RequestView;

public class NewBookFragment$$ViewInjector {
  /**
   * findRequiredView throws when an id is absent from source, and the description string names the
   * field or method in that error.
   */
  public static void inject(ButterKnife.Finder finder, final NewBookFragment target, Object source) {
    // One local is reused for every lookup. Each cast must match the widget class in the layout,
    // or a ClassCastException is thrown.
    View view;
    view = finder.findRequiredView(source, R.id.tvNoSupArea, "field 'tvNoSupArea'");
    target.tvNoSupArea = (TextView) view;
    view = finder.findRequiredView(source, R.id.requestView, "field 'mRequestView'");
    target.mRequestView = (RequestView) view;
    view = finder.findRequiredView(source, R.id.headerConfirm, "field 'mHeaderConfirm'");
    target.mHeaderConfirm = (LinearLayout) view;
    // The pickup view is both stored and made clickable. The listener is attached to the same view
    // object that was just stored.
    view = finder.findRequiredView(source, R.id.tvAddFromPickUp, "field 'mTextViewPickUpLocation' and method 'onSearchFromClick'");
    target.mTextViewPickUpLocation = (TextView) view;
    // The debouncing listener suppresses rapid repeat clicks, so a double tap does not run the
    // handler twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSearchFromClick();
        }
      });
    // The destination view is stored and its clicks go to onSearchToClick.
    view = finder.findRequiredView(source, R.id.tvAddToPickUp, "field 'mTextViewDestination' and method 'onSearchToClick'");
    target.mTextViewDestination = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSearchToClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvPromoCode, "field 'mTextViewPromo'");
    target.mTextViewPromo = (TextView) view;
    // The time view is stored and its clicks go to onTimePickupClick.
    view = finder.findRequiredView(source, R.id.tvTimePickup, "field 'mTextViewTimePickup' and method 'onTimePickupClick'");
    target.mTextViewTimePickup = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTimePickupClick();
        }
      });
    view = finder.findRequiredView(source, R.id.edtNote, "field 'edtNote'");
    target.edtNote = (EditText) view;
    view = finder.findRequiredView(source, R.id.llTime, "field 'mContainTimePickup'");
    target.mContainTimePickup = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.llHour, "field 'mContainHourly'");
    target.mContainHourly = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.edtAirline, "field 'edtAirline'");
    target.edtAirline = (EditText) view;
    view = finder.findRequiredView(source, R.id.edtFlight, "field 'edtFlight'");
    target.edtFlight = (EditText) view;
    // The pre-book button is stored and its clicks go to onPreBookClick.
    view = finder.findRequiredView(source, R.id.btnPreBook, "field 'btnPreBook' and method 'onPreBookClick'");
    target.btnPreBook = (Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPreBookClick();
        }
      });
    view = finder.findRequiredView(source, R.id.llFlightInfo, "field 'mContainFlight'");
    target.mContainFlight = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.containMeetGreet, "field 'containMeetGreet'");
    target.containMeetGreet = (LinearLayout) view;
    // The request-cab button is stored and its clicks go to onRequestCabClick.
    view = finder.findRequiredView(source, R.id.btnRequestCab, "field 'mButtonRequestCab' and method 'onRequestCabClick'");
    target.mButtonRequestCab = (Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRequestCabClick();
        }
      });
    // The clear-destination image button is stored and its clicks go to onClearDestinationClick.
    view = finder.findRequiredView(source, R.id.imClearDestination, "field 'mIMClearDestination' and method 'onClearDestinationClick'");
    target.mIMClearDestination = (ImageButton) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onClearDestinationClick();
        }
      });
    view = finder.findRequiredView(source, R.id.pinView, "field 'mPinView'");
    target.mPinView = (TextView) view;
    // The ETA text view is stored and its clicks go to onETAFareClick.
    view = finder.findRequiredView(source, R.id.tvETAFare, "field 'mETAView' and method 'onETAFareClick'");
    target.mETAView = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onETAFareClick();
        }
      });
    view = finder.findRequiredView(source, R.id.progressETA, "field 'mETAProgressView'");
    // Kept as a plain View with no cast, so any widget type in the layout fits.
    target.mETAProgressView = view;
    view = finder.findRequiredView(source, R.id.rgMode, "field 'mModeView'");
    target.mModeView = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.spnMeetGreet, "field 'mSpinnerMeetGreet'");
    target.mSpinnerMeetGreet = (Spinner) view;
    view = finder.findRequiredView(source, R.id.spnHourly, "field 'mSpinnerHourly'");
    target.mSpinnerHourly = (Spinner) view;
    // This view only gets a click handler and no field, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tvCreditCard, "method 'onCreditCardClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCreditCardClick();
        }
      });
    // The promo container only forwards clicks. The promo text is shown in the separate
    // tvPromoCode field.
    view = finder.findRequiredView(source, R.id.containPromo, "method 'onPromoCodeClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPromoCodeClick();
        }
      });
  }

  /**
   * Nulls each of the 23 fields set by inject. The click listeners stay on their views and still
   * refer to target.
   */
  public static void reset(NewBookFragment target) {
    target.tvNoSupArea = null;
    target.mRequestView = null;
    target.mHeaderConfirm = null;
    target.mTextViewPickUpLocation = null;
    target.mTextViewDestination = null;
    target.mTextViewPromo = null;
    target.mTextViewTimePickup = null;
    target.edtNote = null;
    target.mContainTimePickup = null;
    target.mContainHourly = null;
    target.edtAirline = null;
    target.edtFlight = null;
    target.btnPreBook = null;
    target.mContainFlight = null;
    target.containMeetGreet = null;
    target.mButtonRequestCab = null;
    target.mIMClearDestination = null;
    target.mPinView = null;
    target.mETAView = null;
    target.mETAProgressView = null;
    target.mModeView = null;
    target.mSpinnerMeetGreet = null;
    target.mSpinnerHourly = null;
  }
}
