/*
 * Wraps the activity_dynamic_form layout in typed fields: a root RelativeLayout, a ScrollView, a
 * TableLayout, a CButton submit button, and the included custom_toolbar as a nested
 * CustomToolbarBinding. Static tables set the slot of each view, mapBindings fills those slots,
 * and the constructor casts them into fields before marking every flag dirty. A long bit mask
 * records pending work and is guarded by synchronized(this). Calls to invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings are also passed on to the toolbar
 * binding, so both stay in step.
 */
package octopus.eticketingsystem.com.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.controls.CButton;

public class ActivityDynamicFormBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final CButton btnSubmit;
    @NonNull
    public final RelativeLayout linMain;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final TableLayout tableLayout;
    @Nullable
    public final CustomToolbarBinding toolbar;
    private long mDirtyFlags;

    static {
        // Five slots: 0 is the root, 1 the included toolbar, and 2 to 4 the views registered by id
        // below.
        ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(5);
        sIncludes = includedLayouts;
        // The root in slot 0 includes one layout, custom_toolbar, placed in slot 1.
        includedLayouts.setIncludes(0, new String[]{"custom_toolbar"}, new int[]{1}, new int[]{R.layout.custom_toolbar});
        SparseIntArray viewsWithIds = new SparseIntArray();
        sViewsWithIds = viewsWithIds;
        viewsWithIds.put(R.id.scrollView, 2);
        // viewsWithIds and sViewsWithIds name the same map, so these puts extend the one table.
        sViewsWithIds.put(R.id.tableLayout, 3);
        sViewsWithIds.put(R.id.btnSubmit, 4);
    }

    public ActivityDynamicFormBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observed local field is reserved for the toolbar, handled as local field 0 in
        // onFieldChange.
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1L;
        // Returns a 5-element array; the casts below must match the slot numbers above, or a
        // ClassCastException is thrown.
        Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.btnSubmit = (CButton) bindings[4];
        this.linMain = (RelativeLayout) bindings[0];
        // Clears the layout tag that bind checked, leaving the root ready for setRootTag.
        this.linMain.setTag(null);
        this.scrollView = (ScrollView) bindings[2];
        this.tableLayout = (TableLayout) bindings[3];
        this.toolbar = (CustomToolbarBinding) bindings[1];
        // Links the toolbar binding to this one as its container, so it is rebound within this
        // binding's passes.
        this.setContainedBinding(this.toolbar);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Value 2 is the full-invalidation bit; toolbar change notifications set the bit with
            // value 1 instead.
            this.mDirtyFlags = 2L;
        }

        // Invalidating only this binding would leave the toolbar stale, so it is invalidated too.
        this.toolbar.invalidateAll();
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        // Reached only when this binding's own flags are 0.
        if (this.toolbar.hasPendingBindings()) {
            return true;
        } else {
            return false;
        }
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.toolbar.setLifecycleOwner(lifecycleOwner);
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0:
                return this.onChangeToolbar((CustomToolbarBinding)object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeToolbar(CustomToolbarBinding Toolbar, int fieldId) {
        // A fieldId of 0 sets the bit with value 1 and reports the change; other ids return false.
        if (fieldId != 0) {
            return false;
        } else {
            synchronized(this) {
                this.mDirtyFlags |= 1L;
            }

            return true;
        }
    }

    protected void executeBindings() {
        synchronized(this) {
            // The snapshot and reset happen together under the lock, so bits set after this point
            // survive to the next pass.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // This binding has nothing of its own to apply, so the pass consists of running the
        // toolbar's pending bindings.
        this.executeBindingsOn(this.toolbar);
    }

    @NonNull
    public static ActivityDynamicFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDynamicFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityDynamicFormBinding) DataBindingUtil.inflate(inflater, R.layout.activity_dynamic_form, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityDynamicFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDynamicFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates the layout with no parent and does not attach it, then validates the tag in
        // bind.
        return bind(inflater.inflate(R.layout.activity_dynamic_form, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityDynamicFormBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDynamicFormBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Views inflated from any other layout, or carrying no tag, fail this check and throw a
        // RuntimeException.
        if (!"layout/activity_dynamic_form_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ActivityDynamicFormBinding(bindingComponent, view);
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;

        return variableSet;
    }
}
