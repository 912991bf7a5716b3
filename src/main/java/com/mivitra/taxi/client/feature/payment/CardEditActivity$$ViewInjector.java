/*
 * Binds CardEditActivity's five input fields to their views by id. Taps on both scan buttons go to
 * onScanCardClick through debouncing listeners, which drop rapid repeat taps. findRequiredView
 * fails with the given description when an id is missing from the source. reset only nulls the
 * fields and leaves the click listeners on the views.
 */
package com.mivitra.taxi.client.feature.payment;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.payment.CardEditText;
import com.mivitra.taxi.client.core.payment.CardHolderEditText;
import com.mivitra.taxi.client.core.payment.CvvEditText;
import com.mivitra.taxi.client.core.payment.MonthYearEditText;

public class CardEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CardEditActivity target, Object source) {
    View view;
    // Each description names the field or method that needed the view, so a missing id can be
    // traced to its target.
    view = finder.findRequiredView(source, R.id.edtCardHolder, "field 'mHolderEt'");
    target.mHolderEt = (CardHolderEditText) view;
    view = finder.findRequiredView(source, R.id.edtCardNumber, "field 'mCardEt'");
    target.mCardEt = (CardEditText) view;
    view = finder.findRequiredView(source, R.id.edtExpDate, "field 'mMonthYearEt'");
    target.mMonthYearEt = (MonthYearEditText) view;
    view = finder.findRequiredView(source, R.id.edtCVV, "field 'mCvvEt'");
    target.mCvvEt = (CvvEditText) view;
    view = finder.findRequiredView(source, R.id.edtPostalCode, "field 'mZipEt'");
    target.mZipEt = (EditText) view;
    // Both button ids are required and both start the same scan.
    view = finder.findRequiredView(source, R.id.btn_scan_card, "method 'onScanCardClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onScanCardClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnScanCard, "method 'onScanCardClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onScanCardClick();
        }
      });
  }

  /**
   * Clears the field references, so the activity must not use them after this call.
   */
  public static void reset(CardEditActivity target) {
    target.mHolderEt = null;
    target.mCardEt = null;
    target.mMonthYearEt = null;
    target.mCvvEt = null;
    target.mZipEt = null;
  }
}
