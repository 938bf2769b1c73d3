/*
 * Gson maps the JSON keys onto the fields by their serialized names. The outer object gives the
 * result text and a list of Data entries. Each entry holds one patient's id, first and last name,
 * contact number and birth date, all as strings.
 */
package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the GetPatientInformationByFirstName response: the patients whose first name
 * matches the keyword.
 */
public class GetPatientInfo {

    /**
     * result is the raw string from the server; no status code is parsed from it.
     */
    @SerializedName("result")
    private String result;

    @SerializedName("message")
    private String message;

    /**
     * Never null on a new instance: AutoSuggestAdapter counts it before any search has answered.
     */
    @SerializedName("data")
    private ArrayList<Data> data = new ArrayList<>();

    public String getResult() {
        return result;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    /**
     * setData stores the given list as it is, so after setData(null) getData returns null.
     */
    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * Data has getters only, so entries are filled by Gson and read afterwards.
     */
    public static class Data {

        @SerializedName("patient_id")
        private String patientId;

        @SerializedName("first_name")
        private String firstName;

        @SerializedName("last_name")
        private String lastName;

        /**
         * The contact number is a string, so leading zeros and symbols are kept as sent.
         */
        @SerializedName("contact_number")
        private String contactNumber;

        /**
         * yyyy-MM-dd.
         */
        @SerializedName("birth_date")
        private String birthDate;

        public String getPatientId() {
            return patientId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getContactNumber() {
            return contactNumber;
        }

        public String getBirthDate() {
            return birthDate;
        }
    }
}
