/*
 * Mirrors the shown rows in mAllItems, the master list of every loaded message, while the
 * ArrayAdapter's own list holds only what the current filter lets through. addAll and remove
 * change the master list under mLock, then either change the shown list directly or, while a query
 * is active, rerun the filter. The filter copies the master list under the lock on a worker thread
 * and matches it. publishResults then runs on the UI thread, replaces the shown rows and stores
 * the query that later addAll calls reuse.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Inbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Inbox rows: a plain-text preview of the HTML content, bold while unread. The filter keeps the
 * messages whose text contains the query, ignoring case; mAllItems holds the unfiltered list.
 */
public class InboxAdapter extends ArrayAdapter<Inbox> {

    /**
     * Must be an Activity: getView casts it to get the layout inflater.
     */
    private final Context mContext;
    private final int mResource;
    /**
     * A separate copy from the list given to super, so narrowing the shown rows never drops a
     * message from here.
     */
    private final List<Inbox> mAllItems;
    /**
     * Guards mAllItems, which is read by the filter's worker thread and written on the caller's
     * thread.
     */
    private final Object mLock = new Object();
    /**
     * Last query published by the filter; null or empty means no search is active.
     */
    private CharSequence mQuery;
    private Filter mFilter;

    /**
     * Both lists are new ArrayLists, so later changes to the caller's list affect neither.
     */
    public InboxAdapter(Context context, int resource, List<Inbox> objects) {
        super(context, resource, new ArrayList<>(objects));
        mContext = context;
        mResource = resource;
        mAllItems = new ArrayList<>(objects);
    }

    @Override
    public void addAll(Collection<? extends Inbox> collection) {
        synchronized (mLock) {
            mAllItems.addAll(collection);
        }
        // A page arriving during a search is run through the same query.
        if (mQuery != null && mQuery.length() > 0) {
            // Refilters the whole master list, new page included, so only matches appear; with
            // query "fare" and a page of 20 holding 3 matches, just those 3 rows are added.
            getFilter().filter(mQuery);
        } else {
            super.addAll(collection);
        }
    }

    @Override
    public void remove(Inbox object) {
        synchronized (mLock) {
            // A message not in the list leaves it unchanged, since ArrayList.remove then returns
            // false.
            mAllItems.remove(object);
        }
        super.remove(object);
    }

    /** Every loaded message, whatever the filter shows. */
    List<Inbox> getAllItems() {
        synchronized (mLock) {
            // A copy, so callers cannot change the master list and the lock is released on return.
            return new ArrayList<>(mAllItems);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvContent;
        if (convertView == null) {
            convertView = ((Activity) mContext).getLayoutInflater().inflate(mResource, parent, false);
            tvContent = (TextView) convertView.findViewById(R.id.tvInboxContent);
            // The tag holds the TextView, so recycled rows skip findViewById.
            convertView.setTag(tvContent);
        } else {
            tvContent = (TextView) convertView.getTag();
        }
        Inbox inbox = getItem(position);
        tvContent.setText(getText(inbox));
        // Set on every bind: a recycled row could otherwise keep the bold of an unread message.
        tvContent.setTypeface(null, inbox.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        return convertView;
    }

    private static String getText(Inbox inbox) {
        // Null content gives an empty row; markup is dropped and whitespace trimmed, so
        // "<b>Fare</b> paid " shows "Fare paid".
        return inbox.getContent() == null ? "" : Html.fromHtml(inbox.getContent()).toString().trim();
    }

    @Override
    public Filter getFilter() {
        // Built once and reused, so every search goes through the same Filter and its single
        // worker queue.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<Inbox> all;
                    synchronized (mLock) {
                        // Matching runs on the snapshot, so the lock is not held during the loop.
                        all = new ArrayList<>(mAllItems);
                    }
                    List<Inbox> result = new ArrayList<>();
                    // A null or empty query keeps every message, which restores the full list when
                    // the search is cleared.
                    String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                    for (Inbox inbox : all) {
                        // Matches the same plain text the row shows, so tag names in the HTML
                        // never match.
                        if (query.isEmpty() || getText(inbox).toLowerCase(Locale.getDefault()).contains(query)) {
                            result.add(inbox);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mQuery = constraint;
                    // Stops clear and addAll from each redrawing the list; the single
                    // notifyDataSetChanged below redraws it once.
                    setNotifyOnChange(false);
                    InboxAdapter.super.clear();
                    // super skips the overridden addAll, which would add these messages to
                    // mAllItems again and refilter.
                    InboxAdapter.super.addAll((List<Inbox>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
