/*
 * Connects the detail screen's layout views to the activity's fields and click methods. inject
 * looks up each required view in source through the finder, casts it to the field's type and
 * stores it on target. For the clickable views it also attaches a debouncing listener that
 * forwards to the matching activity method. reset later clears the same eight fields.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.view.View;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class MyBookDetailActivity$$ViewInjector
{
    /**
     * Every lookup is required, so a layout that lacks one of these ids fails here instead of
     * leaving a null field. The quoted text names the field or method in that failure message.
     * Each cast fixes the widget type that the id must have in the layout.
     */
    public static void inject(ButterKnife.Finder finder, final com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.containerButton, "field 'mContentButton'");
        target.mContentButton = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.llScroll, "field 'mScrollView'");
        target.mScrollView = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.containerDriver, "field 'mContentInfo'");
        target.mContentInfo = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.btnMessage, "field 'mBtnMessage' and method 'onMessageClick'");
        target.mBtnMessage = (android.widget.Button) view;
        // The debouncing listener ignores quick repeat taps, so a double tap opens the message
        // screen once, not twice.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener()
                {
                    @Override
                    public void doClick(
                            android.view.View p0
                    )
                    {
                        target.onMessageClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.btnCall, "field 'mBtnCall' and method 'onCallClick'");
        target.mBtnCall = (android.widget.Button) view;
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener()
                {
                    @Override
                    public void doClick(
                            android.view.View p0
                    )
                    {
                        target.onCallClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.btnCancelBook, "field 'mBtnCancel' and method 'onCancelClick'");
        target.mBtnCancel = (android.widget.Button) view;
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener()
                {
                    @Override
                    public void doClick(
                            android.view.View p0
                    )
                    {
                        target.onCancelClick();
                    }
                });
        // This view has no click handler, so the looked-up view is cast and assigned in one step.
        target.tvDestination = (android.widget.TextView) finder.findRequiredView(source, R.id.tvDestination, "field 'tvDestination'");
        view = finder.findRequiredView(source, R.id.tvEditToBook, "field 'tvEditToBook' and method 'onEditDestinationClick'");
        target.tvEditToBook = (android.widget.ImageButton) view;
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener()
                {
                    @Override
                    public void doClick(
                            android.view.View p0
                    )
                    {
                        target.onEditDestinationClick();
                    }
                });
        // The note-edit view only gets a listener and is not kept in a field, so reset has nothing
        // to clear for it.
        view = finder.findRequiredView(source, R.id.tvEditNote, "method 'onEditNoteClick'");
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener()
                {
                    @Override
                    public void doClick(
                            android.view.View p0
                    )
                    {
                        target.onEditNoteClick();
                    }
                });
    }

    /**
     * Nulls each field that inject set, so the activity stops holding its views once they are
     * released.
     */
    public static void reset(com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity target)
    {
        target.mContentButton = null;
        target.mScrollView = null;
        target.mContentInfo = null;
        target.mBtnMessage = null;
        target.mBtnCall = null;
        target.mBtnCancel = null;
        target.tvDestination = null;
        target.tvEditToBook = null;
    }
}
