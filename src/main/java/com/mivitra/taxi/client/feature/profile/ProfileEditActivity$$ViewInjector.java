/*
 * Binds the profile-edit screen's views to the activity's fields and hooks the avatar tap to
 * onAvatarClick; reset clears every field that inject assigns. inject must run before the activity
 * reads any of these fields.
 */
package com.mivitra.taxi.client.feature.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class ProfileEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.mivitra.taxi.client.feature.profile.ProfileEditActivity target, Object source) {
    View view;
    // findRequiredView raises an error when the id is absent from source, and the quoted text
    // describes the binding in that error.
    view = finder.findRequiredView(source, R.id.imAvatarProfile, "field 'mAvatarProfile' and method 'onAvatarClick'");
    target.mAvatarProfile = (com.mivitra.taxi.client.core.control.RoundedImageView) view;
    // The debouncing listener collapses rapid repeat taps, so a double tap opens the avatar dialog
    // only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAvatarClick();
        }
      });
    target.mEditTextEmail = (android.widget.EditText) finder.findRequiredView(source, R.id.tvEmailProfile, "field 'mEditTextEmail'");
    view = finder.findRequiredView(source, R.id.tvLastName, "field 'mEditTextLastName'");
    target.mEditTextLastName = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.tvFirstName, "field 'mEditTextFirstName'");
    target.mEditTextFirstName = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.tvFullName, "field 'tvFullName'");
    target.tvFullName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tvTipDefault, "field 'mEditTextTip'");
    target.mEditTextTip = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.progressAvatar, "field 'mProgressAvatar'");
    // Kept as a plain View with no cast, because the activity only changes its visibility.
    target.mProgressAvatar = view;
  }

  /**
   * Nulls the same seven fields inject fills, so the activity holds no references to views after
   * reset.
   */
  public static void reset(com.mivitra.taxi.client.feature.profile.ProfileEditActivity target) {
    target.mAvatarProfile = null;
    target.mEditTextEmail = null;
    target.mEditTextLastName = null;
    target.mEditTextFirstName = null;
    target.tvFullName = null;
    target.mEditTextTip = null;
    target.mProgressAvatar = null;
  }
}
