/*
 * Feeds a RecyclerView with a mixed list holding one ticket summary (MyTicketsPojo.Data) and its
 * notes (GetNotesPojo.Notes), and picks a layout for each row by the element's runtime class. The
 * header row shows customer and schedule details. Depending on the close status, it also shows
 * either close/edit buttons or PDF/recording buttons. Note rows show HTML-rendered text,
 * reformatted times and a nested FileAdapter list of attachments. Every button hands its item,
 * stored as a view tag, to the single OnClickListner set through setClickListner, while attachment
 * taps open an ACTION_VIEW intent and several touch points post a bare Object on the default
 * EventBus.
 */
package octopus.eticketingsystem.com.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import octopus.eticketingsystem.com.Pojo.GetNotesPojo;
import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.main.AddNotes.AddNote;
import octopus.eticketingsystem.com.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The backing list is the caller's own ArrayList, kept by reference. Changes made to it, or
 * through addItem, setItem and clear, reach the screen only after the caller notifies the adapter.
 * remove is the one mutator that notifies by itself.
 */
public class ticket_notes_adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes returned by getItemViewType; 0 also equals the default that RecyclerView.Adapter
     * returns, so objects of any other class fall onto the note layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_ACTIVITY = 1;
    ArrayList<Object> notesList;
    Context mContext;
    View window_view;
    JSONObject objSend;
    Activity mActivity;
    private OnClickListner listner;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading;
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Activity number of the most recently bound header row, overwritten on each header bind.
     */
    private String activity_no;

    /**
     * The context is cast straight to Activity, so passing any other kind of Context throws
     * ClassCastException here.
     */
    public ticket_notes_adapter(Context context, ArrayList<Object> notesList) {
        this.notesList = notesList;
        mContext = context;
        Activity activity = (Activity) context;
        window_view = activity.getWindow().getDecorView().getRootView();
        mActivity = activity;
    }

    /**
     * Appends a whole page of items to the shared list without notifying the RecyclerView.
     */
    public void addItem(ArrayList<Object> notesList) {
        this.notesList.addAll(notesList);
    }

    public void addItem(Object note) {
        notesList.add(note);
    }

    /**
     * Replaces the first MyTicketsPojo.Data element, the header row, with the given object and
     * stops there; if the list holds no header, nothing changes. Calling set inside the for-each
     * is allowed because set does not change the list's structure, so the iterator does not fail.
     */
    public void setItem(Object note) {
        int i = 0;
        for (Object note1 : notesList) {
            if (note1 instanceof MyTicketsPojo.Data) {
                notesList.set(i, note);
                return;
            }
            i++;
        }
    }

    public void clear() {
        notesList.clear();
    }

    /**
     * Removes by equals, so only the first matching note is taken out, and then redraws every row.
     */
    public void remove(GetNotesPojo.Notes notes) {
        notesList.remove(notes);
        notifyDataSetChanged();

    }

    public void setLoaded() {
        isLoading = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new holder posts a plain Object to the default EventBus, so any subscriber to
        // Object hears when rows are being created.
        EventBus.getDefault().post(new Object());

        RecyclerView.ViewHolder vh = null;
        View v;
        Log.d("octopus", "onCreateViewHolder: " + viewType);

        if (viewType == VIEW_TYPE_ITEM) {    // create view for note list items
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_notes_item, parent, false);
            vh = new ticket_notes_adapter.ViewHolder(v);
        } else if (viewType == VIEW_TYPE_ACTIVITY) {
            // inflate layout containing activity details
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_details, parent, false);
            vh = new ActivityViewHolder(v);
        }
        // vh stays null only for a view type other than 0 or 1, which getItemViewType never
        // returns.
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Data maps to the header layout and Notes to the note layout. Anything else gets the
        // superclass default of 0, which is the note layout.
        if (notesList.get(position) instanceof MyTicketsPojo.Data) {
            return VIEW_TYPE_ACTIVITY;
        } else if (notesList.get(position) instanceof GetNotesPojo.Notes) {
            return VIEW_TYPE_ITEM;
        } else
            return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(getClass().getSimpleName(), "onBindViewHolder: =====");
        // Binding dispatches on the holder class made in onCreateViewHolder, which follows from
        // the view type of the same position.
        if (holder instanceof ActivityViewHolder) {
            final ActivityViewHolder holder1 = (ActivityViewHolder) holder;
            final MyTicketsPojo.Data data = (MyTicketsPojo.Data) notesList.get(position);
            activity_no = data.getActivityNo();
            String name = data.getCustomerName();
            // The customer name is split on commas: for "A,B" the name field shows B and
            // txtlastname shows A. A name with no comma, such as "A", fills only the name field
            // and leaves txtlastname as it was.
            String[] f = name.split(",");
            holder1.name.setText(f[0]);
            if (f.length > 1) {
                holder1.name.setText(f[1]);
                holder1.txtlastname.setText(f[0]);
            }

            holder1.actId.setText("#"+data.getActivityNo());
            holder1.dob.setText(data.getSchedule_date());
            holder1.phone.setText(data.getPhoneNo());
            holder1.discharge_date.setText(data.getWo_datetime());

            // Each button carries its payload as a tag, so the click handlers below read the item
            // from the view rather than from this bind's local variables.
            holder1.ivedit.setTag(data);
            holder1.close.setTag(data);
            holder1.viewPdf.setTag(data.getPdfLink());
            holder1.videoRec.setTag(data.getVideoRecording());
            holder1.mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new Object());
                }
            });
            Log.d(getClass().getSimpleName(), "onBindViewHolder: for_qa ===== "+data.getCloseStaus());

            // A close status of "0" shows lin1 with the close and edit actions. Any other value
            // shows lin2 with the PDF and recording actions. Only the listeners for the visible
            // group are attached.
            if (data.getCloseStaus().equalsIgnoreCase("0")) {
                holder1.lin1.setVisibility(View.VISIBLE);
                holder1.lin2.setVisibility(View.GONE);

                holder1.close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // listner stays null until setClickListner is called, so that call must
                        // come before the user can tap any action button.
                        listner.closeCase((MyTicketsPojo.Data) view.getTag());
                    }
                });

                holder1.ivedit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listner.editCase((MyTicketsPojo.Data) view.getTag());
                    }
                });

            } else {
                holder1.lin2.setVisibility(View.VISIBLE);
                holder1.lin1.setVisibility(View.GONE);

                holder1.viewPdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listner.viewPdf((String) view.getTag());
                    }
                });

                holder1.videoRec.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listner.viewRec((String) view.getTag());
                    }
                });
            }
            return;
        } else if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ticket_notes_adapter.ViewHolder) holder;

            try {
                // The whole note bind runs inside one try block. A failing getter, cast or date
                // conversion is printed, and the row is left partly filled instead of stopping the
                // list.
                GetNotesPojo.Notes note = (GetNotesPojo.Notes) notesList.get(position);
                // Only index 1, the first note after the header, shows the notes heading. Because
                // the holder is made non-recyclable below, that visibility is not carried over
                // into other rows.
                if (position == 1) {
                    viewHolder.headNotes.setVisibility(View.VISIBLE);
                }

                // The content and the times are set raw first; further down they are overwritten
                // by the HTML-rendered notes and by the day-first to month-first reformatted
                // times.
                viewHolder.content.setText(note.getNotes());
                viewHolder.end_time.setText(note.getEndTime());
                viewHolder.start_time.setText(note.getStartTime());
                viewHolder.location.setText(note.getAddress());
                viewHolder.delete.setTag(note);
                viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listner.clickListner((GetNotesPojo.Notes) view.getTag());
                    }
                });

                if (!note.getAttachments().equals("")) {
                    ArrayList<String> file_list = new ArrayList<>();
                    ArrayList<String> file_desc_list = new ArrayList<>();
                    file_list.addAll(note.getAttachments());
                    file_desc_list.addAll(note.getPost_attachments_label());
                    Log.d("TAG", "onBindViewHolder: attachments size " + file_list.size());

                    // The files label and the nested list are shown only when there is at least
                    // one attachment. A new FileAdapter is built on every bind, pairing each
                    // attachment path with the description at the same index.
                    if(file_list.size() > 0){
                        viewHolder.files.setVisibility(View.VISIBLE);
                        viewHolder.file_list.setVisibility(View.VISIBLE);
                    }
                    else {
                        viewHolder.files.setVisibility(View.GONE);
                        viewHolder.file_list.setVisibility(View.GONE);
                    }

                    FileAdapter fileAdapter = new FileAdapter(file_list, file_desc_list, mContext);
                    viewHolder.file_list.setAdapter(fileAdapter);
                }
                // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24; older
                // devices use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewHolder.content.setText(Html.fromHtml(note.getNotes(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    viewHolder.content.setText(Html.fromHtml(note.getNotes()));
                }

                viewHolder.start_time.setText(Utils.getFormatedDate(note.getStartTime(), "dd-MM-yyyy HH:mm:ss", "MM-dd-yyyy HH:mm:ss"));
                viewHolder.end_time.setText(Utils.getFormatedDate(note.getEndTime(), "dd-MM-yyyy HH:mm:ss", "MM-dd-yyyy HH:mm:ss"));
                viewHolder.total_time.setText(note.getTotalTime());


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A non-recyclable holder keeps each note row's nested adapter and heading state tied
            // to that row; scrolling inflates new holders instead of reusing old ones.
            viewHolder.setIsRecyclable(false);
        }
    }

    /**
     * Shows lin2, and mainLayout if it was gone, only when dob is a non-empty string. It then
     * wires txtperwd to open whatever is stored in its tag. dob itself is used only for that
     * check, so the caller must set the tag before a tap.
     */
    private void openPhoto(LinearLayout lin2, TextView txtperwd, final String dob, LinearLayout mainLayout) {
        if (dob != null && !dob.isEmpty()) {
            lin2.setVisibility(View.VISIBLE);
            if (mainLayout.getVisibility() == View.GONE)
                mainLayout.setVisibility(View.VISIBLE);
            txtperwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String photoUrl = view.getTag().toString();

                        Log.d("octopus", "onClick: dob photo " + photoUrl);
                        // The replacements change only markup-style text; a plain URL with no
                        // quote characters passes through unchanged.
                        if (photoUrl.contains("href=" + '"')) {
                            photoUrl = photoUrl.replace("href=" + '"', "href=" + "'");
                        }
                        if (photoUrl.contains("\">")) {
                            photoUrl = photoUrl.replace("\">", "'>");
                        }

                        // Any failure, such as no app being able to handle the intent, is printed
                        // and the tap does nothing.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(photoUrl));
                        mContext.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    public void setClickListner(OnClickListner listner) {
        this.listner = listner;
    }

    @Override
    public int getItemCount() {
        return notesList.size();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Callbacks for the row actions. clickListner serves the note delete button, closeCase and
     * editCase serve the open-case buttons, and viewPdf and viewRec serve the closed-case buttons,
     * each receiving the URL from the item.
     */
    public interface OnClickListner {
        void clickListner(GetNotesPojo.Notes notes);

        void closeCase(MyTicketsPojo.Data data);

        void editCase(MyTicketsPojo.Data data);

        void viewPdf(String url);

        void viewRec(String url);
    }

    /**
     * Note-row holder. It registers itself as the row click handler and gives the nested file list
     * a vertical LinearLayoutManager once, at creation, so each bind only has to set a new
     * adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RecyclerView file_list;
        public TextView content;
        public TextView total_time;
        public TextView start_time;
        public TextView end_time;
        public TextView location;
        public TextView files;
        public ImageView delete;
        public TextView headNotes;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            content = (TextView) itemView.findViewById(R.id.content);
            total_time = (TextView) itemView.findViewById(R.id.total_time);
            start_time = (TextView) itemView.findViewById(R.id.start_time);
            end_time = (TextView) itemView.findViewById(R.id.end_time);
            location = (TextView) itemView.findViewById(R.id.txtlocation);
            files = (TextView) itemView.findViewById(R.id.files);
            delete = (ImageView) itemView.findViewById(R.id.imgDelete);
            headNotes = (TextView) itemView.findViewById(R.id.head_notes);
            file_list = (RecyclerView) itemView.findViewById(R.id.file_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            file_list.setLayoutManager(layoutManager);

        }

        @Override
        public void onClick(View view) {
            // A tap anywhere on a note row only posts a plain Object to the default EventBus.
            EventBus.getDefault().post(new Object());
        }
    }

    /**
     * Header-row holder; mainView is the whole item view and takes the row-wide click.
     */
    private class ActivityViewHolder extends RecyclerView.ViewHolder {
        private final TextView name, dob, txtlastname;
        private final TextView phone, discharge_date, actId;
        private LinearLayout lin1;
        private LinearLayout lin2;
        View ivedit, close, viewPdf, videoRec;
        View mainView;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.txtname);
            dob = (TextView) itemView.findViewById(R.id.txt_dob);
            txtlastname = (TextView) itemView.findViewById(R.id.txtlastname);
            phone = (TextView) itemView.findViewById(R.id.txt_phone_number);
            discharge_date = (TextView) itemView.findViewById(R.id.discharge_date);
            actId = (TextView)itemView.findViewById(R.id.actId)	;
            ivedit =  itemView.findViewById(R.id.edit);
            close =  itemView.findViewById(R.id.close);
            viewPdf =  itemView.findViewById(R.id.viewPdf);
            videoRec =  itemView.findViewById(R.id.viewVideo);
            lin1 = (LinearLayout) itemView.findViewById(R.id.lin1);
            lin2 = (LinearLayout) itemView.findViewById(R.id.lin2);
            mainView = itemView;
        }


    }

    /**
     * Lists one note's attachments. fileList and file_desc_list are parallel lists, where entry i
     * of one describes entry i of the other. Both are fresh copies built in the enclosing bind.
     */
    public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

        ArrayList<String> fileList, file_desc_list;
        Context ctx;

        public FileAdapter(ArrayList<String> fileList, ArrayList<String> file_desc_list, Context ctx) {
            this.fileList = fileList;
            this.file_desc_list = file_desc_list;
            this.ctx = ctx;
        }

        @Override
        public FileAdapter.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_row, parent, false);
            FileAdapter.FileViewHolder viewHolder = new FileAdapter.FileViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(FileAdapter.FileViewHolder holder, int position) {
            // With an empty description list, every row shows "No Description". Otherwise the
            // entry at the same position is used after trimming, and an empty entry also shows "No
            // Description". The emptiness check runs before trimming, so an entry of only spaces
            // ends up as empty text.
            String desc = "No Description";
            if(file_desc_list.size() > 0){
                desc = file_desc_list.get(position).isEmpty() ? "No Description" : file_desc_list.get(position).trim();
            }
            holder.file_desc.setText(desc );

            holder.text.setTag(fileList.get(position));
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        String photoUrl = (String) view.getTag();

                        Log.d("Demo App", "onClick: url1 " + photoUrl);
                        // Double quotes around an href value are turned into single quotes before
                        // parsing.
                        if (photoUrl.contains("href=" + '"')) {
                            photoUrl = photoUrl.replace("href=" + '"', "href=" + "'");
                        }
                        if (photoUrl.contains("\">")) {

                            photoUrl = photoUrl.replace("\">", "'>");
                        }
                        Log.d("octopus", "onClick: " + photoUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Any path containing "http" is parsed as a URI. Anything else is taken as
                        // a local file path and turned into a content Uri through
                        // AddNote.getImageContentUri.
                        if (photoUrl.contains("http")) {
                            i.setData(Uri.parse(photoUrl));
                        } else {
                            Uri uri = AddNote.getImageContentUri(mContext, new File(photoUrl));
                            Log.d(getClass().getSimpleName(), "onClick: url = " + photoUrl + "\n path = " + uri);
                            i.setData(uri);
                        }

                        // An exception from parsing, from the content lookup or from startActivity
                        // is printed, and the tap is ignored.
                        mContext.startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }

        public class FileViewHolder extends RecyclerView.ViewHolder {

            protected TextView text, file_desc;

            public FileViewHolder(View itemView) {
                super(itemView);
                this.text = (TextView) itemView.findViewById(R.id.url_name);
                this.file_desc = (TextView) itemView.findViewById(R.id.file_desc);

            }

        }
    }

    private String fileName(String path) {

        if (path.contains("://")) {
            return path.substring(path.lastIndexOf("/") + 1);
        } else {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMyyy_hhmmss");
            return simpleDateFormat.format(date) + ".mp4";
        }
    }
}
