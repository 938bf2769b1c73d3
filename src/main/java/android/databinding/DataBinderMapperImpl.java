/*
 * Turns a layout resource id and an inflated root view into the matching ViewDataBinding, and maps
 * layout tag strings back to layout ids. getDataBinder switches on the layout id, then reads the
 * root view's tag to choose which binding class to build. For four layouts the tag also separates
 * the default layout from its layout-w600dp variant, and each variant has its own binding class.
 * getLayoutId does the reverse lookup by tag, and convertBrIdToString resolves binding-variable
 * ids through a one-entry table.
 */
package android.databinding;

import android.view.View;

import octopus.eticketingsystem.com.R;

import octopus.eticketingsystem.com.databinding.ActivityActiveFormsBinding;
import octopus.eticketingsystem.com.databinding.ActivityDynamicFormBinding;
import octopus.eticketingsystem.com.databinding.ActivityOpenTicketBinding;
import octopus.eticketingsystem.com.databinding.ActivityPdfViewerBindingImpl;
import octopus.eticketingsystem.com.databinding.ActivityPdfViewerBindingW600dpImpl;
import octopus.eticketingsystem.com.databinding.CustomToolbarBindingImpl;
import octopus.eticketingsystem.com.databinding.CustomToolbarBindingW600dpImpl;
import octopus.eticketingsystem.com.databinding.ItemFormBinding;
import octopus.eticketingsystem.com.databinding.LayoutBirthdayBinding;
import octopus.eticketingsystem.com.databinding.LayoutBirthdayDialogBinding;
import octopus.eticketingsystem.com.databinding.LayoutPatientItemBinding;
import octopus.eticketingsystem.com.databinding.SearchActivityBindingImpl;
import octopus.eticketingsystem.com.databinding.SearchActivityBindingW600dpImpl;
import octopus.eticketingsystem.com.databinding.SignatureLayoutBindingImpl;
import octopus.eticketingsystem.com.databinding.SignatureLayoutBindingW600dpImpl;

/**
 * Holds no state, so each call depends only on its arguments and one instance can serve every
 * layout listed here.
 */
class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Ids that match no case fall out of the switch to the final return null, so an unknown layout
    // gives null rather than an exception.
    switch(layoutId) {
      case R.layout.activity_active_forms:
        {
          // The tag has the form folder/name_0 and is read from the layout's root view; a missing
          // tag fails with RuntimeException before any comparison is made.
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          // The literal is on the left so that equals is never called on a tag of another type; a
          // tag such as "layout/item_form_0" does not match here and falls through to the
          // IllegalArgumentException below.
          if("layout/activity_active_forms_0".equals(tag)) {
            return new ActivityActiveFormsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_active_forms is invalid. Received: " + tag);
        }
      case R.layout.activity_dynamic_form:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/activity_dynamic_form_0".equals(tag)) {
            return new ActivityDynamicFormBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_dynamic_form is invalid. Received: " + tag);
        }
      case R.layout.activity_open_ticket:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/activity_open_ticket_0".equals(tag)) {
            return new ActivityOpenTicketBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_open_ticket is invalid. Received: " + tag);
        }
      case R.layout.activity_pdf_viewer:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          // Two tags are accepted because this layout exists in both the default folder and
          // layout-w600dp, and the folder the system picked decides which Impl class is built;
          // each tag matches only one literal, so the order of the checks has no effect.
          if("layout-w600dp/activity_pdf_viewer_0".equals(tag)) {
            return new ActivityPdfViewerBindingW600dpImpl(bindingComponent, view);
          }
          if("layout/activity_pdf_viewer_0".equals(tag)) {
            return new ActivityPdfViewerBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_pdf_viewer is invalid. Received: " + tag);
        }
      case R.layout.custom_toolbar:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/custom_toolbar_0".equals(tag)) {
            return new CustomToolbarBindingImpl(bindingComponent, view);
          }
          if("layout-w600dp/custom_toolbar_0".equals(tag)) {
            return new CustomToolbarBindingW600dpImpl(bindingComponent, view);
          }
          // Any other tag, for example one belonging to a different layout, is rejected, and the
          // received value is put into the message.
          throw new IllegalArgumentException("The tag for custom_toolbar is invalid. Received: " + tag);
        }
      case R.layout.item_form:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/item_form_0".equals(tag)) {
            return new ItemFormBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_form is invalid. Received: " + tag);
        }
      case R.layout.layout_birthday:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/layout_birthday_0".equals(tag)) {
            return new LayoutBirthdayBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_birthday is invalid. Received: " + tag);
        }
      case R.layout.layout_birthday_dialog:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/layout_birthday_dialog_0".equals(tag)) {
            return new LayoutBirthdayDialogBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_birthday_dialog is invalid. Received: " + tag);
        }
      case R.layout.layout_patient_item:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/layout_patient_item_0".equals(tag)) {
            return new LayoutPatientItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_patient_item is invalid. Received: " + tag);
        }
      case R.layout.search_activity:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/search_activity_0".equals(tag)) {
            return new SearchActivityBindingImpl(bindingComponent, view);
          }
          if("layout-w600dp/search_activity_0".equals(tag)) {
            return new SearchActivityBindingW600dpImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for search_activity is invalid. Received: " + tag);
        }
      case R.layout.signature_layout:
        {
          final Object tag = view.getTag();
          if(tag == null) {
            throw new RuntimeException("view must have a tag");
          }
          if("layout/signature_layout_0".equals(tag)) {
            return new SignatureLayoutBindingImpl(bindingComponent, view);
          }
          if("layout-w600dp/signature_layout_0".equals(tag)) {
            return new SignatureLayoutBindingW600dpImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for signature_layout is invalid. Received: " + tag);
        }
    }
    // Reached only when layoutId matched none of the cases above.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Always returns null, because this multi-root overload builds a binding for none of the
    // layouts here.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value as an unknown tag, so a caller cannot tell the two
    // cases apart.
    if (tag == null) {
      return 0;
    }
    // The default tag and the w600dp tag of a layout both map to the same id, so
    // "layout-w600dp/custom_toolbar_0" and "layout/custom_toolbar_0" both give
    // R.layout.custom_toolbar. String cases match exactly, so their order has no effect.
    switch(tag) {
      case "layout/layout_birthday_0":
        return R.layout.layout_birthday;
      case "layout/search_activity_0":
        return R.layout.search_activity;
      case "layout-w600dp/custom_toolbar_0":
        return R.layout.custom_toolbar;
      case "layout/item_form_0":
        return R.layout.item_form;
      case "layout/custom_toolbar_0":
        return R.layout.custom_toolbar;
      case "layout-w600dp/activity_pdf_viewer_0":
        return R.layout.activity_pdf_viewer;
      case "layout/activity_pdf_viewer_0":
        return R.layout.activity_pdf_viewer;
      case "layout-w600dp/signature_layout_0":
        return R.layout.signature_layout;
      case "layout/activity_open_ticket_0":
        return R.layout.activity_open_ticket;
      case "layout-w600dp/search_activity_0":
        return R.layout.search_activity;
      case "layout/layout_patient_item_0":
        return R.layout.layout_patient_item;
      case "layout/activity_active_forms_0":
        return R.layout.activity_active_forms;
      case "layout/layout_birthday_dialog_0":
        return R.layout.layout_birthday_dialog;
      case "layout/activity_dynamic_form_0":
        return R.layout.activity_dynamic_form;
      case "layout/signature_layout_0":
        return R.layout.signature_layout;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Ids outside 0 to sKeys.length - 1 give null instead of an ArrayIndexOutOfBoundsException;
    // with the one-entry table, 0 gives "_all" while 1 or -1 give null.
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    return InnerBrLookup.sKeys[id];
  }

  /**
   * Binding-variable names indexed by id; only "_all" is present, so id 0 is the only id that
   * resolves to a name.
   */
  private static class InnerBrLookup {
    static String[] sKeys = new String[] {
      "_all"};
  }
}
