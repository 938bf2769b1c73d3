/*
 * Collects ticket search filters and, after checking the date pair, opens Overdue_ticket with them
 * as intent extras. The filters are a start and end date from a date picker, a birth date from a
 * dialog, and name and phone fields. Both date fields share one picker callback, DateTimeSet, so
 * each date click first records in flag_click_date which field the result belongs to. The Create
 * click reads every field's text at that moment. onResume and onPause report this activity to
 * MainApplication.
 */
package octopus.eticketingsystem.com.main.user_profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import octopus.eticketingsystem.com.MainApplication;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.controls.BirthDayView;
import octopus.eticketingsystem.com.databinding.SearchActivityBinding;
import octopus.eticketingsystem.com.helpers.DatePicker.DateTimePicker;
import octopus.eticketingsystem.com.helpers.DatePicker.SimpleDateTimePicker;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class Search_ticket extends AppCompatActivity implements DateTimePicker.OnDateTimeSetListener, DialogInterface.OnKeyListener {
    private SearchActivityBinding binding;
    Context context;
    Activity activity;
    StoreUserData storeUserData;
    /**
     * Which field the next DateTimeSet fills: 0 before any date click, 1 for the start date, 2 for
     * the end date. It is never reset, so it keeps the last date field clicked.
     */
    int flag_click_date = 0;
    /**
     * The picker most recently built; a new one replaces it on each date-field click.
     */
    SimpleDateTimePicker simpleDateTimePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.search_activity);
        context= this;
        activity=this;
        storeUserData=new StoreUserData(activity);
        binding.backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        binding.txtUserName.setText("Hello,\n"+storeUserData.getString("PERSON_NAME"));



        binding.date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a bare Object on the default EventBus. The same post comes before the
                // other date, birth-date and search clicks, on first-name edits and on dialog key
                // presses.
                EventBus.getDefault().post(new Object());
                hideKeyboardOnOpenCal();
                flag_click_date = 1;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = new Date();
                    // An empty field opens the picker at the current time; otherwise the field's
                    // yyyy-MM-dd text becomes the starting date. Text that fails to parse throws
                    // into the catch below, so no picker is shown.
                    if (binding.date.getText().length() > 0)
                    {
                        date = sdf.parse(binding.date.getText().toString());
                        System.out.println(date);
                    }


                      // The activity is passed as the set-listener, so the chosen date comes back
                      // through DateTimeSet, which uses flag_click_date to pick the field.
                      simpleDateTimePicker = SimpleDateTimePicker.make(
                            getResources().getString(R.string.lbl_datetime),
                            date,
                            new Date(),
                            Search_ticket.this,
                            getSupportFragmentManager()
                    );

                    simpleDateTimePicker.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        binding.toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Object());
                hideKeyboardOnOpenCal();
                // Same flow as the start date, but flag 2 sends the picked date to toDate.
                flag_click_date = 2;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = new Date();
                    if (binding.toDate.getText().length() > 0)
                    {
                        date = sdf.parse(binding.toDate.getText().toString());
                        System.out.println(date);
                    }


                    simpleDateTimePicker = SimpleDateTimePicker.make(
                            getResources().getString(R.string.lbl_datetime),
                            date,
                            new Date(),
                            Search_ticket.this,
                            getSupportFragmentManager()
                    );

                    simpleDateTimePicker.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        binding.dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Object());
                hideKeyboardOnOpenCal();

                AlertDialog.Builder builder = new AlertDialog.Builder(Search_ticket.this.activity);
                builder.setView(LayoutInflater.from(Search_ticket.this.activity).inflate(R.layout.layout_birthday_dialog,null));
                final Dialog dialog = builder.create();
                dialog.show();

                // Looked up after show() because the inflated layout is attached to the dialog
                // only once it is shown.
                final BirthDayView birthDayView = (BirthDayView) dialog.findViewById(R.id.dob);
                dialog.findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.btOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Copies the BirthDayView's text unchanged into dob; Cancel leaves the
                        // previous value in place.
                        binding.dob.setText(birthDayView.getBirthDate());
                    }
                });

            }
        });


        binding.create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Object());

                // Exactly one filled date is rejected with an alert naming the missing side; both
                // filled or both empty go on to the range check.
                if(!binding.date.getText().toString().isEmpty() && binding.toDate.getText().toString().isEmpty())
                {
                    Utils.showAlert(activity,getResources().getString(R.string.error_msg_blank_end_date));
                    return;
                }else if(!binding.toDate.getText().toString().isEmpty() && binding.date.getText().toString().isEmpty())
                {
                    Utils.showAlert(activity,getResources().getString(R.string.error_msg_blank_start_date));
                    return;
                }else {


                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");



                    Date  date = null;
                    String start_date=binding.date.getText().toString();

                    try {
                        // With both fields empty, parsing the empty start text throws
                        // ParseException, which is only logged, so the search still launches with
                        // no date range.
                        date = sdf.parse(start_date);
                        Date end_date=sdf.parse(binding.toDate.getText().toString());
                        // Compares instants: an end date one day before the start gives a smaller
                        // getTime() and stops with an alert, while equal dates pass.
                        if (end_date.getTime() < date.getTime()) {
                            Utils.showAlert(Search_ticket.this,getString(R.string.error_msg_invalid_date_range));
                            return;
                        }
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }


                }
                // Each filter is sent as the raw field text, so unfilled fields arrive in
                // Overdue_ticket as empty strings; activity_number is always empty from this
                // screen.
                Intent i=new Intent(Search_ticket.this,Overdue_ticket.class);
                i.putExtra("name",getResources().getString(R.string.Search_ticket));
                i.putExtra("ticket_type","search_tickets");
                i.putExtra("activity_number","");
                i.putExtra("start_date",binding.date.getText().toString());
                i.putExtra("end_date",binding.toDate.getText().toString());
                i.putExtra("first_name",binding.edtFirstName.getText().toString());
                i.putExtra("last_name",binding.edtLastName.getText().toString());
                i.putExtra("dob",binding.dob.getText().toString());
                i.putExtra("phone_no",binding.edtPhoneNo.getText().toString());
                startActivity(i);
            }
        });


        binding.edtFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EventBus.getDefault().post(new Object());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Hides the soft keyboard using the focused text field's window token. It checks first name,
     * then last name, and falls back to the phone field when neither has focus.
     */
    private void hideKeyboardOnOpenCal() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if ( findViewById(R.id.edtFirstName).hasFocus())
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.edtFirstName)).getWindowToken(), 0);
        else if ( findViewById(R.id.edtLastName).hasFocus())
            imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.edtLastName)).getWindowToken(), 0);
        else
            imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.edtPhoneNo)).getWindowToken(), 0);
    }

    /**
     * Paired with onPause, so MainApplication is told when this activity comes to the foreground
     * and when it leaves it.
     */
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
    public void DateTimeSet(Date date) {
        // Sends the picked date to a field by flag_click_date and writes it as yyyy-MM-dd, the
        // same pattern the click handlers and Create parse.
        if(flag_click_date == 1) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            binding.date.setText(df.format(date));
        }  else if(flag_click_date == 2) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            binding.toDate.setText(df.format(date));
        } else {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            binding.date.setText(df.format(calendar.getTime()));
        }


    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        Log.d(this.getClass().getSimpleName(), "run onClick: child view ===");
        EventBus.getDefault().post(new Object());
        // Returning false leaves the key unconsumed, so the dialog still handles it normally.
        return false;
    }
}
