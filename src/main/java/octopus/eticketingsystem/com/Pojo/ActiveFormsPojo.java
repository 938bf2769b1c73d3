/*
 * Models a JSON reply that Gson fills by matching each @SerializedName key to a field: a list of
 * forms, each holding an id and a name, plus message, result and error values. Nothing here checks
 * or converts values; the getters return exactly what was parsed.
 */
package octopus.eticketingsystem.com.Pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ActiveFormsPojo {

    @SerializedName("data")
    private ArrayList<Data> mData;

    public ArrayList<Data> getData() {
        return mData;
    }

    public void setData(ArrayList<Data> mData) {
        this.mData = mData;
    }

    @SerializedName("message")
    private String mMessage;

    @SerializedName("result")
    private String mResult;

    /**
     * Boxed Long, so a reply without an error key leaves this null rather than 0, and unboxing it
     * into a long would then throw.
     */
    @SerializedName("error")
    private Long mError;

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


    public class Data {

        @SerializedName("form_id")
        private String mFormId;

        public String getFormId() {
            return mFormId;
        }

        public void setFormId(String mFormId) {
            this.mFormId = mFormId;
        }

        public String getFormName() {
            return mFormName;
        }

        public void setFormName(String mFormName) {
            this.mFormName = mFormName;
        }

        @SerializedName("form_name")
        private String mFormName;

    }
}
