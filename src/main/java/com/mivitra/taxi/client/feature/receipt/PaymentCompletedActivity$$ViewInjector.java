/*
 * Binds the payment-completed screen's six views into the activity's fields and wires the done
 * button to onDoneClick, while reset sets those fields back to null. Each required lookup fails
 * with its description text when the id is missing from the layout.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class PaymentCompletedActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PaymentCompletedActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvPaymentMethod, "field 'tvPaymentMethod'");
    target.tvPaymentMethod = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvTotalPaid, "field 'tvTotal'");
    target.tvTotal = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvFareDetail, "field 'tvFareDetail'");
    target.tvFareDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.edtComment, "field 'edtComment'");
    target.edtComment = (EditText) view;
    view = finder.findRequiredView(source, R.id.rgLike, "field 'mRadioGroup'");
    target.mRadioGroup = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.tvIsTaxi, "field 'tvIsTaxi'");
    target.tvIsTaxi = (TextView) view;
    // The done button is looked up only to attach its listener, so reset has no field to clear for
    // it.
    view = finder.findRequiredView(source, R.id.btnNoThanksPayment, "method 'onDoneClick'");
    // DebouncingOnClickListener collapses rapid repeat taps, so a quick double tap does not call
    // onDoneClick twice in a row.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDoneClick();
        }
      });
  }

  public static void reset(PaymentCompletedActivity target) {
    target.tvPaymentMethod = null;
    target.tvTotal = null;
    target.tvFareDetail = null;
    target.edtComment = null;
    target.mRadioGroup = null;
    target.tvIsTaxi = null;
  }
}
