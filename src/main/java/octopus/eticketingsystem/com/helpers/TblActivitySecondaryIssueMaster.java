/*
 * ActiveAndroid model for TblSecondaryIssueMaster rows. Each holds a secondary issue, its sec_id
 * and the prim_id string of the primary issue it falls under.
 */
package octopus.eticketingsystem.com.helpers;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Table to store all Secondary issues
 */
@Table(name = "TblSecondaryIssueMaster")
public class TblActivitySecondaryIssueMaster extends Model {

    @Column(name = "prim_id")
    public String prim_id;

    @Column(name = "secondary_issue")
    public String secondary_issue;

    @Column(name = "sec_id")
    public String sec_id;

}
