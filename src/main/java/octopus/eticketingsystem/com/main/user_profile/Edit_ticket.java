/*
 * Shows one ticket and its notes in a paged list, loads each page of notes from the server, and
 * caches every note in a local table so the same list can be rebuilt offline. Each resume reads
 * the ticket from the launch intent, seeds a new adapter with it, and fetches page 1. Once that
 * page arrives, a scroll listener fetches later pages when the list is scrolled to its end. The
 * page, totPage and loading fields coordinate that paging. The fused location client keeps a last
 * known position that the close-ticket request sends. A broadcast receiver copies updated photo
 * paths from the local photo table onto the shown ticket.
 */
package octopus.eticketingsystem.com.main.user_profile;

import android.Manifest;
import android.accounts.NetworkErrorException;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.Pojo.GetNotesPojo;
import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.adapter.ticket_notes_adapter;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.helpers.TblActivityRequiredPhoto;
import octopus.eticketingsystem.com.main.AddActivity.AddActivity;
import octopus.eticketingsystem.com.main.AddNotes.AddNote;
import octopus.eticketingsystem.com.main.AddNotes.AddNoteAttachments;
import octopus.eticketingsystem.com.main.PdfViewr.PdfViewerActivity;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.Constants;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the adapter's row callback (delete note, edit, close, view PDF or file) and as the
 * location client's connection callback. Its state is shared by lifecycle methods, network
 * callbacks and the receiver: pojo, mAdapter, page, totPage, loading and mLastLocation.
 */
public class Edit_ticket extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,ticket_notes_adapter.OnClickListner, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnKeyListener {
    /**
     * Request code for the batch permission request made in onCreate, matched again in
     * onRequestPermissionsResult.
     */
    private static final int ALL_PERMISSIONS_RESULT = 101;
    private final String TAG = Edit_ticket.class.getSimpleName();
    Activity activity;
    Intent intent;
    /**
     * Registered for "photo_update" in onCreate and unregistered in onDestroy.
     */
    private MyReceiver myReceiver = new MyReceiver();
    /**
     * Set from totalPages in each successful reply. The scroll listener compares page against it
     * to decide whether another page exists.
     */
    int totPage = 0;
    /**
     * One-based page number sent with each request. onResume resets it to 1 and the scroll
     * listener increments it before each later fetch.
     */
    int page = 1;
    ImageView backarrow;
    StoreUserData storeUserData;
    Context context;
    String assigned_to_user_id;
    /**
     * Stays null until onConnected gets a last known fix or an update. addWorkOrderNotes sends
     * "00" for every location field while it is null.
     */
    Location mLastLocation = null;
    TextView filename1;
    LinearLayout linearLayout;
    RecyclerView notes_list;
    private LinearLayoutManager layoutManager;
    private ticket_notes_adapter mAdapter;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The ticket shown on this screen, read from the "data" extra on every resume.
     * onActivityResult, the receiver and the close reply all change fields on it.
     */
    private MyTicketsPojo.Data pojo;
    private ArrayList permissionsRejected = new ArrayList();
    private ArrayList permissions = new ArrayList();
    private ArrayList permissionsToRequest;
    /**
     * While true, scrolling starts no fetch. It is set true before the first fetch and after every
     * scroll-triggered attempt. A reply clears it only when more pages remain.
     */
    private boolean loading = false;
    /**
     * Request code used when starting AddNote, checked in onActivityResult.
     */
    private int START_ADD_NOTE = 999;
    /**
     * Attached to the list only after a page-1 reply arrives, so paging by scroll begins once the
     * first page has loaded.
     */
    private RecyclerView.OnScrollListener scrollListner = new RecyclerView.OnScrollListener() {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Each scroll posts a bare object on the default EventBus, as the click, key and row
            // handlers also do.
            EventBus.getDefault().post(new Object());
            int visibleItemCount = Edit_ticket.this.layoutManager.getChildCount();
            int totalItemCount = Edit_ticket.this.layoutManager.getItemCount();
            int firstVisibleItemPosition = Edit_ticket.this.layoutManager.findFirstVisibleItemPosition();

            if (!loading) {
                // End-of-list test. With 10 items, 4 children laid out and first visible position
                // 6, 6 + 4 = 10 >= 10, so the next page is requested. A first visible position of
                // -1 (nothing laid out) is excluded.
                if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                    Log.d(TAG, "load more");
                    // With totPage 3 and page 2, page becomes 3 and is fetched. With page already
                    // 3, the alert is shown instead.
                    if (page < totPage) {
                        page++;
                        fetch_notes_by_ticket_id(storeUserData.getString("client_key"), storeUserData.getString("user_key"), pojo.getActivityNo());
                    } else {
                        Utils.showAlert(activity, "No more notes exists");
                    }

                    // Set in both branches, so one scroll at the end starts at most one fetch or
                    // one alert until a reply clears the flag again.
                    loading = true;

                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_notes);
        activity = this;
        // Without Play services the client is never built. onStart and onStop then skip it, and
        // mLastLocation stays null.
        if (Utils.isGooglePlayServicesAvailable(activity)) {
            buildGoogleApiClient();
        }
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(this.myReceiver, new IntentFilter("photo_update"));

        this.permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        this.permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        this.permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        this.permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        this.permissions.add(Manifest.permission.CAMERA);
        // Only permissions not yet granted are requested. Below API 23, hasPermission reports
        // every permission as held, so the list is empty.
        this.permissionsToRequest = findUnAskedPermissions(this.permissions);
        Log.d(getClass().getSimpleName(), "onCreate: =========");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.permissionsToRequest.size() > 0) {
            // The user's answer comes back through onRequestPermissionsResult with
            // ALL_PERMISSIONS_RESULT.
            requestPermissions((String[]) this.permissionsToRequest.toArray(new String[this.permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);
        }
        this.filename1 = (TextView) findViewById(R.id.filename1);
        this.backarrow = (ImageView) findViewById(R.id.backarrow);
        this.context = this;
        this.storeUserData = new StoreUserData(this.activity);
        this.backarrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Edit_ticket.this.finish();
            }
        });

        // AddNote is started for a result so that onActivityResult can copy the photo paths it
        // returns back onto the ticket.
        findViewById(R.id.addNotes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Edit_ticket.this, AddNote.class);
                intent.putExtra("activity_no", pojo.getActivityNo());
                intent.putExtra("name", pojo.getCustomerName());
                intent.putExtra("data", pojo);
                Edit_ticket.this.startActivityForResult(intent, Edit_ticket.this.START_ADD_NOTE);
            }
        });
        TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
        linearLayout = (LinearLayout) findViewById(R.id.linAttach);
        txtUserName.setText("Hello,\n" + storeUserData.getString("PERSON_NAME"));
        findViewById(R.id.close_activity).setOnClickListener(this);
        // Kept so that onResume can read the "data" extra from it on each resume.
        this.intent = getIntent();
        this.assigned_to_user_id = getIntent().getStringExtra("assigned_to_user_id");
        this.notes_list = (RecyclerView) findViewById(R.id.notes_list);
        // A vertical linear layout manager, which the scroll listener also queries for child
        // count, item count and first visible position.
        this.layoutManager = new LinearLayoutManager(this.context);
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.notes_list.setLayoutManager(this.layoutManager);
        this.notes_list.setOnClickListener(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this.context, R.drawable.horizontal_divider_big));
        this.notes_list.addItemDecoration(dividerItemDecoration);


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on every start; onStop disconnects. Location callbacks therefore only arrive
        // while the screen is visible.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Registers this activity for both connection callbacks and adds only the LocationServices
     * API. Called from onCreate only when Play services is available.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

    }

    /**
     * Every resume rebuilds the list from nothing: a new adapter, the ticket as its first row,
     * page 1, then a fresh fetch. Replacing the adapter is what lets a fetch reply detect that it
     * is stale.
     */
    protected void onResume() {
        super.onResume();
        ((MainApplication) getApplication()).onResume(this);
        this.pojo = (MyTicketsPojo.Data) this.intent.getSerializableExtra("data");
        Log.d(TAG, "onResume *** " + pojo);
        // A close status of "1" hides the add-notes button. The close reply in addWorkOrderNotes
        // writes this status from for_qa.
        if (pojo.getCloseStaus().equals("1")) {
            findViewById(R.id.addNotes).setVisibility(View.GONE);
        } else {
            findViewById(R.id.addNotes).setVisibility(View.VISIBLE);
        }
        this.mAdapter = new ticket_notes_adapter(this.context, new ArrayList());
        this.mAdapter.addItem(this.pojo);
        this.notes_list.setAdapter(this.mAdapter);
        page = 1;
        // Set before the first fetch so that scrolling during the page-1 request cannot start a
        // second request.
        loading = true;
        fetch_notes_by_ticket_id(this.storeUserData.getString("client_key"), this.storeUserData.getString("user_key"), this.pojo.getActivityNo());

    }

    @Override
    protected void onPause() {
        super.onPause();
        ((MainApplication) getApplication()).onPause(this);
    }

    /**
     * Rebuilds the notes from the cache for this ticket. Only rows with has_issue 0 are read,
     * newest start time first, and each is appended after the ticket row that onResume already
     * added.
     */
    void fetchDataOffline() {
        List<TblActivityNotesMaster> notes = new Select().from(TblActivityNotesMaster.class)
                .where("activityNo = ? and has_issue = 0"
                        , pojo.getActivityNo())
                .orderBy(" startTime DESC")
                .execute();
        int i = 0;
        for (int count = notes.size(); i < count; i++) {
            GetNotesPojo.Notes newNote = new GetNotesPojo.Notes(new ArrayList<String>(),
                    new ArrayList<String>());
            ArrayList<String> attachImages = new ArrayList<>();
            ArrayList<String> descList = new ArrayList<>();
            TblActivityNotesMaster model = notes.get(i);
            newNote.setNotes(model.notes);
            // The cache stores start time as epoch milliseconds. It is formatted back into the
            // same dd-MM-yyyy HH:mm:ss pattern that fetch_notes_by_ticket_id parses when it saves
            // a server note.
            String startTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                    .format(new Date(model.startTime));
            newNote.setStartTime(startTime);
            newNote.setAddress(model.address);
            newNote.setEndTime(model.endTime);
            newNote.setTotalTime(model.totalTime);
            // mNoteId carries the server note id used for deletion; primaryId carries the local
            // row id.
            newNote.setmNoteId("" + model.note_id);
            newNote.setPrimaryId("" + model.getId());
            // Looks for a required-photo row for this ticket whose description equals the note's
            // whole comma-joined description string.
            TblActivityRequiredPhoto check = new Select().from(TblActivityRequiredPhoto.class)
                    .where("activityNo = ? and description = ?", pojo.getActivityNo(),
                            String.valueOf(model.description))
                    .executeSingle();
            // The note gets no attachments when a matching required-photo row exists, or when no
            // file path is stored.
            if (check != null || model.file_path == null || model.file_path.isEmpty()) {
                newNote.setAttachments(new ArrayList<String>());
                newNote.setPost_attachments_label(new ArrayList<String>());
            } else {
                // Paths and labels are stored comma-joined with a trailing comma. String.split
                // drops the trailing empty entry, so "a.jpg,b.jpg," gives ["a.jpg", "b.jpg"].
                // Labels are read by the same index as paths; a missing label is empty.
                String[] path = model.file_path.split(",");
                String[] description = model.description.split(",");
                for (int j = 0; j < path.length; j++) {
                    attachImages.add(path[j]);
                    descList.add(j < description.length ? description[j] : "");
                }
                newNote.setAttachments(attachImages);
                newNote.setPost_attachments_label(descList);
            }
            Log.d(getClass().getSimpleName(), "fetchDataOffline: === " + newNote.toString());
            // The listener is set on every pass, so it is also in place when the cache holds no
            // notes.
            mAdapter.setClickListner(this);
            mAdapter.addItem(newNote);
        }
    }

    /*
      fetch details by ticket Id using paging
     */
    private void fetch_notes_by_ticket_id(String clientkey, String userKey, String ticketno) {
        // With no connection the cache is shown instead and no request is made. The cache holds
        // every note at once, so a later page adds nothing.
        if (!Utils.isConnectedToInternet(activity)) {
            // Only page 1 reads the cache. A later page returns with loading still true and no
            // reply to clear it, so no further scroll fetch happens offline.
            if (page == 1)
                fetchDataOffline();
            return;
        }
        // Shown for the request and dismissed in both onResponse and onFailure.
        final Dialog dialog = new ApplicationHelper().showProgressDialog(this, false);
        dialog.show();
        // A reply meant for an adapter that a later resume replaced is dropped.
        final ticket_notes_adapter requestedFor = mAdapter;
        RetrofitHelper retrofitHelper = new RetrofitHelper();
        // Arguments are user key, client key, ticket number, page as a string, then the ticket's
        // work order type.
        retrofitHelper.gsonAPI.get_ticket_notes_by_paging(
                storeUserData.getString("user_key"),
                storeUserData.getString("client_key"),
                ticketno,
                page + "",
                pojo.getWo_type()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed only when it is still showing and the activity is not
                // finishing.
                if (dialog != null && dialog.isShowing() && !Edit_ticket.this.isFinishing()) {
                    dialog.dismiss();
                }
                if (requestedFor != mAdapter)
                    return;
                try {
                    // A non-200 status is shown through Utils.showError, and nothing is added to
                    // the list.
                    if (response.code() != 200) {
                        Utils.showError(Edit_ticket.this.activity, response.code());
                    } else {
                        String res = response.body().string();
                        // The body is parsed with Gson into GetNotesPojo. The local name pojo
                        // hides the ticket field here, so the ticket is reached as
                        // Edit_ticket.this.pojo.
                        GetNotesPojo pojo = new Gson().fromJson(new StringReader(res), GetNotesPojo.class);
                        Log.d("fetch_notes", res);
                        if (pojo.getResult().equals("true")) {
                            try {
                                totPage = pojo.getTotalPages();
                                // With totPage 3 and page 1, loading becomes false and scrolling
                                // can fetch page 2. On page 3 it stays true. An empty first page
                                // also keeps it true.
                                if (totPage == page || (pojo.getData().size() == 0 && page == 1))
                                    loading = true;
                                else
                                    loading = false;
                                // Each note is appended to the adapter and then upserted into the
                                // cache, keyed by its server note id.
                                for (int j = 0; j < pojo.getData().size(); j++) {
                                    GetNotesPojo.Notes newNote = pojo.getData().get(j);
                                    mAdapter.addItem(pojo.getData().get(j));
                                    // An existing cache row with the same note id is updated in
                                    // place; otherwise a new row is built.
                                    TblActivityNotesMaster existing = new Select().from(TblActivityNotesMaster.class)
                                            .where("note_id = ? ", newNote.getmNoteId())
                                            .executeSingle();

                                    if (existing == null)
                                        existing = new TblActivityNotesMaster();

                                    existing.notes = newNote.getNotes();
                                    existing.endTime = newNote.getEndTime();
                                    existing.address = newNote.getAddress();
                                    // A non-numeric note id throws here. The inner catch then only
                                    // logs, so the remaining notes of this page are not added and
                                    // the adapter is not notified.
                                    existing.note_id = Long.parseLong(newNote.getmNoteId());
                                    existing.totalTime = newNote.getTotalTime();
                                    existing.activityNo = Edit_ticket.this.pojo.getActivityNo();
                                    String startTime = newNote.getStartTime();
                                    // Parses the server start time in the pattern that
                                    // fetchDataOffline formats back. A text that does not parse
                                    // ends the loop through the same catch.
                                    Date date = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(startTime);
                                    existing.startTime = date.getTime();
                                    String filePaths = "";
                                    String description = "";
                                    // Joins paths and labels, each followed by a comma. Paths
                                    // ["a.jpg","b.jpg"] with labels ["x","y"] give "a.jpg,b.jpg,"
                                    // and "x,y,". Labels are read by attachment index, so a
                                    // shorter label list throws into the inner catch.
                                    if (newNote.getAttachments() != null && newNote.getAttachments().size() > 0) {
                                        int attachmentSize = newNote.getAttachments().size();
                                        for (int i = 0; i < attachmentSize; i++) {
                                            filePaths += newNote.getAttachments().get(i) + ",";
                                            description += newNote.getPost_attachments_label().get(i) + ",";
                                        }
                                    }
                                    existing.file_path = filePaths;
                                    existing.description = description;
                                    // ActiveAndroid inserts the row when new and updates it when
                                    // it came from the lookup above.
                                    existing.save();
                                }


                                mAdapter.setClickListner(Edit_ticket.this);
                                mAdapter.notifyDataSetChanged();
                                // The adapter's setLoaded runs 3000 ms later on the main thread,
                                // where Retrofit on Android delivers this callback.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.setLoaded();
                                    }
                                }, 3000);
                                // The scroll listener is attached only on a page-1 reply. Later
                                // pages reuse the one already attached.
                                if (page == 1) {
                                    notes_list.addOnScrollListener(scrollListner);
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A result other than "true" shows the server's message and leaves
                            // loading as it was.
                            new ApplicationHelper(Edit_ticket.this.activity);
                            ApplicationHelper.showValidationMessage(Edit_ticket.this,
                                    pojo.getMessage());
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    new ApplicationHelper().showDialog(Edit_ticket.this,
                            e1.toString(),
                            null, null, "OK", null);
                } catch (Exception e) {
                    e.printStackTrace();
                    new ApplicationHelper().showDialog(Edit_ticket.this,
                            e.toString(),
                            null, null, "OK", null);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Known network exceptions map to fixed texts. Any other Exception shows its own
                // message, and a Throwable that is not an Exception leaves the message null.
                String strMessage = null;
                if (t instanceof NetworkErrorException || t instanceof SocketTimeoutException
                        || t instanceof ConnectException)
                    strMessage = "Please check your internet connection and try later";
                else if (t instanceof ParseException)
                    strMessage = "Parsing error! Please try again after some time!!";
                else if (t instanceof TimeoutException)
                    strMessage = "Connection TimeOut! Please check your internet connection.";
                else if (t instanceof UnknownHostException)
                    strMessage = "Please check your internet connection and try later";
                else if (t instanceof Exception) {
                    strMessage = t.getMessage();
                }
                // Dismissed without the finishing check used in onResponse.
                dialog.dismiss();
                new ApplicationHelper().showDialog(Edit_ticket.this,
                        strMessage,
                        null, null, "OK", null);
            }
        });


    }

    /**
     * Shows a non-cancelable message with a single Ok button that runs the given listener.
     */
    private void showCustomDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this.activity)
                .setMessage(message)
                .setPositiveButton("Ok", onClickListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Returns the subset of wanted that hasPermission reports as not granted. The lists are raw,
     * so each element is cast to String.
     */
    private ArrayList findUnAskedPermissions(ArrayList wanted) {
        ArrayList result = new ArrayList();
        for (Object i : wanted) {
            String perm = (String) i;
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }
        return result;
    }

    /**
     * Below API 23 every permission counts as granted. From API 23 on, checkSelfPermission
     * decides.
     */
    private boolean hasPermission(String permission) {
        if (usesRuntimePermissions()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
        return true;
    }

    private boolean usesRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Only ALL_PERMISSIONS_RESULT is handled. Request code 1 returns whatever the grant result is.
     */
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                return;
            case ALL_PERMISSIONS_RESULT:
                // Each requested permission is checked again rather than read from grantResults.
                // Denied ones are appended to permissionsRejected, which is not cleared here.
                for (Object perm : this.permissionsToRequest) {
                    if (!hasPermission((String) perm)) {
                        this.permissionsRejected.add(perm);
                    }
                }
                if (this.permissionsRejected.size() > 0) {
                    // Only the first rejected permission's rationale flag is consulted. When it is
                    // set, OK requests all rejected permissions again; Cancel does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(String.valueOf(this.permissionsRejected.get(0)))) {
                        showMessageOKCancel("These permissions are mandatory for the application. Please allow access.", new DialogInterface.OnClickListener() {
                            @TargetApi(23)
                            public void onClick(DialogInterface dialog, int which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    Edit_ticket.this.requestPermissions((String[]) Edit_ticket.this.permissionsRejected.toArray(new String[Edit_ticket.this.permissionsRejected.size()]), ALL_PERMISSIONS_RESULT);
                                }
                            }
                        });
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Two-button dialog: OK runs the given listener, and Cancel has no listener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClick) {
        new android.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", onClick).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Only a RESULT_OK reply with data from AddNote is handled. The photo paths it returns
     * are copied onto the ticket held by this screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult====");
        // Only AddNote's request code with RESULT_OK and non-null data is handled; other results
        // are only logged.
        if (resultCode == RESULT_OK && data != null && requestCode == START_ADD_NOTE) {
            Log.d(TAG, "onActivityResult==has address==" + data.hasExtra("address_photo"));
            // Extras are copied only when address_photo is present. Any other photo extra that is
            // absent reads as null and overwrites the ticket's value with null. close_button
            // defaults to 0.
            if (data.hasExtra("address_photo")) {
                String address_photo = data.getStringExtra("address_photo");
                String homePhoto = data.getStringExtra("home_photo");
                String oduPhoto = data.getStringExtra("odu_photo");
                String groundingPhoto = data.getStringExtra("grounding_photo");
                String losPhoto = data.getStringExtra("los_photo");
                String pePhoto = data.getStringExtra("pe_photo");
                String mBondingPhoto = data.getStringExtra("bonding_photo");
                String mCLoseMessage = data.getStringExtra("close_message");
                int mCloseButton = data.getIntExtra("close_button", 0);
                pojo.setMaddressPhoto(address_photo);
                pojo.setmOduPhoto(oduPhoto);
                pojo.setmGroundingPhoto(groundingPhoto);
                pojo.setmLosPhoto(losPhoto);
                pojo.setmPePhoto(pePhoto);
                pojo.setBondingPhoto(mBondingPhoto);
                pojo.setmCloseButton(mCloseButton);
                pojo.setmCloseMessage(mCLoseMessage);

            }
        }
    }

    /**
     * A content URI is resolved by reading the _data column of its first row. A file URI returns
     * its path. Other schemes, an empty result or any query failure give null. The cursor is
     * closed by try-with-resources.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        String[] projection;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            projection = new String[]{"_data"};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }


    /**
     * Sends a closing note for the ticket. Notes and end time are the text "Closed", start time is
     * now in yyyy-MM-dd HH:mm:ss, then location, four "0" fields, the photo_compulsory flag and
     * empty attachment arrays follow. A "true" reply updates the close status and ends this screen
     * through a dialog.
     */
    public void addWorkOrderNotes() {

        long systemTime = System.currentTimeMillis();
        // This pattern differs from the dd-MM-yyyy HH:mm:ss pattern used when notes are cached and
        // read back.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date resultDate = new Date(systemTime);
        RequestBody clientKey = RequestBody.create(MediaType.parse("text/plain"), storeUserData.getString("client_key"));
        RequestBody userKey = RequestBody.create(MediaType.parse("text/plain"), storeUserData.getString("user_key"));
        RequestBody activityNo = RequestBody.create(MediaType.parse("text/plain"), pojo.getActivityNo());
        RequestBody notes = RequestBody.create(MediaType.parse("text/plain"), "Closed");
        RequestBody startTime = RequestBody.create(MediaType.parse("text/plain"), simpleDateFormat.format(resultDate));
        RequestBody endTime = RequestBody.create(MediaType.parse("text/plain"), "Closed");
        RequestBody isCompulsary = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(storeUserData.getInt("photo_compulsory")));
        RequestBody currentAddress;
        RequestBody src_lat;
        RequestBody src_lng;
        RequestBody src_alt;
        // Without a fix, address, latitude, longitude and altitude are all sent as "00".
        if (mLastLocation == null) {
            currentAddress = RequestBody.create(MediaType.parse("text/plain"), "00");
            src_lat = RequestBody.create(MediaType.parse("text/plain"), "00");
            src_lng = RequestBody.create(MediaType.parse("text/plain"), "00");
            src_alt = RequestBody.create(MediaType.parse("text/plain"), "00");
        } else {
            // The address text comes from Utils.getCompleteAddressString for the last fix's
            // coordinates.
            currentAddress = RequestBody.create(MediaType.parse("text/plain"), Utils.getCompleteAddressString(mLastLocation.getLatitude(), mLastLocation.getLongitude(), activity));
            src_lat = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(mLastLocation.getLatitude()));
            src_lng = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(mLastLocation.getLongitude()));
            src_alt = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(mLastLocation.getAltitude()));

        }
        // Both part arrays are empty, so no image or label parts are sent with the close note.
        MultipartBody.Part[] imagesArray = new MultipartBody.Part[]{};
        MultipartBody.Part[] descArray = new MultipartBody.Part[]{};
        final Dialog dialog = new ApplicationHelper().showProgressDialog(this, false);
        dialog.show();
        RetrofitHelper retrofitHelper = new RetrofitHelper();
        // Positional arguments follow the API method's order: keys, ticket number, notes, start
        // time, latitude, longitude, altitude, end time, address, four "0" fields, compulsory
        // flag, labels, images.
        retrofitHelper.gsonAPI.AddWorkOrderNotes(clientKey, userKey, activityNo, notes, startTime, src_lat, src_lng, src_alt, endTime, currentAddress,
                RequestBody.create(MediaType.parse("text/plain"), "0"),
                RequestBody.create(MediaType.parse("text/plain"), "0"),
                RequestBody.create(MediaType.parse("text/plain"), "0"),
                RequestBody.create(MediaType.parse("text/plain"), "0"), isCompulsary, descArray, imagesArray).enqueue(new Callback<ResponseBody>() {

            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                Log.d("TAG", "onResponse: " + response.code());
                if (response.code() != 200) {
                    Utils.showError(activity, response.code());
                } else {
                    try {
                        String res = response.body().string();
                        JSONObject jsonObject = new JSONObject(res);
                        String result = jsonObject.getString("result");
                        Log.d(getClass().getSimpleName(), "onResponse: " + res);
                        // Only a "true" result changes anything. Other results show nothing, and
                        // I/O or JSON errors are only logged.
                        if (result.equals("true")) {
                            JSONObject Odata = jsonObject.getJSONObject("ticket_data");
                            Odata = Odata.getJSONObject("data");
                            // Reads ticket_data.data.for_qa and stores it as the close status.
                            // onResume hides the add-notes button when that value is "1".
                            String for_qa = Odata.getString("for_qa");
                            pojo.setCloseStaus(for_qa);
                            Log.d(getClass().getSimpleName(), "onResponse: api for_qa = " + for_qa + " pojo== " + pojo.getCloseStaus());
                            mAdapter.notifyDataSetChanged();
                            // Yes opens AddNoteAttachments for this ticket and finishes. The
                            // dismiss listener finishes the screen whenever the dialog goes away
                            // without that path having already finished it.
                            ApplicationHelper.showDialog(Edit_ticket.this.activity, "Thanks for using APS Pharma App.\n\nDo you want to add notes ?", "Yes", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(activity, AddNoteAttachments.class)
                                            .putExtra("activity_number", pojo.getActivityNo())
                                            .putExtra("name", pojo.getCustomerName()));
                                    Edit_ticket.this.finish();
                                }
                            }, "No", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (!Edit_ticket.this.isFinishing()) {

                                        Edit_ticket.this.finish();
                                    }
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

                dialog.dismiss();
                // Same mapping as the fetch failure, except that the fallback is an empty string
                // instead of null.
                String strMessage = "";

                if (t instanceof NetworkErrorException || t instanceof SocketTimeoutException || t instanceof ConnectException)
                    strMessage = "Please check your internet connection and try later";
                else if (t instanceof ParseException)
                    strMessage = "Parsing error! Please try again after some time!!";
                else if (t instanceof TimeoutException)
                    strMessage = "Connection TimeOut! Please check your internet connection.";
                else if (t instanceof UnknownHostException)
                    strMessage = "Please check your internet connection and try later";
                else if (t instanceof Exception) {
                    strMessage = t.getMessage();
                }
                new ApplicationHelper().showDialog(Edit_ticket.this, strMessage, null, null, "OK", null);


            }
        });
    }


    /**
     * The shared progress dialog is dismissed when the screen is stopped but not finishing.
     * onDestroy covers the finishing case. The location client connects again in onStart.
     */
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            Utils.dismissProgress();
        }
        if (mGoogleApiClient != null) {
            // Pairs with connect in onStart.
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses the shared progress shown through Utils.showProgress when the window is
        // detached.
        Utils.dismissProgress();
    }

    protected void onDestroy() {
        super.onDestroy();
        Utils.dismissProgress();
        // Pairs with registerReceiver in onCreate. Removing it would leak the receiver.
        unregisterReceiver(this.myReceiver);

    }

    public void onClick(View view) {
        // Every click routed here only posts the bare event; no view id is acted on.
        EventBus.getDefault().post(new Object());
        switch (view.getId()) {

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Deletes a note on the server, and only while online. After confirmation, a successful reply
     * removes the note's cached rows and its adapter row. A failed request shows the error text.
     */
    @Override
    public void clickListner(final GetNotesPojo.Notes item) {
        if (!Utils.isConnectedToInternet(context)) {
            Utils.showAlert(activity, "It works only when online");
            return;
        }
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the shared progress from Utils, which onStop, onDetachedFromWindow and
                // onDestroy also dismiss.
                Utils.showProgress(Edit_ticket.this);
                new RetrofitHelper().gsonAPI.remove_notes(storeUserData.getString("client_key"),
                        storeUserData.getString("user_key"),
                        item.getmNoteId(),
                        pojo.getActivityNo()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Utils.dismissProgress();
                        if (response.code() != 200) {
                            Utils.showError(activity, response.code());
                        } else {
                            try {
                                String res = response.body().string();
                                JSONObject jsonObject = new JSONObject(res);
                                String result = jsonObject.getString("result");
                                if (result.equals("true")) {
                                    // Removes every cached row with this note id so that an
                                    // offline rebuild no longer shows the note.
                                    new Delete().from(TblActivityNotesMaster.class)
                                            .where("note_id = ?", item.getmNoteId())
                                            .execute();
                                    Utils.showAlert(activity, getResources().getString(R.string.msg_delete_note_success), new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // The row is removed right after the success alert is shown,
                                    // without waiting for the alert to close.
                                    mAdapter.remove(item);

                                } else {
                                    new ApplicationHelper(activity);
                                    ApplicationHelper.showValidationMessage(activity, jsonObject.getString("message"));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Utils.dismissProgress();
                        Utils.showAlert(Edit_ticket.this, t.getMessage());
                    }
                });
                // The confirmation dialog closes as soon as the request is queued, before any
                // reply.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.confirm_delete));
        alertDialog.setMessage(getString(R.string.confirm_delete_note));
        alertDialog.show();
    }

    @Override
    public void editCase(MyTicketsPojo.Data item) {
        EventBus.getDefault().post(new Object());
        Intent intent = new Intent(activity, AddActivity.class);
        intent.putExtra("ticket_type", "my_tickets");
        intent.putExtra("editData", item);
        startActivity(intent);
    }

    @Override
    public void closeCase(MyTicketsPojo.Data item) {
        EventBus.getDefault().post(new Object());
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Utils.checkPermission(activity) && Utils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION
                        , Edit_ticket.this)) {
                    if (mLastLocation == null) {
                        Utils.showAlert(activity
                                , getString(R.string.msg_location_not_found)
                                , new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        addWorkOrderNotes();
                                    }
                                });
                    } else {
                        addWorkOrderNotes();
                    }
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        // The message uses this screen's ticket number, and addWorkOrderNotes also sends that
        // ticket.
        alertDialog.setMessage("You are closing Case #" + pojo.getActivityNo());
        alertDialog.show();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The location calls below need the fine location permission, so nothing is requested
        // without it.
        if (!Utils.checkPermission(this) || !Utils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION, this))
            return;
        // The last known fix may be null. mLastLocation is then filled by the first update, if one
        // arrives.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        final LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are asked for every 30 s and at most every 5 s. The listener removes itself
        // after the first fix, so each connection takes only one update.
        mLocationRequest.setInterval(30 * 1000);
        mLocationRequest.setFastestInterval(5 * 1000);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                mLocationRequest,
                new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        mLastLocation = location;
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                    }
                });
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects immediately after a suspension so that location can still be fetched.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the key event to the view's normal handling.
        EventBus.getDefault().post(new Object());
        return false;
    }

    @Override
    public void viewPdf(String url) {
        EventBus.getDefault().post(new Object());
        Intent intent = new Intent(activity, PdfViewerActivity.class);
        intent.putExtra(Constants.pdfUrl, url);
        startActivity(intent);

    }

    @Override
    public void viewRec(String url) {
        // Opens an attachment with ACTION_VIEW. Anchor markup that uses double-quoted href is
        // rewritten to single quotes. For example, <a href="x"> becomes <a href='x'>. Any failure,
        // such as having no app to handle the intent, is only logged.
        EventBus.getDefault().post(new Object());
        try {
            Log.d(getClass().getSimpleName(), "onClick: url1 " + url);
            if (url.contains("href=\"")) {
                url = url.replace("href=\"", "href='");
            }
            if (url.contains("\">")) {
                url = url.replace("\">", "'>");
            }
            Log.d(getClass().getSimpleName(), "onClick: " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Text containing "http" is opened as a URI. Anything else is treated as a local file
            // path and turned into a content URI through AddNote.getImageContentUri.
            if (url.contains("http")) {
                intent.setData(Uri.parse(url));
            } else {
                Uri path = AddNote.getImageContentUri(activity, new File(url));
                Log.d(getClass().getSimpleName(), "onClick: url = " + url + "\n path = " + path);
                intent.setData(path);
            }

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles "photo_update" broadcasts. For this ticket, it reloads the required-photo rows and
     * copies each file path onto the ticket field whose photoType entry matches the row's
     * description.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String activityNum = intent.getStringExtra("activity_number");
            // Broadcasts for any other ticket number are ignored.
            if (activityNum.equals(pojo.getActivityNo())) {
                List<TblActivityRequiredPhoto> photosList = new Select().from(TblActivityRequiredPhoto.class)
                        .where("activityNo = ?", pojo.getActivityNo())
                        .execute();
                for (int i = 0; i < photosList.size(); i++) {
                    TblActivityRequiredPhoto photoModel = photosList.get(i);
                    // Descriptions are compared case-insensitively with photoType entries 0 and 2
                    // through 6. Entry 1 maps to no field here.
                    if (photoModel.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[0])) {
                        pojo.setMaddressPhoto(photoModel.filePath);
                    } else if (photoModel.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[2])) {
                        pojo.setmOduPhoto(photoModel.filePath);
                    } else if (photoModel.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[3])) {
                        pojo.setmGroundingPhoto(photoModel.filePath);
                    } else if (photoModel.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[4])) {
                        pojo.setmLosPhoto(photoModel.filePath);
                    } else if (photoModel.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[5])) {
                        pojo.setmPePhoto(photoModel.filePath);
                    } else if (photoModel.description.equalsIgnoreCase(getResources().getStringArray(R.array.photoType)[6])) {
                        pojo.setBondingPhoto(photoModel.filePath);
                    }
                }
                // Puts the updated ticket back into the adapter's ticket row.
                mAdapter.setItem(pojo);

                try {
                    // findViewById on the list returns the first matching view in its hierarchy.
                    // Each view's tag is set to the new path, so that row sees the change without
                    // a rebind. A missing view throws and is only logged.
                    notes_list.findViewById(R.id.url_address).setTag(pojo.getMaddressPhoto());
                    notes_list.findViewById(R.id.url_odu).setTag(pojo.getmOduPhoto());
                    notes_list.findViewById(R.id.url_grounding).setTag(pojo.getmGroundingPhoto());
                    notes_list.findViewById(R.id.url_los).setTag(pojo.getmLosPhoto());
                    notes_list.findViewById(R.id.url_poe).setTag(pojo.getmPePhoto());
                    notes_list.findViewById(R.id.url_bonding).setTag(pojo.getBondingPhoto());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
