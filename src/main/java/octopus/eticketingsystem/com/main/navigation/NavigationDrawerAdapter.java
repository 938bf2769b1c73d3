/*
 * Fills a navigation drawer's rows from a list of NavigationItem and paints a gray background
 * behind the selected row and the row under the finger. The touch listener updates
 * mTouchedPosition and selectPosition updates mSelectedPosition. Both then call notifyItemChanged,
 * so onBindViewHolder repaints the affected rows. A click passes the row's label to the callbacks
 * object set through setNavigationDrawerCallbacks.
 */
package octopus.eticketingsystem.com.main.navigation;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.utils.WrappedDrawable;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    /**
     * Backing list for the rows. It may be null, and getItemCount then reports 0 rows.
     */
    private List<NavigationItem> mData;
    /**
     * Starts at 0 as an int default, so the first row is highlighted until selectPosition is
     * called.
     */
    private int mSelectedPosition;
    /**
     * Index of the row being pressed, or -1 when none is pressed. touchPosition skips refreshing
     * any negative index.
     */
    private int mTouchedPosition = -1;
    /**
     * Gets the label of a clicked row. While it is null, clicks do nothing.
     */
    private NavigationDrawerCallbacks mNavigationDrawerCallbacks;

    public NavigationDrawerAdapter(List<NavigationItem> data) {
        mData = data;
    }

    public NavigationDrawerCallbacks getNavigationDrawerCallbacks() {
        return mNavigationDrawerCallbacks;
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks navigationDrawerCallbacks) {
        mNavigationDrawerCallbacks = navigationDrawerCallbacks;
    }

    @Override
    public NavigationDrawerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_row, viewGroup, false);

        final ViewHolder viewholder = new ViewHolder(v);

        // Returning false for down, up, cancel and move leaves the event free for the click
        // listener, so the press highlight and the click both happen. Every other action returns
        // true and is consumed.
        viewholder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // getAdapterPosition returns -1 when the holder has no current position,
                        // and touchPosition then treats it as "no row pressed".
                        touchPosition(viewholder.getAdapterPosition());
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touchPosition(-1);
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        return false;
                    default:
                        return true;
                }
            }
        });

        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNavigationDrawerCallbacks != null) {
                    // Passes the displayed text rather than the index, so two items with the same
                    // label reach the receiver as the same choice.
                    mNavigationDrawerCallbacks.onNavigationDrawerItemSelected(viewholder.textView.getText().toString());
                }
            }
        });
        return viewholder;
    }

    @Override
    public void onBindViewHolder(NavigationDrawerAdapter.ViewHolder viewHolder, int i) {
        viewHolder.textView.setText(mData.get(i).getText());

        Drawable drawable = mData.get(i).getDrawable();
        WrappedDrawable wrappedDrawable = new WrappedDrawable(drawable);
        // The wrapper is given 40 by 40 bounds before being placed as the left compound drawable
        // of the label.
        wrappedDrawable.setBounds(0, 0, 40, 40);
        viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(wrappedDrawable, null, null, null);

        // A row is gray if it is selected or pressed, so during a press two rows can be gray at
        // once.
        if (mSelectedPosition == i || mTouchedPosition == i) {
            viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.selected_gray));
        } else {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Refreshes both the old and the new pressed row so the highlight moves. For example, pressing
     * row 3 and lifting refreshes row 3 twice, while the -1 from the lift is skipped.
     */
    private void touchPosition(int position) {
        int lastPosition = mTouchedPosition;
        mTouchedPosition = position;
        if (lastPosition >= 0)
            notifyItemChanged(lastPosition);
        if (position >= 0)
            notifyItemChanged(position);
    }

    /**
     * Unlike touchPosition, there is no negative check here, and both the old and the new index
     * are passed to notifyItemChanged. Selecting the current row refreshes it twice.
     */
    public void selectPosition(int position) {
        int lastPosition = mSelectedPosition;
        mSelectedPosition = position;
        notifyItemChanged(lastPosition);
        notifyItemChanged(position);
    }


    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Caches the item_name TextView so binding does not look it up again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_name);
        }
    }
}
