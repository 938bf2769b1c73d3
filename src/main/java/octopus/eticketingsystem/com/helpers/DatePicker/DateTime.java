package octopus.eticketingsystem.com.helpers.DatePicker;

import java.util.Date;

/**
 * A date and time picked with SimpleDateTimePicker.
 */
public class DateTime {
    private final Date date;

    public DateTime(Date date) {
        this.date = date;
    }
}
