/*
 * Fills the about screen and handles its taps. onViewCreated writes the version label, renders the
 * terms and support texts as HTML with the link color passed into each string, sets the justified
 * rules text and makes links in the website text tappable. A tap on the terms text opens
 * TermOfUseActivity, a tap on the hotline text starts a phone call once CALL_PHONE is granted, and
 * a tap on a support text opens an email chooser.
 */
package com.mivitra.taxi.client.feature.about;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgFragment;
import com.mivitra.taxi.client.core.util.JustifiedTextView;

public class AboutFragment extends PsgFragment {


    @InjectView(R.id.txtTermsOfUser)
    TextView mTermsOfUser;

    @InjectView(R.id.app_version)
    TextView mAppVersion;

    @InjectView(R.id.tvIfYou)
    TextView tvIfYou;

    @InjectView(R.id.txtEmailSupport2)
    TextView txtEmailSupport2;

    @InjectView(R.id.txtHotlineAbout)
    TextView txtHotlineAbout;

    @InjectView(R.id.txtWebsite)
    TextView txtWebsite;

    JustifiedTextView justiText;

    /**
     * Request code that onRequestPermissionsResult matches to know the result belongs to the
     * hotline call.
     */
    private final int REQUEST_CALL_PHONE = 102;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.menu_about);
        //get App version
        String appVersion = getResources().getString(R.string.app_version);
        // The label is the resource text followed by a fixed version string, so it does not follow
        // the build's version settings.
        appVersion = appVersion + " 3.2.0 (R15255)";
        mAppVersion.setText(appVersion);

        //set texts
        int colorCode = getActivity().getResources().getColor(R.color.link_color);
        mTermsOfUser.setText(Html.fromHtml(getString(R.string.app_text_term_of_use,colorCode)));
        tvIfYou.setText(Html.fromHtml(getResources().getString(R.string.app_email_support,colorCode)));
        // Looked up in the activity's view hierarchy, not in the fragment view passed to this
        // method.
        justiText = (JustifiedTextView) getActivity().findViewById(R.id.justiText);
        justiText.setText(getString(R.string.app_text_rule));

        if("Northwind".equals("Contoso")) {
            txtEmailSupport2.setVisibility(View.VISIBLE);
            txtHotlineAbout.setVisibility(View.VISIBLE);
            txtHotlineAbout.append(" " + getString(R.string.hotlineNumber));
            txtEmailSupport2.setText(Html.fromHtml(getResources().getString(R.string.app_email_support2,colorCode)));
        }
        // Without a movement method, links in this text would show but not respond to taps.
        txtWebsite.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.about_activity;
    }

    @OnClick(R.id.txtTermsOfUser)
    public void onTermsOfUserClick() {
        // TermOfUseActivity loads this link, so with an empty link the tap does nothing.
        if(!TextUtils.isEmpty(getString(R.string.link_term))) {
            startActivity(TermOfUseActivity.class);
        }
    }

    @OnClick(R.id.txtHotlineAbout) protected void onHotlineClick() {
        String phoneCall = "tel: " + getString(R.string.hotlineNumber);
        // ACTION_CALL dials at once instead of opening the dialer, which is why CALL_PHONE is
        // needed.
        final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneCall));

        // When the permission is missing, the call is not placed now: the request result comes
        // back to onRequestPermissionsResult, which calls this method again if the permission was
        // granted.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{ Manifest.permission.CALL_PHONE },REQUEST_CALL_PHONE);
        } else {
            startActivity(callIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch(requestCode) {
            case REQUEST_CALL_PHONE:
                // Only one permission is requested, so the first result decides; the length check
                // avoids reading an empty result array.
                if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //try again
                    onHotlineClick();
                }
                break;
        }
    }

    @OnClick(R.id.txtEmailSupport2) protected void onEmailSupport2Click() {
        String inputEmail = getResources().getString(R.string.app_email_support2);
        // Drops the first 21 and last 15 characters of the resource text and uses the rest as the
        // recipient; a text shorter than 36 characters makes substring throw.
        String emailString = inputEmail.substring(21,inputEmail.length()-15);
        final Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailString });
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");

        //need this to prompts email client only
        email.setType("message/rfc822");

        // The chooser lets the user pick which app sends the message.
        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

    @OnClick(R.id.tvIfYou) protected void onEmailSupportClick() {
        String inputEmail = getResources().getString(R.string.app_email_support);
        // Same cut as in onEmailSupport2Click, applied to the first support text.
        String emailString = inputEmail.substring(21,inputEmail.length()-15);
        final Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailString });
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");

        //need this to prompts email client only
        email.setType("message/rfc822");

        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }

}
