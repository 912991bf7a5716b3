/*
 * Binds the activity's pager and tab layout fields to views looked up by id in the given source.
 * ButterKnife's findRequiredView fails if either view is absent. reset clears both references.
 */
package com.mivitra.taxi.client.feature.location;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class SearchLocationActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.mivitra.taxi.client.feature.location.SearchLocationActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'");
    target.mPagerTabStrip = (TabLayout) view;
  }

  public static void reset(com.mivitra.taxi.client.feature.location.SearchLocationActivity target) {
    target.mViewPager = null;
    target.mPagerTabStrip = null;
  }
}
