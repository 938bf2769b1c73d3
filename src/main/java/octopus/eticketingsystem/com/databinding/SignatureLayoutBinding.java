/*
 * Gives callers one type for signature_layout, whichever variant was inflated: the nested toolbar
 * binding, the SignatureActivity.SignaturePad drawing view, the name TextView and the Clear and
 * Save buttons. Its static inflate and bind methods pass R.layout.signature_layout to
 * DataBindingUtil or ViewDataBinding and cast the result, so both variant classes extend it.
 * Overloads without a component use the default one.
 */
package octopus.eticketingsystem.com.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.main.SignatureActivity;

/**
 * Shared type for signature_layout: the included custom_toolbar, the drawing pad, the signer's
 * name and the Clear and Save buttons. SignatureLayoutBindingImpl and
 * SignatureLayoutBindingW600dpImpl extend it.
 */
public abstract class SignatureLayoutBinding extends ViewDataBinding {
    @NonNull
    public final Button btnClear;
    @NonNull
    public final Button btnSave;
    @NonNull
    public final SignatureActivity.SignaturePad signaturePad;
    /**
     * Holds the included custom_toolbar's binding rather than a view; callers reach toolbar.title,
     * toolbar.backarrow and the other toolbar views through it.
     */
    @Nullable
    public final CustomToolbarBinding toolbar;
    @NonNull
    public final TextView txtName;

    /**
     * Only stores what a subclass has resolved; both subclasses shown pass localFieldCount 1
     * because they observe the toolbar binding.
     */
    protected SignatureLayoutBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount, Button btnClear, Button btnSave, SignatureActivity.SignaturePad signaturePad, CustomToolbarBinding toolbar, TextView txtName) {
        super(bindingComponent, root, localFieldCount);
        this.btnClear = btnClear;
        this.btnSave = btnSave;
        this.signaturePad = signaturePad;
        this.toolbar = toolbar;
        this.txtName = txtName;
    }

    @NonNull
    public static SignatureLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the DataBindingComponent currently set as the default on DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SignatureLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        return (SignatureLayoutBinding) DataBindingUtil.inflate(inflater, R.layout.signature_layout, root, attachToRoot, component);
    }

    @NonNull
    public static SignatureLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SignatureLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // Inflates without a parent, so the caller must attach the returned root.
        return (SignatureLayoutBinding) DataBindingUtil.inflate(inflater, R.layout.signature_layout, null, false, component);
    }

    @NonNull
    public static SignatureLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SignatureLayoutBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // view must be a signature_layout root; the cast assumes the binding found for that layout
        // extends this class.
        return (SignatureLayoutBinding) ViewDataBinding.bind(component, view, R.layout.signature_layout);
    }
}
