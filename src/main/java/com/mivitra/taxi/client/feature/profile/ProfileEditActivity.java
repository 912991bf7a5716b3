/*
 * Lets a passenger edit name, email, default tip and avatar, sends the changes over the app's
 * socket, and stores the server's answer locally. onCreate fills the form from intent extras,
 * clearing placeholder names, and changes the screen depending on whether it was opened from
 * sign-in. A tap on the avatar leads either to the camera, after permission checks, or to a
 * gallery pick. Both results pass through the crop screen, whose bytes are Base64-encoded into
 * baseImage. Saving normalises and validates the form and sends an "editProfile" request. The
 * matching socket response updates UserInfoDB, invalidates the cached avatar and closes the
 * screen.
 */
package com.mivitra.taxi.client.feature.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.app.event.RequestEvent;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.core.database.DeviceDB;
import com.mivitra.taxi.client.core.database.FleetInfoDB;
import com.mivitra.taxi.client.core.database.UserInfoDB;
import com.mivitra.taxi.client.core.image.CropActivity;
import com.mivitra.taxi.client.core.model.user.UserInfo;
import com.mivitra.taxi.client.core.util.Base64;
import com.mivitra.taxi.client.core.util.EmailValidator;
import com.mivitra.taxi.client.core.util.Messages;
import com.mivitra.taxi.client.core.util.ServiceUtils;
import com.mivitra.taxi.library.util.Log;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditActivity extends PsgActivity
{
    /**
     * Target file of the pending camera capture. It is set just before the capture intent starts
     * and read back in onActivityResult, since the camera writes to this file.
     */
    private Uri uri;
    /**
     * Permission request codes, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CAMERA = 102;
    private final int REQUEST_WRITE_STORAGE = 103;

    /**
     * Activity-result codes used as case labels in onActivityResult. They are compile-time
     * constants because they are final fields initialised with literals.
     */
    private final int CAPTURE_PHOTO = 0;
    private final int CROP_PHOTO = 1;
    private final int PICK_PHOTO = 2;

    public static final String EMAIL = "email";
    public static final String LAST_NAME = "ln";
    public static final String FIRST_NAME = "fn";
    public static final String FULL_NAME ="fullN";
    public static final String TIP = "tip";
    public static final String URL = "url";
    /**
     * Extra naming the caller; the value "FROM_SIGNIN" switches onCreate and the post-save step to
     * the first-login flow.
     */
    public static final String FROM = "from";

    private String from;

    @Inject
    ActionBar mActionBar;

    @Inject
    Picasso mPicasso;

    @InjectView(R.id.imAvatarProfile)
    RoundedImageView mAvatarProfile;

    @InjectView(R.id.tvEmailProfile)
    EditText mEditTextEmail;

    @InjectView(R.id.tvFirstName)
    EditText mEditTextFirstName;

    @InjectView(R.id.tvLastName)
    EditText mEditTextLastName;

    @InjectView(R.id.tvTipDefault)
    EditText mEditTextTip;

    @InjectView(R.id.tvFullName)
    TextView tvFullName;

    @InjectView(R.id.progressAvatar)
    View mProgressAvatar;

    /**
     * Base64 of the last cropped avatar. It stays empty until a crop succeeds and is passed with
     * every save request.
     */
    private String baseImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, which must already have bound the view fields, because
        // enableEdit dereferences them.
        enableEdit();
        Intent psgInfo = getIntent();
        if(psgInfo!=null)
        {
            from = psgInfo.getStringExtra(FROM);
            // Email:
            if(!TextUtils.isEmpty(psgInfo.getStringExtra(EMAIL)))
            {
                mEditTextEmail.setText(psgInfo.getStringExtra(EMAIL));
                // Moves the cursor after the prefilled text so typing appends to it; the same
                // pattern repeats for the other fields.
                mEditTextEmail.setSelection(mEditTextEmail.getText().length());
            }
            // Tip default:
            if(FleetInfoDB.getInstance(this).isTipActive())
            {
                mEditTextTip.setText(psgInfo.getStringExtra(TIP));
                mEditTextTip.setSelection(mEditTextTip.getText().length());
            }
            else
            {
                findViewById(R.id.llTipDefault).setVisibility(View.GONE);
            }
            // Last Name:
            if(!TextUtils.isEmpty(psgInfo.getStringExtra(LAST_NAME)) && psgInfo.getStringExtra(LAST_NAME).equals("---"))
            {
                mEditTextLastName.setText("");
            }
            else
            {
                mEditTextLastName.setText(psgInfo.getStringExtra(LAST_NAME));
                mEditTextLastName.setSelection(mEditTextLastName.getText().length());
            }
            // First name:
            if(!TextUtils.isEmpty(psgInfo.getStringExtra(FIRST_NAME)) && psgInfo.getStringExtra(FIRST_NAME).equals("---"))
            {
                mEditTextFirstName.setText("");
            }
            else
            {
                mEditTextFirstName.setText(psgInfo.getStringExtra(FIRST_NAME));
                mEditTextFirstName.setSelection(mEditTextFirstName.getText().length());
            }
            // Full Name
            if(psgInfo.getStringExtra(FULL_NAME).equals("--- ---"))
            {
                tvFullName.setText("");
            }
            else
            {
                tvFullName.setText(psgInfo.getStringExtra(FULL_NAME));
            }
            // Avatar:
            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    mProgressAvatar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressAvatar.setVisibility(View.GONE);
                }
            };
            // The image-URL prefix is always prepended, so the emptiness check below looks at the
            // extra alone.
            String url = DeviceDB.getInstance(this).getImageUrl() + psgInfo.getStringExtra(URL);
            if(!TextUtils.isEmpty(psgInfo.getStringExtra(URL)))
            {
                // noFade shows the loaded avatar at once instead of fading it in.
                mPicasso.load(url)
                        .noFade()
                        .into(mAvatarProfile, callback);
            }
            else
            {
                // Nothing will load, so the spinner is hidden here instead of by the callback.
                mProgressAvatar.setVisibility(View.GONE);
            }
        }

        // From sign-in, the tip field is overwritten with the stored tip, for example 15 becomes
        // "15%". Up navigation is turned off, and a confirmation message names the app.
        if(from.equals("FROM_SIGNIN"))
        {
            mEditTextTip.setText(String.format("%d%%", UserInfoDB.getInstance(this).getTip()));
            mActionBar.setDisplayHomeAsUpEnabled(false);
            Messages.showMessage(this, String.format(getString(R.string.confirm_edit_profile), getString(R.string.app_name)));
        }
        else
        {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.profile_edit_activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    private void enableEdit()
    {
        // The phone row is hidden, while the name, email, tip and avatar controls are enabled for
        // editing.
        findViewById(R.id.llPhoneProfile).setVisibility(View.GONE);
        mEditTextEmail.setEnabled(true);
        mEditTextLastName.setEnabled(true);
        mEditTextFirstName.setEnabled(true);
        mAvatarProfile.setClickable(true);
        mEditTextTip.setEnabled(true);
    }

    @OnClick(R.id.imAvatarProfile)
    public void onAvatarClick()
    {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 takes the camera path and item 1 the gallery picker; any other index does
                // nothing.
                switch (which){
                    case 0:
                        // The camera needs CAMERA and then WRITE_EXTERNAL_STORAGE. Each missing
                        // permission is requested, and onRequestPermissionsResult resumes the
                        // chain.
                        if (ActivityCompat.checkSelfPermission(ProfileEditActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(ProfileEditActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                        }
                        else
                        {
                            if (ActivityCompat.checkSelfPermission(ProfileEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(ProfileEditActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                            } else {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Stored in the field so onActivityResult can find the file that
                                // the camera writes to through EXTRA_OUTPUT.
                                uri = getOutputMediaFileUri();
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                startActivityForResult(intent, CAPTURE_PHOTO);
                            }
                        }
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_PICK);
                        try {
                            ProfileEditActivity.this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_PHOTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        AlertDialog.Builder builder = Messages.getBuilder(this)
                .setItems(R.array.edit_avatar, onClickListener)
                .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Mirrors the dialog's chain, so after a camera grant storage is still checked. A denial
        // ends the flow silently.
        if(requestCode == REQUEST_CAMERA)
        {
            // Only the first result is read, since each request above asks for exactly one
            // permission.
            if(permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.checkSelfPermission(ProfileEditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ProfileEditActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    uri = getOutputMediaFileUri();
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, CAPTURE_PHOTO);
                }
            }
        }
        else if(requestCode == REQUEST_WRITE_STORAGE)
        {
            if(permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                uri = getOutputMediaFileUri();
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, CAPTURE_PHOTO);
            }
        }
    }

    private Uri getOutputMediaFileUri(){
        return Uri.fromFile(getOutputMediaFile());
    }

    /**
     * Builds a path under the public DCIM/Camera directory and creates the directory first if
     * needed. It returns null when the directory cannot be created.
     */
    private File getOutputMediaFile(){

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "Camera");

        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }


        // The English locale keeps the digits ASCII, giving names such as IMG_<8-digit
        // date>_<6-digit time>.jpg. Two captures in the same second share a name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle;
        // The save action runs onSaveClick and consumes the event; other items go to the base
        // class.
        switch (item.getItemId()) {
            case R.id.actionSave:
                onSaveClick();
                handle = true;
                break;
            default:
                handle = super.onOptionsItemSelected(item);
        }
        return handle;
    }

    /**
     * Overriding without calling super leaves the back key with no effect on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of the picker, camera or crop are ignored.
        if(resultCode == Activity.RESULT_OK)
        {
            switch (requestCode) {
                case PICK_PHOTO:
                    if (data != null && data.getData() != null) {
                        // A gallery pick returns its image as the result's data URI, which goes to
                        // the crop screen.
                        cropCapturedImage(data.getData());
                    }
                    break;
                case CAPTURE_PHOTO:
                    // The captured image is located through the stored uri field rather than the
                    // result intent.
                    if (uri != null) {
                        cropCapturedImage(uri);
                    }
                    break;
                case CROP_PHOTO:
                    // The crop screen returns the cropped image as a byte array in the "data"
                    // extra.
                    if (data != null && data.hasExtra("data")){
                        byte[] byteArray = data.getByteArrayExtra("data");
                        Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                        // The same bytes are kept as Base64 for the next save, and the bitmap only
                        // previews them.
                        baseImage = Base64.encodeBytes(byteArray);
                        mAvatarProfile.setImageBitmap(bmp);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //crop image and return it:
    public void cropCapturedImage(Uri picUri){
        // Asks CropActivity for a square crop with a 1:1 aspect at 96 by 96 pixels. With
        // return-data set to true, the bytes come back in the result intent, handled under
        // CROP_PHOTO.
        Intent cropIntent = new Intent(this, CropActivity.class);
        cropIntent.setDataAndType(picUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 96);
        cropIntent.putExtra("outputY", 96);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra("return-data", true);
        try
        {
            startActivityForResult(cropIntent, CROP_PHOTO);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the form and normalises the tip before validation. For example, "15%" becomes 15, an
     * empty field or a lone "%" becomes 0, and anything above 100 is capped at 100. Text that is
     * not an integer once the "%" is removed is refused with a message, and nothing is sent.
     */
    private void onSaveClick()
    {
        String email 	= mEditTextEmail.getText().toString().trim();
        String firstName 	= mEditTextFirstName.getText().toString();
        String lastName 	= mEditTextLastName.getText().toString();
        String edtTips = mEditTextTip.getText().toString().trim();
        // Stays 0 when the field is empty or holds only "%".
        int tips = 0;
        if(!TextUtils.isEmpty(edtTips) && !edtTips.equals("%")) {
            try
            {
                tips = Integer.parseInt(edtTips.replace("%", ""));
            }
            catch(NumberFormatException e)
            {
                Messages.showToast(this, R.string.invalidate_tip, false);
                return;
            }
        }
        // Only the upper bound is applied, so values of 100 or less, including negatives such as
        // -5, pass through unchanged.
        if(tips > 100)
        {
            tips = 100;
        }

        callSocketEditProfile(email, firstName, lastName, tips);
    }

    private void callSocketEditProfile(String email, String firstName,String lastName, int tips)
    {
        // Checks run in order: first name, last name, empty email, then email format. The first
        // failure shows a toast and nothing is sent. Names are not trimmed, so a name of spaces
        // alone passes.
        if(TextUtils.isEmpty(firstName))
        {
            Messages.showToast(this, R.string.null_first_name, false);
        }
        else if(TextUtils.isEmpty(lastName))
        {
            Messages.showToast(this, R.string.null_last_name, false);
        }
        else if(TextUtils.isEmpty(email))
        {
            Messages.showToast(this, R.string.null_email, false);
        }
        else if(!EmailValidator.validate(email))
        {
            Messages.showToast(this, R.string.invalidate_email, false);
        }
        else
        {
            // A progress indicator is shown before the request; onSocketResponse calls
            // closeMessage when a socket event arrives.
            Messages.showProgress(this);
            JSONObject jsonObject = ServiceUtils.getJSONUpdatePassengerInfo(baseImage, email, firstName, lastName, tips);
            // The event name "editProfile" is what onSocketResponse matches to route the reply.
            callSocket(new RequestEvent(jsonObject, "editProfile", this));
        }
    }

    @Override
    public void onSocketResponse(String event, Object args) {
        switch (event){
            case "editProfile":
                onEditProfileResponse((JSONObject) args);
                break;
            default:
                break;
        }
        Messages.closeMessage();
    }

    private void onEditProfileResponse(JSONObject args)
    {
        try {
            String returnCode;
            // A missing returnCode is treated as "201", which falls to the failure toast.
            if(args.has("returnCode"))
            {
                returnCode = args.getString("returnCode");
            }
            else
            {
                returnCode = "201";
            }
            switch (Integer.parseInt(returnCode))
            {
                case 200:
                    JSONObject jsonResponse = args.getJSONObject("response");
                    String firstName = "";
                    // Each field absent from the response defaults to an empty string, or to 0 for
                    // tips, before it is stored.
                    if(jsonResponse.has("firstName"))
                    {
                        firstName = jsonResponse.getString("firstName");
                    }
                    String lastName = "";
                    if(jsonResponse.has("lastName"))
                    {
                        lastName = jsonResponse.getString("lastName");
                    }
                    String email = "";
                    if(jsonResponse.has("email"))
                    {
                        email = jsonResponse.getString("email");
                    }
                    String urlImg = "";
                    if(jsonResponse.has("avatar"))
                    {
                        urlImg = jsonResponse.getString("avatar");
                    }
                    int tips = 0;
                    if(jsonResponse.has("tips"))
                    {
                        tips = jsonResponse.getInt("tips");
                    }

                    UserInfo userInfo = new UserInfo();
                    userInfo.setEmail(email);
                    userInfo.setAvatar(urlImg);
                    userInfo.setLastName(lastName);
                    userInfo.setFirstName(firstName);
                    userInfo.setTips(tips);
                    // Marks the profile as edited when it is saved to UserInfoDB.
                    userInfo.setEditedProfile(true);
                    UserInfoDB.getInstance(ProfileEditActivity.this).updatePassengerInfo(userInfo);
                    // Picasso caches by the full URL, so the image prefix is added before
                    // invalidating. The next load then fetches the new avatar instead of the
                    // cached one.
                    urlImg = DeviceDB.getInstance(ProfileEditActivity.this).getImageUrl() + urlImg;
                    mPicasso.invalidate(urlImg);
                    // After sign-in the main screen is opened; otherwise the caller receives
                    // RESULT_OK with this screen's own intent. The screen finishes in both cases.
                    if(from.equals("FROM_SIGNIN"))
                    {
                        startActivity(QUpMainActivity.class);
                    }
                    else
                    {
                        Intent intent = this.getIntent();
                        setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                    break;
                default:
                    Messages.showToast(ProfileEditActivity.this, R.string.update_profile_fail, false);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
