/*
 * Assigns MyBookActivity's pager and tab views from the view tree; reset clears both.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

/**
 * Binds the pager and its tabs of MyBookActivity (written by hand; no annotation processor runs).
 */
public class MyBookActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyBookActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'");
    // The tab strip field is a TabLayout and is cast as one.
    target.mPagerTabStrip = (TabLayout) view;
  }

  /**
   * Clears both references so the fragment holds no views once they are torn down.
   */
  public static void reset(MyBookActivity target) {
    target.mViewPager = null;
    target.mPagerTabStrip = null;
  }
}
