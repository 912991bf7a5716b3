/*
 * Connects ReferFragment to its layout: inject looks up each view by id and stores it in the
 * fragment's field, and for clickable views it attaches a listener that forwards the click to the
 * matching fragment handler. The Google and email-invite buttons get listeners only, with no
 * field, so reset clears just the seven stored fields.
 */
package com.mivitra.taxi.client.feature.refer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class ReferFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReferFragment target, Object source) {
    View view;
    // Every lookup is required, so a layout lacking one of these ids fails here; the quoted text
    // names the field and handler for that failure.
    view = finder.findRequiredView(source, R.id.btnTwitter, "field 'mButtonTwitter' and method 'onTwitterClick'");
    target.mButtonTwitter = (Button) view;
    // The debouncing listener drops a repeat tap that arrives before the previous click has been
    // handled. The view argument p0 is ignored because every handler takes no arguments.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTwitterClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnFace, "field 'mButtonFacebook' and method 'onFacebookClick'");
    target.mButtonFacebook = (Button) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFacebookClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvAdv, "field 'mTextViewAdv'");
    target.mTextViewAdv = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvEmail1, "field 'tvEmail1' and method 'onEmailSupportClick'");
    target.tvEmail1 = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEmailSupportClick();
        }
      });
    view = finder.findRequiredView(source, R.id.tvEmail2, "field 'tvEmail2' and method 'onEmailSupport2Click'");
    target.tvEmail2 = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEmailSupport2Click();
        }
      });
    view = finder.findRequiredView(source, R.id.llHotLine, "field 'llHotLine'");
    target.llHotLine = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tvHotline, "field 'tvHotline' and method 'onHotlineClick'");
    target.tvHotline = (TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onHotlineClick();
        }
      });
    // No field is assigned for this button; only its click is bound, and it runs
    // target.onGoogleClick on the target captured as final above.
    view = finder.findRequiredView(source, R.id.btnGoogle, "method 'onGoogleClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onGoogleClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnEmail, "method 'onEmailClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEmailClick();
        }
      });
  }

  /**
   * Only the fields are nulled; the click listeners set in inject stay on the views and still
   * reference the fragment.
   */
  public static void reset(ReferFragment target) {
    target.mButtonTwitter = null;
    target.mButtonFacebook = null;
    target.mTextViewAdv = null;
    target.tvEmail1 = null;
    target.tvEmail2 = null;
    target.llHotLine = null;
    target.tvHotline = null;
  }
}
