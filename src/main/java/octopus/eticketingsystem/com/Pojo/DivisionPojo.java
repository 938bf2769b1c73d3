package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one get_SES_division entry, as DivisionAdapter shows it.
 */
public class DivisionPojo {

    public static class Division {

        @SerializedName("division")
        private String division;

        public String getDivision() {
            return division;
        }
    }
}
