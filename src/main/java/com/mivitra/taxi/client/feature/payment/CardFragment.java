/*
 * Shows the passenger's saved credit cards in a list and lets the user open one for editing, add
 * one, or check several rows in a contextual action mode and delete them. Requests go out through
 * callSocket, and replies come back to onSocketResponse, which routes them by event name. A
 * getListCard reply stores the cards and payment methods in UserInfoDB, and the adapter is then
 * filled from that store. A deleteListCreditToken reply removes the confirmed cards from the
 * adapter and the database. mListItemSelected is shared state: it fills while rows are checked, is
 * read when the delete request is built and again when the reply arrives, and is then cleared. Add
 * and default-card events arrive on the Otto bus through settingCreditCard.
 */
package com.mivitra.taxi.client.feature.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardFragment extends PsgFragment implements AbsListView.MultiChoiceModeListener{

    /**
     * Intent extra key under which a tapped card is passed to CardEditActivity.
     */
    public static final String CARD = "card";
    @InjectView(R.id.lvCard) ListView mListViewCard;
    @InjectView(R.id.btn_add_personal_card) Button btnAddPersonalCard;
    @Inject ActionBar mActionBar;
    /**
     * Checked cards keyed by list position; null until the first check of an action mode, and read
     * by both the delete request and its reply.
     */
    private HashMap<Integer, CreditCard> mListItemSelected;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);// tell this fragment will provide an Options menu

        // The adapter starts empty and is filled only after the getListCard reply arrives, through
        // initAdapter.
        CardAdapter cardAdapter = new CardAdapter(getActivity(), mBus);
        mListViewCard.setAdapter(cardAdapter);
        getListCard();
        setTitle(R.string.menu_card_manager);

        /**
         * Init action mode selection
         */
        mListViewCard.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        // In this mode a long press starts the action mode, whose callbacks are this fragment's
        // methods below.
        mListViewCard.setMultiChoiceModeListener(this);
        // A tap on a card row opens it for editing.
        mListViewCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CardEditActivity.class);
                // The card object itself is the extra, so CreditCard must be Parcelable or
                // Serializable for this putExtra call to compile.
                intent.putExtra(CARD, (CreditCard) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.card_activity;
    }

    /**
     * add card or set default card
     */
    @Subscribe
    public void settingCreditCard(CreditCard creditCard){
        CardAdapter adapter = ((CardAdapter)mListViewCard.getAdapter());
        // Bus events that arrive before the list has an adapter are dropped.
        if(adapter != null){
            switch (creditCard.getAction())
            {
                case CreditCard.ACTION_ADD:
                { // add card
                    adapter.add(creditCard);
                    break;
                }
                case CreditCard.ACTION_DEFAULT:
                { // set default card
                    // The card is added only when the list is empty, so a first card set as
                    // default still appears; with rows present, only the server is told.
                    if(adapter.isEmpty())
                    {
                        adapter.add(creditCard);
                    }
                    callSocketSetDefaultCard(creditCard.getId());
                    break;
                }
                default:
                    break;
            }
            // Runs for every action, including those the switch ignores.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * call socket api (set card default)
     */
    private void callSocketSetDefaultCard(String id)
    {
        // A null or empty id sends nothing.
        if(!TextUtils.isEmpty(id))
        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("cardId", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestEvent requestEvent = new RequestEvent(obj, "setCardDefault", CardFragment.this);
            requestEvent.setMode(RequestEvent.WITHOUT_ERROR);
            callSocket(requestEvent);
        }
    }

    /**
     * get list card
     */
    private void getListCard() {
        // Only starts the request; the cards arrive later in onGetListCardResponse.
        RequestEvent requestEvent = new RequestEvent("getListCard", CardFragment.this);
        requestEvent.setMode(RequestEvent.WITHOUT_ERROR);
        callSocket(requestEvent);
    }

    /**
     * init adapter
     */
    private void initAdapter()
    {
        // Reads back what onGetListCardResponse has just stored, so the list shows the database's
        // copy of the cards rather than the raw reply.
        List<CreditCard> creditCards = UserInfoDB.getInstance(getActivity()).getCreditCards();
        if (creditCards != null && !creditCards.isEmpty()) {

            CardAdapter cardAdapter = (CardAdapter) mListViewCard.getAdapter();
            // Added on top of whatever the adapter already holds.
            cardAdapter.addAll(creditCards);
            cardAdapter.notifyDataSetChanged();
        }

        /**
         * Show add card button
         */
        if (getActivity() != null && FleetInfoDB.getInstance(getActivity()).isRequireCreditCardBooking()) {
            btnAddPersonalCard.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_add_personal_card)
    void onAddCardClick() {
        Intent intent = new Intent(getActivity(), CardEditActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Replaces the action bar with the delete menu while rows are being chosen.
        mode.getMenuInflater().inflate(R.menu.action_delete, menu);
        mActionBar.hide();
        // A new mode starts a new selection: rows checked in an earlier one were unchecked when
        // it ended, whether or not they were deleted.
        mListItemSelected = null;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.actionDelete:
                // The request is sent before mode.finish; ending the mode does not clear
                // mListItemSelected, so the reply handler can still read which cards were sent.
                onDeleteClick();
                mode.finish();
                return true;

            default:
                return false;
        }
    }

    private void onDeleteClick() {
        if(mListItemSelected != null)
        {
            // Fallback gateway when no stored payment method has type credit.
            String gateway = "Braintree";
            List<PaymentMethod> lstPayment = FleetInfoDB.getInstance(getActivity()).getListPaymentMethod();
            if(lstPayment != null && !lstPayment.isEmpty())
            {
                // The first credit method wins: with methods [cash, credit via G, credit via H], G
                // is used for every card.
                for(PaymentMethod payment: lstPayment)
                {
                    if(payment.getType().equals("credit"))
                    {
                        gateway = payment.getGateway();
                        break;
                    }
                }
            }
            JSONArray jsonArray = new JSONArray();
            // One entry per checked card, each {gateway, localToken}; two checked cards give a
            // two-element array that shares one gateway.
            for (Map.Entry<Integer, CreditCard> entry : mListItemSelected.entrySet()) {
                CreditCard creditCard = entry.getValue();
                JSONObject json = new JSONObject();
                try {
                    json.put("gateway", gateway);
                    json.put("localToken", creditCard.getLocalToken());
                    jsonArray.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The progress dialog is closed in onDeleteResponse when the reply arrives.
            Messages.showProgress(getActivity());
            JSONObject json = ServiceUtils.getJSONDeleteCard(jsonArray);
            callSocket(new RequestEvent(json, "deleteListCreditToken", CardFragment.this));
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Created lazily because onCreateActionMode resets it to null.
        if(mListItemSelected == null)
        {
            mListItemSelected = new HashMap<>();
        }

        CreditCard card = (CreditCard) mListViewCard.getAdapter().getItem(position);
        if(checked)
        {
            // Keyed by position: checking rows 0 and 2 and then unchecking 0 leaves {2: card at
            // row 2}.
            mListItemSelected.put(position, card);
        }
        else
        {
            mListItemSelected.remove(position);
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Only restores the action bar; the selection outlives the mode so the delete reply can
        // use it.
        mActionBar.show();
    }

    @Override
    public void onSocketResponse(String event, Object data) {
        // Replies are routed by the event name their request was sent with; any other name is
        // ignored.
        switch (event)
        {
            case "getListCard":
                onGetListCardResponse((JSONObject) data);
                break;

            case "deleteListCreditToken":
                onDeleteResponse((JSONObject) data);
                break;

            default:
                break;
        }
    }

    private void onGetListCardResponse(JSONObject json)
    {
        try {
            // Any code other than "1" leaves the list and the database untouched; a missing key
            // ends in the catch.
            if (json.getString("code").equals("1")) {
                List<CreditCard> lstCreditCard = new Gson().fromJson(json.getString("data"), new TypeToken<List<CreditCard>>() {
                }.getType());
                List<PaymentMethod> lstPaymentMethod = new Gson().fromJson(json.getString("paymentClearanceHouses"), new TypeToken<List<PaymentMethod>>() {
                }.getType());
                // addCreditCards returns a token to make the default, or an empty one when none
                // needs setting; a non-empty token is sent to the server.
                String defaultToken = UserInfoDB.getInstance(getActivity()).addCreditCards(lstCreditCard,lstPaymentMethod);

                if(!TextUtils.isEmpty(defaultToken))
                {
                    callSocketSetDefaultCard(defaultToken);
                }

                // The adapter and views are changed only on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initAdapter();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onDeleteResponse(JSONObject response)
    {
        try {
            // Closes the progress dialog shown by onDeleteClick, whatever the returnCode.
            Messages.closeMessage();

            switch (response.getInt("returnCode")) {
                case 200: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // HashMap order is not list order, so each card's default check sees
                            // whichever cards remain after the earlier removals.
                            for (Map.Entry<Integer, CreditCard> entry : mListItemSelected.entrySet())
                            {
                                CardAdapter adapter = ((CardAdapter) mListViewCard.getAdapter());
                                CreditCard creditCard = entry.getValue();
                                adapter.remove(creditCard);
                                adapter.notifyDataSetChanged();
                                // When the removed card was the default and rows remain, the first
                                // remaining row becomes the default locally, in the database and
                                // on the server: removing default A from [A, B, C] makes B the
                                // default. Removing the last card sets no new default.
                                if (!adapter.isEmpty() && creditCard.isDefault()) {
                                    UserInfoDB.getInstance(getActivity()).deleteCreditCard(creditCard, adapter.getItem(0).getLocalToken());
                                    adapter.getItem(0).setDefault(true);
                                    callSocketSetDefaultCard(adapter.getItem(0).getId());
                                } else {
                                    UserInfoDB.getInstance(getActivity()).deleteCreditCard(creditCard, null);
                                }
                                creditCard.setAction(CreditCard.ACTION_DELETE);
                                // Each removed card is posted with ACTION_DELETE so other bus
                                // subscribers can drop it.
                                mBus.post(creditCard);
                            }
                            // Cleared only after a successful delete.
                            mListItemSelected = null;
                        }
                    });

                    break;
                }
                default:
                {
                    // On failure the selection is kept until the next action mode starts a new one.
                    Messages.showToast(getActivity(), R.string.error_connection, false);
                    break;
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
