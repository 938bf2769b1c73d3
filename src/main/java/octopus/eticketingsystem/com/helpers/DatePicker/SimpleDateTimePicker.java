/*
 * Shows a dialog that combines a DatePicker and a TimePicker. make stores the title, the initial
 * date and the latest date in the fragment arguments as a CharSequence and two epoch-millisecond
 * longs, and keeps the listener and FragmentManager in plain fields; show then uses that manager.
 * onCreateDialog reads the arguments back to fill both pickers, and OK builds a Date from them for
 * the listener.
 */
package octopus.eticketingsystem.com.helpers.DatePicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import octopus.eticketingsystem.com.R;

/**
 * A dialog with a date picker and a time picker, opened on an initial date, that does not go past
 * a latest date. OK hands the picked date and time to the listener; Cancel only closes.
 */
public class SimpleDateTimePicker extends DialogFragment {
    private static final String TITLE = "title";
    private static final String INITIAL_DATE = "initialDate";
    private static final String MAX_DATE = "maxDate";

    private DateTimePicker.OnDateTimeSetListener listener;
    private FragmentManager fragmentManager;

    /**
     * initialDate and maxDate must not be null, because getTime is called on both.
     */
    public static SimpleDateTimePicker make(CharSequence title, Date initialDate, Date maxDate,
                                            DateTimePicker.OnDateTimeSetListener listener, FragmentManager fragmentManager) {
        SimpleDateTimePicker picker = new SimpleDateTimePicker();
        Bundle args = new Bundle();
        args.putCharSequence(TITLE, title);
        args.putLong(INITIAL_DATE, initialDate.getTime());
        args.putLong(MAX_DATE, maxDate.getTime());
        picker.setArguments(args);
        picker.listener = listener;
        picker.fragmentManager = fragmentManager;
        return picker;
    }

    public void show() {
        show(fragmentManager, "SimpleDateTimePicker");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.date_time_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong(INITIAL_DATE));
        // The limit is set before updateDate moves the picker to the initial date.
        datePicker.setMaxDate(getArguments().getLong(MAX_DATE));
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // HOUR_OF_DAY runs from 0 to 23; for example, 2 p.m. gives 14.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getCharSequence(TITLE))
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        // clear zeroes every field first, so seconds and milliseconds come out as
                        // 0: picking 14:05 yields exactly 14:05:00.000 local time.
                        picked.clear();
                        // DatePicker months are 0-based, like Calendar's, so getMonth is passed
                        // through unchanged.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        // The listener is held only in a field, not in the arguments; when it is
                        // null, OK just closes the dialog.
                        if (listener != null)
                            listener.DateTimeSet(picked.getTime());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
