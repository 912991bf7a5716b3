/*
 * Shows one finished trip's receipt, passed in as the Serializable "receipt" extra: addresses,
 * driver, payment status and fare lines, with each optional fee row hidden when the receipt marks
 * it inactive. The scroll arrow slides an info panel in and out, the subtotal row opens a dialog
 * that breaks the fare into surcharges, and the email menu item sends the receipt to an address
 * over the socket. onEmailClick stores that address in emailSent and leaves a progress dialog
 * open. onSocketResponse then closes the dialog and reports the outcome, naming the same address.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.Receipt;
import com.mivitra.taxi.client.core.util.AnimationUtils;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.trip.event.FinishEvent;
import com.mivitra.taxi.client.feature.trip.event.ResetRequestEvent;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptDetailActivity extends PsgActivity {

    @InjectView(R.id.ivScrollReceipt) ImageView ivScrollReceipt;

    @Inject
    ActionBar mActionBar;
    /**
     * Set once in onCreate and read later by the subtotal dialog and the email request, which both
     * dereference it.
     */
    Receipt mReceipt;
    /**
     * Address of the last send attempt, kept so the success toast can name it when the reply
     * arrives.
     */
    private String emailSent;

    /**
     * False while the panel is in its starting position; each onScroll call flips it.
     */
    private boolean isSlidedInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startServiceNotRunning();
        super.onCreate(savedInstanceState);
        // The extra is required, because the lines below dereference it at once and a missing
        // receipt throws.
        mReceipt = (Receipt) getIntent().getSerializableExtra("receipt");
        boolean isFromNotification = getIntent().getBooleanExtra("is_from_notification", false); // push notification
        // Only a launch from a push notification posts the reset event for this booking.
        if (isFromNotification) {
            mBus.post(new ResetRequestEvent(mReceipt.getBookId()));
        }
        // The title is the bookId label, a colon and the id, for example the label followed by
        // ":1042".
        mActionBar.setTitle(getString(R.string.bookId) + ":" + mReceipt.getBookId());
        initReceiptInfo(mReceipt);
        // FinishEvent is posted after the views are filled and carries the same booking id.
        mBus.post(new FinishEvent(mReceipt.getBookId()));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.receipt_detail_activity;
    }


    @OnClick({R.id.ivScrollReceipt, R.id.llContainScr})
    protected void onScroll() {
        // scrollView receives the state before it flips, so it animates from the current position;
        // getImageScroll then sets the arrow image and returns the negated flag.
        AnimationUtils.scrollView(findViewById(R.id.llScrollReceipt) , findViewById(R.id.llContainScr), ivScrollReceipt, isSlidedInfo);
        isSlidedInfo = getImageScroll();
    }

    /**
     * Starting from false, the arrow becomes down_scr and true is returned; the next click sets
     * up_scr and returns false, so the flag alternates with every click.
     */
    private boolean getImageScroll() {
        if (isSlidedInfo) {
            ivScrollReceipt.setBackgroundResource(R.drawable.up_scr);
        } else {
            ivScrollReceipt.setBackgroundResource(R.drawable.down_scr);
        }
        return !isSlidedInfo;
    }

    @OnClick(R.id.llStatusRD)
    void onStatusClick() {
        // Not implemented
    }

    /**
     * set info for view.
     */
    private void initReceiptInfo(Receipt receipt) {
        // The currency code is read once and reused, so every amount is rounded for the same
        // currency.
        String currencyIso = receipt.getCurrencyISO();

        // set address
        TextView textView = (TextView) findViewById(R.id.tvAddressFromReceiptDetail);
        textView.setText(receipt.getPickup());

        textView = (TextView) findViewById(R.id.tvAddressToReceiptDetail);
        textView.setText(receipt.getDestination());

        textView = (TextView) findViewById(R.id.tvDriverID);
        textView.setText(receipt.getNameAndPlateNumber());

        textView = (TextView) findViewById(R.id.tvStatus);
        textView.setText(receipt.getPaidByString());

        textView = (TextView) findViewById(R.id.tvFareRC);
        textView.setText(NumberUtils.roundNumber(currencyIso, receipt.getFare()));

        textView = (TextView) findViewById(R.id.tvPromotion);
        textView.setText(NumberUtils.roundNumber(currencyIso, receipt.getPromoAmount()));

        textView = (TextView) findViewById(R.id.tvTotalRC);
        textView.setText(NumberUtils.roundNumber(currencyIso, receipt.getTotal()));

        textView = (TextView) findViewById(R.id.tvSubtotal);
        textView.setText(NumberUtils.roundNumber(currencyIso, receipt.getSubTotal()));

        // Optional lines follow one pattern: when active the amount is filled in, otherwise the
        // whole row container is set GONE so no empty label remains.
        if (receipt.isTechFeeActive()){
            textView = (TextView) findViewById(R.id.tvTechFee);
            textView.setText(NumberUtils.roundNumber(currencyIso, receipt.getTechFee()));
        } else {
            findViewById(R.id.rlTF).setVisibility(View.GONE);
        }

        // Only the value 1 shows the minimum-fare notice; any other value hides it.
        if (receipt.getIsMinimum() == 1){
            findViewById(R.id.tvMinimum).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tvMinimum).setVisibility(View.GONE);
        }

        // The literal comes first, so a null bookFrom hides the booking fee instead of throwing,
        // and "partner" in any letter case shows the partner commission.
        if ("Partner".equalsIgnoreCase(receipt.getBookFrom())){
            textView = (TextView) findViewById(R.id.tvBookingFee);
            textView.setText(NumberUtils.roundNumber(currencyIso, receipt.getPartnerCommission()));
        } else {
            findViewById(R.id.rlBookingFee).setVisibility(View.GONE);
        }

        if (receipt.isTaxActive()){
            textView = (TextView) findViewById(R.id.tvTax);
            textView.setText(NumberUtils.roundNumber(currencyIso, receipt.getTax()));
        } else {
            findViewById(R.id.rlTax).setVisibility(View.GONE);
        }

        if (receipt.isTipActive()) {
            textView = (TextView) findViewById(R.id.tvTip);
            textView.setText(NumberUtils.roundNumber(currencyIso, receipt.getTip()));
        } else {
            findViewById(R.id.llTip2).setVisibility(View.GONE);
        }
    }

    /**
     * A new dialog and layout are built on every tap from mReceipt, and nothing is kept between
     * taps.
     */
    @OnClick(R.id.llSubtotal)
    void onSubTotalClick() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View customView = getLayoutInflater().inflate(R.layout.receipt_detail_dialog, null, false);
        dialogBuilder.setView(customView);
        String currency = mReceipt.getCurrencyISO();

        if (mReceipt.getIsMinimum() == 1){
            customView.findViewById(R.id.tvMinimumDialog).setVisibility(View.VISIBLE);
        } else {
            customView.findViewById(R.id.tvMinimumDialog).setVisibility(View.GONE);
        }

        ((TextView)customView.findViewById(R.id.tvBasicFare))
                .setText(NumberUtils.roundNumber(currency, mReceipt.getFare()));

        ((TextView)customView.findViewById(R.id.tvSubTotal))
                .setText(NumberUtils.roundNumber(currency, mReceipt.getSubTotal()));

        // Each inactive surcharge hides both its row and its vv separator, so no stray divider is
        // left between the rows shown.
        if (mReceipt.isAirportActive()){
            ((TextView)customView.findViewById(R.id.tvAirportSurchg))
                    .setText(NumberUtils.roundNumber(currency, mReceipt.getAirportSurcharge()));
        }else{
            customView.findViewById(R.id.llAirportSurcharge).setVisibility(View.GONE);
            customView.findViewById(R.id.vv2).setVisibility(View.GONE);
        }

        if (mReceipt.isHeavyTrafficActive()){
            ((TextView)customView.findViewById(R.id.tvSurchg))
                    .setText(NumberUtils.roundNumber(currency, mReceipt.getHeavyTraffic()));
        }else {
            customView.findViewById(R.id.llSurcharge).setVisibility(View.GONE);
            customView.findViewById(R.id.vv4).setVisibility(View.GONE);
        }

        if (mReceipt.isOtherFeeActive()){
            ((TextView)customView.findViewById(R.id.tvOtherFee))
                    .setText(NumberUtils.roundNumber(currency, mReceipt.getOtherFees()));
        }else{
            customView.findViewById(R.id.llOthersFee).setVisibility(View.GONE);
            customView.findViewById(R.id.vv5).setVisibility(View.GONE);

        }

        if (mReceipt.isRushHourActive()){
            ((TextView)customView.findViewById(R.id.tvRushHour))
                    .setText(NumberUtils.roundNumber(currency, mReceipt.getRushHour()));
        }else{
            customView.findViewById(R.id.llRushHour).setVisibility(View.GONE);
            customView.findViewById(R.id.vv3).setVisibility(View.GONE);
        }
        if (mReceipt.isMeetDriverActive()){
            ((TextView)customView.findViewById(R.id.tvMeetDriverFee))
                    .setText(NumberUtils.roundNumber(currency, mReceipt.getMeetDriverFee()));
        }else{
            customView.findViewById(R.id.llMeetDriver).setVisibility(View.GONE);
            customView.findViewById(R.id.vv7).setVisibility(View.GONE);
        }

        // Close only dismisses the dialog and changes no state.
        dialogBuilder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Without a calling activity, meaning the screen was not started for a result, the
                // main activity is started before finishing; with a caller the screen only
                // finishes and returns to it.
                if (getCallingActivity() == null) {
                    startActivity(QUpMainActivity.class);
                }
                finish();
                result = true;
                break;
            case R.id.action_email:
                onEmailClick();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void onEmailClick() {
        View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = (EditText) view.findViewById(R.id.edtEmailTo);
        String emailDefault = UserInfoDB.getInstance(this).getEmail();
        // A stored account email is filled in with the cursor after it, so a 15-character address
        // puts the selection at 15.
        if (!TextUtils.isEmpty(emailDefault)) {
            edtEmailTo.setText(emailDefault);
            edtEmailTo.setSelection(emailDefault.length());
        }
        Messages.showMessageConfirm(ReceiptDetailActivity.this, view, R.string.cancel, R.string.send, new Messages.Listener() {
            @Override
            public void onClick() {
                // The progress dialog opens before validation: an invalid address closes it at
                // once, while a valid one leaves it for onSocketResponse to close.
                Messages.showProgress(ReceiptDetailActivity.this);
                ReceiptDetailActivity.this.emailSent = edtEmailTo.getText().toString().trim();
                // The text is trimmed before validation, so surrounding spaces do not make an
                // address fail.
                if (EmailValidator.validate(emailSent)) {
                    JSONObject jsonObject = ServiceUtils.getJSONSendReceipt(emailSent,mReceipt.getBookId());
                    callSocket(new RequestEvent(jsonObject, "sendMailApp", ReceiptDetailActivity.this));
                } else {
                    Messages.closeMessage();
                    Messages.showToast(ReceiptDetailActivity.this, R.string.invalidate_email, false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, unlike the home item, which may start the main activity first.
        finish();//go back to the previous Activity
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_email item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.email_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSocketResponse(String action, Object result) {
        // Only "sendMailApp" replies are handled; replies for other actions do nothing.
        switch (action) {
            case "sendMailApp":
                Messages.closeMessage();
                JSONObject jsonObject = (JSONObject) result;
                try {
                    // returnCode is compared as the string "200", and any other code shows the
                    // error toast; a reply without returnCode throws JSONException, which is
                    // printed and shows no toast, though the progress dialog is already closed.
                    String returnCode = jsonObject.getString("returnCode");
                    if ("200".equals(returnCode)) {
                        Messages.showToast(this, String.format(getString(R.string.send_receipt_ok), emailSent), true);
                    } else {
                        Messages.showToast(this, R.string.send_receipt_error, true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
