/*
 * ActiveAndroid model for TblDepartmentMaster rows, each pairing a dept_id string with a
 * department name.
 */
package octopus.eticketingsystem.com.helpers;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Table to store all Department
 */
@Table(name = "TblDepartmentMaster")
public class TblActivityDepartmentMaster extends Model {

    @Column(name = "dept_id")
    public String dept_id;

    @Column(name = "department")
    public String department;

}
