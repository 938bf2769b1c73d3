/*
 * ActiveAndroid model for TblActivityNotesMaster rows, each a note recorded against an activity. A
 * row holds its timing, location, attached file path, customer details, issue classification and
 * upload flag. toString renders the fields as one line of text.
 */
package octopus.eticketingsystem.com.helpers;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "TblActivityNotesMaster")
public class TblActivityNotesMaster extends Model {
    /**
     * Unlike TblActivityMaster, this column has no unique constraint, so several notes can share
     * one activity number.
     */
    @Column(name = "activityNo")
    public String activityNo;

    @Column(name = "note_id")
    public long note_id;

    /**
     * startTime is stored as a long, while endTime and totalTime are strings. Code that compares
     * or subtracts these values has to convert them itself.
     */
    @Column(name = "startTime")
    public long startTime;

    @Column(name = "endTime")
    public String endTime;

    /**
     * Latitude, longitude and altitude are kept as text. They need parsing before any numeric use.
     */
    @Column(name = "latitude")
    public String latitude;

    @Column(name = "longitude")
    public String longitude;

    @Column(name = "altitude")
    public String altitude;

    @Column(name = "address")
    public String address;

    @Column(name = "totalTime")
    public String totalTime;

    @Column(name = "status")
    public String status;

    @Column(name = "file_path")
    public String file_path;

    @Column(name = "description")
    public String description;

    @Column(name = "is_compulsary_photo")
    public boolean is_compulsary_photo;

    @Column(name = "notes")
    public String notes;

    @Column(name = "customerName")
    public String customerName;

    @Column(name = "dob")
    public String dob;

    @Column(name = "has_issue")
    public boolean has_issue;

    @Column(name = "department")
    public String department;

    @Column(name = "primary_issue")
    public String primary_issue;

    @Column(name = "secondary_issue")
    public String secondary_issue;

    /**
     * A newly built note starts with false here, as every Java boolean field does, until code sets
     * it.
     */
    @Column(name = "is_uploaded")
    public boolean is_uploaded;

    @Override
    public String toString() {
        // customerName and dob are left out of this text, so they do not show up wherever the
        // string is printed or logged.
        return "TblActivityNotesMaster{" +
                "activityNo='" + activityNo + '\'' +
                ", note_id=" + note_id +
                ", startTime=" + startTime +
                ", endTime='" + endTime + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", altitude='" + altitude + '\'' +
                ", address='" + address + '\'' +
                ", totalTime='" + totalTime + '\'' +
                ", status='" + status + '\'' +
                ", file_path='" + file_path + '\'' +
                ", description='" + description + '\'' +
                ", is_compulsary_photo=" + is_compulsary_photo +
                ", notes='" + notes + '\'' +
                ", has_issue=" + has_issue +
                ", department='" + department + '\'' +
                ", primary_issue='" + primary_issue + '\'' +
                ", secondary_issue='" + secondary_issue + '\'' +
                ", is_uploaded=" + is_uploaded +
                '}';
    }
}
