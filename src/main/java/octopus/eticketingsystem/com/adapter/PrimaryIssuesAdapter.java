/*
 * Backs the primary-issue spinner. A "Select Primary Issue" entry with id "-1" sits at position 0,
 * followed by the issues passed in. Each row is a TextView showing the issue text and tagged with
 * its id, so a handler can check the tag or getItem for the "-1" placeholder.
 */
package octopus.eticketingsystem.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import octopus.eticketingsystem.com.Pojo.PrimaryIssuesPojo;
import octopus.eticketingsystem.com.R;

public class PrimaryIssuesAdapter extends BaseAdapter {

    private ArrayList<PrimaryIssuesPojo.PrimaryIssues> list;
    private Context mContext;

    public PrimaryIssuesAdapter(Context mContext, ArrayList<PrimaryIssuesPojo.PrimaryIssues> dList) {
        // The input is copied into a new list behind the placeholder, so position n corresponds to
        // dList index n-1.
        list = new ArrayList<>();
        PrimaryIssuesPojo.PrimaryIssues primary = new PrimaryIssuesPojo.PrimaryIssues();
        primary.setPrimaryissue("Select Primary Issue");
        primary.setPrimaryissue_id("-1");
        list.add(primary);
        list.addAll(dList);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PrimaryIssuesPojo.PrimaryIssues getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on each call without reusing convertView, and its root must be a
        // TextView.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.spinner_item, viewGroup, false);
        TextView textView = (TextView) view;
        PrimaryIssuesPojo.PrimaryIssues model = list.get(i);
        textView.setText(model.getPrimaryissue());
        textView.setTag(model.getPrimaryissue_id());
        return view;
    }
}
