/*
 * Copies the card list and the add-card view from an inflated layout into the AddNewCardDialog
 * fields. It also routes clicks on the add-card view to onAddCardClick. reset clears both fields
 * again.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class AddNewCardDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddNewCardDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvCards, "field 'lvCards'");
    target.lvCards = (ListView) view;
    view = finder.findRequiredView(source, R.id.tvAddNewCard, "field 'tvAddNewCard' and method 'onAddCardClick'");
    target.tvAddNewCard = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive too quickly after a
    // previous one, so a double tap opens the card editor once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View p0
      ) {
        target.onAddCardClick();
      }
    });
  }

  public static void reset(AddNewCardDialog target) {
    target.lvCards = null;
    target.tvAddNewCard = null;
  }
}
