/*
 * Supplies patient records to an auto-complete text field and narrows them as the user types. The
 * constructor keeps two copies of the given list. mOriginalValues stays the complete set, while
 * fullList holds the latest filter result and is what getCount and getItem read. ArrayFilter
 * builds a new list from mOriginalValues in performFiltering, then swaps it into fullList in
 * publishResults and notifies the view.
 */
package octopus.eticketingsystem.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

import octopus.eticketingsystem.com.Pojo.GetPatientInfo;

public class AutoCompleteAdapter extends ArrayAdapter<GetPatientInfo.Data> implements Filterable {

    /**
     * Current visible rows, replaced wholesale by publishResults, so a position refers to the
     * latest filter result and not to the input list.
     */
    private ArrayList<GetPatientInfo.Data> fullList;
    private ArrayList<GetPatientInfo.Data> mOriginalValues;
    private AutoCompleteAdapter.ArrayFilter mFilter;
    private Context context;

    public AutoCompleteAdapter(Activity context, int resource, int textViewResourceId, List<GetPatientInfo.Data> objects) {
        super(context, resource, textViewResourceId, objects);
        fullList = new ArrayList<>();
        mOriginalValues = new ArrayList<>();
        fullList.addAll(objects);
        mOriginalValues.addAll(objects);
        this.context = context;
    }

    public int getCount() {
        return fullList.size();
    }

    public GetPatientInfo.Data getItem(int position) {
        return fullList.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards, so every call returns the same filter
        // instance.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }


    private class ArrayFilter extends Filter {
        private final Object lock = new Object();

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                synchronized (lock) {
                    mOriginalValues = new ArrayList<GetPatientInfo.Data>(fullList);
                }
            }

            // A null or empty constraint returns a copy of every original record, which restores
            // the full list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<GetPatientInfo.Data> list = new ArrayList<GetPatientInfo.Data>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching ignores case and looks for the text anywhere in the first name. Typing
                // "An" becomes "an" and matches both "Joanna" and "Andrew".
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<GetPatientInfo.Data> values = mOriginalValues;
                int count = values.size();

                ArrayList<GetPatientInfo.Data> newValues = new ArrayList<GetPatientInfo.Data>(count);

                for (int i = 0; i < count; i++) {
                    GetPatientInfo.Data item = values.get(i);
                    if (item.getFirstName().toLowerCase().contains(prefixString)) {
                        newValues.add(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                // Filter runs performFiltering off the UI thread and this method on it, so
                // fullList is only swapped here, on the thread where the view reads it.
                fullList = (ArrayList<GetPatientInfo.Data>) results.values;
            } else {
                fullList = new ArrayList<>();
            }
            // Zero matches invalidate the data set, while one or more matches report a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
