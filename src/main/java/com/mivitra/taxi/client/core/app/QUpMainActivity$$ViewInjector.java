/*
 * Binds the activity's drawer layout and drawer list from a source view. It also gives the list an
 * item-click listener that passes only the tapped position on to the activity's onItemClick. reset
 * clears both fields again.
 */
package com.mivitra.taxi.client.core.app;

import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class QUpMainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final QUpMainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (android.support.v4.widget.DrawerLayout) view;
    // The description string names the field and method that need this view, for the error raised
    // if the id is not found.
    view = finder.findRequiredView(source, R.id.left_drawer, "field 'mDrawerList' and method 'onItemClick'");
    target.mDrawerList = (android.widget.ListView) view;
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // The adapter view, the clicked view and the row id are dropped; only the position
          // reaches the activity.
          target.onItemClick(p2);
        }
      });
  }

  public static void reset(QUpMainActivity target) {
    target.mDrawerLayout = null;
    target.mDrawerList = null;
  }
}
