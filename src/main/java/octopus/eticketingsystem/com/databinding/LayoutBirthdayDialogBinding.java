/*
 * Gives typed access to a birthday dialog layout: a LinearLayout root holding a BirthDayView and
 * two CTextView buttons, cancel and OK. Callers obtain an instance through inflate, which creates
 * the layout, or through bind, which wraps a view that is already inflated after checking its tag.
 * The constructor resolves all four views once from a single mapBindings pass. The dirty-flag
 * methods run the usual rebind cycle but carry no data, so the binding holds view references and
 * nothing else.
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
import octopus.eticketingsystem.com.controls.BirthDayView;
import octopus.eticketingsystem.com.controls.CTextView;

public class LayoutBirthdayDialogBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Id-to-slot table for mapBindings: dob goes to 1, btCancel to 2 and btOk to 3, leaving 0 for
     * the root.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final CTextView btCancel;
    @NonNull
    public final CTextView btOk;
    @NonNull
    public final BirthDayView dob;
    /**
     * Pending-change bits, guarded by synchronized(this). Non-zero means a rebind has been
     * requested and has not yet run.
     */
    private long mDirtyFlags;
    @NonNull
    private final LinearLayout mboundView0;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dob, 1);
        sViewsWithIds.put(R.id.btCancel, 2);
        sViewsWithIds.put(R.id.btOk, 3);
    }

    public LayoutBirthdayDialogBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // -1 has every bit set, so the object reports pending bindings from the first moment.
        this.mDirtyFlags = -1;
        // Asks for four slots because the layout has three id-bearing views plus the root at index
        // 0.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.btCancel = (CTextView) bindings[2];
        this.btOk = (CTextView) bindings[3];
        this.dob = (BirthDayView) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the marker tag that identified this root during mapping. bind() on this same view
        // would afterwards find null and throw.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets the flags to the single bit 1 under the lock, then asks the library to schedule
     * executeBindings.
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
     * Always returns false, because 0 observable fields were registered with the superclass.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int branch) {
        return false;
    }

    /**
     * No variables exist to store, so every id is reported as accepted.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Only takes and resets the flags under the lock. None of the dialog views is touched.
     */
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static LayoutBirthdayDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutBirthdayDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The cast holds because DataBindingUtil returns the binding registered for
        // R.layout.layout_birthday_dialog.
        return (LayoutBirthdayDialogBinding) DataBindingUtil.inflate(inflater, R.layout.layout_birthday_dialog, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutBirthdayDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutBirthdayDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, so the root gets no parent layout params, then goes through
        // the tag check in bind.
        return bind(inflater.inflate(R.layout.layout_birthday_dialog, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutBirthdayDialogBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutBirthdayDialogBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only the variant-0 tag of this layout is accepted. For example, a view inflated from
        // another layout carries a different tag and produces a RuntimeException naming that tag.
        if ("layout/layout_birthday_dialog_0".equals(view.getTag())) {
            return new LayoutBirthdayDialogBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
