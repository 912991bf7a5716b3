/*
 * Signs in, opens the profile from the left drawer and edits it. An avatar is taken through the
 * camera intent and CropActivity; saving is then refused for a tip and an e-mail the form rejects,
 * and accepted once both are valid. After the save, the main screen must show the new name, e-mail
 * and tip. The passenger record at app.dispatch must hold the same values and a non-empty avatar.
 */
package com.mivitra.taxi.client.feature.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mivitra.taxi.R;
import com.mivitra.taxi.TestApp;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.image.CropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

/** The profile edited (names, e-mail, tip, an avatar taken and cropped) and saved at the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private TestApp app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void editedProfileIsSavedAndShownAndABadEmailIsRefused() throws Exception {
        app = new TestApp();
        QUpMainActivity main = app.signInToMain();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Drawer position 1 leads to the page where the signed-in e-mail shows.
        app.host.waitUntil(() -> app.host.visibleText().contains("ann@example.com"), 5000);
        shadowOf(main).clickMenuItem(R.id.actionEdit);
        ProfileEditActivity edit = app.host.waitFor(ProfileEditActivity.class, 5000);

        // An avatar from the camera (after its two permissions), cropped; the camera app writes
        // the picture where the intent says.
        edit.findViewById(R.id.imAvatarProfile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        app.host.run(100);
        // The last intent in app.host.elsewhere is the most recent one sent out of the app, here
        // the capture request.
        Intent camera = app.host.elsewhere.get(app.host.elsewhere.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The EXTRA_OUTPUT uri is looked up for its DATA path, and a 300 by 200 JPEG is written to
        // that path, so the crop step has a real file to read.
        try (Cursor entry = app.app.getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            entry.moveToFirst();
            ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(entry.getString(0)));
        }
        // The result carries no data intent, so the picture can only be found through the output
        // uri written above.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        CropActivity crop = app.host.waitFor(CropActivity.class, 5000);
        LinearLayout root = (LinearLayout) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick(); // OK
        // The crop returns to the same edit instance, whose fields are filled next.
        assertSame(edit, app.host.waitFor(ProfileEditActivity.class, 5000));

        set(edit, R.id.tvFirstName, "Bo");
        set(edit, R.id.tvLastName, "Chan");
        set(edit, R.id.tvTipDefault, "9999999999");
        // A ten-digit tip is refused with the invalidate_tip toast.
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        assertEquals(edit.getString(R.string.invalidate_tip), ShadowToast.getTextOfLatestToast());
        set(edit, R.id.tvTipDefault, "15%");
        set(edit, R.id.tvEmailProfile, "bo@example");
        // bo@example, with no dot after the @, is refused with the invalidate_email toast.
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        assertEquals(edit.getString(R.string.invalidate_email), ShadowToast.getTextOfLatestToast());
        set(edit, R.id.tvEmailProfile, "bo@example.com");
        shadowOf(edit).clickMenuItem(R.id.actionSave);

        app.host.waitFor(QUpMainActivity.class, 10000);
        app.host.waitUntil(() -> app.host.visibleText().contains("Bo Chan"), 5000);
        String shown = app.host.visibleText();
        assertTrue(shown.contains("bo@example.com") && shown.contains("15%"));
        Map<String, Object> saved = app.dispatch.passenger("+15550100");
        // The tip typed as 15% is stored as 15.
        assertEquals("Bo Chan bo@example.com 15", saved.get("firstName") + " " + saved.get("lastName") + " "
                + saved.get("email") + " " + saved.get("tips"));
        assertNotEquals("", saved.get("avatar"));
    }

    private static void set(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }
}
