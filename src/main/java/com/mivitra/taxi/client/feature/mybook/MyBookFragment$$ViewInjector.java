/*
 * Binds the fragment's book list view: inject looks up the view with id lvMyBook, failing if it is
 * absent, and stores it in mListViewBook. reset sets that field back to null.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class MyBookFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.mivitra.taxi.client.feature.mybook.MyBookFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvMyBook, "field 'mListViewBook'");
    target.mListViewBook = (ListView) view;
  }

  public static void reset(com.mivitra.taxi.client.feature.mybook.MyBookFragment target) {
    target.mListViewBook = null;
  }
}
