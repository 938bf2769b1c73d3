/*
 * Declares the server endpoints as Retrofit methods. Calling one only builds a Call, and nothing
 * is sent until the caller runs execute or enqueue on it. Most paths are urlPrefix plus an
 * endpoint name, resolved against the base URL of the Retrofit instance that created the proxy.
 * The chat endpoint and the two address lookups use their own relative paths. Form-encoded methods
 * send string fields, and multipart methods send text RequestBody parts alongside file parts. All
 * methods return raw ResponseBody for the caller to parse, except my_ticket and search_my_ticket,
 * which ask the converter for Object.
 */
package octopus.eticketingsystem.com.connection;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface RetrofitAPI {
    /* This interface is the contract for communication between the client and the server.
    This may also be referred to as a client - all this does is create a relationship between
    each defined API endpoint and how the call for it is to be made
    */

    String urlPrefix = "index.php/api_green_v9/";

    @FormUrlEncoded
    @POST(urlPrefix+"AddWorkOrder")
    Call<ResponseBody> AddWorkOrder(
            @Field("client_key") String ClientKey,
            @Field("activity_number") String activity_number,
            @Field("first_name") String first_name,
            @Field("phone_no") String phone_no,
            @Field("wo_date") String wo_date,
            @Field("schedule_date") String schedule_date,
            @Field("org_vendor_id") String org_vendor_id,
            @Field("wo_type") String wo_type,
            @Field("last_name") String last_name,
            @Field("prescription_id") String prescription_id
    );

    @Multipart
    @POST(urlPrefix+"AddWorkOrderNotes")
    Call<ResponseBody> AddWorkOrderNotes(
            @Part("client_key") RequestBody client_key,
            @Part("user_key") RequestBody user_key,
            @Part("activity_number") RequestBody activity_number,
            @Part("notes")RequestBody notes,
            @Part("start_time")RequestBody start_time,
            @Part("latitude")RequestBody latitude,
            @Part("longitude")RequestBody longitude,
            @Part("altitude")RequestBody altitude,
            @Part("status")RequestBody status,
            @Part ("address")RequestBody address,
            @Part ("field_issue")RequestBody field_issue,
            @Part ("primaryissue_id")RequestBody primaryissue_id,
            @Part ("secondaryissue_id")RequestBody secondaryissue_id,
            @Part ("department_id")RequestBody department_id,
            @Part ("photo_compulsory")RequestBody photo_compulsory,
            @Part MultipartBody.Part[] file,
            @Part MultipartBody.Part[] file1);

    @FormUrlEncoded
    @POST(urlPrefix+"EndLiveQC")
    Call<ResponseBody> EndLiveQC(
            @Field("client_key") String clientKey,
            @Field("activity_number") String activity_number,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude,
            @Field("altitude") String altitude,
            @Field("address") String address);

    @FormUrlEncoded
    @POST(urlPrefix+"GetPatientInformationByFirstName")
    Call<ResponseBody> GetPatientInformationByFirstName(
            @Field("client_key") String ClientKey,
            @Field("keyword") String keyword);

    /**
     * Same multipart layout as AddWorkOrderNotes but with a single file part, so one file goes up
     * per call, or none if the part is null.
     */
    @Multipart
    @POST(urlPrefix+"StartLiveQC")
    Call<ResponseBody> StartLiveQC(
            @Part("client_key") RequestBody client_key,
            @Part("activity_number") RequestBody activity_number,
            @Part("latitude") RequestBody latitude,
            @Part("longitude") RequestBody longitude,
            @Part("altitude") RequestBody altitude,
            @Part("address") RequestBody address,
            @Part("live_type") RequestBody live_type,
            @Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST(urlPrefix+"WOisOnBroadcast")
    Call<ResponseBody> WOisOnBroadcast(
            @Field("client_key") String client_key,
            @Field("activity_number") String activity_number);

    /**
     * Only the annotation string reaches the server, so the Java method name can change without
     * affecting the request, while the path spelling get_ticket_summery must stay as written.
     */
    @FormUrlEncoded
    @POST(urlPrefix+"get_ticket_summery")
    Call<ResponseBody> callTicketSummary(
            @Field("user_key") String userKey,
            @Field("client_key") String client_key,
            @Field("start_date") String start_date,
            @Field("end_date") String end_date,
            @Field("vendor_id") String vendor_id);
    @FormUrlEncoded
    @POST(urlPrefix+"ChangeUserPassword")
    Call<ResponseBody> changePassword(
            @Field("user_key") String userKey,
            @Field("client_key") String client_key,
            @Field("current_password") String current_password,
            @Field("new_password") String new_password,
            @Field("confirm_new_password") String confirm_new_password);

    /**
     * A GET with query parameters and no urlPrefix, so reverse.php resolves directly under
     * whatever base URL the creating Retrofit has, and a proxy from CustomBaseURL can point it at
     * another host. A null query argument is dropped from the URL.
     */
    @GET("reverse.php")
    Call<ResponseBody> fetchAddress(@Query("format") String format, @Query("lat") String lat, @Query("lon") String lon, @Query("zoom") String zoom);

    /**
     * Like fetchAddress, this is a relative GET path. latlng is passed through as a single query
     * value, so combining both coordinates into it is the caller's job.
     */
    @GET("geocode/json")
    Call<ResponseBody> getAddress(@Query("latlng") String latlng,@Query("sensor") String sensor);

    @FormUrlEncoded
    @POST(urlPrefix+"get_SES_question")
    Call<ResponseBody> getSESQuestion(@Field("client_key") String client_key);

    @FormUrlEncoded
    @POST(urlPrefix+"get_SES_division")
    Call<ResponseBody> getSESdivision(@Field("client_key") String client_key);

    @FormUrlEncoded
    @POST(urlPrefix+"get_active_forms")
    Call<ResponseBody> get_active_forms(
            @Field("client_key") String client_key,
            @Field("vendor_id") String vendor_id);
    @FormUrlEncoded
    @POST(urlPrefix+"get_departments")
    Call<ResponseBody> get_departments(@Field("client_key") String client_key);

    @FormUrlEncoded
    @POST(urlPrefix+"get_form_questions")
    Call<ResponseBody> get_form_questions(
            @Field("client_key") String client_key,
            @Field("form_id") String form_id);
    @FormUrlEncoded
    @POST(urlPrefix+"get_primary_issues")
    Call<ResponseBody> get_primary_issues(
            @Field("client_key") String client_key,
            @Field("department_id") String department_id);
    @FormUrlEncoded
    @POST(urlPrefix+"get_secondary_issues")
    Call<ResponseBody> get_secondary_issues(
            @Field("client_key") String client_key,
            @Field("primaryissue_id") String primaryissue_id);
    @FormUrlEncoded
    @POST(urlPrefix+"get_ticket_by_id")
    Call<ResponseBody> get_ticket_by_id(
            @Field("user_key") String userKey,
            @Field("client_key") String client_key,
            @Field("ticket_id") String ticket_id);
    @FormUrlEncoded
    @POST(urlPrefix+"get_ticket_notes_by_paging")
    Call<ResponseBody> get_ticket_notes_by_paging(
            @Field("user_key") String userKey,
            @Field("client_key") String client_key,
            @Field("ticket_id") String ticket_id,
            @Field("page") String page,
            @Field("wo_type") String wo_type);
    @FormUrlEncoded
    @POST(urlPrefix+"get_timezone")
    Call<ResponseBody> get_timezone(
            @Field("vendor_id") String userKey);
    /**
     * This path sits outside urlPrefix, so it reaches a different API group under the same base
     * URL. page is sent as a string, as in the other paged call.
     */
    @FormUrlEncoded
    @POST("index.php/api_chat/get_chat")
    Call<ResponseBody> getchat(
            @Field("start_date") String start_date,
            @Field("end_date") String end_date,
            @Field("from_user") String from_user,
            @Field("time_zone") String time_zone,
            @Field("to_user") String to_user,
            @Field("page") String page);
    @FormUrlEncoded
    @POST(urlPrefix+"get_profile")
    Call<ResponseBody> getprofile(
            @Field("user_key") String userKey,
            @Field("client_key") String client_key,
            @Field("user_id") String user_id,
            @Field("vendor_id") String vendor_id);

    /**
     * The password travels as a plain form field in the body, along with app_type and app_version
     * on every login.
     */
    @FormUrlEncoded
    @POST(urlPrefix+"user_login")
    Call<ResponseBody> login(
            @Field("user_id") String user_id,
            @Field("user_password") String user_password,
            @Field("token_id") String token_id,
            @Field("app_type") String app_type,
            @Field("app_version") String app_version);

    /**
     * Declared as Call<Object>, so the converter of the Retrofit this proxy came from decides the
     * result type. With the Gson converter, an untyped JSON object arrives as nested maps and
     * lists rather than as a model class.
     */
    @FormUrlEncoded
    @POST(urlPrefix+"get_my_ticket")
    Call<Object> my_ticket(
            @Field("user_id") String user_id,
            @Field("user_key") String user_key,
            @Field("client_key") String client_key,
            @Field("vendor_id") String vendor_id,
            @Field("start_date") String start_date,
            @Field("end_date") String end_date,
            @Field("photo_compulsory") String photo_compulsory);

    /**
     * The parameter idi is what goes out as notes_id.
     */
    @FormUrlEncoded
    @POST(urlPrefix+"remove_notes")
    Call<ResponseBody> remove_notes(
            @Field("client_key") String ClientKey,
            @Field("user_key") String userKey,
            @Field("notes_id") String idi,
            @Field("activity_number") String activity_number);

    @FormUrlEncoded
    @POST(urlPrefix+"resetpassword")
    Call<ResponseBody> resetForgotPassword(
            @Field("client_key") String ClientKey,
            @Field("user_id") String UserID);

    /**
     * Besides the three fixed fields, every entry of the Question map is added as its own form
     * field, with its value turned into text by Retrofit's string conversion (toString by
     * default). A null key or null value in the map makes Retrofit throw IllegalArgumentException
     * while building the request, instead of skipping the entry.
     */
    @FormUrlEncoded
    @POST(urlPrefix+"save_SES_qa")
    Call<ResponseBody> save_SES_qa(
            @Field("client_key") String client_key,
            @Field("ses_info_id") String ses_info_id,
            @Field("question_ids") String question_ids,
            @FieldMap Map<String, Object> Question);

    /**
     * Also returns Call<Object>. Each search filter is an independent field, and any filter passed
     * as null is left out of the form.
     */
    @FormUrlEncoded
    @POST(urlPrefix+"search_my_ticket")
    Call<Object> search_my_ticket(
            @Field("user_key") String user_key,
            @Field("client_key") String client_key,
            @Field("start_date") String start_date,
            @Field("end_date") String end_date,
            @Field("customer_name") String customer_name,
            @Field("phone_no") String phone_no,
            @Field("date_of_birth") String date_of_birth,
            @Field("activity_number") String activity_number);

    @FormUrlEncoded
    @POST(urlPrefix+"set_vendor")
    Call<ResponseBody> setVendor(
            @Field("user_key") String userKey,
            @Field("client_key") String ClientKey);
    /**
     * The longi argument is sent under the field name long.
     */
    @FormUrlEncoded
    @POST(urlPrefix+"saveSESinfo")
    Call<ResponseBody> submitSESQAForm(
            @Field("client_key") String ClientKey,
            @Field("lat") String lat,
            @Field("long") String longi,
            @Field("tech_name") String tech_name,
            @Field("tech_number") String tech_number,
            @Field("division_id") String division_id);

    /**
     * Each element of the file list is appended as its own part, in list order. The required and
     * attachment question ids go up as single text parts, so any joining of several ids must
     * happen before the call.
     */
    @Multipart
    @POST(urlPrefix+"submit_form_answer")
    Call<ResponseBody> submit_form_answer1(
            @Part("client_key") RequestBody key,
            @Part("form_id") RequestBody form_id,
            @Part("required_question_ids") RequestBody required_question_ids,
            @Part("attachment_question_ids") RequestBody attachment_question_ids,
            @Part List<MultipartBody.Part> file);


    /**
     * Same Java name as FileUploadService.upload, but this one posts to update_profile: profile
     * text parts plus one file part.
     */
    @Multipart
    @POST(urlPrefix+"update_profile")
    Call<ResponseBody> upload(
            @Part("client_key") RequestBody client_key,
            @Part("user_key") RequestBody user_key,
            @Part("user_name") RequestBody user_name,
            @Part("phone") RequestBody phone,
            @Part("email") RequestBody email,
            @Part("user_id") RequestBody user_id,
            @Part MultipartBody.Part file);

    /**
     * The argument named endpoint is sent as the user_id field.
     */
    @FormUrlEncoded
    @POST(urlPrefix+"user_logout")
    Call<ResponseBody> user_logout(
            @Field("user_id") String endpoint);
}
