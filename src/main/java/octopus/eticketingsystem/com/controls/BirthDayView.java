/*
 * The constructor inflates the layout, sets the wheel ranges and starts on today through
 * setBirthdate. A change on the year or month wheel reruns updateDays, which resets the day
 * wheel's maximum. getBirthDate reads the three wheel values back as they stand.
 */
package octopus.eticketingsystem.com.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.databinding.LayoutBirthdayBinding;

/**
 * A date of birth picked with three wheels (layout_birthday): year, month and day, starting on
 * today. The day wheel follows the length of the chosen month.
 */
public class BirthDayView extends LinearLayout {
    private final LayoutBirthdayBinding binding;

    public BirthDayView(Context context) {
        this(context, null);
    }

    public BirthDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot false, the inflated layout is added by addView and then bound, so the
        // binding maps its wheels.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_birthday, this, false);
        addView(root);
        binding = LayoutBirthdayBinding.bind(root);
        Calendar today = Calendar.getInstance();
        // Years run from 1900 to the current year. Wrapping is off, so the wheel does not jump
        // from the current year back to 1900.
        binding.yearPicker.setMinValue(1900);
        binding.yearPicker.setMaxValue(today.get(Calendar.YEAR));
        binding.yearPicker.setWrapSelectorWheel(false);
        binding.monthPicker.setMinValue(1);
        binding.monthPicker.setMaxValue(12);
        // getShortMonths returns 13 entries for the Gregorian calendar, and setDisplayedValues
        // needs one label per value, so the array is cut to the 12 months.
        binding.monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols(Locale.getDefault()).getShortMonths(), 12));
        // The day wheel's maximum is set later by updateDays, not here.
        binding.dayPicker.setMinValue(1);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        // The day wheel gets no listener, because the day does not change a month's length.
        binding.yearPicker.setOnValueChangedListener(monthLength);
        binding.monthPicker.setOnValueChangedListener(monthLength);
        setBirthdate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    private void updateDays() {
        Calendar month = Calendar.getInstance();
        // clear drops the time and current day, so set builds the first of the chosen month; the
        // wheel's month is 1-based and Calendar's is 0-based, hence the minus 1.
        month.clear();
        month.set(binding.yearPicker.getValue(), binding.monthPicker.getValue() - 1, 1);
        // This gives 29 for February in a leap year and 28 otherwise. NumberPicker clamps a larger
        // current day to the new maximum, so 31 becomes 30 on a move to April.
        binding.dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * month is 1-based (4 is April).
     */
    public void setBirthdate(int year, int month, int day) {
        // NumberPicker clamps out-of-range values, so a year below 1900 shows as 1900.
        binding.yearPicker.setValue(year);
        binding.monthPicker.setValue(month);
        // updateDays runs before the day is set; setting the day first could clamp it to the old
        // maximum, for example 31 under a 30-day month.
        updateDays();
        binding.dayPicker.setValue(day);
    }

    /**
     * The picked date as yyyy-MM-dd.
     */
    public String getBirthDate() {
        // Locale.US keeps the digits ASCII on any device locale; month 4 and day 7 are written as
        // 04 and 07.
        return String.format(Locale.US, "%04d-%02d-%02d", binding.yearPicker.getValue(), binding.monthPicker.getValue(), binding.dayPicker.getValue());
    }
}
