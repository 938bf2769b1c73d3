/*
 * Screen that creates a new case or, when started with an "editData" extra, edits an existing one.
 * onCreate fills the form from that extra (or sets today's date), wires the first-name field to a
 * patient lookup that runs on the keyboard's Done action, and checks the form when the add/update
 * button is pressed. A valid form goes to createWorkOrder, which posts it with the stored client
 * key, vendor id and activityNo. On success, the activity number returned by the server goes to
 * search_ticket1, which fetches that ticket and opens either its edit screen or the main screen,
 * then closes this one.
 */
package octopus.eticketingsystem.com.main.AddActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.Pojo.GetPatientInfo;
import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.Pojo.NewActivityPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitHelper;
import octopus.eticketingsystem.com.controls.BirthDayView;
import octopus.eticketingsystem.com.helpers.DatePicker.DateTimePicker;
import octopus.eticketingsystem.com.main.ActivityBase;
import octopus.eticketingsystem.com.main.user_profile.Edit_ticket;
import octopus.eticketingsystem.com.utils.ApplicationHelper;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements DateTimePicker.OnDateTimeSetListener so that a picked date arrives through
 * DateTimeSet.
 */
public class AddActivity extends AppCompatActivity implements DateTimePicker.OnDateTimeSetListener {

    private boolean actAdded = false;
    private AutoCompleteTextView name;
    private TextView date;
    private EditText contactInformation, edtLastName;
    /**
     * Decides how DateTimeSet uses a picked date: 1 writes it to the date field, and any other
     * value resets the field to today.
     */
    int flag_click_date = 0;
    private BirthDayView birthDayView;
    private Activity activity;
    private AutoSuggestAdapter autoSuggestAdapter;
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    private static final long AUTO_COMPLETE_DELAY = 300;
    private boolean onItemselected;
    private Handler handler;
    private StoreUserData storeUserData;
    /**
     * Sent as the activity number in every save request. It stays empty for a new case and holds
     * the edited ticket's number in edit mode, so one AddWorkOrder call serves both create and
     * update.
     */
    private String activityNo = "";
    /**
     * Non-null only when the screen was opened with an "editData" extra. Its presence switches the
     * labels, the button text, the last-name check and the success message to edit mode.
     */
    private MyTicketsPojo.Data intentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        name = (AutoCompleteTextView) findViewById(R.id.edtFirstName);
        date = (TextView) findViewById(R.id.date);
        contactInformation = (EditText) findViewById(R.id.edtPhoneNo);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        birthDayView = (BirthDayView) findViewById(R.id.dob);

        activity = this;
        // getSerializableExtra returns null when the extra is absent, which selects create mode.
        intentData = (MyTicketsPojo.Data) getIntent().getSerializableExtra("editData");
        if (intentData != null) {
            ((TextView) findViewById(R.id.labelDate)).setText(getResources().getString(R.string.discharge_date));
            // The customer name is treated as "Last,First": "Smith,John" gives first name "John"
            // and last name "Smith". A name with no comma goes whole into the first-name field.
            String[] name_split = intentData.getCustomerName().split(",");
            ((TextView) findViewById(R.id.title)).setText("Edit Case");
            date.setText(intentData.getWo_datetime());
            name.setText(name_split[0]);
            if (name_split.length > 1) {
                name.setText(name_split[1]);
                edtLastName.setText(name_split[0]);
            }
            contactInformation.setText(intentData.getPhoneNo());
            if (intentData.getSchedule_date() != null && !intentData.getSchedule_date().isEmpty()) {
                // The schedule date is split on hyphens and the three parts are passed in order as
                // integers. A non-numeric part makes parseInt throw NumberFormatException, and
                // fewer than three parts throws ArrayIndexOutOfBoundsException.
                String[] date_arr = intentData.getSchedule_date().split("-");
                birthDayView.setBirthdate(Integer.parseInt(date_arr[0]), Integer.parseInt(date_arr[1]), Integer.parseInt(date_arr[2]));
            }
            activityNo = intentData.getActivityNo();
            ((EditText) findViewById(R.id.edtPrescriptionId)).setText(intentData.getPrescription_id());
            ((Button) findViewById(R.id.btn_add_activity)).setText("Update");
        } else {
            ((TextView) findViewById(R.id.labelDate)).setText(getResources().getString(R.string.date));
        }

        //setting up our adapter
        autoSuggestAdapter = new AutoSuggestAdapter(this);

        // A threshold of 1 lets the suggestion dropdown show once a single character has been
        // typed.
        name.setThreshold(1);
        name.setAdapter(autoSuggestAdapter);
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Utils.hideKeyboard(activity);
                }
                return false;
            }
        });
        // Copies the chosen patient's names, phone and birth date into the form.
        name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                onItemselected = true;
                GetPatientInfo.Data get_data = autoSuggestAdapter.getObject(pos);
                name.removeTextChangedListener(autoCompleteName);
                edtLastName.setText(get_data.getLastName());
                name.setText(get_data.getFirstName());
                contactInformation.setText(get_data.getContactNumber());
                if (get_data.getBirthDate() != null && !get_data.getBirthDate().isEmpty()) {
                    String[] date = get_data.getBirthDate().split("-");
                    // The birth date is parsed as year, month and day in that order, so
                    // "1980-04-09" becomes 1980, 4, 9.
                    birthDayView.setBirthdate(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                }
                name.addTextChangedListener(autoCompleteName);
            }
        });
        name.addTextChangedListener(autoCompleteName);
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // This listener replaces the one above, so it also hides the keyboard.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || id == EditorInfo.IME_ACTION_DONE)
                    Utils.hideKeyboard(activity);
                // Only the Done action starts the patient lookup with the trimmed first name, and
                // returning true consumes it. A bare Enter key only hides the keyboard and returns
                // false.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    Log.i(getClass().getSimpleName(), "Done pressed");
                    getPatientInfo(name.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        storeUserData = new StoreUserData(this);

        findViewById(R.id.backarrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final Calendar c = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Defaults the date field to today, for example "2024-03-07", when creating a case.
        if (intentData == null)
            date.setText(dateFormat.format(c.getTime()));

        // The checks run in order, and only the first failing one shows an alert. Last name is
        // required only when creating. The phone checks read the untrimmed field text, so any
        // string of at least 10 characters passes, and a 9-digit number is rejected.
        findViewById(R.id.btn_add_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actAdded = true;

                String first_name = name.getText().toString().trim();
                String last_name = ((EditText) findViewById(R.id.edtLastName)).getText().toString().trim();
                String pres_id = ((EditText) findViewById(R.id.edtPrescriptionId)).getText().toString().trim();
                String phone_no = contactInformation.getText().toString().trim();

                if (date.getText().toString().isEmpty()) {
                    Utils.showAlert(AddActivity.this, getString(R.string.alert_empty_date));
                } else if (first_name.isEmpty()) {
                    Utils.showAlert(AddActivity.this, getString(R.string.alert_empty_name));
                } else if (last_name.isEmpty() && intentData == null) {
                    Utils.showAlert(AddActivity.this, getString(R.string.alert_empty_last_name));
                } else if (contactInformation.getText().toString().isEmpty()) {
                    Utils.showAlert(AddActivity.this, "Please Enter Phone Number");
                } else if (contactInformation.getText().toString().length() < 10) {
                    Utils.showAlert(AddActivity.this, "Phone Number must be atleast 10 digits long");
                } else {
                    // Only the trimmed values reach the request. The date and birth date are read
                    // from their views inside createWorkOrder.
                    createWorkOrder(first_name, last_name, phone_no, pres_id);
                }
            }
        });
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

    /**
     * Returns after showing an alert, with no request, when there is no connection. The dialog
     * cannot be cancelled, so the user cannot resubmit while the request is pending.
     */
    private void createWorkOrder(String contact_name, String last_name, String phone_no, String pres_id) {
        if (!Utils.isConnectedToInternet(activity)) {
            Utils.internetAlert(activity);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_loading));
        progressDialog.show();

        // The date field text is sent exactly as shown, in "yyyy-MM-dd" form when it was set by
        // this screen. The empty string fills one parameter in every request.
        new RetrofitHelper().gsonAPI.AddWorkOrder(storeUserData.getString("client_key"), activityNo, contact_name, phone_no, date.getText().toString(),
                birthDayView.getBirthDate(), storeUserData.getString("org_vendor_id"), "", last_name, pres_id)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        // Dismisses only while the dialog is still shown and the activity is not
                        // finishing, so the dialog is not touched after its window is gone.
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                        // Only HTTP 200 bodies are parsed; any other status code goes to
                        // Utils.showError.
                        if (response.code() == 200) {
                            try {
                                String responseString = response.body().string();
                                final NewActivityPojo responseJson = new Gson().fromJson(new StringReader(responseString), NewActivityPojo.class);
                                // The result is compared as the string "true"; any other value
                                // shows the server's message.
                                if (responseJson.getResult().equals("true")) {
                                    String msg = "";
                                    if (intentData != null) {
                                        msg = " Successfully Updated Case.";
                                    } else {
                                        msg = "Successfully Created a New Case.";
                                    }
                                    // The follow-up ticket search starts only after the user
                                    // closes the success alert, using the activity number the
                                    // server returned.
                                    Utils.showAlert(AddActivity.this, msg, new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            search_ticket1(responseJson.getWorkOrder().getActivityNo());
                                        }
                                    });
                                } else {
                                    ApplicationHelper.showValidationMessage(activity, responseJson.getMessage());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Utils.showError(AddActivity.this, response.code());
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
                            progressDialog.dismiss();
                        }
                        Utils.showAlert(AddActivity.this, t.getMessage());
                    }
                });
    }

    /**
     * Its callbacks do nothing. It is attached in onCreate and detached and re-attached around the
     * item-click handler's own setText calls.
     */
    TextWatcher autoCompleteName = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };


    /**
     * Looks up patients whose first name matches the text and loads them into the suggestion
     * dropdown.
     */
    public void getPatientInfo(String patient_name) {

        Utils.showProgress(activity);

        new RetrofitHelper().gsonAPI.GetPatientInformationByFirstName(storeUserData.getString("client_key"), patient_name).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                        Utils.dismissProgress();

                        if (response.code() == 200) {

                            try {
                                String responseString = response.body().string();

                                // An error reply is detected by a substring match on the raw body
                                // before any Gson parse. For example, a body containing "error":1
                                // shows its "message" value, and the return skips the suggestion
                                // update.
                                if (responseString.contains("\"error\":1")) {

                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(responseString);
                                        String msg = json.getString("message");
                                        ApplicationHelper.showValidationMessage(activity, msg);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    return;
                                }
                                // Parsed only after the error check passes. A parse failure or a
                                // missing result lands in the catch below and is only logged.
                                final GetPatientInfo responseJson = new Gson().fromJson(new StringReader(responseString), GetPatientInfo.class);
                                if (responseJson.getResult().equals("true")) {
                                    // Replaces the adapter's whole data set with this reply, so
                                    // earlier suggestions are dropped.
                                    autoSuggestAdapter.setGetPatientInfo(responseJson);
                                    autoSuggestAdapter.notifyDataSetChanged();

                                    for (int i = 0; i < responseJson.getData().size(); i++) {
                                        // tempList keeps first names from every lookup, since
                                        // nothing in this class clears it.
                                        tempList.add(responseJson.getData().get(i).getFirstName());
                                    }
                                    name.setAdapter(autoSuggestAdapter);
                                    // Opens the list at once instead of waiting for typing to
                                    // start filtering.
                                    name.showDropDown();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Utils.showError(AddActivity.this, response.code());
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Utils.dismissProgress();
                        Utils.showAlert(AddActivity.this, t.getMessage());

                    }
                });
    }

    /**
     * With flag_click_date at 1 the picked date is shown in "yyyy-MM-dd" form. Any other value
     * ignores the argument and writes today's date.
     */
    @Override
    public void DateTimeSet(Date date) {
        if (flag_click_date == 1) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            this.date.setText(sdf.format(date));
        } else {
            final Calendar c = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            this.date.setText(dateFormat.format(c.getTime()));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Collects first names from patient lookups; see getPatientInfo.
     */
    private ArrayList<String> tempList = new ArrayList<>();

    /**
     * Fetches the ticket just saved and opens it for editing.
     */
    public void search_ticket1(String ticket_number) {
        Utils.showProgress(AddActivity.this);

        // Only the ticket number is used as a search filter; the five other filters are sent
        // empty, together with the stored user id and client key.
        Utils.callApi().search_my_ticket(storeUserData.getString("user_id"), storeUserData.getString("client_key"),
                "", "", "", "", "", ticket_number).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Utils.dismissProgress();
                try {
                    if (response.code() == 200) {
                        // With Response<Object>, Gson gives the body as a LinkedTreeMap. It is
                        // turned back into JSON text and parsed into MyTicketsPojo to get typed
                        // ticket data.
                        LinkedTreeMap obj = (LinkedTreeMap) response.body();
                        String res = obj.get("result").toString();
                        // When the result is not "true" nothing is shown, and the screen stays
                        // open with the progress already dismissed.
                        if (res.equals("true")) {
                            Gson gson = new Gson();
                            JsonElement jsonElement = gson.toJsonTree(obj);
                            String myResponse = jsonElement.toString();
                            Log.d("Search1", "onResponse: " + myResponse);
                            MyTicketsPojo pojo = gson.fromJson(new StringReader(myResponse), MyTicketsPojo.class);
                            // The first match opens Edit_ticket, and this screen closes. With no
                            // match, the main screen opens on its "Live Session" fragment with the
                            // task cleared.
                            if (pojo.getData().size() > 0) {
                                Intent intent = new Intent(activity, Edit_ticket.class);
                                intent.putExtra("data", (Serializable) pojo.getData().get(0));
                                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                finish();
                            } else {
                                startActivity(new Intent(activity, ActivityBase.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        .putExtra("fragment", "Live Session"));
                                finish();
                            }
                        }
                    } else {
                        Utils.showError(AddActivity.this, response.code());
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Utils.dismissProgress();
                Utils.showAlert(activity, t.getMessage());
            }
        });
    }
}
