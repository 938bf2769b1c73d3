/*
 * Robolectric tests of two note screens. AddNoteAttachments gives a note text, picked files with
 * labels and an optional three-level field issue. AddNote fills required photo slots and submits a
 * case for QC. Each test logs in and grants the camera and storage permissions first. Server state
 * is checked through serverNotes, which calls the notes API directly, and local state through the
 * TblActivityNotesMaster and TblActivityRequiredPhoto tables. photos builds an AddNote screen for
 * a case number, and requiredPhotos seeds slot rows for one.
 */
package octopus.eticketingsystem.com.main.cases;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.helpers.TblActivityRequiredPhoto;
import octopus.eticketingsystem.com.main.AddNotes.AddNote;
import octopus.eticketingsystem.com.main.AddNotes.AddNoteAttachments;
import octopus.eticketingsystem.com.utils.StoreUserData;

import static octopus.eticketingsystem.com.main.cases.Cases.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void login() {
        server.login("nurse1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens the attachments screen for case 1001, with the customer name given as last name,
     * comma, first name.
     */
    private static AddNoteAttachments attachments() {
        Intent i = new Intent().putExtra("activity_number", "1001").putExtra("name", "Doe,Ann");
        return Robolectric.buildActivity(AddNoteAttachments.class, i).setup().get();
    }

    /**
     * Creates an empty file under external storage, making the parent folders first.
     */
    private static File photo(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /** Picks the spinner row at this position, once the spinner has its list. */
    private void choose(Activity a, int id, int position) {
        Spinner s = a.findViewById(id);
        // The spinner's list arrives from the server, so the wait needs more than position entries
        // before setSelection can pick that row.
        await(server, () -> s.getAdapter() != null && s.getAdapter().getCount() > position);
        s.setSelection(position);
        // Idles so the selection listener has run, including any load of the next issue level.
        idle();
    }

    private String serverNotes(String activityNo) throws Exception {
        StoreUserData u = new StoreUserData(app());
        // Requests page "1" of the case's notes with the stored user and client keys; execute()
        // runs synchronously and the raw body is returned.
        return new RetrofitHelper().gsonAPI.get_ticket_notes_by_paging(u.getString("user_key"), u.getString("client_key"),
                activityNo, "1", "").execute().body().string();
    }

    /** Job 8: text, a picked file with its label and a field issue go to the server as one note. */
    @Test
    public void noteWithAFileAndAFieldIssueIsSent() throws Exception {
        AddNoteAttachments a = attachments();
        ((EditText) a.findViewById(R.id.edtNote)).setText("Dressing replaced");
        a.findViewById(R.id.btnGallery).performClick();
        // The gallery result carries the file's Uri, and the screen adds a row for it to linFiles.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo("Pictures/wound.png"))));
        // The label typed into the first file row must show up as a quoted value in the server's
        // notes.
        LinearLayout files = a.findViewById(R.id.linFiles);
        ((EditText) files.getChildAt(0).findViewById(R.id.edtLabel)).setText("Wound");
        // Ticking chkIssue brings in the issue spinners; each level is loaded once the level above
        // it is chosen.
        a.findViewById(R.id.chkIssue).performClick();
        choose(a, R.id.spDepartment, 1);
        choose(a, R.id.spPrimaryIssue, 2);
        choose(a, R.id.spSecondaryIssue, 1);
        a.findViewById(R.id.btnSave).performClick();
        answer(server, a.getString(R.string.msg_note_saved));
        // The screen finishes once the success dialog is answered.
        assertTrue(a.isFinishing());
        String notes = serverNotes("1001");
        assertTrue(notes, notes.contains("Dressing replaced") && notes.contains("\"Wound\""));
    }

    /** The field issue must be chosen down to the secondary issue; a department change starts over. */
    @Test
    public void fieldIssueNeedsAllThreeLevels() {
        AddNoteAttachments a = attachments();
        // A save with no text is refused first.
        a.findViewById(R.id.btnSave).performClick();
        assertEquals(a.getString(R.string.msg_note_empty), dialogText());
        ((EditText) a.findViewById(R.id.edtNote)).setText("Late");
        a.findViewById(R.id.chkIssue).performClick();
        choose(a, R.id.spDepartment, 1);
        // With only the department and primary issue chosen, the save is refused for the missing
        // secondary issue.
        choose(a, R.id.spPrimaryIssue, 1);
        a.findViewById(R.id.btnSave).performClick();
        assertEquals(a.getString(R.string.msg_issue_incomplete), dialogText());
        ((Spinner) a.findViewById(R.id.spDepartment)).setSelection(0);
        idle();
        // Putting the department back to row 0 leaves the primary issue spinner without an
        // adapter, so the choice starts over.
        assertEquals(null, ((Spinner) a.findViewById(R.id.spPrimaryIssue)).getAdapter());
    }

    private AddNote photos(String activityNo) {
        // A bare ticket holding only the case number and the customer name is enough for AddNote.
        MyTicketsPojo.Data t = new MyTicketsPojo.Data();
        t.setActivityNo(activityNo);
        t.setCustomerName("Smith,Anna");
        return Robolectric.buildActivity(AddNote.class, new Intent().putExtra("data", t)).setup().get();
    }

    private static void requiredPhotos(String activityNo, int count) {
        // Seeds up to count slot rows from photoType entries 0, 2, 3, 4, 5 and 6, skipping entry
        // 1; for example, count 5 saves entries 0 to 5 and stops before 6, and count 6 fills all
        // six.
        String[] types = app().getResources().getStringArray(R.array.photoType);
        for (int i : new int[]{0, 2, 3, 4, 5, 6}) {
            if (count-- <= 0) return;
            TblActivityRequiredPhoto p = new TblActivityRequiredPhoto();
            p.activityNo = activityNo;
            p.description = types[i];
            p.filePath = "/sdcard/" + i + ".jpg";
            p.save();
        }
    }

    /** Job 9: a photo taken for a slot is saved for the slot and uploaded as a note. */
    @Test
    public void slotPhotoIsTickedAndUploaded() throws Exception {
        // photo_compulsory 1 makes the attachment area available; with 0 it is hidden, as the
        // submit test checks.
        new StoreUserData(app()).setInt("photo_compulsory", 1);
        AddNote n = photos("1003");
        n.findViewById(R.id.btn_attachment).performClick();
        assertEquals(View.VISIBLE, n.findViewById(R.id.linAddAttach).getVisibility());
        // tvFileAddr is the address slot; tapping it opens a dialog whose item 0 takes a photo.
        n.findViewById(R.id.tvFileAddr).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The camera is started inside a chooser, so its output Uri sits in the wrapped
        // EXTRA_INTENT.
        Intent chooser = shadowOf(n).getNextStartedActivity();
        Uri out = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Creates the file the camera would have written, named after the Uri's last segment, in
        // the app's image folder on external storage.
        photo("Northwind Tickets/Image/" + out.getLastPathSegment());
        // No data comes back; the screen reads the photo at its output Uri, saves it to the slot
        // and uploads it as a note.
        shadowOf(n).receiveResult(chooser, Activity.RESULT_OK, null);
        answer(server, "Successfully created the work order note.");
        TblActivityRequiredPhoto p = new Select().from(TblActivityRequiredPhoto.class).where("activityNo=?", "1003").executeSingle();
        assertEquals("Address", p.description);
        assertTrue(serverNotes("1003").contains(app().getString(R.string.tv_address)));
        AddNote again = photos("1003");
        // A new screen for the same case tags tvFileAddr with the path saved for the slot.
        assertEquals(p.filePath, again.findViewById(R.id.tvFileAddr).getTag());
    }

    /** The screen's location updates stop when it stops and start again when it comes back. */
    @Test
    public void locationUpdatesStopWithTheScreen() {
        // The location permissions are granted before setup so the screen registers for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        MyTicketsPojo.Data t = new MyTicketsPojo.Data();
        t.setActivityNo("1003");
        ActivityController<AddNote> screen = Robolectric.buildActivity(AddNote.class, new Intent().putExtra("data", t)).setup();
        idle();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // Pausing and stopping must remove every location listener, and start alone, without
        // resume, must register one again.
        screen.pause().stop();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        screen.start();
        idle();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /** Submit for QC waits for all six photos, unless photos are not compulsory. */
    @Test
    public void submitNeedsAllSixPhotosWhenCompulsory() {
        new StoreUserData(app()).setInt("photo_compulsory", 1);
        // With five of the six slots filled, submit stays disabled.
        requiredPhotos("1003", 5);
        assertFalse(photos("1003").findViewById(R.id.btnSubmit).isEnabled());
        // Case 1004 has all six slots, so its submit is enabled.
        requiredPhotos("1004", 6);
        assertTrue(photos("1004").findViewById(R.id.btnSubmit).isEnabled());
        // When photos are not compulsory, case 1003's five photos still enable submit and the
        // attachment area is hidden.
        new StoreUserData(app()).setInt("photo_compulsory", 0);
        AddNote free = photos("1003");
        assertTrue(free.findViewById(R.id.btnSubmit).isEnabled());
        assertEquals(View.GONE, free.findViewById(R.id.linAddAttach).getVisibility());
    }

    /** Job 9's Submit for QC sends the closing note; when the upload fails, or offline, it is queued. */
    @Test
    public void submitSendsTheClosingNoteOrQueuesItOffline() throws Exception {
        AddNote n = photos("1003");
        n.findViewById(R.id.btnSubmit).performClick();
        answer(server, "Successfully Submitted for QC.");
        // The screen reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(n).getResultCode());
        // The closing note reaches the server with the status "Closed".
        assertTrue(serverNotes("1003").contains("\"Closed\""));
        // With the upload failing, the same success dialog still shows, and the note is queued in
        // the cache with note_id '-1'.
        System.setProperty("ticket.server.url", "http://127.0.0.1:1/"); // the upload fails: queued
        AddNote failed = photos("1004");
        failed.findViewById(R.id.btnSubmit).performClick();
        answer(server, "Successfully Submitted for QC.");
        assertEquals(1, new Select().from(TblActivityNotesMaster.class).where("note_id='-1' and activityNo=?", "1004").execute().size());
        // Offline the note is also queued, and its status is kept as "Closed".
        online(false);
        AddNote off = photos("1001");
        off.findViewById(R.id.btnSubmit).performClick();
        answer(server, "Successfully Submitted for QC.");
        List<TblActivityNotesMaster> rows = new Select().from(TblActivityNotesMaster.class).where("note_id='-1' and activityNo=?", "1001").execute();
        assertEquals("Closed", rows.get(0).status);
    }
}
