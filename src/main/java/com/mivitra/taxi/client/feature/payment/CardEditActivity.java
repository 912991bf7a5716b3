/*
 * Screen for adding a new card, or for editing one passed in the "card" extra; a local token marks
 * edit mode. On submit it takes the gateway from the fleet's first "credit" payment method and
 * validates the fields unless that gateway is "mercury". It then sends either createCreditToken or
 * updateCreditToken over the socket. onSocketResponse routes the reply to onAddCardResponse, which
 * on success saves the card in UserInfoDB, posts it on the bus with an action code and closes the
 * screen, and otherwise shows a toast for the error code. An isShowZipCode request sent at start
 * decides whether the postal code field is shown and required.
 */
package com.mivitra.taxi.client.feature.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.fleet.PaymentMethod;
import com.mivitra.taxi.client.core.model.user.CreditCard;
import com.mivitra.taxi.client.core.payment.CardEditText;
import com.mivitra.taxi.client.core.payment.CardHolderEditText;
import com.mivitra.taxi.client.core.payment.CardListener;
import com.mivitra.taxi.client.core.payment.CardType;
import com.mivitra.taxi.client.core.payment.CvvEditText;
import com.mivitra.taxi.client.core.payment.ErrorCode;
import com.mivitra.taxi.client.core.payment.MonthYearEditText;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;

import io.card.payment.CardIOActivity;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class CardEditActivity extends PsgActivity implements CardListener, CardEditText.OnCardTypeChangedListener {
	/**
	 * Request code for the card scanner, matched again in onActivityResult.
	 */
	public static final int SCAN_CARD = 100;

	@Inject
	ActionBar actionBar;
	/**
	 * Token of the card being edited. Null means a new card, which picks create over update on
	 * submit and add over edit on success.
	 */
	private String localToken;

	@InjectView(R.id.edtCardHolder)
	CardHolderEditText mHolderEt;
	@InjectView(R.id.edtCardNumber)
	CardEditText mCardEt;
	@InjectView(R.id.edtExpDate)
	MonthYearEditText mMonthYearEt;
	@InjectView(R.id.edtCVV)
	CvvEditText mCvvEt;
	@InjectView(R.id.edtPostalCode)
	EditText mZipEt;
	
	/**
	 * Starts true, so the postal code is required until the isShowZipCode reply says otherwise.
	 */
	private boolean isShowZip = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the injected views, so it runs after super.onCreate.
		initListener();
		
		Intent intent = getIntent();
		if (intent != null) {
			// Pre-fills every field from the passed card, putting its mask in the number field,
			// and keeps its token so that submit sends an update.
			CreditCard card = (CreditCard) intent.getSerializableExtra("card");
			if (card != null) {
				mHolderEt.setText(card.getCardHolder());
				mCardEt.setText(card.getCardMask());
				mMonthYearEt.setText(card.getExpiredDate());
				mCvvEt.setText(card.getCvv());
				mZipEt.setText(card.getPostalCode());

				localToken = card.getLocalToken();
				mHolderEt.requestFocus();
				actionBar.setTitle(getString(R.string.edit_credit));
			} else {
				actionBar.setTitle(getString(R.string.add_credit));
			}
		}


		// demo notice for demo fleets of the matching build flavor
		if("Avionic".endsWith("PaxPlus")
				&& DeviceDB.getInstance(this).getFleetId().toLowerCase().startsWith("demo")){
			findViewById(R.id.tvForDemo).setVisibility(View.VISIBLE);
		}

		// The reply arrives in onSocketResponse and shows or hides the postal code field.
		RequestEvent requestEvent = new RequestEvent("isShowZipCode", this);
		callSocket(requestEvent);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.card_edit_activity;
	}

	private void initListener() {
		mCardEt.setOnCardTypeChangedListener(this);
		mCardEt.setFullTextListener(this);
		mMonthYearEt.setFullTextListener(this);
		mCvvEt.setFullTextListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int i = item.getItemId();
		// Up navigation posts a blank card with ACTION_CANCEL so bus listeners learn the edit was
		// dropped; onBackPressed only finishes and posts nothing.
		if (i == android.R.id.home) {
            CreditCard creditCard = new CreditCard();
            creditCard.setAction(CreditCard.ACTION_CANCEL);
            mBus.post(creditCard);
			finish();
			result = true;

		} else if (i == R.id.actionDone) {
			onSubmitClick();
			result = true;

		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@OnClick({ R.id.btn_scan_card, R.id.btnScanCard })
	public void onScanCardClick() {
        // All extra scanner requirements are off, so the scan supplies only a card number, and
        // manual entry stays allowed.
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);

        startActivityForResult(scanIntent, SCAN_CARD);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCAN_CARD:
				// Without a scan result the number field is left as it was.
				if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
					io.card.payment.CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
					mCardEt.setText(scanResult.cardNumber);
                }
                break;
        }
    }

	public void onSubmitClick() {
		try {
			String cardHolder = mHolderEt.getText().toString();
			String expDate = mMonthYearEt.getExpDate();
			String cvv = mCvvEt.getText().toString();
			String postalCode = mZipEt.getText()
					.toString();
			
			String userId = UserInfoDB.getInstance(this).getUserId();
			String cardNumber = mCardEt.getCardNumber();


			// The gateway defaults to "Braintree" and the first method typed "credit" overrides
			// it; e.g. a list of [cash, credit with gateway "mercury"] gives "mercury".
			List<PaymentMethod> paymentMethods = FleetInfoDB.getInstance(this).getListPaymentMethod();
			String gateway = "Braintree";
			if(paymentMethods != null && !paymentMethods.isEmpty()) {
				for(PaymentMethod payment: paymentMethods) {
					if(payment.getType().equals("credit")) {
						gateway = payment.getGateway();
						break;
					}
				}
			}

			// For the "mercury" gateway all local checks are skipped and the raw values go
			// straight into the request.
			if(!gateway.equals("mercury")) {
				// validate card holder
				if (TextUtils.isEmpty(cardHolder)) {
					Messages.showToast(this, R.string.error_input_cardholder, false);
					mHolderEt.requestFocus();
					return;
				}
                // validate card number
                if (TextUtils.isEmpty(cardNumber)) {
                    Messages.showToast(this, R.string.error_input_card_number, false);
                    mCardEt.requestFocus();
                    return;
                }
                if (!mCardEt.isValid()) {
                    Messages.showToast(this, R.string.error_card_number_invalid, false);
                    mCardEt.requestFocus();
                    return;
                }
                // validate date
                if (TextUtils.isEmpty(expDate)) {
                    Messages.showToast(this, R.string.error_input_exp_date, false);
                    mMonthYearEt.requestFocus();
                    return;
                }
                // The expiry must contain a slash and also pass the field's own check.
                if (!mMonthYearEt.getExpDate().contains("/") || !mMonthYearEt.isValid()) {
                    Messages.showToast(this, R.string.error_exp_date_invalid_format, true);
                    mMonthYearEt.requestFocus();
                    return;
                }
                // validate cvv code
                if (TextUtils.isEmpty(cvv)) {
                    Messages.showToast(this, R.string.error_input_security_code, false);
                    mCvvEt.requestFocus();
                    return;
                }
                if (!mCvvEt.isValid()) {
                    Messages.showToast(this, R.string.cvv_invalid, false);
                    mCvvEt.requestFocus();
                    return;
                }

				// validate postal code
				if (TextUtils.isEmpty(postalCode) && isShowZip) {
					Messages.showToast(this, R.string.postal_code_input_error, false);
					mZipEt.requestFocus();
					return;
				}
			}

			// This progress is closed again at the start of onAddCardResponse.
			Messages.showProgress(this);

			JSONObject cardInfo = ServiceUtils.getJSONEdtCard(
					UserInfoDB.getInstance(this).getFleetId(), userId, cardNumber, expDate, cardHolder, postalCode,
					cvv, gateway);

			// An empty token means create; otherwise the token is added to the payload so the
			// server updates that card.
			if (TextUtils.isEmpty(localToken)) {
				RequestEvent requestEvent = new RequestEvent(cardInfo,
						"createCreditToken", this);
				callSocket(requestEvent);

			} else {
				cardInfo.put("localToken", localToken);

				RequestEvent requestEvent = new RequestEvent(cardInfo,
						"updateCreditToken", this);
				callSocket(requestEvent);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	@Override
	public void onSocketResponse(String action, final Object data) {
		switch (action) {
		case "createCreditToken":
		case "updateCreditToken":
			// Create and update replies share one handler, which tells them apart by localToken.
			JSONObject object = (JSONObject) data;
			onAddCardResponse(object);
			break;
		case "isShowZipCode":
			// Runs on the UI thread because it changes view visibility; data must be a Boolean.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if((Boolean) data){
						isShowZip = true;
						mZipEt.setVisibility(View.VISIBLE);
					}else{
						isShowZip = false;
						mZipEt.setVisibility(View.GONE);
					}
					
				}
			});
			break;
		}
	}

	private void onAddCardResponse(JSONObject object) {
		try {
			Messages.closeMessage();
			int returnCode = object.getInt("returnCode");
			switch (returnCode) {
			case 200:
				Gson gson = new Gson();
				// Parses the "response" object of a 200 reply into a CreditCard with Gson.
				CreditCard card = gson.fromJson(
						object.getJSONObject("response").toString(),
						CreditCard.class);

				if (localToken != null) {
					// edit card
					UserInfoDB.getInstance(this).editCreditCard(card);
					card.setAction(CreditCard.ACTION_UPDATE);
				} else {
					// addCreditCard reports whether the stored card became the default. If it did,
					// the posted action becomes ACTION_DEFAULT and the server is sent
					// setCardDefault.
					boolean isDefault = UserInfoDB.getInstance(this).addCreditCard(card);
					card.setDefault(isDefault);
					card.setAction(CreditCard.ACTION_ADD);
					if(isDefault){
						card.setAction(CreditCard.ACTION_DEFAULT);
						callSocketSetDefaultCard(card);
					}
				}

				// Only a 200 reply posts the card and closes the screen; every error code keeps
				// the screen open for correction.
				mBus.post(card);
				finish();

				break;

			// credit card errors.
			case 421:
				Messages.showToast(this, R.string.error_card_number_invalid, false);
				break;
			case 422:
				Messages.showToast(this, R.string.error_exp_date_invalid_format, true);
				break;

			case 432:
				Messages.showToast(this, R.string.cvv_invalid, false);
				break;
			case 429:
				Messages.showToast(this, R.string.error_postal_code_invalid, false);
				break;

			case 433:
				Messages.showToast(this, R.string.cvv_not_match, false);
				break;

			case 434:
				Messages.showToast(this, R.string.cvv_not_veri, false);
				break;

			case 435:
				Messages.showToast(this, R.string.cvv_not_participate, false);
				break;

			case 436:
				Messages.showToast(this, R.string.card_declined, false);
				break;

			// error processing data between back end and payment gateway
			case 437:
				Messages.showToast(this, R.string.error_process, false);
				break;

			case 430:
				Messages.showToast(this, R.string.AVS_not_match, false);
				break;

			case 431:
				Messages.showToast(this, R.string.AVS_not_verified, false);
				break;

			// Codes not listed above get their message from ErrorCode.
			default:
				Messages.showToast(this, ErrorCode.getErrorAddCard(returnCode), false);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

	private void callSocketSetDefaultCard(CreditCard creditCard){
		// A card without a server id is not sent to setCardDefault.
		if(!TextUtils.isEmpty(creditCard.getId())) {
			JSONObject data = new JSONObject();
			try {
				data.put("cardId", creditCard.getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			RequestEvent requestEvent = new RequestEvent(data, "setCardDefault", this);
			requestEvent.setMode(RequestEvent.WITHOUT_ERROR);
			callSocket(requestEvent);
		}
	}

	/**
	 * Moves focus on once a field is full: any value other than 0 or 1 moves to the postal code
	 * field.
	 */
	@Override
	public void onFullTextChange(int field) {
		// 0: card number complete, 1: expiry date complete
		if (field == 0) {
			mMonthYearEt.requestFocus();
		} else if (field == 1) {
			mCvvEt.requestFocus();
		} else {
			mZipEt.requestFocus();
		}
	}

	/**
	 * The number field calls this whenever its detected card type changes, and the type is passed
	 * on to the CVV field.
	 */
	@Override
	public void onCardTypeChanged(CardType cardType) {
		mCvvEt.setCardType(cardType);
	}

}
