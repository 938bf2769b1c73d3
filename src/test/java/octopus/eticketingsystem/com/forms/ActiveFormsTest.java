/*
 * Each test signs a seeded user in through ServerRule, opens ActivityBase and taps the entry
 * labelled "Forms". It then builds the next activity from the intent that tap fired, since
 * Robolectric records started activities rather than launching them. The tests wait on the main
 * looper for the server's answer and check either a form opening or the empty-vendor dialog.
 */
package octopus.eticketingsystem.com.forms;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.main.ActiveFormsActivity;
import octopus.eticketingsystem.com.main.ActivityBase;
import octopus.eticketingsystem.com.main.DynamicFormActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the drawer's "Forms" lists the vendor's active forms; tapping one opens it. */
@RunWith(RobolectricTestRunner.class)
public class ActiveFormsTest {
    /**
     * Gives each test a fresh server and property, so no server state carries from one test to the
     * next.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private ActiveFormsActivity openFromTheDrawer(String user) {
        server.login(user);
        ActivityBase base = Robolectric.buildActivity(ActivityBase.class).setup().get();
        // The "Forms" label may sit inside a non-clickable view, so the click goes to its nearest
        // clickable ancestor.
        clickable(find(base.getWindow().getDecorView(), "Forms")).performClick();
        Intent list = shadowOf(base).getNextStartedActivity();
        assertEquals(ActiveFormsActivity.class.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(ActiveFormsActivity.class, list).setup().get();
    }

    @Test
    public void listsTheActiveFormsAndOpensOne() {
        ActiveFormsActivity forms = openFromTheDrawer("nurse1");
        final ListView list = forms.findViewById(R.id.recyclerView);
        // nurse1 is expected to see two forms; the count only reaches 2 once the server's answer
        // has been handled on the main looper.
        assertTrue(server.awaitMain(() -> list.getAdapter().getCount() == 2, 10000));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Medication Delivery Receipt", ((TextView) row.findViewById(R.id.txtFormName)).getText().toString());
        // Clicks position 1 with id 1, the row just fetched.
        list.performItemClick(row, 1, 1);

        Intent open = shadowOf(forms).getNextStartedActivity();
        // The tapped form's id travels as the formId string extra; the second row's form is
        // expected to have id "2".
        assertEquals("2", open.getStringExtra("formId"));
        DynamicFormActivity form = Robolectric.buildActivity(DynamicFormActivity.class, open).setup().get();
        assertEquals("Medication Delivery Receipt", ((TextView) form.findViewById(R.id.title)).getText().toString());
        final TableLayout table = form.findViewById(R.id.tableLayout);
        // The form's fields arrive from the server later; a row tagged TableLayout_tableRow_5
        // shows the table was built at least that far.
        assertTrue(server.awaitMain(() -> table.findViewWithTag("TableLayout_tableRow_5") != null, 10000));
    }

    @Test
    public void aVendorWithoutFormsIsToldSo() {
        ActiveFormsActivity forms = openFromTheDrawer("other1");
        // other1 is expected to have no active forms, so the activity must show an alert with this
        // exact message.
        assertTrue(server.awaitMain(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "No active forms found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
        assertEquals(0, ((ListView) forms.findViewById(R.id.recyclerView)).getAdapter().getCount());
    }

    /**
     * Depth-first search returning the first TextView whose text equals text exactly, or null when
     * none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        return view;
    }
}
