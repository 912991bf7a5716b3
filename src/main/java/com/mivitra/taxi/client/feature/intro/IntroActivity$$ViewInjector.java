/*
 * Wires IntroActivity to its layout: inject looks up the pager, the root layout and the tab host
 * by id, casts each one and stores it in the activity's field, then attaches click listeners to
 * the next, back and skip buttons that call the matching activity methods. reset nulls only the
 * three view fields and leaves the button listeners on their views.
 */
package com.mivitra.taxi.client.feature.intro;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class IntroActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final IntroActivity target, Object source) {
    View view;
    // The quoted text names the bound field or method, and it appears in the error raised when no
    // view with that id is found in source.
    view = finder.findRequiredView(source, R.id.pagerIntro, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.rlMain, "field 'main'");
    target.main = (RelativeLayout) view;
    view = finder.findRequiredView(source, android.R.id.tabhost, "field 'mTabHost'");
    target.mTabHost = (TabHost) view;
    view = finder.findRequiredView(source, R.id.btnNextIntro, "method 'onNextClick'");
    // DebouncingOnClickListener ignores repeat clicks that arrive before the first one has been
    // handled, so a rapid double tap calls onNextClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onNextClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnBackIntro, "method 'onBackClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBackClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSkipIntro, "method 'onSkipClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSkipClick();
        }
      });
  }

  public static void reset(IntroActivity target) {
    target.mViewPager = null;
    target.main = null;
    target.mTabHost = null;
  }
}
