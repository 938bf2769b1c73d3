/*
 * Resolves the views of the default custom_toolbar layout into numbered slots and hands them to
 * CustomToolbarBinding. The layout has no variables and no observed fields, so the dirty flag is
 * the only state. The constructor maps the views, clears the root's tag, registers itself on the
 * root and marks itself dirty; executeBindings then only resets that flag.
 */
package octopus.eticketingsystem.com.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.controls.CTextView;
import octopus.eticketingsystem.com.controls.CTextViewHader;

/**
 * Concrete custom_toolbar binding for the default layout. It only resolves views and keeps one
 * dirty flag.
 */
public class CustomToolbarBindingImpl extends CustomToolbarBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings returns; every slot number must
     * stay below the count of 5 passed to it.
     */
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout mboundView0;
    private long mDirtyFlags;

    static {
        // Slot 0 is the root; the slots must match the other variant's.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backarrow, 1);
        sViewsWithIds.put(R.id.ivPrint, 2);
        sViewsWithIds.put(R.id.txtUserName, 3);
        sViewsWithIds.put(R.id.title, 4);
    }

    public CustomToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private CustomToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order: title comes from slot 4
        // and txtUserName from slot 3.
        super(bindingComponent, root, 0, (ImageView) bindings[1], (ImageView) bindings[2], (CTextViewHader) bindings[4], (CTextView) bindings[3]);
        this.mDirtyFlags = -1;
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so that DataBindingUtil.getBinding can return it
        // from that view.
        setRootTag(root);
        // Replaces the -1 set above with 1 and requests a rebind.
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
            // Stays true from construction or invalidateAll until executeBindings resets the flag
            // to 0.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    protected boolean onFieldChange(int localFieldId, Object object, int branch) {
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every id is reported as handled and the value is
        // ignored.
        return true;
    }

    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }
}
