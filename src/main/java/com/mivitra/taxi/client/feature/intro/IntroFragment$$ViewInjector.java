/*
 * Binds IntroFragment's image, title and description views by id from the given source into its
 * fields, raising an error that names the field if any view is missing. reset nulls all three
 * fields.
 */
package com.mivitra.taxi.client.feature.intro;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class IntroFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, IntroFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imIntro, "field 'imIntro'");
    target.imIntro = (ImageView) view;
    view = finder.findRequiredView(source, R.id.titleIntro, "field 'titleIntro'");
    target.titleIntro = (TextView) view;
    view = finder.findRequiredView(source, R.id.desIntro, "field 'desIntro'");
    target.desIntro = (TextView) view;
  }

  public static void reset(IntroFragment target) {
    target.imIntro = null;
    target.titleIntro = null;
    target.desIntro = null;
  }
}
