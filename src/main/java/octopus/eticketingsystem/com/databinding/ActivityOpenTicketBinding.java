/*
 * Wraps the activity_open_ticket layout in typed fields for its header, back arrow, title,
 * user-name text, swipe-to-refresh container, RecyclerView and empty-state text, with a
 * RelativeLayout root. No layouts are included, and no fields are observed. Dirty tracking is
 * therefore limited to a single flag, which invalidateAll sets and executeBindings clears. The
 * static id table fixes the slot of each view, and the constructor casts the slots filled by
 * mapBindings into the public fields.
 */
package octopus.eticketingsystem.com.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.controls.CTextView;
import octopus.eticketingsystem.com.controls.CTextViewHader;

public class ActivityOpenTicketBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageView backarrow;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final RelativeLayout header;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SwipeRefreshLayout swipeToRefresh;
    @NonNull
    public final CTextViewHader title;
    @NonNull
    public final CTextView txtUserName;
    @NonNull
    public final CTextView txtemptyView;
    private long mDirtyFlags;
    static {
        SparseIntArray viewsWithIds = new SparseIntArray();
        sViewsWithIds = viewsWithIds;
        // Slots 1 to 7 are assigned by id here; slot 0 is the root, which is tagged rather than
        // registered by id.
        viewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.backarrow, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.txtUserName, 4);
        sViewsWithIds.put(R.id.swipeToRefresh, 5);
        // The id recycler_view maps to slot 6, which fills the recyclerView field.
        sViewsWithIds.put(R.id.recycler_view, 6);
        sViewsWithIds.put(R.id.txtemptyView, 7);
    }

    public ActivityOpenTicketBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 reserves no observed local fields, so onFieldChange is never given anything to
        // handle.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Returns an 8-element array: the root plus the seven id-mapped views.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.backarrow = (ImageView)bindings[2];
        this.container = (RelativeLayout)bindings[0];
        // Removes the layout tag from the root after mapping; setRootTag then attaches this
        // binding to the root.
        this.container.setTag(null);
        this.header = (RelativeLayout)bindings[1];
        this.recyclerView = (RecyclerView)bindings[6];
        this.swipeToRefresh = (SwipeRefreshLayout)bindings[5];
        this.title = (CTextViewHader)bindings[3];
        this.txtUserName = (CTextView)bindings[4];
        this.txtemptyView = (CTextView)bindings[7];
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // A single bit, value 1, is enough because no toolbar or observed field needs its own
            // bit.
            this.mDirtyFlags = 1L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

            // No nested binding exists, so only the local flags decide the answer.
            return false;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed fields there is nothing to react to, so every change is reported as
        // not handled.
        return false;
    }

    protected void executeBindings() {
        synchronized(this) {
            // Flags are only reset; no view has bound expressions to apply.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

    }

    @NonNull
    public static ActivityOpenTicketBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityOpenTicketBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityOpenTicketBinding) DataBindingUtil.inflate(inflater, R.layout.activity_open_ticket, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityOpenTicketBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityOpenTicketBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated detached and then passed to bind, so the same tag check applies as for a view
        // supplied by the caller.
        return bind(inflater.inflate(R.layout.activity_open_ticket, null, false), bindingComponent);
    }

    @NonNull
    public static ActivityOpenTicketBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityOpenTicketBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root carrying the tag for this layout's first variant passes; any other tag, or
        // none, throws a RuntimeException.
        if (!"layout/activity_open_ticket_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ActivityOpenTicketBinding(bindingComponent, view);
        }
    }
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
}
