/*
 * Gson fills the fields by their serialized names. The outer object carries the reply's status
 * code, message and result text, and each Department entry carries an id and a name, both kept as
 * strings.
 */
package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of the get_departments response, shaped like PrimaryIssuesPojo.
 */
public class DepartmentPojo {

    /**
     * error has no getter, so callers read the outcome from result and message.
     */
    @SerializedName("error")
    private int error;

    @SerializedName("message")
    private String message;

    @SerializedName("result")
    private String result;

    /**
     * data has no initial value, so it stays null when the reply has no data key, and getData then
     * returns null.
     */
    @SerializedName("data")
    private ArrayList<Department> data;

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    public ArrayList<Department> getData() {
        return data;
    }

    /**
     * Department has setters as well as getters, so entries can also be built or edited outside
     * Gson parsing.
     */
    public static class Department {

        @SerializedName("department_id")
        private String department_id;

        @SerializedName("department_name")
        private String department_name;

        public String getDepartment_id() {
            return department_id;
        }

        public void setDepartment_id(String department_id) {
            this.department_id = department_id;
        }

        public String getDepartment_name() {
            return department_name;
        }

        public void setDepartment_name(String department_name) {
            this.department_name = department_name;
        }
    }
}
