/*
 * Backs the secondary-issue spinner. A "Select Secondary Issue" entry with id "-1" occupies
 * position 0, followed by the issues passed in. Each row is a TextView showing the issue text and
 * tagged with its id, so a selection handler can read the id from the view or from getItem and
 * recognise "-1" as the placeholder.
 */
package octopus.eticketingsystem.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import octopus.eticketingsystem.com.Pojo.SecondaryIssuesPojo;
import octopus.eticketingsystem.com.R;

public class SecondaryIssuesAdapter extends BaseAdapter {

    private ArrayList<SecondaryIssuesPojo.SecondaryIssues> list;
    private Context mContext;

    public SecondaryIssuesAdapter(Context mContext, ArrayList<SecondaryIssuesPojo.SecondaryIssues> dList) {
        // Copies dList into a new list behind the placeholder, so position n maps to dList index
        // n-1 and later changes to dList are not seen.
        list = new ArrayList<>();
        SecondaryIssuesPojo.SecondaryIssues secondary = new SecondaryIssuesPojo.SecondaryIssues();
        secondary.setSecondaryissue("Select Secondary Issue");
        secondary.setSecondaryissue_id("-1");
        list.add(secondary);
        list.addAll(dList);
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SecondaryIssuesPojo.SecondaryIssues getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates a fresh row on each call, and convertView is ignored.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.spinner_item, viewGroup, false);
        TextView textView = (TextView) view;
        SecondaryIssuesPojo.SecondaryIssues model = list.get(i);
        textView.setText(model.getSecondaryissue());
        textView.setTag(model.getSecondaryissue_id());
        return view;
    }
}
