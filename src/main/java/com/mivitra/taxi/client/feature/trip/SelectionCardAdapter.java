/*
 * List adapter that shows CreditCard payment methods as selectable rows. Each row has a radio
 * button, an icon, a label, a masked number and two editable fields for client id and charge code.
 * getView recycles rows through ViewHolder and picks the icon and label from the lowercased card
 * type string and the card's type constant. Edits in the two fields are written straight back into
 * the bound card. mSelectedIndex, changed through setSelectedIndex, marks the one checked row, and
 * getItem() returns that card. The context must be an Activity.
 */
package com.mivitra.taxi.client.feature.trip;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.model.user.CreditCard;

import java.util.Locale;

public class SelectionCardAdapter extends ArrayAdapter<CreditCard> {

    private final Context mContext;
    /**
     * Starts at 0, so the first card is selected until setSelectedIndex is called. The value is
     * not checked against the item count, and getItem() fails on an empty adapter.
     */
    private int mSelectedIndex = 0;

    public SelectionCardAdapter(Context context) {
        // Resource 0 is passed because getView inflates its own layout and never uses the
        // adapter's default row creation.
        super(context, 0);
        mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            // This cast makes an Activity context required; any other Context throws a
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.card_selection_item, parent, false);

            viewHolder.cbDefault = (RadioButton) convertView.findViewById(R.id.cbDefault);
            viewHolder.tvCardHolder = (TextView) convertView.findViewById(R.id.tvCardHolder);
            viewHolder.tvCardNumber = (TextView) convertView.findViewById(R.id.tvCardNumber);
            viewHolder.imCardImage = (ImageView) convertView.findViewById(R.id.imCardImage);
            viewHolder.edtClient = (EditText) convertView.findViewById(R.id.edtClient);
            viewHolder.edtCharge = (EditText) convertView.findViewById(R.id.edtCharge);
            viewHolder.mContainClient = convertView.findViewById(R.id.containClient);
            // The holder is stored as the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CreditCard card = getItem(position);

        // Types outside the switch keep this icon; for example, "diners" lowercases to a value
        // with no case and shows the Visa image.
        int cardImage = R.drawable.bt_visa;
        // Lowercasing with a fixed locale makes "VISA" and "Visa" both match the "visa" case on
        // every device locale.
        String cardType = card.getCardType().toLowerCase(Locale.US);
        switch (cardType) {
            case "visa":
                cardImage = R.drawable.bt_visa;
                break;
            case "mastercard":
                cardImage = R.drawable.bt_mastercard;
                break;
            case "american express":
                cardImage = R.drawable.bt_amex;
                break;
            case "discover":
                cardImage = R.drawable.bt_discover;
                break;
            case "jcb":
                cardImage = R.drawable.bt_jcb;
                break;
            case "cash":
                cardImage = R.drawable.ic_cash;
                break;
            case "directbilling":
                cardImage = R.drawable.ic_direct;
                break;
            case "fleetcard":
                cardImage = R.drawable.ic_fleet_card;
                break;

        }

        // A recycled row drops the watcher of the card it showed before and shows this card's
        // values, so typing reaches this card only.
        viewHolder.edtClient.removeTextChangedListener(viewHolder.clientWatcher);
        viewHolder.edtClient.setText(card.getClientId());
        // The new watcher captures this position's card and is saved in the holder, so the next
        // bind of this row can remove it before calling setText.
        viewHolder.edtClient.addTextChangedListener(viewHolder.clientWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                card.setClientId(s.toString());
            }
        });

        // The charge-code field follows the same order as the client-id field: remove the old
        // watcher, set the text, then attach a watcher bound to this card. Setting the text first
        // keeps this bind from writing into any card.
        viewHolder.edtCharge.removeTextChangedListener(viewHolder.chargeWatcher);
        viewHolder.edtCharge.setText(card.getChargeCode());
        viewHolder.edtCharge.addTextChangedListener(viewHolder.chargeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                card.setChargeCode(s.toString());
            }
        });

        Drawable mDrawable = mContext.getResources().getDrawable(cardImage);
        // String types are checked before the type constant, so a "cash" card gets the cash label
        // whatever its type constant is.
        if (cardType.equals("cash")) {
            viewHolder.tvCardHolder.setText(R.string.cash);
        } else if (cardType.equals("directbilling")) {
            viewHolder.tvCardHolder.setText(R.string.direct_billing);
        } else if (cardType.equals("fleetcard")) {
            viewHolder.tvCardHolder.setText(R.string.fleet_card);
        } else if (card.getType() == CreditCard.CORPORATE) {
            viewHolder.tvCardHolder.setText(R.string.corporate_card);
        } else if (card.getType() == CreditCard.PERSONAL) {
            viewHolder.tvCardHolder.setText(R.string.personal_card);
        }
        viewHolder.imCardImage.setImageDrawable(mDrawable);
        // An empty or null mask hides the number with GONE, so the row takes no space for it.
        if (!TextUtils.isEmpty(card.getCardMask())) {
            viewHolder.tvCardNumber.setVisibility(View.VISIBLE);
            viewHolder.tvCardNumber.setText(card.getCardMask());
        } else {
            viewHolder.tvCardNumber.setVisibility(View.GONE);
        }

        // Only the selected row can show the client fields, and only for the CORPORATE or
        // DIRECT_BILLING constants. Every other row hides them and unchecks its radio button. For
        // example, selecting a corporate card at index 2 shows the fields on row 2 alone.
        if (mSelectedIndex == position) {
            switch (card.getType()) {
                case CreditCard.CORPORATE:
                case CreditCard.DIRECT_BILLING:
                    viewHolder.mContainClient.setVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.mContainClient.setVisibility(View.GONE);
                    break;
            }
            viewHolder.cbDefault.setChecked(true);
        } else {
            viewHolder.mContainClient.setVisibility(View.GONE);
            viewHolder.cbDefault.setChecked(false);
        }

        return convertView;
    }

    /**
     * An overload that returns the selected card rather than a card at a given position.
     */
    public CreditCard getItem() {
        return super.getItem(mSelectedIndex);
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, so the old row unchecks and the client fields
     * move to the new one. The position is not range-checked.
     */
    public void setSelectedIndex(int position) {
        mSelectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Holds a row's views and its current watchers. Keeping the watchers lets a rebind detach them
     * from the previous card.
     */
    final private class ViewHolder {
        RadioButton cbDefault;
        TextView tvCardHolder;
        TextView tvCardNumber;
        EditText edtClient;
        EditText edtCharge;
        ImageView imCardImage;
        View mContainClient;
        TextWatcher clientWatcher;
        TextWatcher chargeWatcher;
    }
}
