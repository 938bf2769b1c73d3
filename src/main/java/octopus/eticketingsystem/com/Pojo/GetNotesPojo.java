/*
 * Parses a paged list of notes: the top level carries result, message and total_pages, and data
 * holds Notes entries with text, author, times, coordinates, address and two lists of attachment
 * strings. Gson fills fields through their @SerializedName keys; an annotation on its own line
 * still applies to the field that follows it. Notes can also be created in code through its
 * two-list constructor, which blanks every text field, whereas entries built by Gson keep null for
 * any absent key.
 */
package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetNotesPojo {

    /**
     * Declared as ArrayList, so callers get the ArrayList Gson fills; it is null when the data key
     * is missing.
     */
    @SerializedName("data")
    private ArrayList<Notes> mData;

    @SerializedName("result")
    private String mResult;

    public ArrayList<GetNotesPojo.Notes> getData() {
        return mData;
    }

    public void setData(ArrayList<GetNotesPojo.Notes> mData) {
        this.mData = mData;
    }

    /**
     * A primitive int, so a reply without total_pages reads as 0 pages rather than null.
     */
    @SerializedName("total_pages")
    private int mTotalPages;

    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

    public int getTotalPages() {
        return mTotalPages;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @SerializedName("message")

    private String message;

    public void setTotalPages(int mTotalPages) {
        this.mTotalPages = mTotalPages;
    }


    /**
     * Static nested, so Gson and other code can create Notes without an enclosing GetNotesPojo.
     */
    public static class Notes {

        @SerializedName("address")
        private String address;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getmNoteId() {
            return mNoteId;
        }

        public void setmNoteId(String mNoteId) {
            this.mNoteId = mNoteId;
        }

        @SerializedName("notes_id")

        private String mNoteId;

        public List<String> getPost_attachments_label() {
            return post_attachments_label;
        }

        public void setPost_attachments_label(List<String> post_attachments_label) {
            this.post_attachments_label = post_attachments_label;
        }

        /**
         * Filled from the attachment_label key; this list and attachments are separate fields, and
         * nothing here checks that their sizes match.
         */
        @SerializedName("attachment_label")

        private List<String> post_attachments_label;

        public List<String> getAttachments() {
            return mAttachments;
        }

        public void setAttachments(List<String> mAttachments) {
            this.mAttachments = mAttachments;
        }

        @SerializedName("attachments")

        private List<String> mAttachments;

        @SerializedName("created_by")
        private String mCreatedBy;

        public String getCreatedBy() {
            return mCreatedBy;
        }

        public void setCreatedBy(String mCreatedBy) {
            this.mCreatedBy = mCreatedBy;
        }

        public String getDateCreated() {
            return mDateCreated;
        }

        public void setDateCreated(String mDateCreated) {
            this.mDateCreated = mDateCreated;
        }

        @SerializedName("date_created")

        private String mDateCreated;

        /**
         * end_time is read as raw text like start_time and total_time; this class derives nothing
         * from the three.
         */
        @SerializedName("end_time")
        private String mEndTime;

        public String getEndTime() {
            return mEndTime;
        }

        public void setEndTime(String mEndTime) {
            this.mEndTime = mEndTime;
        }

        public String getLatitude() {
            return mLatitude;
        }

        public void setLatitude(String mLatitude) {
            this.mLatitude = mLatitude;
        }

        @SerializedName("latitude")

        private String mLatitude;

        public String getLongitude() {
            return mLongitude;
        }

        public void setLongitude(String mLongitude) {
            this.mLongitude = mLongitude;
        }

        @SerializedName("longitude")

        private String mLongitude;

        public String getNotes() {
            return mNotes;
        }

        public void setNotes(String mNotes) {
            this.mNotes = mNotes;
        }

        @SerializedName("notes")

        private String mNotes;


        public String getStartTime() {
            return mStartTime;
        }

        public void setStartTime(String mStartTime) {
            this.mStartTime = mStartTime;
        }

        @SerializedName("start_time")

        private String mStartTime;

        public String getStatusDesc() {
            return mStatusDesc;
        }

        public void setStatusDesc(String mStatusDesc) {
            this.mStatusDesc = mStatusDesc;
        }
        @SerializedName("status_desc")

        private String mStatusDesc;

        public String getTotalTime() {
            return mTotalTime;
        }

        public void setTotalTime(String mTotalTime) {
            this.mTotalTime = mTotalTime;
        }
        @SerializedName("total_time")

        private String mTotalTime;

        public String getTracker() {
            return mTracker;
        }

        public void setTracker(String mTracker) {
            this.mTracker = mTracker;
        }

        @SerializedName("tracker")

        private String mTracker;

        public String getPrimaryId() {
            return primaryId;
        }

        public void setPrimaryId(String primaryId) {
            this.primaryId = primaryId;
        }

        private String primaryId;

        /**
         * Keeps the caller's two list objects themselves, so later changes to them show in this
         * note, and sets every String field, primaryId included, to an empty string so the getters
         * return "" instead of null. Because it is not a no-argument constructor, Gson does not
         * run it when parsing, so parsed Notes do not get these defaults.
         */
        public Notes(ArrayList<String> mAttachments, ArrayList<String> post_attachments_label) {
            this.mAttachments = mAttachments;
            this.post_attachments_label = post_attachments_label;

            this.mCreatedBy = "";
            this.mDateCreated = "";
            this.mEndTime = "";
            this.mLatitude = "";
            this.mLongitude = "";
            this.mNotes = "";
            this.mNoteId = "";
            this.mStartTime = "";
            this.mStatusDesc = "";
            this.mTotalTime = "";
            this.mTracker = "";
            this.address = "";
            this.primaryId = "";
        }


    }


}
