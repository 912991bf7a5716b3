/*
 * Looks up SignInActivity's three input fields and its sign-in button in source and assigns them
 * to target. findRequiredView fails if any id is missing. reset clears the fields again.
 */
package com.mivitra.taxi.client.feature.signin;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

/**
 * Binds SignInActivity's views by id (written by hand; no annotation processor runs).
 */
public class SignInActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SignInActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edtCountryCode, "field 'edtCountryCode'");
    target.edtCountryCode = (EditText) view;
    view = finder.findRequiredView(source, R.id.edtPhone, "field 'edtPhone'");
    target.edtPhone = (EditText) view;
    view = finder.findRequiredView(source, R.id.edtVerifyCode, "field 'edtVerifyCode'");
    target.edtVerifyCode = (EditText) view;
    // The button is not kept in a field. It only gets a debounced click listener that calls
    // onSignInClick.
    view = finder.findRequiredView(source, R.id.btnSignIn, "method 'onSignInClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSignInClick();
        }
      });
  }

  /**
   * Only the fields are cleared, and the button's click listener stays in place.
   */
  public static void reset(SignInActivity target) {
    target.edtCountryCode = null;
    target.edtPhone = null;
    target.edtVerifyCode = null;
  }
}
