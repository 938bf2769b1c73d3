/*
 * Parses a list of tickets: the top level holds result and message, and data holds Data entries
 * with customer details, due and schedule dates, work-order type and time, photo and pdf fields,
 * conference details and a close flag with its message. Every Data field starts with a default of
 * "" or 1. The class has an implicit no-argument constructor, which Gson runs first, so any key
 * the JSON leaves out keeps its default. Data is Serializable, so a single ticket can be passed on
 * through Java serialization as one object.
 */
package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MyTicketsPojo {

    /**
     * null, not an empty list, when the reply has no data key.
     */
    @SerializedName("data")
    private ArrayList<Data> mData;

    @SerializedName("result")
    private String mResult;

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<Data> getData() {
        return mData;
    }

    public void setData(ArrayList<Data> mData) {
        this.mData = mData;
    }

    public String getResult() {
        return mResult;
    }

    public void setResult(String mResult) {
        this.mResult = mResult;
    }

    /**
     * Static nested and Serializable with only String and int fields, so it can be written out on
     * its own; any field added later must also be serializable or writing will throw.
     */
    public static class Data
            implements Serializable {


        /**
         * A key the server sends as JSON null still overwrites the empty default with null, so
         * callers can skip the null check only for keys that are absent.
         */
        @SerializedName("activity_no")
        private String mActivityNo="";

        @SerializedName("customer_address")
        private String mCustomerAddress="";

        @SerializedName("customer_name")
        private String mCustomerName="";

        @SerializedName("due_date")
        private String mDueDate="";

        @SerializedName("installation_type")
        private String mInstallationType="";

        @SerializedName("phone_no")
        private String mPhoneNo="";

        /**
         * status is free text here; this class defines no set of allowed values and does no
         * checking.
         */
        @SerializedName("status")
        private String mStatus="";

        /**
         * address_photo maps to maddressPhoto, read through getMaddressPhoto(); most other photo
         * fields use getm... getters, except bonding_photo, which is read through
         * getBondingPhoto().
         */
        @SerializedName("address_photo")
        private String maddressPhoto="";

        @SerializedName("odu_photo")
        private String mOduPhoto="";

        @SerializedName("grounding_photo")
        private String mGroundingPhoto="";

        @SerializedName("los_photo")
        private String mLosPhoto="";

        @SerializedName("pe_photo")
        private String mPePhoto="";

        @SerializedName("bonding_photo")
        private String bondingPhoto="";

        /**
         * Starts at 1, so a ticket whose reply lacks close_button reports 1 from
         * getmCloseButton(); because this is an int, a JSON null also leaves the 1 in place, since
         * Gson skips nulls for primitive fields.
         */
        @SerializedName("close_button")
        private int mCloseButton=1;

        @SerializedName("close_message")
        private String mCloseMessage="";

        @SerializedName("wo_type")
        private String wo_type="";

        @SerializedName("wo_datetime")
        private String wo_datetime="";

        /**
         * prescription_id, schedule_date and wo_datetime are stored as raw text; comparing or
         * sorting by date needs parsing outside this class.
         */
        @SerializedName("prescription_id")
        private String prescription_id="";

        @SerializedName("schedule_date")
        private String schedule_date="";

        /**
         * The JSON key for_qa fills this field, which is read through getCloseStaus(); the Java
         * name differs from the key, so tracing for_qa has to go through this annotation.
         */
        @SerializedName("for_qa")
        private String closeStaus="";

        /**
         * pdf_link and video_recording are kept as plain strings; nothing here parses or checks
         * them.
         */
        @SerializedName("pdf_link")
        private String pdfLink="";

        @SerializedName("video_recording")
        private String videoRecording="";

        /**
         * conference_with and conference_duration are kept as raw strings; no unit or format is
         * applied here.
         */
        @SerializedName("conference_with")
        private String conference_with ="";

        @SerializedName("conference_duration")
        private String conference_duration ="";

        public String getConference_with() {
            return conference_with;
        }

        public void setConference_with(String conference_with) {
            this.conference_with = conference_with;
        }

        public String getConference_duration() {
            return conference_duration;
        }

        public void setConference_duration(String conference_duration) {
            this.conference_duration = conference_duration;
        }

        public String getPdfLink() {
            return pdfLink;
        }

        public void setPdfLink(String pdfLink) {
            this.pdfLink = pdfLink;
        }

        public String getVideoRecording() {
            return videoRecording;
        }

        public void setVideoRecording(String videoRecording) {
            this.videoRecording = videoRecording;
        }

        public String getSchedule_date() {
            return schedule_date;
        }

        public void setSchedule_date(String schedule_date) {
            this.schedule_date = schedule_date;
        }

        public String getPrescription_id() {
            return prescription_id;
        }

        public void setPrescription_id(String prescription_id) {
            this.prescription_id = prescription_id;
        }

        public String getWo_datetime() {
            return wo_datetime;
        }

        public void setWo_datetime(String wo_datetime) {
            this.wo_datetime = wo_datetime;
        }

        public String getWo_type() {
            return wo_type;
        }

        public void setWo_type(String wo_type) {
            this.wo_type = wo_type;
        }

        public String getMaddressPhoto() {
            return maddressPhoto;
        }

        public void setMaddressPhoto(String maddressPhoto) {
            this.maddressPhoto = maddressPhoto;
        }

        public String getCloseStaus() {
            return closeStaus;
        }

        public void setCloseStaus(String closeStaus) {
            this.closeStaus = closeStaus;
        }

        public String getmOduPhoto() {
            return mOduPhoto;
        }

        public void setmOduPhoto(String mOduPhoto) {
            this.mOduPhoto = mOduPhoto;
        }

        public String getmGroundingPhoto() {
            return mGroundingPhoto;
        }

        public void setmGroundingPhoto(String mGroundingPhoto) {
            this.mGroundingPhoto = mGroundingPhoto;
        }

        public String getmLosPhoto() {
            return mLosPhoto;
        }

        public void setmLosPhoto(String mLosPhoto) {
            this.mLosPhoto = mLosPhoto;
        }

        public String getmPePhoto() {
            return mPePhoto;
        }

        public void setmPePhoto(String mPePhoto) {
            this.mPePhoto = mPePhoto;
        }

        public String getBondingPhoto() {
            return bondingPhoto;
        }

        public void setBondingPhoto(String bondingPhoto) {
            this.bondingPhoto = bondingPhoto;
        }

        public int getmCloseButton() {
            return mCloseButton;
        }

        public void setmCloseButton(int mCloseButton) {
            this.mCloseButton = mCloseButton;
        }

        public String getmCloseMessage() {
            return mCloseMessage;
        }

        public void setmCloseMessage(String mCloseMessage) {
            this.mCloseMessage = mCloseMessage;
        }

        public String getActivityNo() {
            return mActivityNo;
        }

        public void setActivityNo(String mActivityNo) {
            this.mActivityNo = mActivityNo;
        }

        public String getCustomerAddress() {
            return mCustomerAddress;
        }

        public void setCustomerAddress(String mCustomerAddress) {
            this.mCustomerAddress = mCustomerAddress;
        }

        public String getCustomerName() {
            return mCustomerName;
        }

        public void setCustomerName(String mCustomerName) {
            this.mCustomerName = mCustomerName;
        }

        public String getDueDate() {
            return mDueDate;
        }

        public void setDueDate(String mDueDate) {
            this.mDueDate = mDueDate;
        }

        public String getInstallationType() {
            return mInstallationType;
        }

        public void setInstallationType(String mInstallationType) {
            this.mInstallationType = mInstallationType;
        }

        public String getPhoneNo() {
            return mPhoneNo;
        }

        public void setPhoneNo(String mPhoneNo) {
            this.mPhoneNo = mPhoneNo;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String mStatus) {
            this.mStatus = mStatus;
        }

    }
}
