/*
 * Adapter that feeds patient suggestions to the first-name AutoCompleteTextView from a
 * GetPatientInfo reply, which the screen sets after each lookup. Each row shows the name, contact
 * number and patient id. The filter does not narrow the list by the typed text: it publishes the
 * whole current list again whenever the constraint and the data are non-null.
 */
package octopus.eticketingsystem.com.main.AddActivity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import octopus.eticketingsystem.com.Pojo.GetPatientInfo;
import octopus.eticketingsystem.com.R;

public class AutoSuggestAdapter extends BaseAdapter implements Filterable {

    private GetPatientInfo getPatientInfo;
    private Context context;

    public AutoSuggestAdapter(@NonNull Context context) {
        this.context = context;
        // Starts with a fresh GetPatientInfo so the holder is never null before the first lookup.
        getPatientInfo = new GetPatientInfo();
    }

    public void setGetPatientInfo(GetPatientInfo getPatientInfo) {
        this.getPatientInfo = getPatientInfo;
    }
    @Override
    public int getCount() {
        return getPatientInfo.getData().size();
    }

    @Override
    @Nullable
    public GetPatientInfo.Data getItem(int position) {
        // Positions past the end give null instead of throwing; with three patients, position 3
        // returns null.
        if (getPatientInfo != null && getPatientInfo.getData().size() > position) {
            return getPatientInfo.getData().get(position);
        }
        return null;
    }

    /**
     * Unlike getItem, this indexes the list directly and throws IndexOutOfBoundsException for a
     * position out of range.
     */
    public GetPatientInfo.Data getObject(int position) {
        return getPatientInfo.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates only when there is no row to reuse. Recycled views are filled again below.
            convertView = inflater.inflate(R.layout.layout_patient_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView id = (TextView) convertView.findViewById(R.id.other);

        GetPatientInfo.Data data = getItem(position);
        // A row reads like "Ann Lee-0123456789" above "Id: 42".
        name.setText(data.getFirstName() + " " + data.getLastName() + "-" + data.getContactNumber());
        id.setText("Id: "+data.getPatientId());
        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        Filter dataFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint or missing data leaves count at 0, which publishResults treats
                // as no results.
                if (constraint != null && getPatientInfo != null && getPatientInfo.getData() != null) {
                    filterResults.values = getPatientInfo.getData();
                    filterResults.count = getPatientInfo.getData().size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A count of 0 calls notifyDataSetInvalidated instead of replacing the data.
                if (results != null && results.count > 0) {
                    getPatientInfo.setData((ArrayList<GetPatientInfo.Data>) results.values);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return dataFilter;
    }
}
