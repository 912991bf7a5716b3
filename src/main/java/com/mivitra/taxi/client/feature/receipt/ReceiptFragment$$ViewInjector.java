/*
 * Binds the receipt screen's views to ReceiptFragment: inject looks up each required view by id in
 * the given source and stores it in the matching fragment field, and reset sets the same six
 * fields back to null so the fragment stops holding the views once they are released.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class ReceiptFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReceiptFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted text names the
    // field in that failure.
    view = finder.findRequiredView(source, R.id.lvReceipt, "field 'mListViewReceipt'");
    target.mListViewReceipt = (ListView) view;
    view = finder.findRequiredView(source, R.id.llProgress, "field 'llProgress'");
    target.llProgress = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.pbReceipt, "field 'pbReceipt'");
    // pbReceipt and pbReceiptLM are stored as plain View, so no cast is made for them.
    target.pbReceipt = view;
    view = finder.findRequiredView(source, R.id.pbReceiptLM, "field 'pbReceiptLM'");
    target.pbReceiptLM = view;
    view = finder.findRequiredView(source, R.id.tvNoResult, "field 'tvNoResult'");
    target.tvNoResult = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvNoResultLM, "field 'tvNoResultLM'");
    target.tvNoResultLM = (TextView) view;
  }

  public static void reset(ReceiptFragment target) {
    target.mListViewReceipt = null;
    target.llProgress = null;
    target.pbReceipt = null;
    target.pbReceiptLM = null;
    target.tvNoResult = null;
    target.tvNoResultLM = null;
  }
}
