package octopus.eticketingsystem.com.services;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.utils.StoreUserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5 job 11: notes queued offline reach the ticket server through UploadData.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadDataTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> outcomes = new ArrayList<>();
    private ServiceController<UploadData> service;

    @After
    public void tearDown() {
        if (service != null)
            service.destroy();
    }

    private static TblActivityNotesMaster note(String text) {
        TblActivityNotesMaster note = new TblActivityNotesMaster();
        note.activityNo = "1001";
        note.notes = text;
        note.startTime = System.currentTimeMillis();
        note.status = "Open";
        note.latitude = note.longitude = note.altitude = note.address = "00";
        note.department = note.primary_issue = note.secondary_issue = "0";
        note.note_id = -1;
        return note;
    }

    private static List<TblActivityNotesMaster> queued() {
        return new Select().from(TblActivityNotesMaster.class).where("note_id = ?", -1).execute();
    }

    /** The notes page of case 1001 as the server answers it now, newest first. */
    private JSONArray serverNotes() throws Exception {
        StoreUserData user = new StoreUserData(app);
        JSONObject page = new JSONObject(new RetrofitHelper().gsonAPI.get_ticket_notes_by_paging(user.getString("user_key"),
                user.getString("client_key"), "1001", "1", "").execute().body().string());
        return page.getJSONArray("data");
    }

    private UploadCallback record() {
        return new UploadCallback() {
            @Override
            public void onSuccess(String message) {
                outcomes.add(onMain() + "success:" + message);
            }

            @Override
            public void onMultipleLogin(String message) {
                outcomes.add(onMain() + "refused:" + message);
            }

            @Override
            public void onError(Throwable e) {
                outcomes.add(onMain() + "error");
            }

            private String onMain() {
                return Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ";
            }
        };
    }

    @Test
    public void serviceUploadsEveryQueuedNoteWithItsFilesAndStops() throws Exception {
        server.login("nurse1");
        File photo = File.createTempFile("odu", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        TblActivityNotesMaster first = note("Saved offline");
        first.save();
        TblActivityNotesMaster second = note("Photo saved offline");
        second.file_path = photo.getPath() + ",";
        second.description = "odu,";
        second.startTime = first.startTime + 1;
        second.save();

        service = Robolectric.buildService(UploadData.class, new Intent(app, UploadData.class)).create().startCommand(0, 1);
        assertTrue(UploadData.isInstanceCreated());
        assertTrue(server.awaitMain(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));

        assertTrue(queued().isEmpty());
        JSONArray notes = serverNotes();
        assertEquals("Photo saved offline", notes.getJSONObject(0).getString("notes"));
        assertEquals("odu", notes.getJSONObject(0).getJSONArray("attachment_label").getString(0));
        assertEquals(1, notes.getJSONObject(0).getJSONArray("attachments").length());
        assertEquals("Saved offline", notes.getJSONObject(1).getString("notes"));
        service.destroy();
        assertFalse(UploadData.isInstanceCreated());
    }

    @Test
    public void uploadOfflineDataCallsBackOnTheMainThread() throws Exception {
        server.login("nurse1");
        UploadData.uploadOfflineData(app, note("Submitted online"), record());
        assertTrue(server.awaitMain(() -> !outcomes.isEmpty(), 10000));

        assertEquals("success:Notes added successfully", outcomes.get(0));
        assertEquals("Submitted online", serverNotes().getJSONObject(0).getString("notes"));
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("photo_update", update.getAction());
        assertEquals("1001", update.getStringExtra("activity_number"));
    }

    @Test
    public void refusedOrFailedUploadsKeepTheNoteQueued() {
        server.login("nurse1");
        TblActivityNotesMaster queuedNote = note("Waiting");
        queuedNote.save();

        // The server refuses keys it did not hand out: its message goes to onMultipleLogin.
        new StoreUserData(app).setString("user_key", "stale");
        UploadData.uploadOfflineData(app, queuedNote, record());
        assertTrue(server.awaitMain(() -> outcomes.size() == 1, 10000));
        assertEquals("refused:Invalid user key", outcomes.get(0));

        // An HTTP error and an unreachable server go to onError.
        System.setProperty("ticket.server.url", server.baseUrl() + "missing/");
        UploadData.uploadOfflineData(app, queuedNote, record());
        System.setProperty("ticket.server.url", "http://127.0.0.1:1/");
        UploadData.uploadOfflineData(app, queuedNote, record());
        assertTrue(server.awaitMain(() -> outcomes.size() == 3, 10000));
        assertEquals("error", outcomes.get(1));
        assertEquals("error", outcomes.get(2));
        assertEquals(1, queued().size());
    }
}
