/*
 * Lists tickets in a RecyclerView, one card per ticket, showing the customer name, dates, phone
 * and ticket number. Tapping the card opens Edit_ticket with the ticket attached. If the local
 * database holds a note with id "-1" for that ticket and the device is online, an alert is shown
 * first. The view, PDF and recording buttons hand their data to a ClickListner that the host sets
 * through setClickListner. The PDF and recording buttons appear only for tickets whose close
 * status is "1".
 */
package octopus.eticketingsystem.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.helpers.TblActivityNotesMaster;
import octopus.eticketingsystem.com.main.user_profile.Edit_ticket;
import octopus.eticketingsystem.com.utils.StoreUserData;
import octopus.eticketingsystem.com.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class my_ticket_adpter extends RecyclerView.Adapter<my_ticket_adpter.ViewHolder> {


    List<MyTicketsPojo.Data> list;
    Context mContext;
    ArrayList<MyTicketsPojo.Data> filter_list;
    View window_view;
    JSONObject objSend;
    StoreUserData storeUserData;
    Activity activity;
    private ClickListner clickListner;

    /**
     * mContext must be an Activity, since it is cast to one here to get its window root view and
     * to build StoreUserData.
     */
    public my_ticket_adpter(Context mContext, List<MyTicketsPojo.Data> list) {
        this.list = list;
        this.mContext = mContext;
        Activity a = (Activity) mContext;
        window_view = a.getWindow().getDecorView().getRootView();
        filter_list = new ArrayList<>();
        filter_list.addAll(list);
        this.activity = a;
        this.storeUserData = new StoreUserData(activity);

    }

    /**
     * Must be called before any view, PDF or recording button is clicked, because those handlers
     * call clickListner without a null check.
     */
    public void setClickListner(ClickListner clickListner) {
        this.clickListner = clickListner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_note_details, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MyTicketsPojo.Data model = list.get(position);

        // "Doe,John" splits into two parts and displays as "John Doe". A name without a comma
        // displays unchanged, and any parts after the second are dropped.
        String nameParts[] = model.getCustomerName().split(",");
        try {
            holder.txtFirstname.setText(nameParts[0]);
            if (nameParts.length > 1)
                holder.txtFirstname.setText(nameParts[1] + " " + nameParts[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.txtdob.setText(model.getSchedule_date());
        holder.txtPhone.setText(model.getPhoneNo());
        holder.txtDueDate.setText(model.getWo_datetime());
        holder.ticket_id.setText("#" + model.getActivityNo());
        holder.item_main.setTag(model);
        holder.item_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a plain Object on the default EventBus before navigating, so only
                // subscribers to Object-typed events receive it.
                EventBus.getDefault().post(new Object());
                final MyTicketsPojo.Data data = (MyTicketsPojo.Data) v.getTag();
                final Intent detail_ticket = new Intent(mContext, Edit_ticket.class);
                detail_ticket.putExtra("data", data);
                // Looks in the local ActiveAndroid table for a note with note_id '-1' for this
                // activity number. If one is found and the device is online, Edit_ticket starts
                // only after the "Offline data uploading" alert is dismissed. If no note is found,
                // or the device is offline, it starts at once.
                TblActivityNotesMaster tblActivityNotesMaster = new Select().from(TblActivityNotesMaster.class).where("note_id='-1' and activityNo=?", data.getActivityNo()).limit(1).executeSingle();
                if (tblActivityNotesMaster != null) {
                    if (Utils.isConnectedToInternet(mContext)) {
                        Utils.showAlert(activity, "Offline data uploading").setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mContext.startActivity(detail_ticket);
                            }
                        });
                    } else {
                        mContext.startActivity(detail_ticket);
                    }
                } else {
                    mContext.startActivity(detail_ticket);
                }
            }
        });

        // The ticket and its links are stored as tags, so each click handler reads its data from
        // the clicked view instead of capturing the position.
        holder.view.setTag(model);
        holder.pdf.setTag(model.getPdfLink());
        holder.recording.setTag(model.getVideoRecording());

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListner.editClick((MyTicketsPojo.Data) v.getTag());
            }
        });
        // Only close status "1" shows the PDF and recording buttons and attaches their handlers.
        // Any other value hides both buttons.
        if (model.getCloseStaus().equals("1")) {
            holder.pdf.setVisibility(View.VISIBLE);
            holder.recording.setVisibility(View.VISIBLE);
            holder.pdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListner.viewPdf((String) v.getTag());
                }
            });

            holder.recording.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListner.viewRec((String) v.getTag());
                }
            });
        } else {
            holder.pdf.setVisibility(View.GONE);
            holder.recording.setVisibility(View.GONE);
        }
        // RecyclerView will not reuse this holder for another position, so the listeners and
        // visibility set above never carry over to a different ticket.
        holder.setIsRecyclable(false);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Callbacks for a row's buttons. editClick receives the whole ticket, while viewPdf and
     * viewRec receive the link strings stored in the PDF and recording tags.
     */
    public interface ClickListner {
        void editClick(MyTicketsPojo.Data data);

        void viewPdf(String link);

        void viewRec(String link);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtFirstname, txtLastname, txtPhone, txtdob, txtDueDate, ticket_id;
        public LinearLayout item_main, view, pdf, recording;

        /**
         * Looks up every child view once when the row is created, and onBindViewHolder then fills
         * them for the bound ticket.
         */
        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            txtFirstname = (TextView) view.findViewById(R.id.txtfirstname);
            txtLastname = (TextView) view.findViewById(R.id.txtlastname);
            txtPhone = (TextView) view.findViewById(R.id.txt_phone_number);
            txtdob = (TextView) view.findViewById(R.id.txt_dob);
            txtDueDate = (TextView) view.findViewById(R.id.discharge_date);
            ticket_id = (TextView) view.findViewById(R.id.ticket_id);
            item_main = (LinearLayout) view.findViewById(R.id.item_main);
            this.view = (LinearLayout) view.findViewById(R.id.view);
            this.pdf = (LinearLayout) view.findViewById(R.id.viewPdf);
            this.recording = (LinearLayout) view.findViewById(R.id.recording);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
