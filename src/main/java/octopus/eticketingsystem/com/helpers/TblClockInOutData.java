/*
 * ActiveAndroid model for TblClockInOutData. Each row holds a clock-in and clock-out time, the
 * latitude and longitude at each end, and a distance value, all as strings. The getters and
 * setters only read and write the public fields.
 */
package octopus.eticketingsystem.com.helpers;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Table to store call in out Information
 */

@Table(name = "TblClockInOutData", id = "pid")
public class TblClockInOutData extends Model {

    @Column(name = "clockInOut_id")
    public String clockInOut_id;

    @Column(name = "id")
    public long id;

    /**
     * The date-times are stored as plain strings. Their format depends entirely on the code that
     * writes them.
     */
    @Column(name = "call_in_datetime")
    public String call_in_datetime;

    @Column(name = "call_out_datetime")
    public String call_out_datetime;

    @Column(name = "in_lat")
    public String in_lat;

    @Column(name = "in_long")
    public String in_long;

    @Column(name = "out_lat")
    public String out_lat;

    @Column(name = "out_long")
    public String out_long;

    /**
     * Stored as text, so any arithmetic on the distance needs parsing first.
     */
    @Column(name = "in_out_distance")
    public String in_out_distance;

    /**
     * Setters change only the in-memory field. The row in the table changes only when the model is
     * saved through ActiveAndroid.
     */
    public String getClockInOut_id() {
        return clockInOut_id;
    }

    public void setClockInOut_id(String clockInOut_id) {
        this.clockInOut_id = clockInOut_id;
    }

    public String getCall_in_datetime() {
        return call_in_datetime;
    }

    public void setCall_in_datetime(String call_in_datetime) {
        this.call_in_datetime = call_in_datetime;
    }

    public String getCall_out_datetime() {
        return call_out_datetime;
    }

    public void setCall_out_datetime(String call_out_datetime) {
        this.call_out_datetime = call_out_datetime;
    }

    public String getIn_lat() {
        return in_lat;
    }

    public void setIn_lat(String in_lat) {
        this.in_lat = in_lat;
    }

    public String getIn_long() {
        return in_long;
    }

    public void setIn_long(String in_long) {
        this.in_long = in_long;
    }

    public String getOut_lat() {
        return out_lat;
    }

    public void setOut_lat(String out_lat) {
        this.out_lat = out_lat;
    }

    public String getOut_long() {
        return out_long;
    }

    public void setOut_long(String out_long) {
        this.out_long = out_long;
    }

    public String getIn_out_distance() {
        return in_out_distance;
    }

    public void setIn_out_distance(String in_out_distance) {
        this.in_out_distance = in_out_distance;
    }
}
