/*
 * Builds a card-picker AlertDialog for a NewBookFragment. It loads the saved cards from
 * UserInfoDB, preselects the stored default card and moves the highlight to whichever row is
 * tapped. Confirming hands the highlighted card to the fragment, stores it as the local default
 * and sends its id through the fragment's socket call; the negative button only cancels. The
 * add-card view opens CardEditActivity and then cancels the dialog, which depends on the dialog
 * having been opened through the show() override here. That view is hidden unless the fleet
 * requires a credit card for booking.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.client.feature.trip.SelectionCardAdapter;

import java.util.List;

public class AddNewCardDialog extends AlertDialog.Builder{
    @InjectView(R.id.lvCards)
    ListView lvCards;

    @InjectView(R.id.tvAddNewCard)
    View tvAddNewCard;

    private Context mContext;
    private AlertDialog dialog;

    public AddNewCardDialog(final NewBookFragment fragment) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);

        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_card_management, null ,false);
        // Injection has to run against the inflated root before any field is used, because lvCards
        // is read a few lines below.
        ButterKnife.inject(this, root);

        setView(root);
        mContext = fragment.getContext();

        // The index starts at 0, so the first card is selected when there is no default. If a
        // default exists but equals no listed card, indexOf returns -1 and that value is passed to
        // setSelectedIndex.
        final List<CreditCard> creditCards = UserInfoDB.getInstance(fragment.getActivity()).getCreditCards();
        final SelectionCardAdapter adapter = new SelectionCardAdapter(fragment.getActivity());
        int index = 0;
        CreditCard creditCard = UserInfoDB.getInstance(fragment.getActivity()).getCreditCardDefault();
        if (creditCard != null) {
            index = creditCards.indexOf(creditCard);
        }
        adapter.addAll(creditCards);
        adapter.setSelectedIndex(index);
        lvCards.setAdapter(adapter);

        lvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
            }
        });

        setTitle(R.string.select_a_card);
        setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                // The order is: update the fragment first, then the local default (keyed by the
                // card's local token), then the server (keyed by the card's id).
                final CreditCard card = adapter.getItem();
                fragment.setSelectedCard(card);
                UserInfoDB.getInstance(fragment.getActivity()).updateCreditCardDefault(card.getLocalToken());
                fragment.callSocketSetDefaultCard(card.getId());
            }
        });

        setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });

        // hide add new card button
        if (!FleetInfoDB.getInstance(mContext).isRequireCreditCardBooking()) {
            tvAddNewCard.setVisibility(View.GONE);
        }
    }

    /**
     * The shown dialog is kept in a field so onAddCardClick can cancel it. Clearing both window
     * flags lets the dialog window take focus and bring up the soft keyboard.
     */
    @Override
    public AlertDialog show() {
        dialog = super.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    @OnClick(R.id.tvAddNewCard)
    void onAddCardClick() {
        mContext.startActivity(new Intent(mContext, CardEditActivity.class));
        dialog.cancel();
    }
}
