package octopus.eticketingsystem.com.helpers.DatePicker;

import java.util.Date;

/**
 * The callback of the date and time picker dialog (SimpleDateTimePicker).
 */
public class DateTimePicker {
    public interface OnDateTimeSetListener {
        void DateTimeSet(Date date);
    }
}
