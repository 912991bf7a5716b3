/*
 * Binds the profile screen's views and click handlers onto a ProfileFragment and later clears
 * those references. inject looks up each required view in the given source, assigns twelve fields
 * on the fragment, and wires two address rows to the fragment's click methods. reset nulls the
 * same twelve fields; the two click rows are never stored as fields, so reset leaves their
 * listeners in place.
 */
package com.mivitra.taxi.client.feature.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.control.RoundedImageView;

public class ProfileFragment$$ViewInjector {
  /**
   * Each lookup goes through the Butter Knife finder; the quoted description names the field or
   * method it serves and appears in the error raised when that id is missing from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final ProfileFragment target, Object source) {
    View view;
    // The casts rely on the layout declaring these ids with matching widget types; a mismatch
    // throws ClassCastException here, during injection.
    view = finder.findRequiredView(source, R.id.imAvatarProfile, "field 'mAvatarProfile'");
    target.mAvatarProfile = (RoundedImageView) view;
    view = finder.findRequiredView(source, R.id.tvPhoneProfile, "field 'mEditTextPhone'");
    target.mEditTextPhone = (EditText) view;
    view = finder.findRequiredView(source, R.id.tvEmailProfile, "field 'mEditTextEmail'");
    target.mEditTextEmail = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvLastName, "field 'mEditTextLastName'");
    target.mEditTextLastName = (EditText) view;
    view = finder.findRequiredView(source, R.id.tvFirstName, "field 'mEditTextFirstName'");
    target.mEditTextFirstName = (EditText) view;
    view = finder.findRequiredView(source, R.id.tvTipDefault, "field 'mEditTextTip'");
    target.mEditTextTip = (EditText) view;
    view = finder.findRequiredView(source, R.id.tvFullName, "field 'tvFullName'");
    target.tvFullName = (TextView) view;
    view = finder.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
    // No cast is needed because the field is declared as a plain View, so any widget type under
    // this id is accepted.
    target.mProgressAvatar = view;
    view = finder.findRequiredView(source, R.id.imvEditHomeAddress, "field 'imvEditHomeAddress'");
    target.imvEditHomeAddress = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tvHomeAddressProfile, "field 'tvHomeAddressProfile'");
    target.tvHomeAddressProfile = (TextView) view;
    view = finder.findRequiredView(source, R.id.imvEditFrequentAddress, "field 'imvEditFrequentAddress'");
    target.imvEditFrequentAddress = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tvFrequentAddressProfile, "field 'tvFrequentAddressProfile'");
    target.tvFrequentAddressProfile = (TextView) view;
    // The view is only looked up to attach a listener; it is not kept on the fragment.
    view = finder.findRequiredView(source, R.id.llAddressHome, "method 'onHomeAddressClick'");
    // DebouncingOnClickListener is Butter Knife's guard against rapid repeat clicks, so a quick
    // double tap should not open the search screen twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onHomeAddressClick();
        }
      });
    view = finder.findRequiredView(source, R.id.llAddressFrequent, "method 'onFrequentAddressClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFrequentAddressClick();
        }
      });
  }
  /**
   * Nulls only the injected fields, so the fragment does not keep views alive after they are gone.
   */
  public static void reset(ProfileFragment target) {
    target.mAvatarProfile = null;
    target.mEditTextPhone = null;
    target.mEditTextEmail = null;
    target.mEditTextLastName = null;
    target.mEditTextFirstName = null;
    target.mEditTextTip = null;
    target.tvFullName = null;
    target.mProgressAvatar = null;
    target.imvEditHomeAddress = null;
    target.tvHomeAddressProfile = null;
    target.imvEditFrequentAddress = null;
    target.tvFrequentAddressProfile = null;
  }
}
