/*
 * Robolectric tests of Edit_ticket, the case details screen; each test logs in and opens a case
 * the way the app does, through Cases.openCase's last-name search and card tap. The notes
 * RecyclerView holds the case header as child 0 and the notes after it, so every item count below
 * includes the header. The tests cover paging of notes, the offline cache in
 * TblActivityNotesMaster, deleting a note, closing a case, editing it through AddActivity, and the
 * PDF and recording links of a closed case. Waits, dialog answers and started intents come from
 * the shared Cases helpers.
 */
package octopus.eticketingsystem.com.main.cases;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.query.Select;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.main.AddActivity.AddActivity;
import octopus.eticketingsystem.com.main.AddNotes.AddNoteAttachments;
import octopus.eticketingsystem.com.main.user_profile.Edit_ticket;
import octopus.eticketingsystem.com.utils.Constants;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static octopus.eticketingsystem.com.main.cases.Cases.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaseDetailsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void login() {
        server.login("nurse1");
    }

    /**
     * Passes the ticket under "data", the same Serializable extra that openCase reads from the
     * intent the card tap starts.
     */
    private static Edit_ticket details(MyTicketsPojo.Data ticket) {
        return Robolectric.buildActivity(Edit_ticket.class, new Intent().putExtra("data", ticket)).setup().get();
    }

    /**
     * list() idles the main looper first, so the adapter reflects work that has already been
     * posted.
     */
    private static RecyclerView notes(Edit_ticket e) {
        return list(e, R.id.notes_list);
    }

    /**
     * Child 0 of the notes list is the case header, not a note.
     */
    private static View header(Edit_ticket e) {
        return notes(e).getChildAt(0);
    }

    /** Job 3: the header, then the notes page by page; the end of the last page asks for nothing more. */
    @Test
    public void caseShowsItsHeaderAndItsNotesPageByPage() {
        Edit_ticket e = details(openCase(server, "Smith"));
        // Six items are the header plus the first page of five notes.
        await(server, () -> notes(e).getAdapter().getItemCount() == 6);
        assertEquals("#1003", ((TextView) header(e).findViewById(R.id.actId)).getText().toString());
        assertEquals("Anna", ((TextView) header(e).findViewById(R.id.txtname)).getText().toString());
        // Scrolling to the last item requests the next page; it adds one item, so the second page
        // holds a single note.
        notes(e).scrollToPosition(5);
        await(server, () -> notes(e).getAdapter().getItemCount() == 7);
        notes(e).scrollToPosition(6);
        // A condition that never holds just idles for one second, giving a further page request
        // time to land; the count must stay at seven.
        server.awaitMain(() -> false, 1000);
        assertEquals(7, notes(e).getAdapter().getItemCount());
    }

    /** Offline at the end of a page, the cache (already shown online) adds no copies. */
    @Test
    public void offlineAtTheEndOfAPageAddsNothing() {
        Edit_ticket e = details(openCase(server, "Smith"));
        await(server, () -> notes(e).getAdapter().getItemCount() == 6);
        // Going offline after the first page makes the end-of-page load read the cache, whose
        // notes are already on screen, so the count must stay at six.
        online(false);
        notes(e).scrollToPosition(5);
        server.awaitMain(() -> false, 500);
        assertEquals(6, notes(e).getAdapter().getItemCount());
    }

    /** Offline, the notes come all at once from the cache: those of the last visit and the queued ones. */
    @Test
    public void offlineNotesComeFromTheCache() throws Exception {
        MyTicketsPojo.Data ticket = openCase(server, "Doe");
        Edit_ticket e = details(ticket);
        // Three items: the header and two notes, which the online visit also leaves in the cache.
        await(server, () -> notes(e).getAdapter().getItemCount() == 3);
        online(false);
        // The offline note is written in AddNoteAttachments with the same case number as the open
        // case.
        AddNoteAttachments a = Robolectric.buildActivity(AddNoteAttachments.class,
                new Intent().putExtra("activity_number", "1001").putExtra("name", "Doe,Ann")).setup().get();
        ((EditText) a.findViewById(R.id.edtNote)).setText("No signal here");
        // Granted before the gallery tap so the tap starts the picker rather than a permission
        // request.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.btnGallery).performClick();
        // An empty file is enough, because only its path is checked in the queued row.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/leg.png");
        photo.getParentFile().mkdirs();
        photo.createNewFile();
        // Answers the picker with the file's Uri as the result data.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        a.findViewById(R.id.btnSave).performClick();
        answer(server, a.getString(R.string.msg_note_saved_offline));
        // Queued notes carry note_id '-1'; file_path lists each path followed by a comma, so one
        // file leaves a trailing comma.
        TblActivityNotesMaster queued = new Select().from(TblActivityNotesMaster.class).where("note_id='-1' and activityNo=?", "1001").executeSingle();
        assertEquals(photo.getPath() + ",", queued.file_path);
        // A new details screen opened offline shows four items: the header, the two notes cached
        // online and the queued note, which comes first after the header.
        Edit_ticket off = details(ticket);
        assertEquals(4, notes(off).getAdapter().getItemCount());
        assertEquals("No signal here", ((TextView) notes(off).getChildAt(1).findViewById(R.id.content)).getText().toString());
    }

    /** Job 4: a note goes after "Yes", on the server and in the cache. */
    @Test
    public void noteIsDeletedAfterTheConfirmation() {
        Edit_ticket e = details(openCase(server, "Doe"));
        await(server, () -> notes(e).getAdapter().getItemCount() == 3);
        // Child 1 is the first note; its delete icon asks for confirmation in an AlertDialog.
        notes(e).getChildAt(1).findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(server, e.getString(R.string.msg_delete_note_success));
        // The header and one note remain, and the cache now holds one row for case 1001.
        assertEquals(2, notes(e).getAdapter().getItemCount());
        assertEquals(1, new Select().from(TblActivityNotesMaster.class).where("activityNo = ?", "1001").execute().size());
    }

    /** Job 5: confirmation, no location fix, the "Closed" note, then the offer to add notes. */
    @Test
    public void closingSendsTheClosedNoteThenOffersNotes() {
        // With location permissions granted, closing goes on to look for a location; no fix comes,
        // and the app says so before it sends the note.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Edit_ticket e = details(openCase(server, "Doe"));
        await(server, () -> notes(e).getAdapter().getItemCount() == 3);
        header(e).findViewById(R.id.close).performClick();
        assertEquals("You are closing Case #1001", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(server, e.getString(R.string.msg_location_not_found));
        // Answering yes to this question starts AddNoteAttachments for the same case.
        answer(server, "Do you want to add notes ?");
        Intent i = next();
        // Strips everything up to the last dot, so only the simple class name is compared.
        assertEquals("AddNoteAttachments", i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals("1001", i.getStringExtra("activity_number"));
        // A fresh search reads the case again from the server, which now reports its close status
        // as "1".
        assertEquals("1", openCase(server, "Doe").getCloseStaus());
    }

    /** Job 7: the edit goes out with the case's own number and the updated case opens. */
    @Test
    public void editSendsTheCaseNumberAndOpensTheUpdatedCase() {
        Edit_ticket e = details(openCase(server, "Doe"));
        await(server, () -> notes(e).getAdapter().getItemCount() == 3);
        header(e).findViewById(R.id.edit).performClick();
        // The edit button starts AddActivity with the case, and next() returns that intent.
        AddActivity a = Robolectric.buildActivity(AddActivity.class, next()).setup().get();
        assertEquals("Edit Case", ((TextView) a.findViewById(R.id.title)).getText().toString());
        // The edit form keeps the case's own date rather than today's.
        assertEquals("2024-05-02", ((TextView) a.findViewById(R.id.date)).getText().toString());
        ((EditText) a.findViewById(R.id.edtPhoneNo)).setText("5550999999");
        a.findViewById(R.id.btn_add_activity).performClick();
        // The message starts with a space; answer matches by suffix, so it is found either way.
        answer(server, " Successfully Updated Case.");
        await(server, a::isFinishing);
        // After the form finishes it starts the details of the updated case, with the same number
        // and date and the new phone.
        MyTicketsPojo.Data updated = (MyTicketsPojo.Data) next().getSerializableExtra("data");
        assertEquals("1001", updated.getActivityNo());
        assertEquals("5550999999", updated.getPhoneNo());
        assertEquals("2024-05-02", updated.getWo_datetime());
    }

    /** Job 10: a closed case offers its PDF report and its recording. */
    @Test
    public void closedCaseOpensItsPdfReportAndRecording() throws IOException {
        MyTicketsPojo.Data ticket = openCase(server, "Lee");
        Edit_ticket e = details(ticket);
        await(server, () -> notes(e).getAdapter().getItemCount() == 3);
        // For a closed case the header's lin1 row and the add-notes control are hidden.
        assertEquals(View.GONE, header(e).findViewById(R.id.lin1).getVisibility());
        assertEquals(View.GONE, e.findViewById(R.id.addNotes).getVisibility());
        header(e).findViewById(R.id.viewPdf).performClick();
        Intent pdf = next();
        // The viewer receives the case's PDF link under Constants.pdfUrl.
        assertEquals(ticket.getPdfLink(), pdf.getStringExtra(Constants.pdfUrl));
        assertTrue(ticket.getPdfLink().endsWith("case_1002.pdf"));
        header(e).findViewById(R.id.viewVideo).performClick();
        Intent video = next();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The recording opens with ACTION_VIEW on a URL under the server's uploads path.
        assertEquals(server.baseUrl() + "uploads/recording_1002.mp4", video.getDataString());
        try (Response served = new OkHttpClient().newCall(new Request.Builder().url(video.getDataString()).build()).execute()) {
            // The served bytes must equal the file on disk, whose path is relative to the working
            // directory of the test run.
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/recording_1002.mp4")), served.body().bytes());
        }
    }
}
