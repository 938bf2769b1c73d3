/*
 * Wraps an inflated birthday layout and gives typed access to its root LinearLayout and its year,
 * month and day NumberPicker views. The static inflate and bind methods either create the layout
 * or accept one that already exists. The constructor finds each view once through mapBindings,
 * using the id table built in the static block. Construction marks the binding dirty and requests
 * a rebind, and executeBindings later clears that flag without pushing any value to the pickers.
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
import android.widget.NumberPicker;

import octopus.eticketingsystem.com.R;

public class LayoutBirthdayBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array from mapBindings. Slot 0 is kept for the root, so
     * year, month and day land in slots 1, 2 and 3.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final NumberPicker dayPicker;
    /**
     * Bit set of pending changes, read and written only inside synchronized(this). Any non-zero
     * value means a rebind is still pending.
     */
    private long mDirtyFlags;
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    public final NumberPicker monthPicker;
    @NonNull
    public final NumberPicker yearPicker;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.year_picker, 1);
        sViewsWithIds.put(R.id.month_picker, 2);
        sViewsWithIds.put(R.id.day_picker, 3);
    }

    public LayoutBirthdayBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // -1 sets every bit, so the binding counts as dirty before invalidateAll narrows the flags
        // to 1.
        this.mDirtyFlags = -1;
        // Four slots hold the root at index 0 plus the three picker ids, so the casts below depend
        // on the indexes in sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.dayPicker = (NumberPicker) bindings[3];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root's plain tag only marked it for mapping. Once it is cleared, a later direct
        // bind() on this view sees a null tag and throws.
        this.mboundView0.setTag(null);
        this.monthPicker = (NumberPicker) bindings[2];
        this.yearPicker = (NumberPicker) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until executeBindings resets the flags to 0.
     */
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * The super call registered 0 local fields, so there is nothing to observe and no change here
     * triggers a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int branch) {
        return false;
    }

    /**
     * No variable is stored, and every id is reported as accepted.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Only resets the dirty flags. No view value is assigned, so running it leaves the pickers as
     * they are.
     */
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @NonNull
    public static LayoutBirthdayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutBirthdayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Goes through DataBindingUtil, which uses root for layout params and attaches the view
        // only when attachToRoot is true.
        return (LayoutBirthdayBinding) DataBindingUtil.inflate(inflater, R.layout.layout_birthday, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static LayoutBirthdayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutBirthdayBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no parent layout params apply, then validates the root tag
        // through bind.
        return bind(inflater.inflate(R.layout.layout_birthday, null, false), bindingComponent);
    }

    @NonNull
    public static LayoutBirthdayBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutBirthdayBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a root tagged as variant 0 of this layout. Any other view, including one
        // whose tag was already cleared, gets a RuntimeException.
        if ("layout/layout_birthday_0".equals(view.getTag())) {
            return new LayoutBirthdayBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
