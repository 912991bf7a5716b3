/*
 * Binds ivScrollReceipt and attaches debounced click listeners on the receipt detail screen. The
 * scroll arrow and its container both call onScroll, the status row calls onStatusClick and the
 * subtotal row calls onSubTotalClick. Each required lookup fails with its description when the id
 * is absent from the layout.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class ReceiptDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReceiptDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivScrollReceipt, "field 'ivScrollReceipt' and method 'onScroll'");
    target.ivScrollReceipt = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onScroll();
        }
      });
    // The container is bound only for its clicks, so tapping either the arrow or the area toggles
    // the same slide.
    view = finder.findRequiredView(source, R.id.llContainScr, "method 'onScroll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onScroll();
        }
      });
    view = finder.findRequiredView(source, R.id.llStatusRD, "method 'onStatusClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onStatusClick();
        }
      });
    view = finder.findRequiredView(source, R.id.llSubtotal, "method 'onSubTotalClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubTotalClick();
        }
      });
  }

  /**
   * Only the image field is cleared; the click listeners stay on the views.
   */
  public static void reset(ReceiptDetailActivity target) {
    target.ivScrollReceipt = null;
  }
}
