/*
 * Shows the receipt of a paid trip and collects a like or dislike rating with an optional comment.
 * The receipt is read from ReceiptDB by book id, or, when there is no id, the receipt
 * getReceiptOnTop returns. onCreate takes the id from the launch intent or from saved state, then
 * fills in the total, the payment method and the fare breakdown, and tracks the radio choice in
 * checkedId. onDoneClick sends the rating over the socket, deletes the receipt locally and starts
 * this screen again. When no receipt is found, the user is sent to the main activity.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.FragmentEvent;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.model.Rate;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;
import com.mivitra.taxi.library.util.Log;

import javax.inject.Inject;

import org.json.JSONObject;

public class PaymentCompletedActivity extends PsgActivity {

    /**
     * Used both as the intent extra and as the saved-state key, so a recreated screen reloads the
     * receipt it showed.
     */
    public static final String RECEIPT_BOOK_ID = "bookId";

    @InjectView(R.id.tvPaymentMethod)
    TextView tvPaymentMethod;
    @InjectView(R.id.tvTotalPaid)
    TextView tvTotal;
    @InjectView(R.id.tvFareDetail)
    TextView tvFareDetail;
    @InjectView(R.id.edtComment)
    EditText edtComment;
    @InjectView(R.id.rgLike)
    RadioGroup mRadioGroup;
    @InjectView(R.id.tvIsTaxi)
    TextView tvIsTaxi;
    @Inject
    ActionBar mActionBar;

    private String bookId;
    /**
     * Starts at the like button's id, so a rating can be sent without touching the radio group.
     */
    private int checkedId = R.id.rbLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startServiceNotRunning();
        super.onCreate(savedInstanceState);

        Rate rate;

        // On a fresh launch the id comes from the intent, and only this branch posts the reset
        // event, so recreation after a configuration change does not post it again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            bookId = intent.getStringExtra(RECEIPT_BOOK_ID);

            boolean isFromNotification = intent.getBooleanExtra("is_from_notification", false); // push notification
            if (isFromNotification) {
                mBus.post(new ResetRequestEvent(bookId));
            }

        } else {
            bookId = savedInstanceState.getString(RECEIPT_BOOK_ID);
        }

        if (!TextUtils.isEmpty(bookId)) {
            rate = ReceiptDB.getInstance(this).getReceipt(bookId);
        } else {
            rate = ReceiptDB.getInstance(this).getReceiptOnTop();
        }

        // With no receipt, goToHome finishes the screen and the views are left unfilled.
        if (rate == null) {
            goToHome();
        } else {
            // bookId is replaced by the receipt's own id, which matters when the receipt came from
            // getReceiptOnTop, because the rating, the delete and the notification cancel all use
            // it.
            bookId = rate.getBookId();
            mActionBar.setTitle(getString(R.string.status_completed));
            mActionBar.setDisplayHomeAsUpEnabled(false);

            tvTotal.setText(NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getTotal()));

            // Matches the exact, case-sensitive paid-by text, so any other value, such as
            // "credit", gets the generic card wording.
            switch (rate.getPaidBy()) {
                case "Cash":
                    tvPaymentMethod.setText(String.format(getString(R.string.you_get_paid_by), getString(R.string.text_cash)));
                    break;
                case "Fleet card":
                    tvPaymentMethod.setText(String.format(getString(R.string.you_get_paid_by), getString(R.string.text_fleet_card)));
                    break;
                case "Direct billing":
                    tvPaymentMethod.setText(getString(R.string.you_get_paid_by_direct_billing));
                    break;
                case "Corporate card":
                    tvPaymentMethod.setText(getString(R.string.you_get_paid_by_corporate_card));
                    break;
                case "mDispatcher card":
                    tvPaymentMethod.setText(getString(R.string.you_get_paid_by_dispatcher_card));
                    break;
                case "Credit":
                    tvPaymentMethod.setText(getString(R.string.you_get_paid_by_personal_card));
                    break;
                default:
                    tvPaymentMethod.setText(String.format(getString(R.string.you_get_paid_by), getString(R.string.text_card)));
                    break;
            }
            // The fleet's tip setting decides the template: with tips it gets subtotal, tip and
            // promo, and without tips only subtotal and promo.
            if (FleetInfoDB.getInstance(this).isTipActive()) {
                tvFareDetail.setText(String.format(getString(R.string.fare_detail),
                        NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getSubTotal()),
                        NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getTip()),
                        NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getPromoAmount())));
            } else {
                tvFareDetail.setText(String.format(getString(R.string.fare_detail_no_tip),
                        NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getSubTotal()),
                        NumberUtils.roundNumber(rate.getCurrencyISO(), rate.getPromoAmount())));
            }
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Keeps the latest choice for onDoneClick; the parameter shadows the field, so
                    // the field is reached through the qualified name.
                    PaymentCompletedActivity.this.checkedId = checkedId;
                }
            });

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(RECEIPT_BOOK_ID, bookId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the notification with tag "direct_tag" whose id is the numeric book id; a
            // null or non-numeric id makes parseInt throw, and the catch lets the screen start
            // anyway.
            nMgr.cancel("direct_tag", Integer.parseInt(bookId));

            Log.d(TAG+" notification cancel", bookId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.payment_completed_activity;
    }

    @OnClick(R.id.btnNoThanksPayment)
    protected void onDoneClick() {
        // A dislike needs a comment: rbDislike with an empty box shows an error toast and sends
        // nothing, while a like may have an empty comment.
        if (checkedId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText())){
            Messages.showToast(this, R.string.error_input_feed_back, true);
        } else {
            // The like flag is true only for rbLike, so any other checked id is sent as a dislike.
            JSONObject jsonObject = ServiceUtils.getJSONLike(bookId, checkedId == R.id.rbLike, edtComment.getText().toString());
            callSocket(new RequestEvent(jsonObject, "rating", this));

            // The receipt is deleted once callSocket returns, without waiting for a reply, and the
            // screen starts again; a new instance with no book id in its intent shows the next
            // receipt on top, or goes home when none is left.
            ReceiptDB.getInstance(this).delete(bookId);
            startActivity(PaymentCompletedActivity.class);
        }
    }

    @Override
    public void onSocketResponse(String action, Object result) {
        // don't care result
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Home is still handled even though the up arrow is hidden in onCreate.
            case android.R.id.home:
                goToHome();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void goToHome() {
        FragmentEvent event = new FragmentEvent(2);
        Intent intent = new Intent(PaymentCompletedActivity.this, QUpMainActivity.class);
        // CLEAR_TOP removes any activities above an existing main activity in the task, and finish
        // removes this one, so back does not return to the receipt.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", event);
        startActivity(intent);
        finish();
    }
}
