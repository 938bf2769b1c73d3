/*
 * Lets a field user close out one ticket, which arrives as the "data" extra. Six photo slots each
 * take a camera or gallery picture, and a submit button sends a "Closed" note. A tapped slot
 * stores its id in photoSelected, showFileChooser launches the picker, onActivityResult writes the
 * picture's URI into that slot's view tag, and addWorkOrderNotes hands it to saveInDb. saveInDb
 * queues an "Open" note in notesMasterArrayList, records the photo in TblActivityRequiredPhoto and
 * calls uploadPhoto; like the submit button, this goes through callAPI to UploadData or the local
 * table and ends in nextScreen, which finishes with RESULT_OK. Fused location updates keep the
 * static mLastLocation that stamps every note, and updateRequiredPhotos enables submit once at
 * least six photo rows exist for the ticket.
 */
package octopus.eticketingsystem.com.main.AddNotes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.helpers.ExceptionHandler;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.helpers.TblActivityRequiredPhoto;
import octopus.eticketingsystem.com.live_qc.PublishTestListener;
import octopus.eticketingsystem.com.main.LiveQcActivity;
import octopus.eticketingsystem.com.main.SignatureActivity;
import octopus.eticketingsystem.com.main.user_profile.Overdue_ticket;
import octopus.eticketingsystem.com.services.UploadCallback;
import octopus.eticketingsystem.com.services.UploadData;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the click, key, Play services connection and spinner selection callbacks itself.
 * Every listener registration in onCreate and updateRequiredPhotos passes this activity, and one
 * onClick switch dispatches on the view id.
 */
public class AddNote extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AdapterView.OnItemSelectedListener, View.OnKeyListener {

    /**
     * Static, so the last fix outlives this instance and is shared by every AddNote. saveInDb and
     * the submit branch read it and use "00" for latitude, longitude and altitude while it is
     * null.
     */
    public static Location mLastLocation;
    public static String EXTRA_IS_CAPTURED = "extra_is_captured";
    public static final String EXTRA_VIDEO_PATH = "extra_video_path";
    private final String TAG = getClass().getSimpleName();
    TextView save;
    private MyTicketsPojo.Data pojo;
    private TextView Ticket_notes;
    private Activity activity;
    private Intent intent;
    private LinearLayout linearLayout;
    /**
     * Request codes given to startActivityForResult by showFileChooser. onActivityResult tells a
     * camera result from a gallery result by them, and uses the separate code 999 for live QC.
     */
    private int CAMERA = 1;
    private int GALLERY = 2;
    private int VIDEO = 3;
    private int FILE = 4;
    private int TRIM_VIDEO = 5;
    private boolean noteStr = true;
    /**
     * Set only by the exit dialog's buttons and the back arrow branch, and read by onBackPressed.
     */
    private boolean canExit = false;
    /**
     * Set by showFileChooser and cleared only in onDestroy. While true, onResume skips refreshing
     * the photo slots.
     */
    private boolean isPhotoIntent = false;
    private GoogleApiClient mGoogleApiClient;
    private Uri filepath1;
    private StoreUserData storeUserData;
    /**
     * Resolved from external storage when the activity object is constructed. getNewFile creates
     * the folder on first use.
     */
    private String compressFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Northwind Tickets/videos/.compressed/";
    public String activity_no;
    /**
     * Written by getFilePath as a side effect and read by onActivityResult when a camera result
     * arrives, so it always holds the most recent capture target.
     */
    private String imgPath;
    /**
     * Slot ids stored in photoSelected. They must stay consecutive from ADDR and in the same order
     * as the slots array in onActivityResult, which indexes that array with photoSelected - ADDR.
     */
    private final int ADDR = 11;
    private final int ODU = 12;
    private final int BOND = 13;
    private final int LOS = 14;
    private final int POE = 15;
    private final int GROUND = 16;
    /**
     * Stays 0 until an item in a slot dialog is tapped. A camera or gallery result that arrived
     * while it was still 0 would index the slots array at 0 - 11 = -11 and throw.
     */
    private int photoSelected = 0;
    /**
     * Registered in onCreate for the "addNoteReceiver" action and unregistered in onDestroy. Those
     * two calls must stay paired.
     */
    private AddNoteReceiver addNoteReceiver = new AddNoteReceiver();
    /**
     * Queue of notes waiting to be sent. saveInDb and the submit branch append to it; callAPI
     * removes entries from the front on its offline and error paths.
     */
    private ArrayList<TblActivityNotesMaster> notesMasterArrayList = new ArrayList<>();
    private String name = "";
    protected PublishTestListener publishTestListener;
    /**
     * Holds 1024 × 1024 × 30 = 31,457,280. The product is computed in int arithmetic, where it
     * fits, and is then widened to long.
     */
    private static final long MiB = 1024 * 1024 * 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);

        // When Play services are missing, an error dialog is shown and mGoogleApiClient stays
        // null. onStart and onStop then skip it, and notes carry "00" coordinates unless another
        // instance already stored a fix in the static field.
        if (isGooglePlayServicesAvailable()) {
            buildGoogleApiClient();
        }
        // The ticket is read as a Serializable extra under "data". The lines below call methods on
        // it before any null check, so this screen must always be started with that extra.
        pojo = (MyTicketsPojo.Data) getIntent().getSerializableExtra("data");
        save = findViewById(R.id.update);
        Ticket_notes = findViewById(R.id.Ticket_notes);
        linearLayout = findViewById(R.id.linAttach);
        storeUserData = new StoreUserData(this);
        TextView txtUserName = findViewById(R.id.txtUserName);
        txtUserName.setText("Hello,\n" + storeUserData.getString("PERSON_NAME"));

        activity = this;

        // Pairs with the unregisterReceiver call in onDestroy.
        registerReceiver(addNoteReceiver, new IntentFilter("addNoteReceiver"));
        activity_no = pojo.getActivityNo();
        name = pojo.getCustomerName();
        // Reverses a "Last,First" customer name for display. "Doe,John" splits into two parts and
        // becomes "John Doe". A space after the comma is kept, and a name with no comma is shown
        // unchanged.
        String[] split = pojo.getCustomerName().split(",");
        if (split.length > 1) {
            name = split[1] + " " + split[0];
        }
        ((TextView) findViewById(R.id.edtActivityNo)).setText("Name: " + name);
        save.setOnClickListener(this);
        findViewById(R.id.btn_note).setOnClickListener(this);
        findViewById(R.id.btn_attachment).setOnClickListener(this);
        findViewById(R.id.btn_live_qc).setOnClickListener(this);
        findViewById(R.id.addNotes).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.backarrow).setOnClickListener(this);
        // All six photo slots share this listener. onClick opens the same take-photo or gallery
        // dialog for each one, and only the slot id put into photoSelected differs.
        findViewById(R.id.tvFileAddr).setOnClickListener(AddNote.this);
        findViewById(R.id.tvFileODU).setOnClickListener(AddNote.this);
        findViewById(R.id.tvFileBonding).setOnClickListener(AddNote.this);
        findViewById(R.id.tvFileLos).setOnClickListener(AddNote.this);
        findViewById(R.id.tvFilePoe).setOnClickListener(AddNote.this);
        findViewById(R.id.tvFileGround).setOnClickListener(AddNote.this);
        // When the stored photo_compulsory setting is 0, the photo section is hidden and submit is
        // enabled at once. Otherwise onResume and updateRequiredPhotos decide whether submit is
        // enabled.
        if (pojo != null && storeUserData.getInt("photo_compulsory") == 0) {
            findViewById(R.id.linAddAttach).setVisibility(View.GONE);
            findViewById(R.id.btnSubmit).setEnabled(true);
        }
    }

    /**
     * Returns true only on ConnectionResult.SUCCESS. Any other status shows Play services' own
     * error dialog under request code 0, which onActivityResult does not handle.
     */
    private boolean isGooglePlayServicesAvailable() {
        // Google Play services availability check
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
            return false;
        }
    }

    @SuppressLint("WrongViewCast")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(final View v) {
        // Every click first posts a plain Object on the default EventBus, as onKey does, before
        // the view id is inspected.
        EventBus.getDefault().post(new Object());
        // Dialog items in display order. The slot handlers compare the tapped item's text with
        // these string resources instead of using the item index.
        final CharSequence[] options = {
                getString(R.string.option_take_photo),
                getString(R.string.option_gallery),
                getString(R.string.option_cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Closes the ticket. A note with status "Closed" is built and queued, and callAPI
                // picks its success text from that status.
                String lat = "00";
                String longi = "00";
                String alti = "00";

                if (mLastLocation != null) {
                    lat = String.valueOf(mLastLocation.getLatitude());
                    longi = String.valueOf(mLastLocation.getLongitude());
                    alti = String.valueOf(mLastLocation.getAltitude());
                }
                TblActivityNotesMaster tblActivityNotesMaster = new TblActivityNotesMaster();
                tblActivityNotesMaster.activityNo = pojo.getActivityNo();
                // The id passed here is whatever getId returns on this new note, which has not
                // been saved at this point.
                tblActivityNotesMaster.address = Utils.getCompleteAddressString(activity, lat, longi, "" + tblActivityNotesMaster.getId());
                tblActivityNotesMaster.notes = "Closed";
                tblActivityNotesMaster.startTime = System.currentTimeMillis();
                tblActivityNotesMaster.status = "Closed";
                tblActivityNotesMaster.latitude = lat;
                tblActivityNotesMaster.longitude = longi;
                tblActivityNotesMaster.altitude = alti;
                tblActivityNotesMaster.has_issue = false;
                tblActivityNotesMaster.department = "0";
                tblActivityNotesMaster.primary_issue = "0";
                tblActivityNotesMaster.secondary_issue = "0";
                tblActivityNotesMaster.is_uploaded = false;
                tblActivityNotesMaster.note_id = -1;

                notesMasterArrayList.add(tblActivityNotesMaster);
                // Progress is shown only when online. callAPI's offline branch dismisses it anyway
                // before leaving the screen.
                if (Utils.isConnectedToInternet(activity))
                    Utils.showProgress(activity);

                // callAPI receives this note directly rather than the head of the queue. On its
                // error path, the head of the queue is the entry that gets dropped.
                callAPI(tblActivityNotesMaster);

                break;
            case R.id.btn_live_qc:
                // Both camera and microphone permissions are needed. Otherwise they are requested
                // under 333, and onRequestPermissionsResult clicks this button again once both are
                // held.
                if (Utils.hasPermission(Manifest.permission.RECORD_AUDIO, this) && Utils.hasPermission(Manifest.permission.CAMERA, this)) {
                    Intent intent = new Intent(activity, SignatureActivity.class);
                    intent.putExtra("activity_number", activity_no);
                    intent.putExtra("option", "2");
                    intent.putExtra("name", name);
                    // The result comes back under 999 and carries "sign" and "option" extras,
                    // which onActivityResult forwards to LiveQcActivity.
                    startActivityForResult(intent, 999);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 333);
                }
                break;
            case R.id.btn_note:
                // Note attachments are handled by AddNoteAttachments. This sends the raw customer
                // name, not the reordered one shown on screen.
                startActivity(new Intent(this, AddNoteAttachments.class)
                        .putExtra("activity_number", activity_no)
                        .putExtra("name", pojo.getCustomerName()));
                break;
            case R.id.btn_attachment:
                ((Button) findViewById(R.id.btn_note)).setTextColor(getResources().getColor(R.color.colorPrimary));
                ((Button) findViewById(R.id.btn_live_qc)).setTextColor(getResources().getColor(R.color.colorPrimary));
                ((Button) findViewById(R.id.btn_attachment)).setTextColor(getResources().getColor(R.color.white));

                ((Button) findViewById(R.id.btn_note)).setBackground(getResources().getDrawable(R.drawable.rect_border));
                ((Button) findViewById(R.id.btn_live_qc)).setBackground(getResources().getDrawable(R.drawable.rect_border));
                ((Button) findViewById(R.id.btn_attachment)).setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                // After the three tab buttons are restyled so that only the attachment tab is
                // filled, the notes panel is hidden and the attachment panel, add button and save
                // button are shown.
                findViewById(R.id.linAddNotes).setVisibility(View.GONE);
                findViewById(R.id.linAddAttach).setVisibility(View.VISIBLE);
                findViewById(R.id.addNotes).setVisibility(View.VISIBLE);
                findViewById(R.id.update).setVisibility(View.VISIBLE);
                save.setText(R.string.save_attach);

                // Hides the keyboard using the window token of the notes panel. That panel is now
                // hidden but belongs to the same window.
                InputMethodManager imma = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imma.hideSoftInputFromWindow(findViewById(R.id.linAddNotes).getWindowToken(), 0);
                break;
            case R.id.tvFileBonding:
                // Each slot case builds the same non-cancelable dialog. The slot id is stored in
                // photoSelected when any item is tapped, Cancel included, and only then do the
                // permission checks choose between opening the chooser and requesting permissions.
                builder.setTitle("Select Option");
                builder.setCancelable(false);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        photoSelected = BOND;
                        if (options[i].equals(getString(R.string.option_gallery))) {
                            // Gallery needs READ_EXTERNAL_STORAGE. The request sent otherwise uses
                            // code 222, which onRequestPermissionsResult does not act on, so the
                            // user taps the slot again after granting.
                            if (Utils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(GALLERY);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.option_take_photo))) {
                            // Holding either CAMERA or WRITE_EXTERNAL_STORAGE opens the camera.
                            // With neither, both are requested under 111, which is also not acted
                            // on when the answer returns.
                            if (Utils.hasPermission(Manifest.permission.CAMERA, activity) || Utils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(CAMERA);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.cancel))) {
                            dialogInterface.dismiss();
                        }
                    }
                });

                builder.create().show();
                break;
            case R.id.tvFileGround:
                // Ground slot: the same dialog, storing GROUND (16), which selects index 16 - 11 =
                // 5 of the slots array.
                builder.setTitle("Select Option");
                builder.setCancelable(false);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        photoSelected = GROUND;
                        if (options[i].equals(getString(R.string.option_gallery))) {
                            if (Utils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(GALLERY);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.option_take_photo))) {
                            if (Utils.hasPermission(Manifest.permission.CAMERA, activity) || Utils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(CAMERA);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.cancel))) {
                            dialogInterface.dismiss();
                        }
                    }
                });

                builder.create().show();
                break;
            case R.id.tvFileLos:
                // LOS slot: the same dialog, storing LOS (14), which selects index 14 - 11 = 3.
                builder.setTitle("Select Option");
                builder.setCancelable(false);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        photoSelected = LOS;
                        if (options[i].equals(getString(R.string.option_gallery))) {
                            if (Utils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(GALLERY);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.option_take_photo))) {
                            if (Utils.hasPermission(Manifest.permission.CAMERA, activity) || Utils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(CAMERA);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.cancel))) {
                            dialogInterface.dismiss();
                        }
                    }
                });

                builder.create().show();
                break;
            case R.id.tvFilePoe:
                // POE slot: the same dialog, storing POE (15), which selects index 15 - 11 = 4.
                builder.setTitle("Select Option");
                builder.setCancelable(false);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        photoSelected = POE;
                        if (options[i].equals(getString(R.string.option_gallery))) {
                            if (Utils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(GALLERY);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.option_take_photo))) {
                            if (Utils.hasPermission(Manifest.permission.CAMERA, activity) || Utils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(CAMERA);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.cancel))) {
                            dialogInterface.dismiss();
                        }
                    }
                });

                builder.create().show();
                break;
            case R.id.tvFileODU:
                // ODU slot: the same dialog, storing ODU (12), which selects index 12 - 11 = 1.
                builder.setTitle("Select Option");
                builder.setCancelable(false);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        photoSelected = ODU;
                        if (options[i].equals(getString(R.string.option_gallery))) {
                            if (Utils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(GALLERY);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.option_take_photo))) {
                            if (Utils.hasPermission(Manifest.permission.CAMERA, activity) || Utils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(CAMERA);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.cancel))) {
                            dialogInterface.dismiss();
                        }
                    }
                });

                builder.create().show();
                break;
            case R.id.tvFileAddr:
                // Address slot: the same dialog, storing ADDR (11), which selects index 0.
                builder.setTitle("Select Option");
                builder.setCancelable(false);
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        photoSelected = ADDR;
                        if (options[i].equals(getString(R.string.option_gallery))) {
                            if (Utils.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(GALLERY);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.option_take_photo))) {
                            if (Utils.hasPermission(Manifest.permission.CAMERA, activity) || Utils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity)) {
                                showFileChooser(CAMERA);
                            } else {
                                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                            }
                            dialogInterface.dismiss();
                        } else if (options[i].equals(getString(R.string.cancel))) {
                            dialogInterface.dismiss();
                        }
                    }
                });

                builder.create().show();
                break;
            // The remove icon's tag holds the attachment row. Removing that row from linAttach
            // lowers the child count that the back arrow and onBackPressed check before leaving.
            case R.id.txtremoveFile:
                builder = new AlertDialog.Builder(activity);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        View tag = (View) v.getTag();
                        if (tag != null) {
                            linearLayout.removeView(tag);
                            linearLayout.invalidate();
                        }
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(getString(R.string.confirm_delete));
                alertDialog.setMessage(getString(R.string.confirm_delete_attachment));
                alertDialog.show();
                break;
            case R.id.tvFileZOP:
                try {
                    // The tag holds a URL, possibly wrapped in markup. Double quotes around an
                    // href are switched to single quotes, so href="x"> becomes href='x'>, before
                    // the string is parsed. A missing tag or no app able to view the URI ends in
                    // the catch.
                    String url = v.getTag().toString();
                    Log.d("octopus", "onClick: address photo " + url);

                    if (url.contains("href=\"")) {
                        url = url.replace("href=\"", "href='");
                    }
                    if (url.contains("\">")) {
                        url = url.replace("\">", "'>");
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.backarrow:
                // Attachment rows still present in linAttach mean unsaved work, so a confirmation
                // is shown. With no rows the screen closes directly.
                if (linearLayout.getChildCount() != 0) {
                    showExitActivityAlert();
                } else {
                    canExit = true;
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((MainApplication) getApplication()).onResume(this);
        // Refreshes the slot ticks and the submit state only when photos are compulsory and no
        // camera or gallery intent has been started. Because isPhotoIntent is cleared only in
        // onDestroy, later resumes of this instance skip the refresh.
        if (!isPhotoIntent && storeUserData.getInt("photo_compulsory") != 0)
            updateRequiredPhotos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) getApplication()).onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPhotoIntent = false;
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(addNoteReceiver);
    }

    private void updateRequiredPhotos() {
        activity_no = pojo.getActivityNo();
        // Reads this ticket's stored photo rows that have a non-empty filePath. saveInDb keeps one
        // row per ticket and photo type.
        List<TblActivityRequiredPhoto> requiredPhotos = new Select().from(TblActivityRequiredPhoto.class).where("activityNo=? AND filePath IS NOT NULL AND filePath != \"\"", activity_no).execute();
        Log.d(getClass().getSimpleName(), "updateRequiredPhotos: list = " + requiredPhotos.size() + "  " + requiredPhotos);
        // Submit needs at least six such rows, one per slot. With five rows it stays disabled;
        // with six it is enabled.
        if (requiredPhotos.size() < 6) {
            findViewById(R.id.btnSubmit).setEnabled(false);
        } else {
            findViewById(R.id.btnSubmit).setEnabled(true);
        }
        for (int i = 0; i < requiredPhotos.size(); i++) {
            TblActivityRequiredPhoto tblActivityRequiredPhoto = requiredPhotos.get(i);
            if (tblActivityRequiredPhoto.filePath != null && !tblActivityRequiredPhoto.filePath.isEmpty()) {
                // Photo types come from R.array.photoType by index: 0 address, 2 ODU, 3 grounding,
                // 4 LOS, 5 POE, 6 bonding. saveInDb writes the same indexes, so both places must
                // change together. A match ticks the slot's image and puts the saved path into the
                // slot's tag.
                if (tblActivityRequiredPhoto.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[0])) {// address, odu, grounding, los , poe, bonding
                    ((ImageView) findViewById(R.id.iv_address)).setImageResource(R.drawable.right_tick);
                    findViewById(R.id.tvFileAddr).setTag(tblActivityRequiredPhoto.filePath);
                    // The listener is set again, so tapping a filled slot still opens the dialog
                    // and lets the user replace the photo.
                    findViewById(R.id.tvFileAddr).setOnClickListener(this);
                } else if (tblActivityRequiredPhoto.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[2])) {// address, odu, grounding, los , poe, bonding
                    ((ImageView) findViewById(R.id.iv_odu)).setImageResource(R.drawable.right_tick);
                    findViewById(R.id.tvFileODU).setTag(tblActivityRequiredPhoto.filePath);
                    findViewById(R.id.tvFileODU).setOnClickListener(this);
                } else if (tblActivityRequiredPhoto.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[3])) {// address, odu, grounding, los , poe, bonding
                    ((ImageView) findViewById(R.id.iv_grounding)).setImageResource(R.drawable.right_tick);
                    findViewById(R.id.tvFileGround).setTag(tblActivityRequiredPhoto.filePath);
                    findViewById(R.id.tvFileGround).setOnClickListener(this);
                } else if (tblActivityRequiredPhoto.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[4])) {// address, odu, grounding, los , poe, bonding
                    ((ImageView) findViewById(R.id.iv_los)).setImageResource(R.drawable.right_tick);
                    findViewById(R.id.tvFileLos).setTag(tblActivityRequiredPhoto.filePath);
                    findViewById(R.id.tvFileLos).setOnClickListener(this);
                } else if (tblActivityRequiredPhoto.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[5])) {// address, odu, grounding, los , poe, bonding
                    ((ImageView) findViewById(R.id.iv_poe)).setImageResource(R.drawable.right_tick);
                    findViewById(R.id.tvFilePoe).setTag(tblActivityRequiredPhoto.filePath);
                    findViewById(R.id.tvFilePoe).setOnClickListener(this);
                } else if (tblActivityRequiredPhoto.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[6])) {// address, odu, grounding, los , poe, bonding
                    ((ImageView) findViewById(R.id.iv_bonding)).setImageResource(R.drawable.right_tick);
                    findViewById(R.id.tvFileBonding).setTag(tblActivityRequiredPhoto.filePath);
                    findViewById(R.id.tvFileBonding).setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the live QC request is acted on here. The photo requests 111 and 222 fall through
        // with no action.
        if (requestCode == 333) {
            if ((Utils.hasPermission(Manifest.permission.CAMERA, activity) && Utils.hasPermission(Manifest.permission.RECORD_AUDIO, activity))) {
                // With both permissions now held, the click is replayed so the live QC flow starts
                // without another tap.
                findViewById(R.id.btn_live_qc).performClick();
            } else {
                Utils.showAlert(activity, "Permissions required", new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
            }
        }
    }

    /**
     * Yes sets canExit and finishes the activity; No clears canExit. The dialog is shown without
     * blocking, so callers carry on before either button is pressed.
     */
    private void showExitActivityAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                canExit = true;
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                canExit = false;
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.confirm_delete));
        alertDialog.setMessage(getString(R.string.discard_attachment));
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // canExit is read right after the dialog is shown. It is set true only by the dialog's Yes
        // button, which also finishes the activity.
        if (linearLayout.getChildCount() != 0) {
            showExitActivityAlert();
            if (canExit)
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    /*Show app's chooser*/
    private void showFileChooser(int code) {
        // The request code is passed through to onActivityResult, which uses it to tell a camera
        // file from a gallery URI.
        intent = new Intent();

        if (code == CAMERA) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            // getFilePath also records the new file in imgPath, which onActivityResult reads when
            // the camera result arrives.
            File file = getFilePath(new File(Environment.getExternalStorageDirectory(), "/Northwind Tickets/Image"));
            isPhotoIntent = true;

            // The authority is the package name plus ".provider". It must match the FileProvider
            // declared for the app, or getUriForFile throws.
            uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else if (code == GALLERY) {
            isPhotoIntent = true;
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        // A code other than CAMERA or GALLERY would launch a chooser for an empty intent. The
        // callers in this class pass only those two codes.
        startActivityForResult(Intent.createChooser(intent, "Select file"), code);
    }

    @NonNull
    private File getFilePath(File dir) {
        // mkdirs also creates any missing parent folders.
        if (!dir.exists())
            dir.mkdirs();

        // Names are a timestamp to the second, so two captures within the same second map to the
        // same file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        String fileName = sdf.format(new Date());
        File newFileImage = new File(dir.getPath(), fileName + ".jpg");
        imgPath = newFileImage.getPath();
        return newFileImage;
    }

    @NonNull
    private File getNewFile() {
        File file = new File(compressFilePath);
        // The .nomedia marker is created only when the folder itself is created. If the folder
        // already exists, no marker is added.
        if (!file.exists()) {
            file.mkdirs();
            File noMedia = new File(compressFilePath + "/.nomedia");
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        String fileName = sdf.format(new Date());
        // Uses the same to-the-second timestamp naming as getFilePath, with an .mp4 extension.
        File newFileImage = new File(file.getPath(), fileName + ".mp4");
        Log.d("octopus", "onActivityResult: file name  " + newFileImage.getName() + "  ");
        return newFileImage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The live QC result (999), and the camera and gallery results of the photo slots:
            // the photo goes into its slot's tag and is saved and uploaded. Cancelled results do
            // nothing.
            if (requestCode == CAMERA || requestCode == GALLERY) {
                int[] slots = {R.id.tvFileAddr, R.id.tvFileODU, R.id.tvFileBonding, R.id.tvFileLos, R.id.tvFilePoe, R.id.tvFileGround};
                findViewById(slots[photoSelected - ADDR]).setTag(requestCode == CAMERA ? Uri.fromFile(new File(imgPath)).toString() : data.getData().toString());
                // Only the slot just chosen is saved; addWorkOrderNotes skips every other slot.
                addWorkOrderNotes(photoSelected);
            } else if (requestCode == 999) {
                // After the signature step, live QC opens with the ticket's number, display name
                // and close status, plus the signature and option returned by SignatureActivity.
                Intent intent = new Intent(activity, LiveQcActivity.class);
                intent.putExtra("activity_number", activity_no);
                intent.putExtra("name", name);
                intent.putExtra("status", "" + pojo.getCloseStaus());
                intent.putExtra("sign", data.getStringExtra("sign"));
                intent.putExtra("option", data.getStringExtra("option"));
                startActivity(intent);
            }
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks up the media row whose stored file path equals this file's absolute path, asking
        // only for its _ID.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // The row id is appended to the media table URI; for example, id 42 gives that URI
            // followed by "/42".
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            // A file that MediaStore does not know but that exists on disk is inserted with only
            // its path. A file that does not exist gives null.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private void showFileSizeLimitDialog() {
        // A plain information dialog whose OK button only dismisses it. showFileTimeLimitDialog
        // below works the same way with no title.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.string_attchment_limit)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showFileTimeLimitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(R.string.string_attchment_time_limit)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Returns 0 when the size cannot be read, because any exception is caught. A result of 0 can
     * therefore also mean failure.
     */
    public int getFileSize(Uri filepath) {
        Cursor cursor;
        int fileSize = 0;

        try {
            cursor = getContentResolver().query(
                    filepath, null, null, null, null);
            // A null cursor is taken to mean a plain file path. If that file exists, it is queried
            // again through the app's FileProvider, whose cursor reports a size column.
            if (cursor == null) {
                Log.d("TAG", "getFileSize: " + filepath);
                File file = new File(filepath.getPath());
                if (file.exists()) {
                    Uri imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                    cursor = getContentResolver().query(imageUri, null, null, null, null);
                } else {
                    Log.d(TAG, "File does not exists");
                }
            }
            // Reads OpenableColumns.SIZE from the first row as an int.
            int columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
            cursor.moveToFirst();
            fileSize = cursor.getInt(columnIndex);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileSize;
    }

    public void addWorkOrderNotes(int photoSelection) {
        // Each block below checks one slot's tag, skips tags that start with "http", and saves
        // only the slot that matches photoSelection, so one call saves at most one photo.
        Log.d("ACtivity", "addWorkOrderNotes: " + linearLayout.getChildCount());
        try {
            if (findViewById(R.id.tvFileAddr).getTag() != null) {
                String filePath = findViewById(R.id.tvFileAddr).getTag().toString();
                // Tags starting with "http" are treated as remote photos and are not saved again.
                if (!filePath.startsWith("http")) {
                    if (photoSelection == ADDR) {
                        saveInDb(filePath, getResources().getStringArray(R.array.photoType)[0], getString(R.string.tv_address));//address, odu, grounding, los , poe, bonding
                        ExceptionHandler.appendLog("file name of address file : " + filePath, "Northwind Tickets");
                    }
                }
            }
            if (findViewById(R.id.tvFileODU).getTag() != null) {
                String filePath = findViewById(R.id.tvFileODU).getTag().toString();
                if (!filePath.startsWith("http")) {
                    if (photoSelection == ODU) {
                        saveInDb(filePath, getResources().getStringArray(R.array.photoType)[2], getString(R.string.tv_odu));//address, odu, grounding, los , poe, bonding
                        ExceptionHandler.appendLog("file name of odu file : " + filePath, "Northwind Tickets");
                    }
                }
            }
            if (findViewById(R.id.tvFileGround).getTag() != null) {
                String filePath = findViewById(R.id.tvFileGround).getTag().toString();
                if (!filePath.startsWith("http")) {
                    if (photoSelection == GROUND) {
                        saveInDb(filePath, getResources().getStringArray(R.array.photoType)[3], getString(R.string.tv_grounding));//address, odu, grounding, los , poe, bonding
                        ExceptionHandler.appendLog("file name of grounding file : " + filePath, "Northwind Tickets");
                    }
                }
            }
            if (findViewById(R.id.tvFileLos).getTag() != null) {
                String filePath = findViewById(R.id.tvFileLos).getTag().toString();
                if (!filePath.startsWith("http")) {
                    if (photoSelection == LOS) {
                        saveInDb(filePath, getResources().getStringArray(R.array.photoType)[4], getString(R.string.tv_los));//address, odu, grounding, los , poe, bonding
                        ExceptionHandler.appendLog("file name of los file : " + filePath, "Northwind Tickets");
                    }
                }
            }
            if (findViewById(R.id.tvFilePoe).getTag() != null) {
                String filePath = findViewById(R.id.tvFilePoe).getTag().toString();
                if (!filePath.startsWith("http")) {
                    if (photoSelection == POE) {
                        saveInDb(filePath, getResources().getStringArray(R.array.photoType)[5], getString(R.string.tv_poe));//address, odu, grounding, los , poe, bonding
                        ExceptionHandler.appendLog("file name of poe file : " + filePath, "Northwind Tickets");
                    }
                }
            }
            if (findViewById(R.id.tvFileBonding).getTag() != null) {
                String filePath = findViewById(R.id.tvFileBonding).getTag().toString();
                if (!filePath.startsWith("http")) {
                    if (photoSelection == BOND) {
                        saveInDb(filePath, getResources().getStringArray(R.array.photoType)[6], getString(R.string.tv_bonding));//address, odu, grounding, los , poe, bonding
                        ExceptionHandler.appendLog("file name of bonding file : " + filePath, "Northwind Tickets");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The full stack trace is written to stderr and logcat. Nothing is shown to the user.
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            System.err.println(writer);
            Log.d("ACtivity", "addWorkOrderNotes: " + writer);
        }
    }

    private void uploadPhoto() {
        // Online, only the head of the queue is sent, and callAPI moves on to later entries only
        // on its error path.
        if (Utils.isConnectedToInternet(activity)) {
            Utils.showProgress(activity);
            callAPI(notesMasterArrayList.get(0));
        } else {
            // Offline, every queued note is stored locally and then the success message closes the
            // screen. The queue itself is not cleared here.
            for (int i = 0; i < notesMasterArrayList.size(); i++) {
                TblActivityNotesMaster object = notesMasterArrayList.get(i);
                object.save();
            }
            nextScreen("Successfully created the work order notes.");
        }
    }

    public void callAPI(final TblActivityNotesMaster tblWorkOrderNotes) {
        Log.d(getClass().getSimpleName(), "uploadOfflineData: == ** " + tblWorkOrderNotes);
        String message;
        // The success text depends on the note's status. "Closed" notes come only from the submit
        // button.
        if (tblWorkOrderNotes.status.equals("Closed")){
            message = "Successfully Submitted for QC.";
        }else {
            message = "Successfully created the work order note.";
        }
        if (!Utils.isConnectedToInternet(activity)) {
            // Offline, the note is stored locally for a later upload instead of being sent.
            tblWorkOrderNotes.save();
            try {
                Utils.dismissProgress();
                // Drops the head of the queue after the note is stored. On an empty queue this
                // remove throws, and the catch then skips nextScreen.
                notesMasterArrayList.remove(0);
                nextScreen(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final String response = message;
            // UploadData sends the note and reports back through one of the callbacks below.
            UploadData.uploadOfflineData(activity, tblWorkOrderNotes, new UploadCallback() {
                @Override
                public void onSuccess(String message) {
                    // On success the queue is left as it is, and the screen closes with the
                    // status-based message.
                    Utils.dismissProgress();
                    nextScreen(response);
                }

                @Override
                public void onMultipleLogin(String message) {
                    // A multiple-login response only shows the message it carries.
                    ApplicationHelper.showValidationMessage(activity, message);
                }

                // On failure the note is kept in the local table for a later upload. nextScreen is
                // reached only when the queue was already empty on entry. Otherwise the head is
                // dropped and the next queued note is sent. If that removal empties the queue, the
                // next screen is shown as when the queue was empty.
                @Override
                public void onError(Throwable e) {
                    tblWorkOrderNotes.save();
                    if (notesMasterArrayList.size() == 0) {
                        Utils.dismissProgress();
                        nextScreen(response);
                    } else {
                        notesMasterArrayList.remove(0);
                        if (notesMasterArrayList.size() > 0)
                            callAPI(notesMasterArrayList.get(0));
                        else {
                            Utils.dismissProgress();
                            nextScreen(response);
                        }
                    }
                }
            });
        }
    }

    private void nextScreen(String message) {
        // The Overdue_ticket intent is never started. It becomes the result data sent with
        // RESULT_OK, and the activity finishes only when the alert is dismissed.
        final Intent tempIntent = new Intent(AddNote.this, Overdue_ticket.class);
        Utils.showAlert(activity, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                setResult(RESULT_OK, tempIntent);
                finish();
            }
        });
    }

    private void saveInDb(String filePath, String type, String notes) {
        // Builds an "Open" note for one photo and records the photo against the ticket. The upload
        // starts only if the resolved file exists.
        String lat = "00";
        String longi = "00";
        String alti = "00";

        if (mLastLocation != null) {
            lat = String.valueOf(mLastLocation.getLatitude());
            longi = String.valueOf(mLastLocation.getLongitude());
            alti = String.valueOf(mLastLocation.getAltitude());
        }
        TblActivityNotesMaster tblActivityNotesMaster = new TblActivityNotesMaster();
        tblActivityNotesMaster.activityNo = pojo.getActivityNo();
        tblActivityNotesMaster.address = Utils.getCompleteAddressString(activity, lat, longi, "" + tblActivityNotesMaster.getId());
        tblActivityNotesMaster.notes = notes;
        tblActivityNotesMaster.startTime = System.currentTimeMillis();
        tblActivityNotesMaster.status = "Open";
        tblActivityNotesMaster.latitude = lat;
        tblActivityNotesMaster.longitude = longi;
        tblActivityNotesMaster.altitude = alti;
        tblActivityNotesMaster.has_issue = false;
        tblActivityNotesMaster.department = "0";
        tblActivityNotesMaster.primary_issue = "0";
        tblActivityNotesMaster.secondary_issue = "0";
        tblActivityNotesMaster.is_uploaded = false;
        tblActivityNotesMaster.note_id = -1;
        // file_path holds the path resolved from the URI tag. The required-photo row below keeps
        // the URI string itself, which updateRequiredPhotos later puts back into the slot's tag.
        tblActivityNotesMaster.file_path = Utils.getPath(this, Uri.parse(filePath));
        tblActivityNotesMaster.description = type;

        // The note is queued before the file check, so it stays queued even when the file is
        // missing or an exception follows.
        notesMasterArrayList.add(tblActivityNotesMaster);

        try {
            File file = new File(Utils.getPath(this, Uri.parse(filePath)));
            Log.d("File", "addWorkOrderNotes: " + filePath + " path:" + file.getPath() + "  tag=>filepath " + filePath);
            if (file.exists()) {
                // Looks up the row for this ticket and photo type and reuses it. Picking a slot
                // again overwrites its path instead of adding a second row, which keeps the count
                // in updateRequiredPhotos at one per type.
                TblActivityRequiredPhoto tblActivityRequiredPhoto = new Select().from(TblActivityRequiredPhoto.class).where("activityNo=? and description=?", pojo.getActivityNo(), type).executeSingle();
                if (tblActivityRequiredPhoto == null) {
                    tblActivityRequiredPhoto = new TblActivityRequiredPhoto();
                }
                tblActivityRequiredPhoto.description = type;
                tblActivityRequiredPhoto.activityNo = pojo.getActivityNo();
                tblActivityRequiredPhoto.filePath = filePath;
                tblActivityRequiredPhoto.save();
                // The upload starts only after the photo row has been saved.
                uploadPhoto();
            } else {
                Utils.showAlert(activity, "Error fetching file");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while resolving the path or saving the row shows a prompt to pick
            // another file.
            Utils.showAlert(activity, "Please select other file. Cannot upload the selected file.", new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
        }
    }

    /**
     * Listens for the "addNoteReceiver" action while this activity exists; onReceive does nothing
     * with the broadcasts it gets.
     */
    public class AddNoteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects only when the client was built. This is paired with the disconnect in onStop.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    protected synchronized void buildGoogleApiClient() {
        // Registers this activity for connection and failure callbacks and adds only the location
        // API.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Connection failures are ignored, and mLastLocation keeps whatever value it already holds.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Location is read only when Utils.checkPermission passes and fine location is granted.
        // Otherwise no fix is requested.
        if (Utils.checkPermission(this) && Utils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, this)) {
            // Starts with the last known fix, which can be null until the request below delivers a
            // location.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            LocationRequest mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Asks for updates every 30,000 ms, or as often as every 5,000 ms. The listener
            // removes itself after its first update, so each connection takes only one fresh fix.
            mLocationRequest.setInterval(30000);
            mLocationRequest.setFastestInterval(5000);

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mLastLocation = location;
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once after a suspension, which calls onConnected again and requests
        // another fix.
        mGoogleApiClient.connect();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Choosing "Other" shows the free-text field; any other choice hides it.
        if (adapterView.getItemAtPosition(i).toString().equals("Other")) {
            Log.d(TAG, "tag === " + adapterView.getTag());
            // The spinner's tag must hold the RelativeLayout row that contains edtDesc. A null tag
            // leaves the layout unchanged.
            if (adapterView.getTag() != null) {
                ((RelativeLayout) adapterView.getTag()).findViewById(R.id.edtDesc).setVisibility(View.VISIBLE);
            }
        } else {
            if (adapterView.getTag() != null) {
                ((RelativeLayout) adapterView.getTag()).findViewById(R.id.edtDesc).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Posts the same plain Object on EventBus as onClick does. Returning false lets the key
        // event continue to be handled.
        EventBus.getDefault().post(new Object());
        return false;
    }
}
