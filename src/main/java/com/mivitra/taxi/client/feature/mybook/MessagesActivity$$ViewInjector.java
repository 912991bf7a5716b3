/*
 * Assigns MessagesActivity's list and input fields from the view tree and sends send-button clicks
 * to onSendClick; reset clears the two fields afterwards.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

/**
 * Binds MessagesActivity's views by id (written by hand; no annotation processor runs).
 */
public class MessagesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessagesActivity target, Object source) {
    View view;
    // findRequiredView throws, naming the given field, when the layout lacks the id.
    view = finder.findRequiredView(source, R.id.lvMessages, "field 'mListViewMessage'");
    target.mListViewMessage = (ListView) view;
    view = finder.findRequiredView(source, R.id.edtMessage, "field 'edtMessage'");
    target.edtMessage = (EditText) view;
    view = finder.findRequiredView(source, R.id.btnSend, "method 'onSendClick'");
    // The debouncing listener drops a second click that arrives before the first is handled, so a
    // double tap sends once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSendClick();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listener stays on the button.
   */
  public static void reset(MessagesActivity target) {
    target.mListViewMessage = null;
    target.edtMessage = null;
  }
}
