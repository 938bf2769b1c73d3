/*
 * Shows a list of tickets fetched from a server and caches each one in local ActiveAndroid tables.
 * The list is either the user's own tickets or a search by customer name, phone and date of birth.
 * onCreate chooses the path from the "ticket_type" extra: when online it calls my_ticket or
 * search_ticket1, and when offline it rebuilds the list from cached TblActivityMaster rows. Both
 * network callbacks turn the loosely typed Gson map into MyTicketsPojo, append it to ticket_list,
 * attach a fresh adapter and upsert one cache row per activity number; my_ticket also stores
 * per-ticket photo paths. The adapter calls back into editClick, viewPdf and viewRec, and several
 * interactions post a bare Object on the default EventBus.
 */
package octopus.eticketingsystem.com.main.user_profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.adapter.my_ticket_adpter;
import octopus.eticketingsystem.com.helpers.ExceptionHandler;
import octopus.eticketingsystem.com.helpers.TblActivityMaster;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.helpers.TblActivityRequiredPhoto;
import octopus.eticketingsystem.com.main.AddNotes.AddNote;
import octopus.eticketingsystem.com.main.PdfViewr.PdfViewerActivity;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.Constants;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's click listener and as a key listener, so row actions and key presses come
 * back into this activity.
 */
public class Overdue_ticket extends AppCompatActivity implements my_ticket_adpter.ClickListner, View.OnKeyListener {

    /**
     * Static, so one dialog is shared by every instance of this activity; my_ticket reuses it if
     * present, and onDestroy dismisses it and sets it to null.
     */
    private static ProgressDialog progressDialog;
    ImageView backarrow;
    Intent intent;
    Context context;
    Activity activity;
    private my_ticket_adpter mAdapter;
    /**
     * Backing list handed to each new adapter; both network callbacks append with addAll rather
     * than replace, so swipe refresh clears it first to avoid duplicates.
     */
    List<MyTicketsPojo.Data> ticket_list = new ArrayList<>();
    RecyclerView customer_list;
    String ticket_type, property_name, ticket_id, select_Assigned_To;
    StoreUserData storeUserData;
    private TextView tv_emptyView;
    TextView title;
    /**
     * Assigned only in search_ticket1 from the "start_date" and "end_date" extras; my_ticket sends
     * whatever they hold then, which is null until search_ticket1 has run.
     */
    String from_date, to_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ticket);
        backarrow = (ImageView) findViewById(R.id.backarrow);
        context = this;
        activity = this;

        intent = getIntent();
        // getExtras() must be non-null here; an online launch with a ticket_type other than
        // "my_tickets" or "search_tickets" loads nothing.
        ticket_type = intent.getExtras().getString("ticket_type");
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Object());
                // Closes the shared static dialog before finishing, so it is not left attached to
                // an activity that is going away.
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                } else {
                    Log.i("Dialog", "already dismissed 111");
                }
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        storeUserData = new StoreUserData(activity);
        title.setText(intent.getExtras().getString("name"));

        customer_list = (RecyclerView) findViewById(R.id.recycler_view);
        TextView txtUserName = (TextView) findViewById(R.id.txtUserName);
        tv_emptyView = (TextView) findViewById(R.id.txtemptyView);

        // The greeting takes the person name stored in StoreUserData; the name passed through the
        // intent goes to the title instead.
        txtUserName.setText("Hello,\n" + storeUserData.getString("PERSON_NAME"));

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        customer_list.setLayoutManager(manager);

        customer_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(getClass().getSimpleName(), "run: onScrolled1: ");
                EventBus.getDefault().post(new Object());
            }
        });

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL);

        // These extras are the search criteria, used both for the first search and for every swipe
        // refresh; prefix and activity_number are joined into one work order string.
        String activity_number = getIntent().getStringExtra("activity_number");
        String prefix = getIntent().getStringExtra("prefix");
        String first_name = getIntent().getStringExtra("first_name");
        String last_name = getIntent().getStringExtra("last_name");
        String phone_no = getIntent().getStringExtra("phone_no");
        String dob = getIntent().getStringExtra("dob");
        // Examples: last "Doe" and first "Jane" give "Doe,Jane"; last "" and first "Jane" give
        // "Jane"; last "Doe" and first "" stay "Doe".
        String cust_name = last_name;
        // Only a last name keeps it as is; otherwise "last,first" unless only the first name is set
        if (cust_name.isEmpty() && !first_name.isEmpty()) {
            cust_name = first_name;
        } else if (cust_name.isEmpty() || !first_name.isEmpty()) {
            cust_name = cust_name + "," + first_name;
        }
        // cust_name is reassigned above, so it is not effectively final; this final copy is what
        // lets the anonymous refresh listener capture it.
        final String finalCustName = cust_name;

        final SwipeRefreshLayout swipeToRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
        swipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                EventBus.getDefault().post(new Object());
                // The list is cleared and the adapter told at once, because the search callback
                // appends to whatever ticket_list still holds.
                ticket_list.clear();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                // Refresh always goes through search_ticket1 with the launch criteria, whichever
                // ticket_type opened the screen.
                search_ticket1(prefix + activity_number, finalCustName, phone_no, dob);
            }
        });
        customer_list.addItemDecoration(itemDecoration);

        if (Utils.isConnectedToInternet(activity)) {

            if (ticket_type.equals("my_tickets")) {
                my_ticket();
            } else if (ticket_type.equals("search_tickets")) {
                property_name = intent.getExtras().getString("property_name");
                ticket_id = intent.getExtras().getString("ticket_id");
                select_Assigned_To = intent.getExtras().getString("select_Assigned_To");
                // The search is started with the freshly built name; the refresh listener uses the
                // same value through finalCustName.
                search_ticket1(prefix + activity_number, cust_name, phone_no, dob);
            }
        } else {
            // Offline path: every cached TblActivityMaster row becomes a list item, no matter
            // which ticket_type was requested.
            List<TblActivityMaster> nodes = new Select().from(TblActivityMaster.class).
                    execute();
            for (int i = 0; i < nodes.size(); i++) {
                TblActivityMaster activity = nodes.get(i);
                MyTicketsPojo.Data data = new MyTicketsPojo.Data();
                data.setActivityNo(activity.activityNo);
                data.setCustomerAddress(activity.address);
                // The online paths save the ticket's wo_datetime into the address column, so the
                // value read back here fills both the address and the date-time fields.
                data.setWo_datetime(activity.address);
                data.setDueDate(activity.dueDate);
                data.setCustomerName(activity.name);
                data.setPhoneNo(activity.phoneNo);
                data.setWo_type(activity.woType);
                data.setmCloseButton(activity.closeButton);
                data.setmCloseMessage(activity.closeMessage);
                ticket_list.add(data);
            }
            mAdapter = new my_ticket_adpter(context, ticket_list);
            customer_list.setAdapter(mAdapter);
            mAdapter.setClickListner(this);
            mAdapter.notifyDataSetChanged();
            // With no cached rows, the empty-state text replaces the RecyclerView.
            if (ticket_list.size() <= 0) {
                tv_emptyView.setVisibility(View.VISIBLE);
                customer_list.setVisibility(View.GONE);
            } else {
                tv_emptyView.setVisibility(View.GONE);
                customer_list.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes and drops the static dialog so a later instance does not reuse one tied to this
        // destroyed activity.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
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

    public void my_ticket() {
        // Creates the shared dialog on first use; otherwise reshows the existing one only if it is
        // hidden, so the same dialog is never shown twice.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        Log.d("TAG", "my_ticket: is photo compulsory = " + storeUserData.getInt("photo_compulsory"));
        // The photo_compulsory preference is stored as an int and sent as its decimal string, for
        // example 1 becomes "1".
        Call<Object> call = Utils.callApi().my_ticket
                (
                        storeUserData.getString("USER_ID"),
                        storeUserData.getString("user_key"),
                        storeUserData.getString("client_key"),
                        storeUserData.getString("vendor_id"), from_date, to_date, String.valueOf(storeUserData.getInt("photo_compulsory")));
        Log.i("datta", storeUserData.getString("USER_ID") + "-" + storeUserData.getString("client_key") + "-"
                + storeUserData.getString("vendor_id") + "-" + from_date + "-" + to_date);

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The dialog is closed first on every response; the isFinishing check skips
                // dismissal while the activity is finishing, when onDestroy handles it.
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
                try {
                    if (response.code() == 200) {

                        // Retrofit with Gson decodes the Object body into a LinkedTreeMap, so
                        // fields are read by key instead of through a typed model.
                        LinkedTreeMap<String, Object> treeMap = (LinkedTreeMap<String, Object>) response.body();
                        // Gson reads untyped JSON numbers as Double, so an error value of 1
                        // arrives as "1.0"; the server message is then shown as an alert.
                        if (treeMap.containsKey("error") && treeMap.get("error").toString().equals("1.0")) {
                            Utils.showAlert(activity, treeMap.get("message").toString());
                        } else {
                            boolean value = treeMap.get("result").toString().equals("true");
                            if (value) {
                                Gson gson = new Gson();
                                // The map is written back to JSON text and parsed again so Gson
                                // can bind it to MyTicketsPojo.
                                String res = gson.toJsonTree(treeMap).toString();
                                ExceptionHandler.appendLog("MyActivity" + res, "APS Pharma");
                                MyTicketsPojo my_ticketsPojo = gson.fromJson(new StringReader(res), MyTicketsPojo.class);
                                Log.d("---------------------", res);
                                ticket_list.addAll(my_ticketsPojo.getData());
                                // Upserts a cache row for every entry in ticket_list, keyed by
                                // activity number: an existing row is updated, otherwise a new one
                                // is created.
                                for (int i = 0; i < ticket_list.size(); i++) {
                                    MyTicketsPojo.Data e = ticket_list.get(i);
                                    TblActivityMaster activity = new Select().from(TblActivityMaster.class).
                                            where("activityNo=?", String.valueOf(e.getActivityNo()))
                                            .executeSingle();
                                    if (activity == null)
                                        activity = new TblActivityMaster();
                                    activity.activityNo = e.getActivityNo();
                                    // The address column holds wo_datetime, which is what the
                                    // offline path in onCreate expects to read back.
                                    activity.address = e.getWo_datetime();
                                    activity.dueDate = e.getDueDate();
                                    activity.name = e.getCustomerName();
                                    activity.phoneNo = e.getPhoneNo();
                                    activity.closeButton = e.getmCloseButton();
                                    activity.closeMessage = e.getmCloseMessage();
                                    activity.woType = e.getWo_type();
                                    activity.save();
                                    // Runs after save(), so the photo rows use the activityNo just
                                    // written to the master row.
                                    storeRequiredPhotos(e, activity.activityNo);
                                }
                                // A new adapter is built for each response, and the listener must
                                // be set again on it.
                                mAdapter = new my_ticket_adpter(context, ticket_list);
                                mAdapter.setClickListner(Overdue_ticket.this);
                                customer_list.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                if (tv_emptyView.getVisibility() == View.VISIBLE) {
                                    tv_emptyView.setVisibility(View.GONE);
                                }
                            } else {
                                // A result other than "true" with no error flag shows the
                                // empty-state text and hides the list.
                                tv_emptyView.setVisibility(View.VISIBLE);
                                customer_list.setVisibility(View.GONE);
                                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    } else {
                        // Any HTTP status other than 200 goes to Utils.showError with that code,
                        // without parsing the body.
                        Utils.showError(Overdue_ticket.this, response.code());
                    }
                } catch (Exception e) {
                    // A null body, a missing "result" key or a failed bind ends here, and is shown
                    // after the dialog is closed.
                    if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                    Utils.showAlert(activity, "Error Occured");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A transport failure only closes the dialog; no message is shown on this path.
                if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Upserts six TblActivityRequiredPhoto rows for one ticket, each keyed by activity number plus
     * a description taken from R.array.photoType at indexes 6, 0, 3, 4, 2 and 5. The array must
     * therefore hold at least seven entries. Each row stores the matching photo path from the
     * ticket data.
     */
    private void storeRequiredPhotos(MyTicketsPojo.Data e, String activityNo) {
        TblActivityRequiredPhoto requiredPhoto = new Select().from(TblActivityRequiredPhoto.class)
                .where("activityNo=? and description=?", String.valueOf(e.getActivityNo()), getResources().getStringArray(R.array.photoType)[6])
                .executeSingle();
        if (requiredPhoto == null) requiredPhoto = new TblActivityRequiredPhoto();
        requiredPhoto.description = getResources().getStringArray(R.array.photoType)[6];
        requiredPhoto.filePath = e.getBondingPhoto();
        requiredPhoto.activityNo = activityNo;
        requiredPhoto.save();

        requiredPhoto = new Select().from(TblActivityRequiredPhoto.class)
                .where("activityNo=? and description=?", String.valueOf(e.getActivityNo()), getResources().getStringArray(R.array.photoType)[0])
                .executeSingle();
        if (requiredPhoto == null) requiredPhoto = new TblActivityRequiredPhoto();
        requiredPhoto.description = getResources().getStringArray(R.array.photoType)[0];
        requiredPhoto.filePath = e.getMaddressPhoto();
        requiredPhoto.activityNo = activityNo;
        requiredPhoto.save();

        requiredPhoto = new Select().from(TblActivityRequiredPhoto.class)
                .where("activityNo=? and description=?", String.valueOf(e.getActivityNo()), getResources().getStringArray(R.array.photoType)[3])
                .executeSingle();
        if (requiredPhoto == null) requiredPhoto = new TblActivityRequiredPhoto();
        requiredPhoto.description = getResources().getStringArray(R.array.photoType)[3];
        requiredPhoto.filePath = e.getmGroundingPhoto();
        requiredPhoto.activityNo = activityNo;
        requiredPhoto.save();

        requiredPhoto = new Select().from(TblActivityRequiredPhoto.class)
                .where("activityNo=? and description=?", String.valueOf(e.getActivityNo()), getResources().getStringArray(R.array.photoType)[4])
                .executeSingle();
        if (requiredPhoto == null) requiredPhoto = new TblActivityRequiredPhoto();
        requiredPhoto.description = getResources().getStringArray(R.array.photoType)[4];
        requiredPhoto.filePath = e.getmLosPhoto();
        requiredPhoto.activityNo = activityNo;
        requiredPhoto.save();

        requiredPhoto = new Select().from(TblActivityRequiredPhoto.class)
                .where("activityNo=? and description=?", String.valueOf(e.getActivityNo()), getResources().getStringArray(R.array.photoType)[2])
                .executeSingle();
        if (requiredPhoto == null) requiredPhoto = new TblActivityRequiredPhoto();
        requiredPhoto.description = getResources().getStringArray(R.array.photoType)[2];
        requiredPhoto.filePath = e.getmOduPhoto();
        requiredPhoto.activityNo = activityNo;
        requiredPhoto.save();

        requiredPhoto = new Select().from(TblActivityRequiredPhoto.class)
                .where("activityNo=? and description=?", String.valueOf(e.getActivityNo()), getResources().getStringArray(R.array.photoType)[5])
                .executeSingle();
        if (requiredPhoto == null) requiredPhoto = new TblActivityRequiredPhoto();
        requiredPhoto.description = getResources().getStringArray(R.array.photoType)[5];
        requiredPhoto.filePath = e.getmPePhoto();
        requiredPhoto.activityNo = activityNo;
        requiredPhoto.save();
    }

    public void search_ticket1(String workOrderNo, String customerName, String mobileNo, String dob) {
        // Looked up here because the layout is not held in a field; the callbacks need it to stop
        // the refresh spinner.
        final SwipeRefreshLayout swipeToRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);

        // Dates are read again from the launch intent on every call and kept in the fields that
        // my_ticket also sends.
        to_date = getIntent().getStringExtra("end_date");
        from_date = getIntent().getStringExtra("start_date");
        // During a swipe refresh the layout's own spinner shows progress, so the global progress
        // indicator is shown only for other calls.
        if (!swipeToRefresh.isRefreshing())
            Utils.showProgress(this);

        Call<Object> call = Utils.callApi().search_my_ticket(
                storeUserData.getString("user_id"),
                storeUserData.getString("client_key"),
                from_date, to_date, customerName, mobileNo, dob, "");


        // Only the log line uses ticket_id and workOrderNo; the request itself takes the dates,
        // name, phone and date of birth.
        Log.i("parameter", from_date + "," + to_date + "," + ticket_id + "," + customerName + "," + mobileNo + "," + workOrderNo + "," + storeUserData.getInt("photo_compulsory"));

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // Progress is cleared before parsing, so an exception below still leaves the
                // indicator dismissed.
                Utils.dismissProgress();
                try {
                    if (response.code() == 200) {

                        LinkedTreeMap<String, Object> treeMap = (LinkedTreeMap<String, Object>) response.body();

                        // The spinner is stopped only when this call came from a swipe refresh.
                        if (swipeToRefresh.isRefreshing()) {
                            swipeToRefresh.setRefreshing(false);
                        }
                        // A missing "result" key throws here and ends in the catch, which shows
                        // the generic alert.
                        if (treeMap.get("result").toString().equals("true")) {

                            Gson gson = new Gson();
                            String res = gson.toJsonTree(treeMap).toString();
                            Log.d("Search1", "onResponse: " + res);
                            MyTicketsPojo my_ticketsPojo = gson.fromJson(new StringReader(res), MyTicketsPojo.class);
                            ticket_list.addAll(my_ticketsPojo.getData());
                            mAdapter = new my_ticket_adpter(context, ticket_list);
                            mAdapter.setClickListner(Overdue_ticket.this);
                            customer_list.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();

                            // On tablets the list switches to a two-column grid; spacing 0 means
                            // the decoration adds no offsets.
                            if (getResources().getBoolean(R.bool.isTablet)) {
                                Log.d(getClass().getSimpleName(), "onCreate: ===== Is Tablet");
                                GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
                                customer_list.setLayoutManager(mLayoutManager);
                                customer_list.addItemDecoration(new GridSpacingItemDecoration(2, 0, true));
                                customer_list.setItemAnimator(new DefaultItemAnimator());
                                customer_list.setAdapter(mAdapter);
                            } else {
                                Log.d(getClass().getSimpleName(), "onCreate: ===== Not A Tablet");
                            }

                            // Same upsert into TblActivityMaster as in my_ticket, keyed by
                            // activity number, but no photo rows are stored here.
                            for (int i = 0; i < ticket_list.size(); i++) {
                                MyTicketsPojo.Data e = ticket_list.get(i);

                                TblActivityMaster activity = new Select().from(TblActivityMaster.class).
                                        where("activityNo=?", String.valueOf(e.getActivityNo()))
                                        .executeSingle();
                                if (activity == null)
                                    activity = new TblActivityMaster();
                                activity.activityNo = e.getActivityNo();
                                activity.address = e.getWo_datetime();
                                activity.dueDate = e.getDueDate();
                                activity.name = e.getCustomerName();
                                activity.phoneNo = e.getPhoneNo();
                                activity.closeButton = e.getmCloseButton();
                                activity.closeMessage = e.getmCloseMessage();
                                activity.woType = e.getWo_type();
                                activity.save();
                            }
                        } else if (Double.parseDouble(treeMap.get("error").toString()) == 1 && ticket_list.isEmpty())
                            tv_emptyView.setVisibility(View.VISIBLE);
                        else {
                            // Reached when the result is not "true" and either the error is not 1
                            // (parsed as a Double, so "1.0" matches) or tickets are already
                            // listed; the server message is shown.
                            ApplicationHelper.showValidationMessage(activity, treeMap.get("message").toString());
                        }
                    } else {
                        // On a non-200 response the spinner is stopped here, because the success
                        // path that stops it is skipped.
                        swipeToRefresh.setRefreshing(false);
                        Utils.showError(Overdue_ticket.this, response.code());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showAlert(activity, "Error Occured");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A transport failure clears both indicators and shows the throwable's message.
                Utils.dismissProgress();
                swipeToRefresh.setRefreshing(false);
                Utils.showAlert(activity, t.getMessage());
            }
        });

    }

    /**
     * Opens Edit_ticket for the tapped ticket. If a note row with note_id '-1' exists for this
     * activity number and the device is online, the alert is shown first and the editor starts
     * only when the alert is dismissed. In every other case the editor opens at once.
     */
    @Override
    public void editClick(MyTicketsPojo.Data data) {
        EventBus.getDefault().post(new Object());
        Intent detail_ticket = new Intent(activity, Edit_ticket.class);
        detail_ticket.putExtra("data", data);
        // limit(1) with executeSingle only checks whether at least one such note row exists.
        TblActivityNotesMaster notesMaster = new Select().
                from(TblActivityNotesMaster.class).
                where("note_id='-1' and activityNo=?", String.valueOf(data.getActivityNo()))
                .limit(1).executeSingle();
        if (notesMaster != null) {
            if (Utils.isConnectedToInternet(activity)) {
                Utils.showAlert(activity, "Offline data uploading").setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        activity.startActivity(detail_ticket);
                    }
                });
            } else {
                activity.startActivity(detail_ticket);
            }
        } else {
            activity.startActivity(detail_ticket);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 111 with RESULT_OK keeps the screen open; the extras it reads are not
        // used further, and any other result finishes the activity.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            String workOrderNo = data.getStringExtra("activity_number");
            String CustName = data.getStringExtra("name");
            String MobileNo = data.getStringExtra("phone_no");
            String Dob = data.getStringExtra("dob");

        } else {
            finish();
        }
    }

    /**
     * Sets per-item offsets for a grid so gaps between columns come out even. Each cell takes a
     * share of the spacing based on its column, using integer division.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        /**
         * spanCount must be non-zero, since getItemOffsets divides by it and takes the position
         * modulo it.
         */
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is the adapter position modulo the span count; for example, position 5
            // with two spans is column 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Example with spanCount 2 and spacing 10: column 0 gets left 10 and right 5, column 1
            // gets left 5 and right 10, so outer edges and the middle gap are all 10 pixels.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only items in the first row get top spacing, so the grid has a top edge without
                // doubling the gap between rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 10 over two spans gives column 0 left 0 and right 5, and
                // column 1 left 5 and right 0, so only the middle gap is 10.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Every row after the first gets top spacing, which separates rows while leaving
                // the top edge flush.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        EventBus.getDefault().post(new Object());
        return false;
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // applyDimension scales dp by the display density, and the result is rounded; for example,
        // 8 dp at density 2.0 gives 16 pixels.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Passes the URL to PdfViewerActivity under the Constants.pdfUrl key.
     */
    @Override
    public void viewPdf(String url) {
        EventBus.getDefault().post(new Object());
        Intent intent = new Intent(activity, PdfViewerActivity.class);
        intent.putExtra(Constants.pdfUrl, url);
        startActivity(intent);
    }

    /**
     * Opens the given value with ACTION_VIEW, either as a web URL or as a local file resolved to a
     * content Uri.
     */
    @Override
    public void viewRec(String url) {
        EventBus.getDefault().post(new Object());

        try {
            Log.d(getClass().getSimpleName(), "onClick: url1 " + url);
            // Double-quoted anchor markup is rewritten to single quotes; for example, <a href="x">
            // becomes <a href='x'>.
            if (url.contains("href=\"")) {
                url = url.replace("href=\"", "href='");
            }
            if (url.contains("\">")) {
                url = url.replace("\">", "'>");
            }
            Log.d(getClass().getSimpleName(), "onClick: " + url);
            Intent intentImage = new Intent(Intent.ACTION_VIEW);
            // Any string containing "http" is parsed as a URI; anything else is treated as a file
            // path and turned into a content Uri through AddNote.
            if (url.contains("http")) {
                intentImage.setData(Uri.parse(url));
            } else {
                Uri uri = AddNote.getImageContentUri(activity, new File(url));
                Log.d(getClass().getSimpleName(), "onClick: url = " + url + "\n path = " + uri);
                intentImage.setData(uri);
            }
            startActivity(intentImage);
        } catch (Exception e) {
            // Errors such as no app able to handle the intent are printed and dropped, so a failed
            // open leaves the screen as it was.
            e.printStackTrace();
        }
    }
}
