/*
 * Parses the reply to creating an activity: result, message, error and a scalar data value at the
 * top, and a work_order object with activity number, reason, status, tech id, tracker and tracker
 * timestamp. Gson fills every field by its @SerializedName key; no field has a default, so any
 * absent key reads as null.
 */
package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewActivityPojo {

    /**
     * A String here, unlike the list under data in the list replies, so the server must send a
     * scalar for this key or parsing fails.
     */
    @SerializedName("data")
    private String mData;

    @SerializedName("error")
    private Long mError;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("result")
    private String mResult;

    /**
     * null when the reply carries no work_order, so callers should test it before calling its
     * getters.
     */
    @SerializedName("work_order")
    private WorkOrder mWorkOrder;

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

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

    public WorkOrder getWorkOrder() {
        return mWorkOrder;
    }

    public void setWorkOrder(WorkOrder mWorkOrder) {
        this.mWorkOrder = mWorkOrder;
    }

    /**
     * An inner class, so each WorkOrder belongs to an enclosing NewActivityPojo instance; creating
     * one in code takes outer.new WorkOrder().
     */
    public class WorkOrder
            implements Serializable {

        @SerializedName("activity_no")
        private String mActivityNo;

        @SerializedName("reason")
        private String mReason;

        @SerializedName("status")
        private String mStatus;

        @SerializedName("tech_id")
        private String mTechId;

        @SerializedName("tracker")
        private String mTracker;

        /**
         * The timestamp is kept as the server's text; this class neither parses it nor relates it
         * to the tracker value.
         */
        @SerializedName("tracker_timestamp")
        private String mTrackerTimestamp;

        public String getActivityNo() {
            return mActivityNo;
        }

        public void setActivityNo(String mActivityNo) {
            this.mActivityNo = mActivityNo;
        }

        public String getReason() {
            return mReason;
        }

        public void setReason(String mReason) {
            this.mReason = mReason;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String mStatus) {
            this.mStatus = mStatus;
        }

        public String getTechId() {
            return mTechId;
        }

        public void setTechId(String mTechId) {
            this.mTechId = mTechId;
        }

        public String getTracker() {
            return mTracker;
        }

        public void setTracker(String mTracker) {
            this.mTracker = mTracker;
        }

        public String getTrackerTimestamp() {
            return mTrackerTimestamp;
        }

        public void setTrackerTimestamp(String mTrackerTimestamp) {
            this.mTrackerTimestamp = mTrackerTimestamp;
        }

    }
}
