package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a get_SES_division entry, as DivisionAdapter reads it.
 */
public class DivisionPojo {

    public static class Division {

        @SerializedName("division")
        private String mDivision;

        public String getDivision() {
            return mDivision;
        }
    }
}
