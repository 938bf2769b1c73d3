/*
 * Shows a landing screen with two entries: one opens AddActivity to create a ticket, the other
 * opens Search_ticket. On creation it sets the shared header title and hides the host's online
 * indicator.
 */
package octopus.eticketingsystem.com.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.main.ActivityBase;
import octopus.eticketingsystem.com.main.AddActivity.AddActivity;
import octopus.eticketingsystem.com.main.user_profile.Search_ticket;
import octopus.eticketingsystem.com.utils.StoreUserData;

public class Tickets extends Fragment {

    Activity activity;
    StoreUserData storeUserData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tickects, container, false);

        activity = getActivity();
        storeUserData = new StoreUserData(activity);

        // The try block covers a host layout without ivUserOnline, where findViewById returns
        // null.
        try {
            activity.findViewById(R.id.ivUserOnline).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActivityBase.hader_title.setText("Live Session");

        LinearLayout create_ticket = (LinearLayout) view.findViewById(R.id.create_ticket);
        LinearLayout search_ticket = (LinearLayout) view.findViewById(R.id.search_ticket);

        create_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AddActivity.class);
                // Passes "my_tickets" as ticket_type to AddActivity.
                i.putExtra("ticket_type", "my_tickets");
                startActivity(i);
            }
        });

        search_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), Search_ticket.class);
                // Passes the head_my_activity string as the name extra to Search_ticket.
                i.putExtra("name", getString(R.string.head_my_activity));
                startActivity(i);
            }
        });

        return view;
    }
}
