/*
 * Shows a list of the user's stored payment entries (cards, cash, direct billing, fleet card) as
 * rows with an icon, a label, an optional masked number and a radio button for the default entry.
 * getView reuses rows through a ViewHolder kept in the view tag. It chooses the icon and label
 * from the lower-cased card type and the card's type constant, and it attaches a click handler to
 * the radio button. That handler rewrites the default flag on every item, saves the new default
 * through UserInfoDB, posts the chosen card on the bus with ACTION_DEFAULT and redraws the list.
 */
package com.mivitra.taxi.client.feature.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.squareup.otto.Bus;

import java.util.Locale;

public class CardAdapter extends ArrayAdapter<CreditCard> {

    /**
     * Holds the four child views of an inflated row so that a recycled row does not repeat the
     * findViewById lookups.
     */
    private final class ViewHolder {
        RadioButton cbDefault;
        TextView tvCardHolder;
        TextView tvCardNumber;
        ImageView imCardImage;
    }

    private Bus mBus;
    private Context mContext;

    /**
     * The context must be an Activity, because getView casts it to get a layout inflater; the bus
     * receives default-card changes.
     */
    public CardAdapter(Context context, Bus bus) {
        super(context, 0);
        this.mBus = bus;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = ((Activity) mContext)
                    .getLayoutInflater().inflate(R.layout.card_item, parent, false);

            viewHolder.cbDefault = (RadioButton) convertView.findViewById(R.id.cbDefault);
            viewHolder.tvCardHolder = (TextView) convertView.findViewById(R.id.tvCardHolder);
            viewHolder.tvCardNumber = (TextView) convertView.findViewById(R.id.tvCardNumber);
            viewHolder.imCardImage = (ImageView) convertView.findViewById(R.id.imCardImage);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        CreditCard card = getItem(position);

        // Visa is the fallback: a type that matches no case below, e.g. "maestro", keeps this
        // icon.
        int cardIcon = R.drawable.bt_visa;
        // Lower-casing with Locale.US lets "VISA" or "Visa" match the "visa" case whatever the
        // device language is.
        String cardType = card.getCardType().toLowerCase(Locale.US);
        // Reset first because the row may be recycled from a clickable cash, billing, fleet or
        // corporate row; only those cases set it back to true.
        convertView.setClickable(false);
        switch (cardType) {
            case "visa":
                cardIcon = R.drawable.bt_visa;
                break;
            case "mastercard":
                cardIcon = R.drawable.bt_mastercard;
                break;
            case "american express":
                cardIcon = R.drawable.bt_amex;
                break;
            case "discover":
                cardIcon = R.drawable.bt_discover;
                break;
            case "jcb":
                cardIcon = R.drawable.bt_jcb;
                break;
            case "diners club":
                cardIcon = R.drawable.bt_diners;
                break;
            case "cash":
                cardIcon = R.drawable.ic_cash;
                convertView.setClickable(true);
                break;
            case "directbilling":
                cardIcon = R.drawable.ic_direct;
                convertView.setClickable(true);
                break;
            case "fleetcard":
                cardIcon = R.drawable.ic_fleet_card;
                convertView.setClickable(true);
                break;
        }
        Drawable drawable = mContext.getResources().getDrawable(cardIcon);
        // Cash, direct billing and fleet card rows get a fixed label; other rows are labelled by
        // the CORPORATE or PERSONAL type constant, and corporate rows are also made clickable.
        if (cardType.equals("cash")) {
            viewHolder.tvCardHolder.setText(R.string.cash);
        }
        else if(cardType.equals("directbilling")){
            viewHolder.tvCardHolder.setText(R.string.direct_billing);
        }
        else if(cardType.equals("fleetcard")){
            viewHolder.tvCardHolder.setText(R.string.fleet_card);
        }

        else if (card.getType() == CreditCard.CORPORATE){
            viewHolder.tvCardHolder.setText(R.string.corporate_card);
            convertView.setClickable(true);
        }
        else if (card.getType() == CreditCard.PERSONAL)
            viewHolder.tvCardHolder.setText(R.string.personal_card);

        viewHolder.imCardImage.setImageDrawable(drawable);

        // The number line is hidden when the card has no mask.
        if(!TextUtils.isEmpty(card.getCardMask())) {
            viewHolder.tvCardNumber.setVisibility(View.VISIBLE);
            viewHolder.tvCardNumber.setText(card.getCardMask());
        }
        else{
            viewHolder.tvCardNumber.setVisibility(View.GONE);
        }
        if(card.isDefault())
            viewHolder.cbDefault.setChecked(true);
        else
            viewHolder.cbDefault.setChecked(false);

        // Each bind replaces the previous listener, so the captured position always belongs to the
        // row that was drawn.
        viewHolder.cbDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks every item so that exactly one ends up default. With three items and
                // position 1, item 1 is set true, saved and posted, and items 0 and 2 are set
                // false.
                for (int i = 0; i < getCount(); i++) {
                    if(i == position)
                    {
                        CreditCard creditCard = getItem(i);
                        creditCard.setDefault(true);
                        UserInfoDB.getInstance(mContext).updateCreditCardDefault(creditCard.getLocalToken());
                        creditCard.setAction(CreditCard.ACTION_DEFAULT);
                        mBus.post(creditCard);
                    }
                    else
                        getItem(i).setDefault(false);
                }
                // Rebinds all rows so that each radio button reflects the new flags.
                notifyDataSetInvalidated();

            }
        });
        return convertView;
    }
}
