/*
 * Checks that generated data binding picks the binding class from the qualifier folder of the
 * inflated layout, and that the generated mapper turns root tags into layout ids and refuses roots
 * that are untagged or carry another layout's tag. It also checks that an included toolbar's
 * binding belongs to the form binding that holds it. Every test inflates through one
 * LayoutInflater taken from a plain Activity that Robolectric has set up, so the resources it
 * reads follow the test's @Config qualifiers.
 */
package octopus.eticketingsystem.com.forms;

import android.app.Activity;
import android.databinding.DataBinderMapper;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.databinding.ActivityDynamicFormBinding;
import octopus.eticketingsystem.com.databinding.ActivityPdfViewerBindingImpl;
import octopus.eticketingsystem.com.databinding.ActivityPdfViewerBindingW600dpImpl;
import octopus.eticketingsystem.com.databinding.CustomToolbarBinding;
import octopus.eticketingsystem.com.databinding.CustomToolbarBindingImpl;
import octopus.eticketingsystem.com.databinding.CustomToolbarBindingW600dpImpl;
import octopus.eticketingsystem.com.databinding.SignatureLayoutBindingImpl;
import octopus.eticketingsystem.com.databinding.SignatureLayoutBindingW600dpImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The mapper's tag rules (which class a layout's root tag selects) and the binding of an included toolbar. */
@RunWith(RobolectricTestRunner.class)
public class BindingRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LayoutInflater inflater = LayoutInflater.from(activity);

    /**
     * Inflates with no parent, attachToParent false and no DataBindingComponent; it returns Object
     * because callers compare only the concrete class.
     */
    private Object inflate(int layout) {
        return DataBindingUtil.inflate(inflater, layout, null, false, null);
    }

    @Test
    public void theDefaultFolderTagSelectsTheDefaultClasses() {
        // With no qualifiers the default layout folder is inflated, so each root's tag selects the
        // plain Impl class.
        assertEquals(CustomToolbarBindingImpl.class, inflate(R.layout.custom_toolbar).getClass());
        assertEquals(ActivityPdfViewerBindingImpl.class, inflate(R.layout.activity_pdf_viewer).getClass());
        assertEquals(SignatureLayoutBindingImpl.class, inflate(R.layout.signature_layout).getClass());
    }

    @Test
    @Config(qualifiers = "w600dp")
    public void theW600dpFolderTagSelectsTheW600dpClasses() {
        // Under w600dp the layout-w600dp variant of each layout is inflated, and its tag selects
        // the W600dpImpl class.
        assertEquals(CustomToolbarBindingW600dpImpl.class, inflate(R.layout.custom_toolbar).getClass());
        assertEquals(ActivityPdfViewerBindingW600dpImpl.class, inflate(R.layout.activity_pdf_viewer).getClass());
        assertEquals(SignatureLayoutBindingW600dpImpl.class, inflate(R.layout.signature_layout).getClass());
    }

    @Test
    public void tagsMapToLayoutsAndWrongTagsAreRefused() throws Exception {
        // The generated mapper is loaded by name and built with its no-argument constructor.
        DataBinderMapper mapper = (DataBinderMapper) Class.forName("android.databinding.DataBinderMapperImpl").getDeclaredConstructor().newInstance();
        // Tags from either folder resolve to the same layout id.
        assertEquals(R.layout.custom_toolbar, mapper.getLayoutId("layout/custom_toolbar_0"));
        assertEquals(R.layout.custom_toolbar, mapper.getLayoutId("layout-w600dp/custom_toolbar_0"));
        assertEquals(R.layout.item_form, mapper.getLayoutId("layout/item_form_0"));
        // An unknown tag and a null tag both give 0 rather than an exception.
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"));
        assertEquals(0, mapper.getLayoutId(null));
        // A layout id that the mapper has no binding for gives null, whatever view is passed.
        assertNull(mapper.getDataBinder(null, new View(activity), R.layout.textboxview));

        // A root with no tag fails with a RuntimeException whose message is checked.
        View untagged = new LinearLayout(activity);
        try {
            mapper.getDataBinder(null, untagged, R.layout.custom_toolbar);
            fail();
        } catch (RuntimeException e) {
            assertEquals("view must have a tag", e.getMessage());
        }
        // The tag of a real but different layout is refused with IllegalArgumentException, not
        // redirected to that layout's binding.
        untagged.setTag("layout/item_form_0");
        try {
            mapper.getDataBinder(null, untagged, R.layout.custom_toolbar);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The tag for custom_toolbar is invalid. Received: layout/item_form_0", e.getMessage());
        }
    }

    @Test
    public void anIncludedToolbarIsBoundIntoItsParentAndRunsWithIt() {
        // The include is exposed as a CustomToolbarBinding field on the form binding.
        ActivityDynamicFormBinding form = ActivityDynamicFormBinding.inflate(inflater);
        CustomToolbarBinding toolbar = form.toolbar;
        // The include's own id replaces the toolbar root's; its views are the toolbar binding's, not the form's.
        assertSame(form.linMain.findViewById(R.id.toolbar), toolbar.title.getParent());
        // Looking up the toolbar's view through the form's view tree returns the same object the
        // toolbar binding holds.
        assertSame(toolbar.backarrow, form.linMain.findViewById(R.id.backarrow));
        assertEquals(View.GONE, toolbar.ivPrint.getVisibility());
        // Both roots lose their layout tags once bound, so neither can be bound a second time.
        assertNull(form.linMain.getTag());
        assertNull(((View) toolbar.title.getParent()).getTag());
        try {
            // Binding the root again throws because its tag is already gone.
            ActivityDynamicFormBinding.bind(form.linMain);
            fail();
        } catch (RuntimeException expected) {
        }
        // A new binding stays pending until executePendingBindings runs, and running the form's
        // bindings also clears the toolbar's.
        assertTrue(form.hasPendingBindings());
        form.executePendingBindings();
        assertFalse(toolbar.hasPendingBindings());
        assertFalse(form.hasPendingBindings());
        // A rebind the toolbar asks for is the form's to run.
        toolbar.invalidateAll();
        assertTrue(form.hasPendingBindings());
    }
}
