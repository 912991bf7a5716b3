/*
 * Renders bookings through a ViewHolder kept in each row's tag. updateBook finds a row by bookId
 * and removes, replaces or adds it in place, letting ArrayAdapter redraw the list after each
 * change.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.book.Book;
import com.mivitra.taxi.client.core.util.DateUtils;

/**
 * Rows of one My bookings page. The context must be an Activity, as in ReceiptAdapter.
 */
public class MyBookAdapter extends ArrayAdapter<Book> {

    /**
     * Must be an Activity: getView casts it to inflate rows.
     */
    private Context mContext;

    public MyBookAdapter(Context context) {
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;
        if (row == null) {
            viewHolder = new ViewHolder();
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.mybook_item, parent, false);
            viewHolder.mBookId = (TextView) row.findViewById(R.id.tvBookIdMyBook);
            viewHolder.mStatus = (TextView) row.findViewById(R.id.tvStatusMyBook);
            viewHolder.mTime = (TextView) row.findViewById(R.id.tvTimeMyBook);
            viewHolder.mPickup = (TextView) row.findViewById(R.id.tvPickupMyBook);
            viewHolder.mDestination = (TextView) row.findViewById(R.id.tvDestinationMyBook);
            viewHolder.mVehicle = (TextView) row.findViewById(R.id.tvVehicleMyBook);
            // The holder saves six findViewById calls each time a row is recycled.
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        Book book = getItem(position);

        viewHolder.mBookId.setText(book.getBookId());
        viewHolder.mStatus.setText(book.getStatusString());
        // Formatted in the pickup's own time zone; getPickup must not be null here or on the next
        // line.
        viewHolder.mTime.setText(DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone()));
        viewHolder.mPickup.setText(book.getPickup().getAddress());
        // A null destination sets null text, which clears any address left from a recycled row.
        viewHolder.mDestination.setText(book.getDestination() != null ? book.getDestination().getAddress() : null);
        viewHolder.mVehicle.setText(book.getVehicleTypeRequest());

        return row;
    }

    /**
     * Applies a pushed booking change. REMOVE drops the row. REMOVE_ADD means the booking moved
     * between bookings and reservations: the page holding it drops it, the other page adds it on
     * top. Any other update replaces the row with the same bookId.
     */
    void updateBook(Book book) {
        Book old = null;
        // A linear scan by bookId with equals, so every item needs a non-null id; only the first
        // match is used.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getBookId().equals(book.getBookId())) {
                old = getItem(i);
                break;
            }
        }
        if (old != null) {
            // Taken before removal so the updated booking returns to the same slot: a booking at 3
            // is removed and reinserted at 3.
            int position = getPosition(old);
            remove(old);
            // With REMOVE or REMOVE_ADD the row is only dropped.
            if (book.getUpdateStatus() != Book.REMOVE && book.getUpdateStatus() != Book.REMOVE_ADD) {
                insert(book, position);
            }
        } else if (book.getUpdateStatus() == Book.REMOVE_ADD) {
            // A booking not on this page is added only for REMOVE_ADD; other statuses for unknown
            // ids are ignored.
            insert(book, 0);
        }
    }

    /**
     * Holds the six text views of one row.
     */
    private class ViewHolder {
        private TextView mBookId;
        private TextView mStatus;
        private TextView mTime;
        private TextView mPickup;
        private TextView mDestination;
        private TextView mVehicle;
    }
}
