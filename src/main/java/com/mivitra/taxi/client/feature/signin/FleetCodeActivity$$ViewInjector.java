/*
 * Binds FleetCodeActivity's views from the given source. The fleet-code text field is stored on
 * the target, and clicks on the continue button reach onContinueClick through a debouncing
 * listener. reset clears the stored field.
 */
package com.mivitra.taxi.client.feature.signin;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class FleetCodeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FleetCodeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edtFleetCode, "field 'edtFleetCode'");
    target.edtFleetCode = (EditText) view;
    view = finder.findRequiredView(source, R.id.btnContinueFleet, "method 'onContinueClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onContinueClick();
        }
      });
  }

  public static void reset(FleetCodeActivity target) {
    target.edtFleetCode = null;
  }
}
