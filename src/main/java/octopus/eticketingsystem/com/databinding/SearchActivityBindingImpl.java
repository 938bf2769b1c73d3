/*
 * Concrete binding for one variant of the search screen layout. A single mapBindings pass collects
 * the root and eleven id-bearing views, which are then handed to the SearchActivityBinding
 * constructor in its fixed order. After that it marks itself dirty and requests a rebind.
 * executeBindings only clears the flags, so no data values reach the views.
 */
package octopus.eticketingsystem.com.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.controls.CTextView;
import octopus.eticketingsystem.com.controls.CTextViewHader;

public class SearchActivityBindingImpl extends SearchActivityBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot table from header at 1 through create at 11. The root takes slot 0 and becomes
     * container.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Pending-change bits guarded by synchronized(this).
     */
    private long mDirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header, 1);
        sViewsWithIds.put(R.id.backarrow, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.txtUserName, 4);
        sViewsWithIds.put(R.id.date, 5);
        sViewsWithIds.put(R.id.toDate, 6);
        sViewsWithIds.put(R.id.edtFirstName, 7);
        sViewsWithIds.put(R.id.edtLastName, 8);
        sViewsWithIds.put(R.id.dob, 9);
        sViewsWithIds.put(R.id.edtPhoneNo, 10);
        sViewsWithIds.put(R.id.create, 11);
    }

    public SearchActivityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array must exist before the superclass constructor runs, so it is built in the
        // this(...) argument and passed once to the private constructor. The 12 slots cover the
        // root plus eleven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private SearchActivityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast follows sViewsWithIds. For example, R.id.edtPhoneNo maps to 10, so
        // bindings[10] becomes edtPhoneNo, and bindings[0], the root, becomes container.
        super(bindingComponent, root, 0, (ImageView) bindings[2], (RelativeLayout) bindings[0], (TextView) bindings[11], (TextView) bindings[5], (CTextView) bindings[9], (EditText) bindings[7], (EditText) bindings[8], (EditText) bindings[10], (RelativeLayout) bindings[1], (CTextViewHader) bindings[3], (TextView) bindings[6], (CTextView) bindings[4]);
        // -1 sets every bit, marking the binding dirty before invalidateAll narrows the flags to
        // 1.
        this.mDirtyFlags = -1;
        // container is the root, so this clears the marker tag that identified it during mapping.
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns false because no observable field was registered with the superclass.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int branch) {
        return false;
    }

    /**
     * Holds no variables, so every id is reported as accepted.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Resets the flags only. No field of the search screen is written.
     */
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }
}
