/*
 * Binds the about screen's six text views to the fragment's fields by id and attaches click
 * handlers to four of them, each of which only calls the matching fragment method. inject must run
 * once the fragment's views exist, and reset later clears the same six fields so the fragment
 * holds no view after it is gone.
 */
package com.mivitra.taxi.client.feature.about;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class AboutFragment$$ViewInjector
{
  /**
   * Each findRequiredView call throws, with a message naming the described field and method, when
   * its id is not found in source, so a layout missing any of these ids stops the binding at that
   * point.
   */
  public static void inject(ButterKnife.Finder finder, final AboutFragment target, Object source)
  {
    View view = finder.findRequiredView(source, R.id.txtTermsOfUser, "field 'mTermsOfUser' and method 'onTermsOfUserClick'");
    target.mTermsOfUser = ((TextView)view);
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onTermsOfUserClick();
      }
    });
    target.mAppVersion = ((TextView)finder.findRequiredView(source, R.id.app_version, "field 'mAppVersion'"));
    // The local view is reused, so each listener goes on the view found just before it.
    view = finder.findRequiredView(source, R.id.tvIfYou, "field 'tvIfYou' and method 'onEmailSupportClick'");
    target.tvIfYou = ((TextView)view);
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onEmailSupportClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txtEmailSupport2, "field 'txtEmailSupport2' and method 'onEmailSupport2Click'");
    target.txtEmailSupport2 = ((TextView)view);
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onEmailSupport2Click();
      }
    });
    view = finder.findRequiredView(source, R.id.txtHotlineAbout, "field 'txtHotlineAbout' and method 'onHotlineClick'");
    target.txtHotlineAbout = ((TextView)view);
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onHotlineClick();
      }
    });
    target.txtWebsite = ((TextView)finder.findRequiredView(source, R.id.txtWebsite, "field 'txtWebsite'"));
  }

  public static void reset(AboutFragment target)
  {
    target.mTermsOfUser = null;
    target.mAppVersion = null;
    target.tvIfYou = null;
    target.txtEmailSupport2 = null;
    target.txtHotlineAbout = null;
    target.txtWebsite = null;
  }
}
