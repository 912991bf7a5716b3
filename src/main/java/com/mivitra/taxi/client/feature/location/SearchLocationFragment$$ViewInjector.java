/*
 * Binds the views of SearchLocationFragment's layout to its fields and routes their clicks to its
 * handler methods. inject looks up each required view in source, casts it into the matching field
 * and attaches a listener wherever a handler exists. reset nulls the same eight fields, so it
 * undoes only the field assignments.
 */
package com.mivitra.taxi.client.feature.location;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class SearchLocationFragment$$ViewInjector {
  /**
   * Each lookup fails if the id is absent from source, and the quoted description names the field
   * and method so the failure points at the binding that broke. The single local view is reused
   * for each lookup in turn.
   */
  public static void inject(ButterKnife.Finder finder, final com.mivitra.taxi.client.feature.location.SearchLocationFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvLocation, "field 'mListViewLocation' and method 'onItemClick'");
    target.mListViewLocation = (ListView) view;
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // Only the row position is forwarded, and the handler reads the item from the list's
          // current adapter itself.
          target.onItemClick(p2);
        }
      });
    view = finder.findRequiredView(source, R.id.llHomeAddress, "field 'llHomeAddress'");
    target.llHomeAddress = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tvHistory, "field 'tvHistory'");
    target.tvHistory = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_remove_address, "field 'btnRemoveAddress' and method 'btnRemoveAddress'");
    target.btnRemoveAddress = (Button) view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling doClick, so a quick
    // double tap reaches btnRemoveAddress once rather than twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.btnRemoveAddress();
        }
      });
    view = finder.findRequiredView(source, R.id.tvAddressFrequentSaved, "field 'tvAddressFrequentSaved' and method 'onAddressFrequentClick'");
    target.tvAddressFrequentSaved = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddressFrequentClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvAddressHomeSaved, "field 'tvAddressHomeSaved' and method 'onAddressHomeClick'");
    target.tvAddressHomeSaved = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddressHomeClick();
        }
      });
    view = finder.findRequiredView(source, R.id.imvHomeSaved, "field 'imvHomeSaved' and method 'onEditHomeAddress'");
    target.imvHomeSaved = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onEditHomeAddress();
        }
      });
    view = finder.findRequiredView(source, R.id.imvFrequentSaved, "field 'imvFrequentSaved' and method 'onEditFrequentAddress'");
    target.imvFrequentSaved = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onEditFrequentAddress();
        }
      });
  }

  /**
   * Clears every field that inject assigned, leaving the fragment with no references to the old
   * views; the listeners stay attached to those views.
   */
  public static void reset(com.mivitra.taxi.client.feature.location.SearchLocationFragment target) {
    target.mListViewLocation = null;
    target.llHomeAddress = null;
    target.tvHistory = null;
    target.btnRemoveAddress = null;
    target.tvAddressFrequentSaved = null;
    target.tvAddressHomeSaved = null;
    target.imvHomeSaved = null;
    target.imvFrequentSaved = null;
  }
}
