/*
 * Holds a timezone code and display name; toString returns only the name, so any widget that
 * renders items through toString shows the name rather than the code.
 */
package octopus.eticketingsystem.com.modal;

public class GlobalArrayModel {
    String timezone_code,timezone_name;

    public String getTimezone_code() {
        return timezone_code;
    }

    public void setTimezone_code(String timezone_code) {
        this.timezone_code = timezone_code;
    }

    public String getTimezone_name() {
        return timezone_name;
    }

    public void setTimezone_name(String timezone_name) {
        this.timezone_name = timezone_name;
    }

    @Override
    public String toString() {
       return  timezone_name;

    }

}
