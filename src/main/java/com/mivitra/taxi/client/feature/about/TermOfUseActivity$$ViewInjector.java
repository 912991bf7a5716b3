/*
 * Binds the terms web view to the activity's webView field; reset sets it back to null.
 */
package com.mivitra.taxi.client.feature.about;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class TermOfUseActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, TermOfUseActivity target, Object source)
  {
    View view = finder.findRequiredView(source, R.id.wvTermOfUse, "field 'webView'");
    target.webView = ((WebView)view);
  }

  public static void reset(TermOfUseActivity target)
  {
    target.webView = null;
  }
}
