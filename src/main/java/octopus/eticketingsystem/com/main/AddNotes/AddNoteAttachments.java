/*
 * Collects a note's attachments, optional issue codes and location, then stores or uploads the
 * note. The camera and gallery buttons start other apps, and onActivityResult turns each returned
 * file into a row in linFiles whose tag holds the file path. Checking the issue box loads the
 * department list; each Selected listener then loads the next level, and each loader either reads
 * its cached table offline or fetches through a Loaded callback that refreshes the cache. imgPath
 * carries the camera's target file from the tap to the result, and lastLocation carries the fix
 * from onConnected to save. save reads the rows and spinners at the moment it runs.
 */
package octopus.eticketingsystem.com.main.AddNotes;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.Pojo.DepartmentPojo;
import octopus.eticketingsystem.com.Pojo.PrimaryIssuesPojo;
import octopus.eticketingsystem.com.Pojo.SecondaryIssuesPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.adapter.DepartmentAdapter;
import octopus.eticketingsystem.com.adapter.PrimaryIssuesAdapter;
import octopus.eticketingsystem.com.adapter.SecondaryIssuesAdapter;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.helpers.TblActivityDepartmentMaster;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.helpers.TblActivityPrimaryIssueMaster;
import octopus.eticketingsystem.com.helpers.TblActivitySecondaryIssueMaster;
import octopus.eticketingsystem.com.services.UploadCallback;
import octopus.eticketingsystem.com.services.UploadData;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes one note for a case (extras activity_number and name): its text, files taken with the
 * camera or picked from the gallery, each with a label, and optionally a field issue chosen as
 * department, then primary issue, then secondary issue. The note is saved as a
 * TblActivityNotesMaster and sent with UploadData; offline, or when the upload fails, it stays
 * queued in the table (note_id -1) for UploadData to send later. The issue lists are cached in
 * the department and issue tables so they can be chosen offline.
 */
public class AddNoteAttachments extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * onActivityResult treats CAMERA as a capture and any other result code as a gallery pick.
     */
    private static final int CAMERA = 1;
    private static final int GALLERY = 2;
    private String activityNo;
    /**
     * Set on the camera tap before the camera starts, because the capture is written to this file
     * and the result carries no path.
     */
    private String imgPath;
    private StoreUserData storeUserData;
    /**
     * Holds one row per attachment in the order added; save walks the children in that order to
     * build the path and label lists.
     */
    private LinearLayout linFiles;
    private CheckBox chkIssue;
    private Spinner spDepartment, spPrimaryIssue, spSecondaryIssue;
    private GoogleApiClient googleApiClient;
    /**
     * Stays null until onConnected gets a fix; save then falls back to "00" for all three
     * coordinates.
     */
    private Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note_attachments);
        storeUserData = new StoreUserData(this);
        // Without Play services the client stays null, onStart skips connect, and notes carry no
        // location.
        if (Utils.isGooglePlayServicesAvailable(this))
            googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        activityNo = getIntent().getStringExtra("activity_number");
        // "Last,First" is shown as "First Last", as AddNote does.
        String name = getIntent().getStringExtra("name");
        // Only the first two parts are used; a name without a comma is shown unchanged.
        String[] split = name == null ? new String[0] : name.split(",");
        ((TextView) findViewById(R.id.txtName)).setText("Name: " + (split.length > 1 ? split[1] + " " + split[0] : name));
        linFiles = findViewById(R.id.linFiles);
        chkIssue = findViewById(R.id.chkIssue);
        spDepartment = findViewById(R.id.spDepartment);
        spPrimaryIssue = findViewById(R.id.spPrimaryIssue);
        spSecondaryIssue = findViewById(R.id.spSecondaryIssue);

        findViewById(R.id.backarrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions are needed. If either is missing, this tap only requests them
                // and starts nothing, so the user taps again once they are granted.
                if (!Utils.hasPermission(Manifest.permission.CAMERA, AddNoteAttachments.this) || !Utils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, AddNoteAttachments.this)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                    return;
                }
                // mkdirs is called on every tap; it does nothing harmful when the folder already
                // exists.
                File dir = new File(Environment.getExternalStorageDirectory(), "/Northwind Tickets/Image");
                dir.mkdirs();
                // The file name is built from the current time down to the second.
                File file = new File(dir, new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()) + ".jpg");
                imgPath = file.getPath();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app writes through a content URI rather than a raw path. The
                // authority is the package name plus ".provider" and must match a provider
                // declared with that authority.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(AddNoteAttachments.this, getPackageName() + ".provider", file));
                startActivityForResult(Intent.createChooser(intent, "Select file"), CAMERA);
            }
        });
        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, AddNoteAttachments.this)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 222);
                    return;
                }
                // No path is kept here; the picked URI is turned into a file path in
                // onActivityResult.
                startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select file"), GALLERY);
            }
        });
        chkIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.linIssue).setVisibility(chkIssue.isChecked() ? View.VISIBLE : View.GONE);
                // Departments are loaded only while the spinner has no adapter, so once a list is
                // set (even an empty one from the offline cache), later checks do not reload it.
                // Unchecking only hides the spinners, and save ignores their values while the box
                // is unchecked.
                if (chkIssue.isChecked() && spDepartment.getAdapter() == null)
                    loadDepartments();
            }
        });
        spDepartment.setOnItemSelectedListener(new Selected() {
            @Override
            void onSelected(String id) {
                // A department change always drops the secondary list. The primary list is then
                // cleared for the placeholder or reloaded, and its own listener clears or loads
                // the secondary list in turn.
                spSecondaryIssue.setAdapter(null);
                if (id.equals("-1")) spPrimaryIssue.setAdapter(null);
                else loadPrimaryIssues(id);
            }
        });
        spPrimaryIssue.setOnItemSelectedListener(new Selected() {
            @Override
            void onSelected(String id) {
                if (id.equals("-1")) spSecondaryIssue.setAdapter(null);
                else loadSecondaryIssues(id);
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    /** The last known location, as Edit_ticket takes it for closing a case. */
    @Override
    public void onConnected(Bundle bundle) {
        // Both permission checks must pass, otherwise lastLocation keeps its previous value.
        // getLastLocation can itself return null when no fix is known.
        if (Utils.checkPermission(this) && Utils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, this))
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MainApplication) getApplication()).onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) getApplication()).onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick adds nothing.
        if (resultCode != RESULT_OK) return;
        // For a capture, the path is the file chosen on the tap. For a pick, the returned URI is
        // resolved, and a missing intent or URI gives null.
        String path = requestCode == CAMERA ? imgPath : (data == null || data.getData() == null) ? null : Utils.getPath(this, data.getData());
        // This also catches a camera that reports success without writing the file, and a URI that
        // could not be resolved to an existing file.
        if (path == null || !new File(path).exists()) {
            Utils.showAlert(this, "Error fetching file");
            return;
        }
        final View row = LayoutInflater.from(this).inflate(R.layout.attachment_row, linFiles, false);
        // save reads the attachment path back from this tag.
        row.setTag(path);
        ((TextView) row.findViewById(R.id.txtFileName)).setText(new File(path).getName());
        row.findViewById(R.id.txtRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the row is removed, so the file stays on disk and is left out of the note.
                linFiles.removeView(row);
            }
        });
        linFiles.addView(row);
    }

    /**
     * The id of a spinner row: the issue adapters put it in the row view's tag, "-1" on their
     * placeholder row. "-1" too when the spinner has no list yet.
     */
    private static String idAt(AdapterView<?> spinner, int position) {
        return spinner.getAdapter() == null || position < 0 ? "-1"
                : spinner.getAdapter().getView(position, null, spinner).getTag().toString();
    }

    /**
     * With nothing selected the position is -1, so the result is "-1", the same as a placeholder
     * row.
     */
    private static String selectedId(Spinner spinner) {
        return idAt(spinner, spinner.getSelectedItemPosition());
    }

    private void save() {
        String text = ((EditText) findViewById(R.id.edtNote)).getText().toString().trim();
        boolean hasIssue = chkIssue.isChecked();
        // A note needs text or at least one file. Whitespace-only text counts as empty after trim,
        // and a label alone does not count.
        if (text.isEmpty() && linFiles.getChildCount() == 0) {
            Utils.showAlert(this, getString(R.string.msg_note_empty));
            return;
        }
        // All three levels must be chosen. For example, if the department and primary issue are
        // set but the secondary list is still loading, its adapter is null, it reads "-1", and the
        // alert is shown.
        if (hasIssue && (selectedId(spDepartment).equals("-1") || selectedId(spPrimaryIssue).equals("-1") || selectedId(spSecondaryIssue).equals("-1"))) {
            Utils.showAlert(this, getString(R.string.msg_issue_incomplete));
            return;
        }
        // Paths and labels are comma-joined with a trailing comma, the form Edit_ticket caches.
        String paths = "", labels = "";
        for (int i = 0; i < linFiles.getChildCount(); i++) {
            View row = linFiles.getChildAt(i);
            // Two rows, a.jpg labelled "Leak" and b.jpg with no label, give paths
            // ".../a.jpg,.../b.jpg," and labels "Leak,,". Each label matches the path in the same
            // position.
            paths += row.getTag() + ",";
            labels += ((EditText) row.findViewById(R.id.edtLabel)).getText().toString().trim() + ",";
        }
        String lat = "00", longi = "00", alti = "00";
        if (lastLocation != null) {
            lat = String.valueOf(lastLocation.getLatitude());
            longi = String.valueOf(lastLocation.getLongitude());
            alti = String.valueOf(lastLocation.getAltitude());
        }
        final TblActivityNotesMaster note = new TblActivityNotesMaster();
        note.activityNo = activityNo;
        // The address is derived from the same coordinates stored on the note, so without a fix it
        // is built from "00".
        note.address = Utils.getCompleteAddressString(this, lat, longi, "" + note.getId());
        note.notes = text;
        note.startTime = System.currentTimeMillis();
        note.status = "Open";
        note.latitude = lat;
        note.longitude = longi;
        note.altitude = alti;
        note.has_issue = hasIssue;
        // Without an issue, all three codes are "0", not the "-1" used for an empty choice.
        note.department = hasIssue ? selectedId(spDepartment) : "0";
        note.primary_issue = hasIssue ? selectedId(spPrimaryIssue) : "0";
        note.secondary_issue = hasIssue ? selectedId(spSecondaryIssue) : "0";
        note.file_path = paths;
        note.description = labels;
        note.is_uploaded = false;
        // The unsent markers are set before the branch, so a note stored offline or after a failed
        // upload is queued the same way.
        note.note_id = -1;
        // Offline, the note is stored locally and the screen closes once the alert is dismissed.
        if (!Utils.isConnectedToInternet(this)) {
            note.save();
            done(getString(R.string.msg_note_saved_offline));
            return;
        }
        Utils.showProgress(this);
        // On success this method does not store the note itself. onError stores it so a failed
        // upload is still queued.
        UploadData.uploadOfflineData(this, note, new UploadCallback() {
            @Override
            public void onSuccess(String message) {
                Utils.dismissProgress();
                done(getString(R.string.msg_note_saved));
            }

            @Override
            public void onMultipleLogin(String message) {
                // On a multiple-login answer the note is neither stored here nor is the screen
                // closed.
                Utils.dismissProgress();
                ApplicationHelper.showValidationMessage(AddNoteAttachments.this, message);
            }

            @Override
            public void onError(Throwable e) {
                note.save();
                Utils.dismissProgress();
                done(getString(R.string.msg_note_saved_offline));
            }
        });
    }

    /**
     * finish runs only when the alert is dismissed, so the user sees the outcome before the screen
     * closes.
     */
    private void done(String message) {
        Utils.showAlert(this, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Offline, the spinner shows whatever was last cached, which is empty if the list was never
     * fetched. Online, a successful answer replaces the whole department table before the spinner
     * is filled.
     */
    private void loadDepartments() {
        if (!Utils.isConnectedToInternet(this)) {
            ArrayList<DepartmentPojo.Department> list = new ArrayList<>();
            for (TblActivityDepartmentMaster row : new Select().from(TblActivityDepartmentMaster.class).<TblActivityDepartmentMaster>execute()) {
                DepartmentPojo.Department d = new DepartmentPojo.Department();
                d.setDepartment_id(row.dept_id);
                d.setDepartment_name(row.department);
                list.add(d);
            }
            spDepartment.setAdapter(new DepartmentAdapter(this, list));
            return;
        }
        new RetrofitHelper().gsonAPI.get_departments(storeUserData.getString("client_key")).enqueue(new Loaded() {
            @Override
            void onBody(String body) {
                DepartmentPojo pojo = new Gson().fromJson(body, DepartmentPojo.class);
                if (!"true".equals(pojo.getResult()) || pojo.getData() == null) {
                    ApplicationHelper.showValidationMessage(AddNoteAttachments.this, pojo.getMessage());
                    return;
                }
                new Delete().from(TblActivityDepartmentMaster.class).execute();
                for (DepartmentPojo.Department d : pojo.getData()) {
                    TblActivityDepartmentMaster row = new TblActivityDepartmentMaster();
                    row.dept_id = d.getDepartment_id();
                    row.department = d.getDepartment_name();
                    row.save();
                }
                spDepartment.setAdapter(new DepartmentAdapter(AddNoteAttachments.this, pojo.getData()));
            }
        });
    }

    private void loadPrimaryIssues(final String departmentId) {
        if (!Utils.isConnectedToInternet(this)) {
            ArrayList<PrimaryIssuesPojo.PrimaryIssues> list = new ArrayList<>();
            // Rows are filtered by dept_id, so the table keeps the primary lists of several
            // departments side by side.
            for (TblActivityPrimaryIssueMaster row : new Select().from(TblActivityPrimaryIssueMaster.class).where("dept_id = ?", departmentId).<TblActivityPrimaryIssueMaster>execute()) {
                PrimaryIssuesPojo.PrimaryIssues p = new PrimaryIssuesPojo.PrimaryIssues();
                p.setPrimaryissue_id(row.prim_id);
                p.setPrimaryissue(row.primary_issue);
                list.add(p);
            }
            spPrimaryIssue.setAdapter(new PrimaryIssuesAdapter(this, list));
            return;
        }
        new RetrofitHelper().gsonAPI.get_primary_issues(storeUserData.getString("client_key"), departmentId).enqueue(new Loaded() {
            @Override
            void onBody(String body) {
                PrimaryIssuesPojo pojo = new Gson().fromJson(body, PrimaryIssuesPojo.class);
                // A result other than "true", or a missing list, shows the server message and
                // leaves both the cache and the spinner unchanged.
                if (!"true".equals(pojo.getResult()) || pojo.getData() == null) {
                    ApplicationHelper.showValidationMessage(AddNoteAttachments.this, pojo.getMessage());
                    return;
                }
                // Only this department's rows are deleted before reinserting, so the cached lists
                // of other departments are kept.
                new Delete().from(TblActivityPrimaryIssueMaster.class).where("dept_id = ?", departmentId).execute();
                for (PrimaryIssuesPojo.PrimaryIssues p : pojo.getData()) {
                    TblActivityPrimaryIssueMaster row = new TblActivityPrimaryIssueMaster();
                    row.prim_id = p.getPrimaryissue_id();
                    row.primary_issue = p.getPrimaryissue();
                    row.dept_id = departmentId;
                    row.save();
                }
                spPrimaryIssue.setAdapter(new PrimaryIssuesAdapter(AddNoteAttachments.this, pojo.getData()));
            }
        });
    }

    private void loadSecondaryIssues(final String primaryIssueId) {
        if (!Utils.isConnectedToInternet(this)) {
            ArrayList<SecondaryIssuesPojo.SecondaryIssues> list = new ArrayList<>();
            // Like the primary cache, rows are keyed by their parent id, here prim_id.
            for (TblActivitySecondaryIssueMaster row : new Select().from(TblActivitySecondaryIssueMaster.class).where("prim_id = ?", primaryIssueId).<TblActivitySecondaryIssueMaster>execute()) {
                SecondaryIssuesPojo.SecondaryIssues s = new SecondaryIssuesPojo.SecondaryIssues();
                s.setSecondaryissue_id(row.sec_id);
                s.setSecondaryissue(row.secondary_issue);
                list.add(s);
            }
            spSecondaryIssue.setAdapter(new SecondaryIssuesAdapter(this, list));
            return;
        }
        new RetrofitHelper().gsonAPI.get_secondary_issues(storeUserData.getString("client_key"), primaryIssueId).enqueue(new Loaded() {
            @Override
            void onBody(String body) {
                SecondaryIssuesPojo pojo = new Gson().fromJson(body, SecondaryIssuesPojo.class);
                if (!"true".equals(pojo.getResult()) || pojo.getData() == null) {
                    ApplicationHelper.showValidationMessage(AddNoteAttachments.this, pojo.getMessage());
                    return;
                }
                // Deletes only the rows of this primary issue, keeping the other cached secondary
                // lists.
                new Delete().from(TblActivitySecondaryIssueMaster.class).where("prim_id = ?", primaryIssueId).execute();
                for (SecondaryIssuesPojo.SecondaryIssues s : pojo.getData()) {
                    TblActivitySecondaryIssueMaster row = new TblActivitySecondaryIssueMaster();
                    row.sec_id = s.getSecondaryissue_id();
                    row.secondary_issue = s.getSecondaryissue();
                    row.prim_id = primaryIssueId;
                    row.save();
                }
                spSecondaryIssue.setAdapter(new SecondaryIssuesAdapter(AddNoteAttachments.this, pojo.getData()));
            }
        });
    }

    /** Hands the id of a newly chosen row to onSelected; the spinner may report one choice twice. */
    private abstract class Selected implements AdapterView.OnItemSelectedListener {
        /**
         * The id last passed to onSelected; it starts null, so the first id, even "-1", always
         * gets through. When a new list replaces the old one and its first row is the placeholder
         * "-1" while last is "7", onSelected fires and clears the level below.
         */
        private String last;

        abstract void onSelected(String id);

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String chosen = idAt(parent, position);
            if (!chosen.equals(last))
                onSelected(last = chosen);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /** One list call: a 200 body goes to onBody, anything else is shown. */
    private abstract class Loaded implements Callback<ResponseBody> {
        abstract void onBody(String body) throws Exception;

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Any non-200 status shows the code and skips onBody.
            if (response.code() != 200) {
                Utils.showError(AddNoteAttachments.this, response.code());
                return;
            }
            try {
                // The body is read here once. A parse error, a null body or anything onBody throws
                // is shown as an alert with the exception message.
                onBody(response.body().string());
            } catch (Exception e) {
                Utils.showAlert(AddNoteAttachments.this, e.getMessage());
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // A transport failure shows its message; the spinner keeps its previous list.
            Utils.showAlert(AddNoteAttachments.this, t.getMessage());
        }
    }
}
