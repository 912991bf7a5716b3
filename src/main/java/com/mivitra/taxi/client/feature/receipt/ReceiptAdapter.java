/*
 * List adapter that shows one row per Receipt: the book id, the completion time in the
 * destination's time zone, the total rounded for the receipt's currency, and the paid-by text.
 * Rows are reused through a ViewHolder stored in each row's tag, so the findViewById lookups run
 * only when a row is first inflated.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.util.DateUtils;
import com.mivitra.taxi.client.core.util.NumberUtils;

public class ReceiptAdapter extends ArrayAdapter<Receipt> {

    private Context mContext;

    public ReceiptAdapter(Context context) {
        // Resource id 0 is passed because getView inflates receipt_item itself.
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder viewHolder;
        if (row == null) {
            viewHolder = new ViewHolder();
            // The context must be an Activity for this cast, and any other context throws
            // ClassCastException; inflating with the parent and false gives layout params without
            // attaching the row.
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.receipt_item, parent, false);
            viewHolder.mBookId = (TextView) row.findViewById(R.id.tvBookIdReceipt);
            viewHolder.mTimeComplete = (TextView) row.findViewById(R.id.tvTimeReceipt);
            viewHolder.mTotal = (TextView) row.findViewById(R.id.tvTotalReceipt);
            viewHolder.mStatus = (TextView) row.findViewById(R.id.tvStatusReceipt);
            row.setTag(viewHolder);
        } else {
            // A reused row already carries its holder, so only the texts below are replaced.
            viewHolder = (ViewHolder) row.getTag();
        }

        Receipt receipt = getItem(position);

        viewHolder.mBookId.setText(receipt.getBookId());
        viewHolder.mTimeComplete.setText(DateUtils.formatDate(receipt.getCompletedTime(), receipt.getTimeZoneDestination()));
        viewHolder.mTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));
        viewHolder.mStatus.setText(receipt.getPaidByString());

        return row;
    }

    private class ViewHolder {
        private TextView mBookId;
        private TextView mTimeComplete;
        private TextView mTotal;
        private TextView mStatus;
    }

}
