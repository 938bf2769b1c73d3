/*
 * Holds the parsed reply to adding a work note: data, result, message and error values at the top,
 * and a nested work_order_notes object describing the stored note. Gson reads the JSON into these
 * fields by their @SerializedName keys, so a renamed Java field still parses as long as its
 * annotation key stays the same. getWorkOrderNotes() returns null when the reply has no
 * work_order_notes key.
 */
package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddWorkNotesPojo {

    /**
     * Declared as a plain String, so this reply must carry a scalar under data; an array or object
     * there would make Gson's parse fail.
     */
    @SerializedName("data")
    private String mData;

    @SerializedName("result")
    private String mResult;

    @SerializedName("work_order_notes")
    private WorkOrderNotes mWorkOrderNotes;

    public String getData() {
        return mData;
    }

    public void setData(String mData) {
        this.mData = mData;
    }

    public Long getError() {
        return mError;
    }

    public void setError(Long mError) {
        this.mError = mError;
    }

    /**
     * Long rather than long, so an absent error key can be told apart from an error value of 0.
     */
    @SerializedName("error")
    private Long mError;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    @SerializedName("message")
    private String mMessage;



    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

    public WorkOrderNotes getWorkOrderNotes() {
        return mWorkOrderNotes;
    }

    public void setWorkOrderNotes(WorkOrderNotes mWorkOrderNotes) {
        this.mWorkOrderNotes = mWorkOrderNotes;
    }

    /**
     * Inner rather than static nested class, so each instance is tied to an enclosing
     * AddWorkNotesPojo; code that builds one directly has to write outer.new WorkOrderNotes().
     */
    public class WorkOrderNotes {

        @SerializedName("activity_no")
        private String mActivityNo;

        /**
         * Stays null, not empty, when the attachments key is missing, so callers must check before
         * iterating.
         */
        @SerializedName("attachments")
        private List<String> mAttachments;

        @SerializedName("created_by")
        private String mCreatedBy;

        @SerializedName("date_created")
        private String mDateCreated;

        /**
         * Coordinates arrive and stay as text; no numeric parsing happens here, so a caller
         * needing numbers must convert them and handle bad values itself.
         */
        @SerializedName("latitude")
        private String mLatitude;

        @SerializedName("longitude")
        private String mLongitude;

        @SerializedName("notes")
        private String mNotes;

        @SerializedName("reason")
        private String mReason;

        /**
         * Start time, total time and creation date are kept as the raw strings from the server,
         * with no format imposed by this class.
         */
        @SerializedName("start_time")
        private String mStartTime;

        @SerializedName("status_desc")
        private String mStatusDesc;

        @SerializedName("total_time")
        private String mTotalTime;

        @SerializedName("tracker")
        private String mTracker;

        public String getActivityNo() {
            return mActivityNo;
        }

        public void setActivityNo(String mActivityNo) {
            this.mActivityNo = mActivityNo;
        }

        public List<String> getAttachments() {
            return mAttachments;
        }

        public void setAttachments(List<String> mAttachments) {
            this.mAttachments = mAttachments;
        }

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

        public String getLatitude() {
            return mLatitude;
        }

        public void setLatitude(String mLatitude) {
            this.mLatitude = mLatitude;
        }

        public String getLongitude() {
            return mLongitude;
        }

        public void setLongitude(String mLongitude) {
            this.mLongitude = mLongitude;
        }

        public String getNotes() {
            return mNotes;
        }

        public void setNotes(String mNotes) {
            this.mNotes = mNotes;
        }

        public String getReason() {
            return mReason;
        }

        public void setReason(String mReason) {
            this.mReason = mReason;
        }

        public String getStartTime() {
            return mStartTime;
        }

        public void setStartTime(String mStartTime) {
            this.mStartTime = mStartTime;
        }

        public String getStatusDesc() {
            return mStatusDesc;
        }

        public void setStatusDesc(String mStatusDesc) {
            this.mStatusDesc = mStatusDesc;
        }

        public String getTotalTime() {
            return mTotalTime;
        }

        public void setTotalTime(String mTotalTime) {
            this.mTotalTime = mTotalTime;
        }

        public String getTracker() {
            return mTracker;
        }

        public void setTracker(String mTracker) {
            this.mTracker = mTracker;
        }

    }
}
