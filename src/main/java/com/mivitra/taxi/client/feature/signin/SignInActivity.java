package com.mivitra.taxi.client.feature.signin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.ReceiptDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.NumberUtils;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.util.DeviceUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in by phone. The phone step connects and sends "register" (mode 3). A reply other than 1
 * and the known error codes asks for the verification code, which goes in a second "register" on
 * the same socket (mode 5) under "verifyCode". Code 1 routes as SplashActivity does.
 */
public class SignInActivity extends PsgActivity {

    @InjectView(R.id.edtCountryCode) EditText edtCountryCode;
    @InjectView(R.id.edtPhone) EditText edtPhone;
    @InjectView(R.id.edtVerifyCode) EditText edtVerifyCode;
    @Inject ActionBar mActionBar;

    // Login object of the phone step; the verification step resends it with the code.
    private JSONObject mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar.setTitle(R.string.sign_in);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        // After a logout the socket is still up, and a connect on a live socket sends no
        // register. Splash disconnects the same way before opening this screen.
        disconnect();

        // Prefill the last phone number and country code.
        String[] phoneCountry = DeviceDB.getInstance(this).getPhoneNumberAndCountry();
        if (phoneCountry != null) {
            edtPhone.setText(phoneCountry[0]);
            edtCountryCode.setText(phoneCountry[1]);
        }

        // Set when the server ended the session (kick-out code).
        String msg = getIntent().getStringExtra("msg");
        if (!TextUtils.isEmpty(msg)) {
            Messages.showMessage(this, msg);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.sign_in_activity;
    }

    @OnClick(R.id.btnSignIn)
    void onSignInClick() {
        if (edtVerifyCode.getVisibility() == View.VISIBLE) {
            sendVerifyCode();
        } else {
            sendPhone();
        }
    }

    private void sendPhone() {
        String country = edtCountryCode.getText().toString().trim();
        String phone = edtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(country) || TextUtils.isEmpty(phone)) {
            Messages.showToast(this, R.string.input_phone_error, false);
            return;
        }
        DeviceDB deviceDB = DeviceDB.getInstance(this);
        deviceDB.addPhoneNumberAndCountry(phone, country);
        // No push registration runs here, so the device id stands for the device token.
        String deviceToken = deviceDB.getDeviceToken();
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = DeviceUtils.getDeviceId(this);
            deviceDB.addDeviceToken(deviceToken);
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setPhone("+" + country + phone);
        userInfo.setDeviceToken(deviceToken);
        mLogin = ServiceUtils.getJSONAuthorise(userInfo, this);

        Messages.showProgress(this);
        RequestEvent event = new RequestEvent(mLogin, "register", this);
        event.setMode(RequestEvent.CONNECT);
        callSocket(event);
    }

    private void sendVerifyCode() {
        String code = edtVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Messages.showToast(this, R.string.input_verify_code_error, false);
            return;
        }
        try {
            mLogin.put("verifyCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Messages.showProgress(this);
        RequestEvent event = new RequestEvent(mLogin, "register", this);
        event.setMode(RequestEvent.REGISTRATION);
        callSocket(event);
    }

    /**
     * Replies come on socket threads, as "register" or, after a profile fetch, "getUserInfo".
     */
    @Override
    public void onSocketResponse(String action, final Object data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Messages.closeMessage();
                try {
                    onRegisterResponse((JSONObject) data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onRegisterResponse(JSONObject data) throws JSONException {
        switch (data.getInt("returnCode")) {
            case 1:
                onSignedIn(data.getString("currentRev"));
                break;
            case -1:
                // The socket is closed: start again from the phone step.
                edtVerifyCode.setVisibility(View.GONE);
                Messages.showToast(this, R.string.error_connection, false);
                break;
            case 0:
                disconnect();
                Messages.showMessage(this, R.string.server_unavailable);
                break;
            case 6:
                disconnect();
                Messages.showMessage(this, R.string.server_maintenance);
                break;
            case 7:
                disconnect();
                startActivity(UpdateActivity.class);
                finish();
                break;
            case 10:
                disconnect();
                Messages.showMessage(this, data.getString("msg"));
                break;
            default:
                // Phone step: a code was sent. Verification step: the code was wrong.
                if (edtVerifyCode.getVisibility() == View.VISIBLE) {
                    Messages.showToast(this, R.string.verify_code_wrong, false);
                } else {
                    edtVerifyCode.setVisibility(View.VISIBLE);
                    edtVerifyCode.requestFocus();
                    Messages.showToast(this, R.string.verify_code_sent, false);
                }
                break;
        }
    }

    @Override
    public void onRequestNetworkError() {
        Messages.closeMessage();
        super.onRequestNetworkError();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                edtVerifyCode.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same routing as SplashActivity's code 1, except that the update reminder (from = 1) goes on
     * to the profile or main screen.
     */
    private void onSignedIn(String currentRev) {
        if (NumberUtils.isOlderVersion(currentRev, "3.2.0")
                && !DeviceDB.getInstance(this).isUpdateAppReminded()) {
            Intent intent = new Intent(this, UpdateActivity.class);
            intent.putExtra("from", 1);
            startActivity(intent);
        } else {
            UserInfo userInfo = UserInfoDB.getInstance(this).getPassengerInfo();
            if (!userInfo.isEditedProfile()) {
                String firstName = userInfo.getFirstName();
                String lastName = userInfo.getLastName();
                Intent intent = new Intent(this, ProfileEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", "FROM_SIGNIN");
                intent.putExtra("email", userInfo.getEmail());
                intent.putExtra("ln", lastName);
                intent.putExtra("fn", firstName);
                intent.putExtra("tip", userInfo.getTips() + "%");
                intent.putExtra("fullN", firstName + " " + lastName);
                intent.putExtra("url", userInfo.getAvatar());
                startActivity(intent);
            } else if (ReceiptDB.getInstance(this).getReceiptOnTop() != null) {
                startActivity(PaymentCompletedActivity.class);
            } else {
                startActivity(QUpMainActivity.class);
            }
        }
        finish();
    }

    private void disconnect() {
        RequestEvent event = new RequestEvent();
        event.setMode(RequestEvent.DISCONNECT);
        callSocket(event);
    }
}
