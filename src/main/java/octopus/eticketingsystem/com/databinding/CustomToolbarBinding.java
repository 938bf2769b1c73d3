/*
 * Gives the screens that include custom_toolbar one type holding its back arrow, print icon, title
 * and user-name views, whichever layout variant was inflated. Every static inflate and bind method
 * passes R.layout.custom_toolbar to DataBindingUtil or ViewDataBinding and casts the result to
 * this type, so each variant's binding class must extend it. The overloads without a
 * DataBindingComponent pass DataBindingUtil.getDefaultComponent() instead.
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
import android.widget.ImageView;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.controls.CTextView;
import octopus.eticketingsystem.com.controls.CTextViewHader;

/**
 * Shared type for custom_toolbar. CustomToolbarBindingImpl and CustomToolbarBindingW600dpImpl
 * both extend it, so the screens that include the toolbar code against these fields.
 */
public abstract class CustomToolbarBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backarrow;
    @NonNull
    public final ImageView ivPrint;
    @NonNull
    public final CTextViewHader title;
    @NonNull
    public final CTextView txtUserName;

    /**
     * Only stores views that a subclass has already pulled out of the layout; localFieldCount is
     * the number of observed fields, and both subclasses shown pass 0.
     */
    protected CustomToolbarBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount, ImageView backarrow, ImageView ivPrint, CTextViewHader title, CTextView txtUserName) {
        super(bindingComponent, root, localFieldCount);
        this.backarrow = backarrow;
        this.ivPrint = ivPrint;
        this.title = title;
        this.txtUserName = txtUserName;
    }

    @NonNull
    public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // With attachToRoot false the parent still supplies layout params, but the caller must add
        // the returned root to it.
        return (CustomToolbarBinding) DataBindingUtil.inflate(inflater, R.layout.custom_toolbar, root, attachToRoot, component);
    }

    @NonNull
    public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CustomToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // With no parent, the root gets no layout params from a container and is attached nowhere.
        return (CustomToolbarBinding) DataBindingUtil.inflate(inflater, R.layout.custom_toolbar, null, false, component);
    }

    @NonNull
    public static CustomToolbarBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CustomToolbarBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // view must be the root of an inflated custom_toolbar; the cast assumes the binding found
        // for that layout extends this class, as both variants shown do.
        return (CustomToolbarBinding) ViewDataBinding.bind(component, view, R.layout.custom_toolbar);
    }
}
