/*
 * Backs a spinner of divisions with one TextView row per entry showing its division text. Unlike
 * the other spinner adapters, it adds no placeholder entry, so position 0 is the first division
 * passed in.
 */
package octopus.eticketingsystem.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import octopus.eticketingsystem.com.Pojo.DivisionPojo;
import octopus.eticketingsystem.com.R;

public class DivisionAdapter extends BaseAdapter {

    private ArrayList<DivisionPojo.Division> divisionArrayList;
    private Context context;

    public DivisionAdapter(Context context, ArrayList<DivisionPojo.Division> divisionArrayList) {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so later edits to that list show up
        // after notifyDataSetChanged.
        this.divisionArrayList = divisionArrayList;
    }

    @Override
    public int getCount() {
        return divisionArrayList.size();
    }

    @Override
    public DivisionPojo.Division getItem(int i) {
        return divisionArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses convertView when one is given and inflates only for new rows. The layout root
        // must be a TextView for the cast below to succeed.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_item, null);
        }
        DivisionPojo.Division division = getItem(i);
        ((TextView) view).setText(division.getDivision());
        return view;
    }
}
