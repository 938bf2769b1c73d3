/*
 * Robolectric tests of AddActivity used as a new-case form, each starting after a login in open.
 * One test follows the first-name patient suggestions into a filled form and a newly created case.
 * The other walks the form's checks in order through refusal, which presses the add button and
 * answers the dialog that appears, and finally sends to an address where nothing listens.
 */
package octopus.eticketingsystem.com.main.cases;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.controls.BirthDayView;
import octopus.eticketingsystem.com.main.AddActivity.AddActivity;

import static octopus.eticketingsystem.com.main.cases.Cases.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NewCaseTest {
    @Rule
    public ServerRule server = new ServerRule();

    private AddActivity form;

    @Before
    public void open() {
        server.login("nurse1");
        form = Robolectric.buildActivity(AddActivity.class).setup().get();
    }

    /**
     * Sets any text view of the form by id.
     */
    private void set(int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private String refusal() {
        form.findViewById(R.id.btn_add_activity).performClick();
        // The text is read right after the click, so each check must show its dialog at once;
        // answering it closes the dialog before the next round.
        String text = dialogText();
        Cases.answer(server, text);
        return text;
    }

    /** Job 6: Done on the first name suggests patients; picking one fills the form; the new case opens. */
    @Test
    public void newCaseFromAPatientSuggestionOpens() {
        AutoCompleteTextView name = form.findViewById(R.id.edtFirstName);
        name.setText("An");
        // The suggestions are requested on the Done action.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Two patients match, and the suggestion popup must be showing.
        await(server, () -> name.getAdapter().getCount() == 2 && name.isPopupShowing());
        name.append("n"); // typing on filters the suggestions, which must stay
        // Idles for half a second so any refiltering caused by the extra letter has run before the
        // count is checked again.
        server.awaitMain(() -> false, 500);
        assertEquals(2, name.getAdapter().getCount());
        // Calls the listener directly with position 1, the second suggestion.
        name.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals("Anna", name.getText().toString());
        assertEquals("Smith", ((EditText) form.findViewById(R.id.edtLastName)).getText().toString());
        assertEquals("5550202002", ((EditText) form.findViewById(R.id.edtPhoneNo)).getText().toString());
        assertEquals("1955-11-30", ((BirthDayView) form.findViewById(R.id.dob)).getBirthDate());
        form.findViewById(R.id.btn_add_activity).performClick();
        answer(server, "Successfully Created a New Case.");
        await(server, form::isFinishing);
        MyTicketsPojo.Data ticket = (MyTicketsPojo.Data) next().getSerializableExtra("data");
        assertEquals("Smith,Anna", ticket.getCustomerName());
        // The new case gets its own number rather than reusing the patient's existing case.
        assertNotEquals("1003", ticket.getActivityNo()); // the seeded case of the same patient
    }

    /** The form's own checks, in order; nothing is sent while one fails. */
    @Test
    public void formRefusesMissingFieldsAndAShortPhone() {
        set(R.id.date, "");
        // The checks run in this order: date, first name, last name, phone present, phone length;
        // each step fills the field the step before complained about.
        assertEquals(form.getString(R.string.alert_empty_date), refusal());
        set(R.id.date, "2024-06-01");
        assertEquals(form.getString(R.string.alert_empty_name), refusal());
        set(R.id.edtFirstName, "Eve");
        assertEquals(form.getString(R.string.alert_empty_last_name), refusal());
        set(R.id.edtLastName, "Stone");
        assertEquals("Please Enter Phone Number", refusal());
        set(R.id.edtPhoneNo, "555");
        assertEquals("Phone Number must be atleast 10 digits long", refusal());
        // None of the refused saves started another screen.
        assertNull(next());

        set(R.id.edtPhoneNo, "5550100100");
        // Points the app's server URL at a port where nothing listens, so the send fails and the
        // error dialog names that address.
        System.setProperty("ticket.server.url", "http://127.0.0.1:1/"); // nothing listens there
        form.findViewById(R.id.btn_add_activity).performClick();
        await(server, () -> dialogText() != null && dialogText().contains("127.0.0.1"));
    }
}
