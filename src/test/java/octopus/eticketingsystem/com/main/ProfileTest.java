/*
 * Robolectric tests of the profile screen, which ActivityBase opens when its "fragment" extra is
 * "Profile", run against the server that the ServerRule provides. openProfile logs in, grants the
 * camera permission and waits until the server's profile has filled the form. The two photo tests
 * go through choosePhoto to the photo dialog, hand back a small JPEG as the camera or gallery
 * result, and then share saveAndCheckPhotoUploaded. That helper checks the stored user data, the
 * greeting, the switch to Home and that the stored image URL is served. The last test follows the
 * password change into ChangePassword and on to a fresh ActivityBase task.
 */
package octopus.eticketingsystem.com.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.main.fragment.Home;
import octopus.eticketingsystem.com.utils.StoreUserData;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static octopus.eticketingsystem.com.main.Shell.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5 job 9: the profile shown from get_profile, edited with a camera or gallery photo and saved; password change from it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Each test gets its own rule instance; its login, awaitMain and baseUrl are used throughout.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Reads the same StoreUserData the app writes, so tests can check what a save or a password
     * change stored.
     */
    private final StoreUserData stored = new StoreUserData(RuntimeEnvironment.getApplication());
    private ActivityBase a;

    @Before
    public void openProfile() {
        // Login happens before the activity is built because the profile fragment asks the server
        // for its data during setup.
        server.login("nurse1");
        // The camera permission is granted in advance so that the camera option starts the capture
        // intent rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // setup() drives the activity through create, start and resume, so the fragment named by
        // the extra is attached before the wait.
        a = Robolectric.buildActivity(ActivityBase.class, new Intent().putExtra("fragment", "Profile")).setup().get();
        // The form fills asynchronously, and a non-empty editac field marks that the server's
        // answer has arrived; the wait allows up to ten seconds.
        server.awaitMain(() -> text(R.id.editac).length() > 0, 10000);
    }

    /**
     * Casts whatever view has this id to TextView, so it only works for text views.
     */
    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps "Change Photo" and picks the option; returns what was started for the result. */
    private ShadowActivity.IntentForResult choosePhoto(int option) {
        // The option index is passed to performItemClick as both the position and the id; the
        // tests use 0 for the camera and 1 for the gallery.
        click(a, R.id.upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        // Returns null when the chosen option started nothing for a result.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private void saveAndCheckPhotoUploaded() throws Exception {
        // The name is changed as well, so one save both renames the user and carries the photo
        // picked before.
        type(a, R.id.editnameEdit, "Nina R. Patel");
        click(a, R.id.save);
        server.awaitMain(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Idles once more so that work posted after the toast, such as the switch to Home, has run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nina R. Patel", stored.getString("PERSON_NAME"));
        // tv_username is static, so the greeting is read from the class: "Hello," and a line
        // break, then the new name.
        assertEquals("Hello,\nNina R. Patel", ActivityBase.tv_username.getText().toString());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof Home);
        String photo = stored.getString("USER_IMAGE_URL");
        // The photo URL is passed as the assertion message, so a failure shows where it points
        // instead of the server's base URL.
        assertTrue(photo, photo.startsWith(server.baseUrl()));
        // Fetches the uploaded image from the server, and try-with-resources closes the response;
        // a non-empty body shows the photo reached it.
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(photo).build()).execute()) {
            assertTrue(served.body().bytes().length > 0);
        }
    }

    @Test
    public void showsTheServersProfile() {
        // editname holds the login name, while editnameEdit holds the editable display name.
        assertEquals("Nina Patel", text(R.id.editnameEdit));
        assertEquals("nurse1", text(R.id.editname));
        assertEquals("America/New_York", text(R.id.timezone));
        assertEquals("nina.patel@example.com", text(R.id.email));
        assertEquals("5550101001", text(R.id.mobile));
        assertEquals("Home Visits", text(R.id.team));
    }

    @Test
    public void savesWithACameraPhoto() throws Exception {
        ShadowActivity.IntentForResult camera = choosePhoto(0);
        // The camera option must pass the camera an output Uri whose authority is the app's own
        // provider.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("octopus.eticketingsystem.com.provider", output.getAuthority());
        // Writes an 8 by 8 JPEG through the content resolver to the Uri the camera was asked to
        // fill, so the result handler finds a real image.
        try (OutputStream out = a.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data Intent comes back, so the screen has to read the image from the output Uri it
        // chose.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        saveAndCheckPhotoUploaded();
    }

    @Test
    public void savesWithAGalleryPhoto() throws Exception {
        // The file exists before the picker opens, and the picker's result lists its path in a
        // "PHOTOS" string list extra.
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity.IntentForResult gallery = choosePhoto(1);
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("PHOTOS", new ArrayList<>(Collections.singletonList(picked.getPath()))));
        saveAndCheckPhotoUploaded();
    }

    @Test
    public void saveChecksNamePhoneAndEmail() {
        // Each row holds name, mobile, email and the expected toast; only one field per row is
        // invalid, so each row reaches exactly one check, and the last row gives an email with the
        // wrong form.
        String[][] cases = {{"", "1", "a@b.co", "Enter Name"}, {"N", "", "a@b.co", "Enter Mobile Number"},
                {"N", "1", "", "Enter Email"}, {"N", "1", "not-an-email", "Enter Valid Email"}};
        for (String[] c : cases) {
            type(a, R.id.editnameEdit, c[0]);
            type(a, R.id.mobile, c[1]);
            type(a, R.id.email, c[2]);
            click(a, R.id.save);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The stored name still holds the server's value, so no refused save wrote anything.
        assertEquals("Nina Patel", stored.getString("PERSON_NAME"));
    }

    @Test
    public void changePasswordFromProfileLandsOnHomeInAFreshTask() {
        click(a, R.id.changePassword);
        // nextStarted skips the permission request intents, so this is the first real screen
        // started.
        Intent change = nextStarted();
        assertEquals(ChangePassword.class.getName(), className(change));
        // The first instance only checks that the back arrow finishes the screen.
        ChangePassword back = Robolectric.buildActivity(ChangePassword.class, change).setup().get();
        click(back, R.id.backarrow);
        assertTrue(back.isFinishing());

        // A second instance built from the same intent makes the actual change: the old password,
        // then the new one typed twice.
        ChangePassword c = Robolectric.buildActivity(ChangePassword.class, change).setup().get();
        type(c, R.id.editpwd, "nurse123");
        type(c, R.id.editNewPwd, "nurse456");
        type(c, R.id.editConfirmPwd, "nurse456");
        click(c, R.id.save);
        Intent home = awaitStarted(server);
        assertEquals(ActivityBase.class.getName(), className(home));
        // FLAG_ACTIVITY_CLEAR_TASK on the Home intent means the earlier back stack, including the
        // profile, is dropped.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("nurse456", stored.getString("current_password"));
    }
}
