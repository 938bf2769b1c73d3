/*
 * Backs a department spinner. A fixed "Select Department" entry with id "-1" sits at position 0,
 * ahead of the departments passed in. Each row is one TextView showing the name and tagged with
 * the department id, so a selection handler can read the id either from the view or from getItem
 * and test for "-1".
 */
package octopus.eticketingsystem.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import octopus.eticketingsystem.com.Pojo.DepartmentPojo;
import octopus.eticketingsystem.com.R;

public class DepartmentAdapter extends BaseAdapter {

    private ArrayList<DepartmentPojo.Department> list;
    private Context mContext;

    public DepartmentAdapter(Context mContext, ArrayList<DepartmentPojo.Department> dList) {
        // A fresh list is built, so position n maps to dList index n-1 and later changes to dList
        // are not seen here.
        list = new ArrayList<>();
        DepartmentPojo.Department department = new DepartmentPojo.Department();
        department.setDepartment_id("-1");
        department.setDepartment_name("Select Department");
        list.add(department);
        list.addAll(dList);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DepartmentPojo.Department getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and convertView is not reused.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.spinner_item, viewGroup, false);
        TextView textView = (TextView) view;
        DepartmentPojo.Department model = list.get(i);
        textView.setText(model.getDepartment_name());
        textView.setTag(model.getDepartment_id());
        return view;
    }
}
