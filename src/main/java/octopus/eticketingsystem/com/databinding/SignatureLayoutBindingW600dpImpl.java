/*
 * Binds the layout-w600dp signature_layout with the same slots as the default variant and holds
 * the included custom_toolbar as a child binding. Because the child is local field 0, its changes
 * set bit 1 of mDirtyFlags through onFieldChange. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings each also act on the child. Having no variables, a rebind
 * here only runs the toolbar's pending work.
 */
package octopus.eticketingsystem.com.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.main.SignatureActivity;

/**
 * Concrete signature_layout binding for the layout-w600dp variant. The toolbar is an included binding, so
 * its pending work is run with this one.
 */
public class SignatureLayoutBindingW600dpImpl extends SignatureLayoutBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final LinearLayout mboundView0;
    private long mDirtyFlags;

    static {
        // Slot 0 is the root and slot 1 the custom_toolbar included directly under it; the slots
        // must match the other variant's.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // IncludedLayouts is sized 6 to match the mapBindings count; the custom_toolbar layout id
        // decides which binding type is created for slot 1.
        sIncludes.setIncludes(0, new String[]{"custom_toolbar"}, new int[]{1}, new int[]{R.layout.custom_toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.signaturePad, 2);
        sViewsWithIds.put(R.id.txtName, 3);
        sViewsWithIds.put(R.id.btnClear, 4);
        sViewsWithIds.put(R.id.btnSave, 5);
    }

    public SignatureLayoutBindingW600dpImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private SignatureLayoutBindingW600dpImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // localFieldCount 1 makes room for the toolbar as local field 0; bindings[1] is the
        // CustomToolbarBinding built for the include.
        super(bindingComponent, root, 1, (Button) bindings[4], (Button) bindings[5], (SignatureActivity.SignaturePad) bindings[2], (CustomToolbarBinding) bindings[1], (TextView) bindings[3]);
        this.mDirtyFlags = -1;
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Relies on super having set this.toolbar first; it registers this binding as the
        // toolbar's container.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 2 asks for a full rebind; 1 is the bit a toolbar change sets.
            this.mDirtyFlags = 2;
        }
        // Marks the toolbar dirty too, so the next rebind carries work down to it.
        this.toolbar.invalidateAll();
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // With no flag set here, the toolbar's pending state decides the answer.
        return this.toolbar.hasPendingBindings();
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included toolbar receives the same lifecycle owner as this binding.
        this.toolbar.setLifecycleOwner(lifecycleOwner);
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolbar((CustomToolbarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeToolbar(CustomToolbarBinding toolbar, int fieldId) {
        // Only fieldId 0, meaning the whole toolbar binding changed, sets bit 1; any other id
        // returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Executes the toolbar's pending bindings once this binding's flag has been reset.
        executeBindingsOn(this.toolbar);
    }
}
