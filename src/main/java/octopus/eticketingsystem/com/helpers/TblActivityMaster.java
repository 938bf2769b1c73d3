/*
 * ActiveAndroid model for TblActivityMaster, holding one activity's contact, address, work-order,
 * due-date, photo and closing details, mostly as strings.
 */
package octopus.eticketingsystem.com.helpers;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "TblActivityMaster")
public class TblActivityMaster extends Model {
    /**
     * NOT NULL and UNIQUE, so the table can hold at most one row for each activity number.
     */
    @Column(name = "activityNo", notNull = true, unique = true)
    public String activityNo;

    @Column(name = "name")
    public String name;

    @Column(name = "phoneNo")
    public String phoneNo;

    @Column(name = "address")
    public String address;

    @Column(name = "requiredPhotoField")
    public String requiredPhotoField;

    @Column(name = "woType")
    public String woType;

    @Column(name = "dueDate")
    public String dueDate;

    @Column(name = "closeButton")
    public int closeButton;

    @Column(name = "closeMessage")
    public String closeMessage;

    @Column(name = "installationType")
    public String installationType;

}
