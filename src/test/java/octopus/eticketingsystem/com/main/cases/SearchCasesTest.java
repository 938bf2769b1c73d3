/*
 * Robolectric tests drive the Search_ticket form and the Overdue_ticket list it leads to, against
 * the ServerRule server, after logging in as nurse1 before each test. form() opens the form, and
 * pick() fills a date field through its picker dialog. Clicking create then either shows an error
 * dialog or starts the next activity. The intent from that start is used to build the list, so the
 * search criteria travel in its extras. Waiting, dialog and list lookups come from the statically
 * imported Cases helpers.
 */
package octopus.eticketingsystem.com.main.cases;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.controls.BirthDayView;
import octopus.eticketingsystem.com.main.user_profile.Overdue_ticket;
import octopus.eticketingsystem.com.main.user_profile.Search_ticket;

import static octopus.eticketingsystem.com.main.cases.Cases.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SearchCasesTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void login() {
        server.login("nurse1");
    }

    private Search_ticket form() {
        // setup() takes the activity through create, start and resume, so its views exist and the
        // greeting is filled before the test reads them.
        return Robolectric.buildActivity(Search_ticket.class, new Intent().putExtra("name", "Search Case")).setup().get();
    }

    /** Picks a date in the date-time picker that the field opens. */
    private static void pick(Search_ticket s, int field, int y, int m, int d) {
        // The click opens the picker, and the latest dialog is taken to be it, so nothing else may
        // open a dialog in between.
        s.findViewById(field).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(y, m - 1, d);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Job 1: the form's dates, name and birth date reach the list; pull to refresh reloads it. */
    @Test
    public void searchListsTheMatchesAndRefreshReloads() throws Exception {
        Search_ticket s = form();
        // The greeting expects the name the test server holds for the nurse1 login.
        assertEquals("Hello,\nNina Patel", ((TextView) s.findViewById(R.id.txtUserName)).getText().toString());
        pick(s, R.id.date, 2024, 5, 1);
        pick(s, R.id.toDate, 2024, 5, 31);
        ((EditText) s.findViewById(R.id.edtLastName)).setText("Doe");
        s.findViewById(R.id.dob).performClick();
        ((BirthDayView) ShadowDialog.getLatestDialog().findViewById(R.id.dob)).setBirthdate(1948, 3, 12);
        ShadowDialog.getLatestDialog().findViewById(R.id.btOk).performClick();
        assertEquals("1948-03-12", ((TextView) s.findViewById(R.id.dob)).getText().toString());
        s.findViewById(R.id.create).performClick();
        // next() yields the intent that create started, and its extras carry both dates formatted
        // as yyyy-MM-dd.
        Intent i = next();
        assertEquals("2024-05-01", i.getStringExtra("start_date"));
        assertEquals("2024-05-31", i.getStringExtra("end_date"));

        Overdue_ticket list = Robolectric.buildActivity(Overdue_ticket.class, i).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The adapter is set only once the server's answer arrives, so the item count is read only
        // after this wait.
        await(server, () -> rv.getAdapter() != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("#1001", ((TextView) list(list, R.id.recycler_view).getChildAt(0).findViewById(R.id.ticket_id)).getText().toString());

        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeToRefresh);
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // reflection fetches it to fire a refresh as a pull gesture would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        // The refresh empties the list at once, before the new answer comes back.
        assertEquals(0, rv.getAdapter().getItemCount());
        // The refresh indicator turning off marks the reload as finished, after which the single
        // match is back.
        await(server, () -> !swipe.isRefreshing());
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    /** Only one date, or an end before the start, is refused and nothing is searched. */
    @Test
    public void searchRefusesOneDateOrAnEndBeforeTheStart() {
        Search_ticket s = form();
        // With only a start date set, create fails with the blank-end-date message.
        pick(s, R.id.date, 2024, 5, 10);
        s.findViewById(R.id.create).performClick();
        assertEquals(s.getString(R.string.error_msg_blank_end_date), dialogText());
        // An end of May 1 before the start of May 10 gives the invalid-range error instead.
        pick(s, R.id.toDate, 2024, 5, 1);
        s.findViewById(R.id.create).performClick();
        assertEquals(s.getString(R.string.error_msg_invalid_date_range), dialogText());
        ((TextView) s.findViewById(R.id.date)).setText("");
        s.findViewById(R.id.create).performClick();
        assertEquals(s.getString(R.string.error_msg_blank_start_date), dialogText());
        // None of the three refused clicks started an activity.
        assertNull(next());
    }

    @Test
    public void noMatchShowsTheEmptyView() {
        // "Nobody" matches no case, so the empty view is what becomes visible.
        Overdue_ticket list = search("Nobody");
        await(server, () -> list.findViewById(R.id.txtemptyView).getVisibility() == View.VISIBLE);
    }

    /** Job 2: offline, the list is rebuilt from the cases the last search cached. */
    @Test
    public void offlineListComesFromTheCachedCases() {
        Overdue_ticket first = search("Doe");
        // The first search must finish loading online, so its cases are cached before the
        // connection is cut.
        await(server, () -> first.<RecyclerView>findViewById(R.id.recycler_view).getAdapter() != null);
        online(false);
        Overdue_ticket list = search("Whoever");
        // Although the new search asks for "Whoever", the first card is Ann Doe from the earlier
        // Doe search.
        View card = list(list, R.id.recycler_view).getChildAt(0);
        assertEquals("Ann Doe", ((TextView) card.findViewById(R.id.txtfirstname)).getText().toString());
        assertEquals("2024-05-02", ((TextView) card.findViewById(R.id.discharge_date)).getText().toString());
    }
}
