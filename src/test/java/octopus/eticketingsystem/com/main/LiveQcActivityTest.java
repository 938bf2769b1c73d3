/*
 * Tests LiveQcActivity with camera and audio permissions granted, one front camera registered and
 * nurse1 logged in before each test. intent builds the launch extras around a freshly written
 * signature file, and start opens case 1001 with an option and waits for the Stop control to be
 * enabled. stop presses it and waits for the closing dialog, and openedCase collects the
 * Edit_ticket launch that ends the screen. api queries the server directly for the broadcast flag
 * or the case's notes, so the tests check server state as well as the screen.
 */
package octopus.eticketingsystem.com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.main.AddNotes.AddNote;
import octopus.eticketingsystem.com.main.user_profile.Edit_ticket;
import octopus.eticketingsystem.com.utils.StoreUserData;

/**
 * Live QC against the ticket server stand-in, as nurse1 on case 1001 (vendor 11, whose QC reviewer is
 * on air). The streaming SDK stand-in's licence check refuses, so no stream connects.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveQcActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Permissions and a front-facing camera at index 0 are set up before each test, ahead of
        // any activity creation, because every activity is built inside the tests.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        server.login("nurse1");
    }

    /** A signature as SignatureActivity saves it. */
    private String signature() throws IOException {
        File file = new File(app.getCacheDir(), "signature.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the four header bytes are written, and each call rewrites the same cache file,
            // so every intent points at one path and the image is never read back here.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return file.getAbsolutePath();
    }

    private Intent intent(String caseNo, String option) throws IOException {
        return new Intent(app, LiveQcActivity.class).putExtra("activity_number", caseNo)
                .putExtra("name", "Ann Doe").putExtra("sign", signature()).putExtra("option", option);
    }

    private LiveQcActivity start(String option) throws IOException {
        LiveQcActivity qc = Robolectric.buildActivity(LiveQcActivity.class, intent("1001", option)).setup().get();
        // Stop becoming enabled signals that the start sequence finished; a false result within
        // the 10000 bound fails the test here instead of in a later step.
        assertTrue(server.awaitMain(() -> qc.findViewById(R.id.stopLiveQC).isEnabled(), 10000));
        return qc;
    }

    /** Stop, then the closing dialog filled from the case. */
    private Dialog stop(LiveQcActivity qc) {
        qc.findViewById(R.id.stopLiveQC).performClick();
        // Waiting for a dialog that has a personName view tells the closing dialog apart from any
        // earlier dialog or alert.
        assertTrue(server.awaitMain(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.personName) != null, 10000));
        return ShadowDialog.getLatestDialog();
    }

    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The case the screen opened in Edit_ticket after the closing note. */
    private MyTicketsPojo.Data openedCase(Activity qc) {
        // Waits for a started activity without taking it, then takes it. The screen must also be
        // finishing, and the case arrives as the Serializable data extra.
        assertTrue(server.awaitMain(() -> shadowOf(qc).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(qc).getNextStartedActivity();
        assertEquals(Edit_ticket.class.getName(), next.getComponent().getClassName());
        assertTrue(qc.isFinishing());
        return (MyTicketsPojo.Data) next.getSerializableExtra("data");
    }

    private JSONObject api(String what) throws Exception {
        StoreUserData user = new StoreUserData(app);
        RetrofitHelper helper = new RetrofitHelper();
        // Calls the server API directly with the stored keys: broadcast returns the
        // is_on_broadcast flag for case 1001, and notes fetches that case's first page of notes.
        return new JSONObject((what.equals("broadcast")
                ? helper.gsonAPI.WOisOnBroadcast(user.getString("client_key"), "1001")
                : helper.gsonAPI.get_ticket_notes_by_paging(user.getString("user_key"), user.getString("client_key"), "1001", "1", ""))
                .execute().body().string());
    }

    private String newestNote() throws Exception {
        return api("notes").getJSONArray("data").getJSONObject(0).getString("notes");
    }

    @Test
    public void twoWayStartFromTheCaseSendsTheSignatureAndMeetsTheLicenceRefusal() throws Exception {
        MyTicketsPojo.Data ticket = new Gson().fromJson("{\"activity_no\":\"1001\",\"customer_name\":\"Doe,Ann\"}", MyTicketsPojo.Data.class);
        AddNote addNote = Robolectric.buildActivity(AddNote.class, new Intent(app, AddNote.class).putExtra("data", ticket)).setup().get();
        addNote.findViewById(R.id.btn_live_qc).performClick();
        Intent sign = shadowOf(addNote).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
        // SignatureActivity's answer: the saved signature and the option it was given
        shadowOf(addNote).receiveResult(sign, Activity.RESULT_OK,
                new Intent().putExtra("sign", signature()).putExtra("option", sign.getStringExtra("option")));
        // Once the result arrives, AddNote starts LiveQcActivity with the signature, and that
        // intent is built straight into the screen under test.
        Intent intent = shadowOf(addNote).getNextStartedActivity();
        LiveQcActivity qc = Robolectric.buildActivity(LiveQcActivity.class, intent).setup().get();

        // The licence refusal surfaces as an alert while Stop stays enabled, so the refusal does
        // not end the session.
        assertTrue(server.awaitMain(() -> "License is Invalid".equals(alert()), 10000));
        assertTrue(qc.findViewById(R.id.stopLiveQC).isEnabled());
        assertEquals(1, api("broadcast").getInt("is_on_broadcast")); // the session runs on the server
    }

    @Test
    public void oneWayStartWatchesTheBroadcastAndTheCameraSwitchStaysIdle() throws Exception {
        LiveQcActivity qc = start("1");
        View swipe = qc.findViewById(R.id.swipeCamera);
        // A down and an up at the same point form a tap on the camera switch. In one-way mode the
        // preview and the switch must both end up hidden and the screen must stay open.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        assertTrue(server.awaitMain(() -> qc.findViewById(R.id.videoPreview).getVisibility() == View.GONE, 10000));
        assertEquals(View.GONE, swipe.getVisibility());
        assertFalse(qc.isFinishing());
    }

    @Test
    public void oneWayPollWhileTheReviewerIsAwayStopsWithTheScreen() throws Exception {
        server.login("newbie1"); // Harbor Pharmacy's QC reviewer is not on the air
        ActivityController<LiveQcActivity> closed = Robolectric.buildActivity(LiveQcActivity.class, intent("2001", "1")).setup();
        // Waits until the refresh runnable is queued on the screen's handler, then destroys the
        // screen and expects the queued poll to be gone, so teardown must remove those callbacks.
        assertTrue(server.awaitMain(() -> pollPending(closed.get()), 10000));
        closed.pause().stop().destroy();
        assertFalse(pollPending(closed.get()));
    }

    private static boolean pollPending(LiveQcActivity qc) {
        // Reads the private handler and refreshRunnable fields by reflection, so renaming either
        // field breaks this check; a null handler counts as nothing pending.
        Handler handler = ReflectionHelpers.getField(qc, "handler");
        return handler != null && handler.hasCallbacks(ReflectionHelpers.getField(qc, "refreshRunnable"));
    }

    @Test
    public void stopEndsTheSessionAndTheClosingNoteClosesTheCase() throws Exception {
        LiveQcActivity qc = start("2");
        Dialog closing = stop(qc);
        assertEquals(0, api("broadcast").getInt("is_on_broadcast")); // EndLiveQC ended it
        // The closing dialog shows the name from the launch extras as the greeting, the reviewer's
        // name from the case, and the elapsed time as two-digit hours, minutes and seconds.
        assertEquals("Ann Doe", text(closing, R.id.tvGreeting));
        assertEquals("Dr. Alan Reyes", text(closing, R.id.personName));
        assertTrue(text(closing, R.id.duration).matches("\\d\\d:\\d\\d:\\d\\d"));

        // Answering Yes, then entering notes and confirming, closes the case and stores the typed
        // text as its newest note.
        closing.findViewById(R.id.btnYes).performClick();
        ((EditText) closing.findViewById(R.id.notes)).setText("QC passed");
        closing.findViewById(R.id.btnPositive).performClick();

        assertEquals("Closed", openedCase(qc).getStatus());
        assertEquals("QC passed", newestNote());
    }

    @Test
    public void closingDialogRefusesEmptyNotesAndClosesWithoutNotes() throws Exception {
        LiveQcActivity qc = start("2");
        Dialog closing = stop(qc);
        closing.findViewById(R.id.btnYes).performClick();
        closing.findViewById(R.id.btnPositive).performClick();
        // With Yes chosen, empty notes are refused by an alert and nothing is started. Choosing No
        // afterwards closes the case, with Closed as the note text.
        assertEquals("Please enter notes", alert());
        assertNull(shadowOf(qc).peekNextStartedActivity());

        closing.findViewById(R.id.btnNegative).performClick();
        assertEquals("Closed", openedCase(qc).getStatus());
        assertEquals("Closed", newestNote());
    }

    @Test
    public void offlineTheClosingNoteIsKeptOnTheDeviceAndTheScreenCloses() throws Exception {
        LiveQcActivity qc = start("2");
        Dialog closing = stop(qc);
        // Removing the active network after the dialog is up makes the No answer take the offline
        // path. One row is saved locally with the case number, status Closed and note_id -1, and
        // the screen still finishes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        closing.findViewById(R.id.btnNegative).performClick();

        assertTrue(qc.isFinishing());
        List<TblActivityNotesMaster> saved = new Select().from(TblActivityNotesMaster.class).execute();
        assertEquals(1, saved.size());
        assertEquals("1001", saved.get(0).activityNo);
        assertEquals("Closed", saved.get(0).status);
        assertEquals(-1L, (long) saved.get(0).note_id);
    }
}
