/*
 * Each inflate overload inflates R.layout.activity_pdf_viewer through DataBindingUtil, and each
 * bind overload binds a view that already exists; the short forms pass the default binding
 * component. DataBindingUtil creates the concrete subclass that fits the layout variant in use,
 * and the result is cast to this type.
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
import android.widget.LinearLayout;

import octopus.eticketingsystem.com.R;

/**
 * Shared type for activity_pdf_viewer: the included custom_toolbar and the linmain container the
 * pager goes into. ActivityPdfViewerBindingImpl and ActivityPdfViewerBindingW600dpImpl extend it.
 */
public abstract class ActivityPdfViewerBinding extends ViewDataBinding {
    /**
     * Both concrete variants fill linmain from the view with id linmain.
     */
    @NonNull
    public final LinearLayout linmain;
    /**
     * toolbar is marked nullable; both concrete variants fill it from the custom_toolbar include.
     */
    @Nullable
    public final CustomToolbarBinding toolbar;

    /**
     * localFieldCount is the number of observed fields; both variants pass 1, which is the toolbar
     * binding.
     */
    protected ActivityPdfViewerBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount, LinearLayout linmain, CustomToolbarBinding toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.linmain = linmain;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // With attachToRoot false, root only supplies layout parameters and the new view is not
        // added to it.
        return (ActivityPdfViewerBinding) DataBindingUtil.inflate(inflater, R.layout.activity_pdf_viewer, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityPdfViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // A null parent and false are passed, so the returned root view has no parent and no
        // layout parameters taken from one.
        return (ActivityPdfViewerBinding) DataBindingUtil.inflate(inflater, R.layout.activity_pdf_viewer, null, false, component);
    }

    @NonNull
    public static ActivityPdfViewerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityPdfViewerBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Unlike inflate, this makes no new views; the existing view's children are mapped into
        // the binding.
        return (ActivityPdfViewerBinding) ViewDataBinding.bind(component, view, R.layout.activity_pdf_viewer);
    }
}
