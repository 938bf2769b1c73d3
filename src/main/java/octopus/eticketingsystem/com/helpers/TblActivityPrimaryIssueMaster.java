/*
 * ActiveAndroid model for TblPrimaryIssueMaster rows, each a primary issue with its prim_id and
 * the dept_id string it is filed under.
 */
package octopus.eticketingsystem.com.helpers;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Table to store all Primary issues
 */
@Table(name = "TblPrimaryIssueMaster")
public class TblActivityPrimaryIssueMaster extends Model {

    @Column(name = "prim_id")
    public String prim_id;

    @Column(name = "primary_issue")
    public String primary_issue;

    @Column(name = "dept_id")
    public String dept_id;

}
