/*
 * ActiveAndroid model for TblRequiredPhoto rows. Each row gives the description and file path of a
 * photo tied to an activity number.
 */
package octopus.eticketingsystem.com.helpers;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "TblRequiredPhoto")
public class TblActivityRequiredPhoto extends Model {

    @Column(name = "description")
    public String description;

    @Column(name = "filePath")
    public String filePath;

    /**
     * NOT NULL but not unique, so one activity can have several required-photo rows.
     */
    @Column(name = "activityNo", notNull = true)
    public String activityNo;

    @Override
    public String toString() {
        return "TblActivityRequiredPhoto{" +
                "description='" + description + '\'' +
                ", filePath='" + filePath + '\'' +
                ", activityNo='" + activityNo + '\'' +
                '}';
    }
}
