/*
 * Parses a list of secondary issues, shaped like the primary-issue reply: error, message and
 * result at the top, and data entries each holding a secondaryissue_id and a secondaryissue text,
 * which Gson fills through their @SerializedName keys.
 */
package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SecondaryIssuesPojo {

    /**
     * int, not Long, so a missing error key gives 0 and cannot be told apart from an explicit 0.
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

    /**
     * null rather than an empty list when data is absent, so iterate only after a null check.
     */
    @SerializedName("data")
    private ArrayList<SecondaryIssues> mData;

    public ArrayList<SecondaryIssues> getData() {
        return mData;
    }

    public void setData(ArrayList<SecondaryIssues> mData) {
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

    public static class SecondaryIssues {

        public String getSecondaryissue_id() {
            return secondaryissue_id;
        }

        public void setSecondaryissue_id(String secondaryissue_id) {
            this.secondaryissue_id = secondaryissue_id;
        }

        @SerializedName("secondaryissue_id")
        private String secondaryissue_id;

        public String getSecondaryissue() {
            return secondaryissue;
        }

        public void setSecondaryissue(String secondaryissue) {
            this.secondaryissue = secondaryissue;
        }

        @SerializedName("secondaryissue")
        private String secondaryissue;

    }


}
