/*
 * Binds the inbox list and the message web view to the fragment, and forwards list item clicks to
 * the fragment's onItemClick; reset nulls both fields.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class InboxFragment$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final InboxFragment target, Object source)
  {
    View view = finder.findRequiredView(source, R.id.lvInbox, "field 'mListViewInbox' and method 'onItemClick'");
    target.mListViewInbox = ((ListView)view);
    target.mWebView = ((WebView)finder.findRequiredView(source, R.id.tvContent, "field 'mWebView'"));
    ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      // Only the position reaches the fragment; the parent, row view and id are dropped.
      public void onItemClick(AdapterView<?> parent, View v, int position, long id)
      {
        target.onItemClick(position);
      }
    });
  }

  public static void reset(InboxFragment target)
  {
    target.mListViewInbox = null;
    target.mWebView = null;
  }
}
