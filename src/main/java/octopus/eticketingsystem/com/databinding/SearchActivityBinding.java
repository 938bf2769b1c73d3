/*
 * Declares the typed view fields shared by every variant of the search screen layout: header, back
 * arrow, title, user name, two date labels, first name, last name and phone inputs, a birth date
 * label and a create view. The class is abstract, and its constructor only stores views handed in
 * by a subclass. The static inflate and bind methods return whichever concrete subclass the data
 * binding library matches to the inflated layout, typed as this base.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.controls.CTextView;
import octopus.eticketingsystem.com.controls.CTextViewHader;

public abstract class SearchActivityBinding extends ViewDataBinding {
    @NonNull
    public final ImageView backarrow;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    public final TextView create;
    @NonNull
    public final TextView date;
    @NonNull
    public final CTextView dob;
    @NonNull
    public final EditText edtFirstName;
    @NonNull
    public final EditText edtLastName;
    @NonNull
    public final EditText edtPhoneNo;
    @NonNull
    public final RelativeLayout header;
    @NonNull
    public final CTextViewHader title;
    @NonNull
    public final TextView toDate;
    @NonNull
    public final CTextView txtUserName;

    /**
     * Receives views already located by a subclass, in a fixed parameter order. Same-typed views
     * such as date and toDate, both TextView, would compile if swapped but would wire the wrong
     * fields.
     */
    protected SearchActivityBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount, ImageView backarrow, RelativeLayout container, TextView create, TextView date, CTextView dob, EditText edtFirstName, EditText edtLastName, EditText edtPhoneNo, RelativeLayout header, CTextViewHader title, TextView toDate, CTextView txtUserName) {
        // localFieldCount tells the superclass how many observable fields to track. The subclasses
        // shown pass 0.
        super(bindingComponent, root, localFieldCount);
        this.backarrow = backarrow;
        this.container = container;
        this.create = create;
        this.date = date;
        this.dob = dob;
        this.edtFirstName = edtFirstName;
        this.edtLastName = edtLastName;
        this.edtPhoneNo = edtPhoneNo;
        this.header = header;
        this.title = title;
        this.toDate = toDate;
        this.txtUserName = txtUserName;
    }

    @NonNull
    public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // The cast to the abstract type is needed because the concrete subclass depends on which
        // layout variant the library inflated.
        return (SearchActivityBinding) DataBindingUtil.inflate(inflater, R.layout.search_activity, root, attachToRoot, component);
    }

    @NonNull
    public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // Unlike the parentless inflate of the single-variant bindings, this goes through
        // DataBindingUtil instead of a direct tag check, so the library chooses the subclass.
        return (SearchActivityBinding) DataBindingUtil.inflate(inflater, R.layout.search_activity, null, false, component);
    }

    @NonNull
    public static SearchActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SearchActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Delegates to ViewDataBinding.bind with this layout id. A view from the wrong layout
        // therefore fails inside the library rather than in a local tag comparison.
        return (SearchActivityBinding) ViewDataBinding.bind(component, view, R.layout.search_activity);
    }
}
