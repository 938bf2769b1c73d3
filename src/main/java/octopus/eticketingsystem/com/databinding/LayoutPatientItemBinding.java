/*
 * Holds typed references to one patient row layout: a LinearLayout root with two CTextView
 * children, name and other. The static inflate methods create the row, and bind wraps an existing
 * row after confirming its root tag. The constructor looks up both children once through
 * mapBindings, so holders can reuse the fields instead of searching the tree. The dirty-flag cycle
 * runs on construction but pushes no data, so callers fill the text views themselves.
 */
package octopus.eticketingsystem.com.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.controls.CTextView;

public class LayoutPatientItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Gives name slot 1 and other slot 2 in the mapBindings array. Slot 0 stays free for the root.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Dirty bits guarded by synchronized(this). hasPendingBindings reports any non-zero value as
     * pending.
     */
    private long mDirtyFlags;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final CTextView name;
    @NonNull
    public final CTextView other;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.name, 1);
        sViewsWithIds.put(R.id.other, 2);
    }

    public LayoutPatientItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // All bits set means the binding starts out dirty until invalidateAll replaces the flags
        // with 1.
        this.mDirtyFlags = -1;
        // The size 3 covers the root plus the two ids, matching the highest index 2 in
        // sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Drops the root's marker tag after mapping. A second direct bind() on this row view would
        // then see null and throw.
        this.mboundView0.setTag(null);
        this.name = (CTextView) bindings[1];
        this.other = (CTextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Marks the binding dirty under the lock before requestRebind, so executeBindings sees the
     * flag when it runs.
     */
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
     * No observable fields are tracked, because the superclass was given a count of 0.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int branch) {
        return false;
    }

    /**
     * No variables are held, so every id is accepted and true is returned.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Clears the flags and does nothing else. The name and other texts are never set here.
     */
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static LayoutPatientItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutPatientItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Uses DataBindingUtil so that root supplies layout params and attachToRoot controls
        // attachment.
        return (LayoutPatientItemBinding) DataBindingUtil.inflate(inflater, R.layout.layout_patient_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutPatientItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutPatientItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates detached from any parent, then relies on bind to verify the tag and build the
        // binding.
        return bind(inflater.inflate(R.layout.layout_patient_item, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutPatientItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutPatientItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged as variant 0 of this row layout is wrapped. Anything else throws with
        // the tag it found.
        if ("layout/layout_patient_item_0".equals(view.getTag())) {
            return new LayoutPatientItemBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
