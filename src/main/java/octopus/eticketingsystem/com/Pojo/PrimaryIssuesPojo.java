/*
 * Parses a list of primary issues, each an id and a label, along with error, message and result
 * values; Gson matches fields to JSON keys through @SerializedName, and the getters return them
 * unchanged.
 */
package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PrimaryIssuesPojo {

    /**
     * A primitive int, so a reply with no error key reads as 0, the same as an explicit 0.
     */
    @SerializedName("error")
    private int error;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private ArrayList<PrimaryIssues> mData;

    public ArrayList<PrimaryIssues> getData() {
        return mData;
    }

    public void setData(ArrayList<PrimaryIssues> mData) {
        this.mData = mData;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

    @SerializedName("result")

    private String mResult;

    /**
     * Static nested, so Gson can create entries without an enclosing PrimaryIssuesPojo; ids stay
     * strings, as sent.
     */
    public static class PrimaryIssues {

        public String getPrimaryissue_id() {
            return primaryissue_id;
        }

        public void setPrimaryissue_id(String primaryissue_id) {
            this.primaryissue_id = primaryissue_id;
        }

        @SerializedName("primaryissue_id")
        private String primaryissue_id;

        public String getPrimaryissue() {
            return primaryissue;
        }

        public void setPrimaryissue(String primaryissue) {
            this.primaryissue = primaryissue;
        }

        @SerializedName("primaryissue")
        private String primaryissue;

    }


}
