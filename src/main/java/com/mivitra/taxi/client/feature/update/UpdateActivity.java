/*
 * A screen asks the user to update the app, in a mode taken from the int extra "from". In mode 0
 * the update is forced, so the remind and no-thanks buttons are hidden. In modes 1 and 2 it is a
 * suggestion that continues to the profile editor or the main screen. Update now opens the store
 * listing, and the back key is ignored, so the screen is left only through its buttons. The
 * injected views are read right after super.onCreate, so they must be bound by then.
 */
package com.mivitra.taxi.client.feature.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;

public class UpdateActivity extends PsgActivity {

    @InjectView(R.id.btn_remind)
    Button btnRemind;
    @InjectView(R.id.btn_no)
    Button btnNo;
    @InjectView(R.id.txtUpdate)
    TextView txtUpdate;
    /**
     * Any value other than 1 or 2 makes handleNoUpdate do nothing.
     */
    public int type = 0;//  0: Force Update, 1: Suggest Update -> UserInfo, 2: Suggest Update -> main

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i != null) {
            // A missing extra defaults to 0, the forced mode.
            type = i.getIntExtra("from", 0);
        }

        // In forced mode, only the update-now button stays visible, which keeps handleNoUpdate out
        // of reach for type 0.
        if (type == 0) {
            btnRemind.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
            txtUpdate.setText(R.string.inform_force_update);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.update_activity;
    }

    @OnClick(R.id.btn_update_now)
    void onUpdateClick() {
        String appPackageName = getPackageName();
        try {
            // The market scheme needs an installed store app; without one,
            // ActivityNotFoundException is thrown and the web listing is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent (Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public void onBackPressed() {
        // empty
    }

    private void shutdownApp() {
        finish();
        stopService(new Intent(this, QUPService.class));
        System.runFinalization();
        System.exit(0);
    }

    @OnClick(R.id.btn_remind)
    void onRemindClick() {
        handleNoUpdate();
    }

    @OnClick(R.id.btn_no)
    void onNoThanksClick() {
        // Only "no thanks" records the reminder flag in DeviceDB; "remind me" goes on without
        // saving anything.
        DeviceDB.getInstance(this).setAppUpdateReminded();
        handleNoUpdate();
    }

    private void handleNoUpdate() {
        // Mode 1 sends a user whose profile has not been edited to ProfileEditActivity, with their
        // stored details as extras; otherwise it goes to the main screen. The tip is sent as a
        // percent string, so 15 becomes "15%".
        if (type == 1) {
            UserInfoDB db = UserInfoDB.getInstance(this);
            UserInfo result = db.getPassengerInfo();
            String fName = result.getFirstName();
            String lName = result.getLastName();
            String email = result.getEmail();
            String profileUrl = result.getAvatar();
            int tip = result.getTips();
            if (!result.isEditedProfile()) {
                Intent intent = new Intent(this, ProfileEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", "FROM_SIGNIN");
                intent.putExtra("email", email);
                intent.putExtra("ln", lName);
                intent.putExtra("fn", fName);
                intent.putExtra("tip", tip + "%");
                intent.putExtra("fullN", fName + " " + lName);
                intent.putExtra("url", profileUrl);
                startActivity(intent);
            } else {
                startActivity(QUpMainActivity.class);
            }
            // Finishing removes this screen, so the next screen cannot come back to it.
            finish();
        } else if (type == 2) {
            startActivity(QUpMainActivity.class);
            finish();
        }
    }
}
