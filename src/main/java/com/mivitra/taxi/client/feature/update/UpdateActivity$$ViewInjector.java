/*
 * Binds UpdateActivity's views and click handlers from a source through ButterKnife's Finder. Each
 * required id is looked up by findRequiredView, and the description string names the field or
 * method to report if the view is missing. Three buttons get debounced listeners that forward to
 * the activity's handlers. reset clears the stored fields.
 */
package com.mivitra.taxi.client.feature.update;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class UpdateActivity$$ViewInjector {
    /**
     * findRequiredView throws when an id is absent, so this must run only once the layout
     * containing all four ids exists.
     */
    public static void inject(ButterKnife.Finder finder, final UpdateActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btn_remind, "field 'btnRemind' and method 'onRemindClick'");
        target.btnRemind = (Button) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onRemindClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.btn_no, "field 'btnNo' and method 'onNoThanksClick'");
        target.btnNo = (Button) view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onNoThanksClick();
                    }
                });
        target.txtUpdate = (TextView) finder.findRequiredView(source, R.id.txtUpdate, "field 'txtUpdate'");
        // The update-now button gets a listener but no field, which is why reset has nothing of
        // its own to clear.
        view = finder.findRequiredView(source, R.id.btn_update_now, "method 'onUpdateClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onUpdateClick();
                    }
                });
    }

    /**
     * Only the field references are dropped; the click listeners stay attached to the views.
     */
    public static void reset(UpdateActivity target) {
        target.btnRemind = null;
        target.btnNo = null;
        target.txtUpdate = null;
    }
}
