/*
 * Gson-mapped record for one ticket, in which each field's @SerializedName equals its JSON key, so
 * Gson reads and writes it by those keys. Every value except the notes is kept as a string,
 * including the date-time, priority, status and addresses, so nothing here parses or validates
 * them. A key missing from the JSON leaves its field null. The getters and setters only read and
 * assign, with no checks.
 */
package octopus.eticketingsystem.com.modal;

import com.google.gson.annotations.SerializedName;

import com.google.gson.JsonArray;

public class ticket {
   @SerializedName("ticket_id")
    String ticket_id;
    /**
     * The date and time arrive as text in whatever form the server sends; any comparison or
     * formatting must be done by callers.
     */
    @SerializedName("ticket_date_time")
    String ticket_date_time;
    @SerializedName("site_code")
    String site_code;
    @SerializedName("hotel_name")
    String hotel_name;
    /**
     * guest_user_name and guest_name are separate JSON keys and stay independent; nothing here
     * derives one from the other.
     */
    @SerializedName("guest_user_name")
    String guest_user_name;
    @SerializedName("guest_name")
    String guest_name;
    @SerializedName("last_name")
    String last_name;
    @SerializedName("room")
    String room;
    @SerializedName("contact_no")
    String contact_no;
    @SerializedName("email")
    String email;
    @SerializedName("issue")
    String issue;
    @SerializedName("solution")
    String solution;
    @SerializedName("os")
    String os;
    @SerializedName("server_status")
    String server_status;
    @SerializedName("isp_status")
    String isp_status;
    /**
     * Network details are stored as plain text with no format check.
     */
    @SerializedName("ip_address")
    String ip_address;
    @SerializedName("mac_address")
    String mac_address;
    /**
     * priority, status and severity_level are free strings rather than enums, so an unexpected
     * value from the server is stored unchanged.
     */
    @SerializedName("priority")
    String priority;
    @SerializedName("status")
    String status;
    @SerializedName("recording")
    String recording;
    @SerializedName("created_by")
    String created_by;
    @SerializedName("media_type")
    String media_type;
    @SerializedName("severity_level")
    String severity_level;
    @SerializedName("assigned_to")
    String assigned_to;
    /**
     * Kept as Gson's JsonArray rather than a Java list, so callers read notes through that
     * class's own accessors.
     */
    @SerializedName("notes")
    JsonArray notes;

    public String getTicket_id() {
        return ticket_id;
    }

    public void setTicket_id(String ticket_id) {
        this.ticket_id = ticket_id;
    }

    public String getTicket_date_time() {
        return ticket_date_time;
    }

    public void setTicket_date_time(String ticket_date_time) {
        this.ticket_date_time = ticket_date_time;
    }

    public String getSite_code() {
        return site_code;
    }

    public void setSite_code(String site_code) {
        this.site_code = site_code;
    }

    public String getHotel_name() {
        return hotel_name;
    }

    public void setHotel_name(String hotel_name) {
        this.hotel_name = hotel_name;
    }

    public String getGuest_user_name() {
        return guest_user_name;
    }

    public void setGuest_user_name(String guest_user_name) {
        this.guest_user_name = guest_user_name;
    }

    public String getGuest_name() {
        return guest_name;
    }

    public void setGuest_name(String guest_name) {
        this.guest_name = guest_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getContact_no() {
        return contact_no;
    }

    public void setContact_no(String contact_no) {
        this.contact_no = contact_no;
    }

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getServer_status() {
        return server_status;
    }

    public void setServer_status(String server_status) {
        this.server_status = server_status;
    }

    public String getIsp_status() {
        return isp_status;
    }

    public void setIsp_status(String isp_status) {
        this.isp_status = isp_status;
    }

    public String getIp_address() {
        return ip_address;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public String getMac_address() {
        return mac_address;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRecording() {
        return recording;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getSeverity_level() {
        return severity_level;
    }

    public void setSeverity_level(String severity_level) {
        this.severity_level = severity_level;
    }

    public String getAssigned_to() {
        return assigned_to;
    }

    public void setAssigned_to(String assigned_to) {
        this.assigned_to = assigned_to;
    }

    /**
     * Returns the same JsonArray instance the ticket holds, so changes a caller makes to it show
     * up in this object.
     */
    public JsonArray getNotes() {
        return notes;
    }

    /**
     * Stores the caller's array reference. Passing null leaves the ticket with no notes array, the
     * same as a response without a notes key.
     */
    public void setNotes(JsonArray notes) {
        this.notes = notes;
    }
}
