/*
 * Wraps the activity_active_forms layout in typed view fields: a root LinearLayout, a ListView,
 * and the included custom_toolbar layout held as its own CustomToolbarBinding. Two static tables
 * tell mapBindings which slot each view fills, and the constructor casts those slots into fields
 * and marks everything dirty. Dirty state is a bit mask read and written under synchronized(this).
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each also act on the
 * toolbar binding, so the nested layout is kept in step with this one.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import octopus.eticketingsystem.com.R;

public class ActivityActiveFormsBinding extends ViewDataBinding {
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ListView recyclerView;
    @Nullable
    public final CustomToolbarBinding toolbar;
    private long mDirtyFlags;
    @NonNull
    private final LinearLayout boundView0;

    static {
        // Three slots in total; slot 0 (the root) includes custom_toolbar, which lands in slot 1.
        ViewDataBinding.IncludedLayouts includedLayouts = new ViewDataBinding.IncludedLayouts(3);
        sIncludes = includedLayouts;
        includedLayouts.setIncludes(0, new String[]{"custom_toolbar"}, new int[]{1}, new int[]{R.layout.custom_toolbar});
        SparseIntArray viewsWithIds = new SparseIntArray();
        sViewsWithIds = viewsWithIds;
        // The view with id recyclerView is placed in slot 2, the last of the three.
        viewsWithIds.put(R.id.recyclerView, 2);
    }

    public ActivityActiveFormsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observed local field, which is the toolbar binding handled as local
        // field 0 in onFieldChange.
        super(bindingComponent,root,1);
        this.mDirtyFlags = -1L;
        // Walks the root view tree and returns a 3-element array indexed by the slot numbers set
        // in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.boundView0 = (LinearLayout)bindings[0];
        // Clears the layout tag on the root LinearLayout after mapping; setRootTag below then tags
        // the root with this binding.
        this.boundView0.setTag(null);
        this.recyclerView = (ListView)bindings[2];
        this.toolbar = (CustomToolbarBinding)bindings[1];
        // Registers the toolbar binding as contained in this one, so it takes part in this
        // binding's rebind passes.
        this.setContainedBinding(this.toolbar);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Bit value 2 marks a full invalidation; the bit with value 1 is kept for toolbar
            // change notifications.
            this.mDirtyFlags = 2L;
        }

        // The toolbar is invalidated as well, so both layouts rebind on the next pass.
        this.toolbar.invalidateAll();
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }

        // When this binding has nothing pending, the answer depends only on the toolbar.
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
        // Only fieldId 0 counts as a toolbar change; any other id returns false, and no rebind is
        // triggered.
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
            // Flags are read and reset inside the lock, so a change that arrives during the rebind
            // sets new bits and causes another pass.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        // Runs any bindings pending on the included toolbar.
        this.executeBindingsOn(this.toolbar);
    }

    @NonNull
    public static ActivityActiveFormsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityActiveFormsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityActiveFormsBinding) DataBindingUtil.inflate(inflater, R.layout.activity_active_forms, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityActiveFormsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityActiveFormsBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and detached, then goes through bind so the layout tag is
        // checked.
        return bind(inflater.inflate(R.layout.activity_active_forms, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityActiveFormsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityActiveFormsBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Calling equals on the literal means a view with a null tag also fails the check, and a
        // RuntimeException is thrown.
        if (!"layout/activity_active_forms_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ActivityActiveFormsBinding(bindingComponent, view);
        }
    }
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;

        return variableSet;
    }
}
