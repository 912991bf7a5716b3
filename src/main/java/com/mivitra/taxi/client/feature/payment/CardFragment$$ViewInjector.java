/*
 * Binds the card list and add-card button from a source view onto a CardFragment's fields, and
 * sends the button's clicks to onAddCardClick through a debouncing listener; reset sets both
 * fields back to null.
 */
package com.mivitra.taxi.client.feature.payment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class CardFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CardFragment target, Object source) {
    View view;
    // The quoted text names the field and method, so a missing required view can be reported by
    // name.
    view = finder.findRequiredView(source, R.id.lvCard, "field 'mListViewCard'");
    target.mListViewCard = (ListView) view;
    view = finder.findRequiredView(source, R.id.btn_add_personal_card, "field 'btnAddPersonalCard' and method 'onAddCardClick'");
    target.btnAddPersonalCard = (Button) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAddCardClick();
        }
      });
  }

  public static void reset(CardFragment target) {
    target.mListViewCard = null;
    target.btnAddPersonalCard = null;
  }
}
