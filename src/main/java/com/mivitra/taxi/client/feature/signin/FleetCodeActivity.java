/*
 * Screen that asks for a fleet code and checks it against a remote service before moving on to
 * sign-in. onCreate sets the action bar title, fills the field from the device database's testing
 * info and opens the soft keyboard. The continue click rejects empty input, shows progress, hides
 * the keyboard and posts the code under the key "fleetId". A "200" return code stores the code in
 * DeviceDB, starts SignInActivity and finishes this screen. Any other code, or a network failure,
 * closes the progress and shows a toast, leaving the user here.
 */
package com.mivitra.taxi.client.feature.signin;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.model.FleetResponse;
import com.mivitra.taxi.client.core.network.QUpWebServiceApi;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.library.network.QUpRestAdapter;

import java.util.HashMap;

import javax.inject.Inject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FleetCodeActivity extends PsgActivity {

    @InjectView(R.id.edtFleetCode) EditText edtFleetCode;
    @Inject ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar.setTitle(getString(R.string.fleet_code));
        mActionBar.setDisplayHomeAsUpEnabled(false);

        // Element 1 of the testing info array prefills the field, so the array must hold at least
        // two entries or this line throws.
        String test[] = DeviceDB.getInstance(this).getTestingInfo();
        edtFleetCode.setText(test[1]);
        // Moves the cursor after any prefilled text; for example, a three-character code puts the
        // cursor at index 3.
        edtFleetCode.setSelection(edtFleetCode.length());

        showKeyboard(edtFleetCode);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fleet_code_activity;
    }

    @OnClick(R.id.btnContinueFleet)
    void onContinueClick() {
        // Only zero-length text is rejected here; text made of spaces passes on to the server.
        if (TextUtils.isEmpty(edtFleetCode.getText().toString())) {
            Messages.showToast(this, R.string.input_fleet_code_error, false);
        } else {
            Messages.showProgress(FleetCodeActivity.this);
            hideKeyboard(edtFleetCode);

            QUpRestAdapter restAdapter = new QUpRestAdapter();
            restAdapter.setEndpoint("https://dispatch.example:443");

            final QUpWebServiceApi webServiceApi = restAdapter.build().create(QUpWebServiceApi.class);
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("fleetId", edtFleetCode.getText().toString());
            // Both callbacks close the progress message first, so it never outlives the request.
            webServiceApi.verifyFleetCode(hashMap, new retrofit.Callback<FleetResponse>() {
                @Override
                public void success(FleetResponse fleetResponse, Response response) {
                    Messages.closeMessage();
                    // The return code is compared as a string, so only the exact text "200" counts
                    // as accepted.
                    if (fleetResponse.getReturnCode().equals("200")) {
                        // The code is read from the field again when the response arrives, so it
                        // is the field's text at that moment that gets stored.
                        DeviceDB.getInstance(FleetCodeActivity.this).addFleetCode(edtFleetCode.getText().toString());
                        startActivity(SignInActivity.class);
                        // Finishing removes this screen from the back stack, so pressing back on
                        // sign-in does not return here.
                        finish();
                    } else {
                        Messages.showToast(FleetCodeActivity.this, R.string.error_input_fleet_code_invalid, false);
                    }
                }
                @Override
                public void failure(RetrofitError error) {
                    Messages.closeMessage();
                    // The code could not be checked, so it is not stored and the user stays here.
                    Messages.showToast(FleetCodeActivity.this, R.string.error_connection, false);
                }
            });
        }
    }

    protected void hideKeyboard(View v) {
        // The window token ties the hide request to the window that holds the given view.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Always targets edtFleetCode, whatever view was passed to showKeyboard.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(edtFleetCode, 0);
            }
        }
    };

    /**
     * Focus is requested first, and the keyboard request is posted to run later on the view's
     * queue, after focus has been taken.
     */
    protected void showKeyboard(View view) {
        view.requestFocus();
        view.post(mShowImeRunnable);
    }
}
