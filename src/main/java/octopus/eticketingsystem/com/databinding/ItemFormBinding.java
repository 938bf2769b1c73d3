/*
 * Binds one row of the item_form layout and exposes the TextView that shows a form's name. Unlike
 * the toolbar and signature bindings, this class is concrete and builds itself. bind first checks
 * the root's layout tag, then the constructor maps the two views, registers the binding on the
 * root and marks it dirty. The layout has no variables, so executeBindings only resets the dirty
 * flag.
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
import android.widget.TextView;

import octopus.eticketingsystem.com.R;

/**
 * Binds the item_form layout: one row of the active forms list, a root LinearLayout holding the
 * form's name.
 */
public class ItemFormBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final TextView txtFormName;
    private long mDirtyFlags;
    @NonNull
    private final LinearLayout boundView0;

    static {
        // Two slots: 0 is the root and 1 the name.
        sIncludes = null;
        // txtFormName takes slot 1; mapBindings always puts the root in slot 0.
        SparseIntArray viewsWithIds = new SparseIntArray();
        sViewsWithIds = viewsWithIds;
        viewsWithIds.put(R.id.txtFormName, 1);
    }

    public ItemFormBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // This -1 lasts only until invalidateAll, at the end of the constructor, sets the flag to
        // 1.
        this.mDirtyFlags = -1L;
        // The count of 2 must exceed the highest slot used, which is 1, or that view would not fit
        // in the array.
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.boundView0 = (LinearLayout) bindings[0];
        this.boundView0.setTag(null);
        this.txtFormName = (TextView) bindings[1];
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction or invalidateAll until executeBindings stores 0.
            return this.mDirtyFlags != 0L;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static ItemFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemFormBinding) DataBindingUtil.inflate(inflater, R.layout.item_form, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ItemFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, then goes through bind, so the inflated
        // root must carry the item_form layout tag.
        return bind(inflater.inflate(R.layout.item_form, null, false), bindingComponent);
    }

    @NonNull
    public static ItemFormBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemFormBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged exactly layout/item_form_0 is accepted. Any other view, including one
        // with a null tag, throws a RuntimeException that names the tag found.
        if (!"layout/item_form_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ItemFormBinding(bindingComponent, view);
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as set and ignores the value, since the layout declares none.
        return true;
    }
}
