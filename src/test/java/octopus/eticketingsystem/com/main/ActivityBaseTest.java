/*
 * Tests ActivityBase, the drawer-based main screen, after logging a user in through the server
 * rule. start builds the activity and waits until a dialog has appeared and closed again. drawer
 * and tap find rows of the drawer fragment's RecyclerView by their item_name text, and shown
 * returns the fragment placed in frame_layout. The tests cover the stored-login re-check, its
 * refusal, each drawer row, the Live Session extra, and logout.
 */
package octopus.eticketingsystem.com.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.main.AddActivity.AddActivity;
import octopus.eticketingsystem.com.main.fragment.Home;
import octopus.eticketingsystem.com.main.fragment.Profile;
import octopus.eticketingsystem.com.main.fragment.Tickets;
import octopus.eticketingsystem.com.main.user_profile.LoginActivity;
import octopus.eticketingsystem.com.main.user_profile.Search_ticket;
import octopus.eticketingsystem.com.utils.StoreUserData;

import static octopus.eticketingsystem.com.main.Shell.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5 jobs 7, 8 and 10: the stored-login re-check, the drawer and its screens, logout. */
@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Reads and writes the same app storage the activities use, so values set here before an
     * activity starts are what it sees, and values it writes can be asserted afterwards.
     */
    private final StoreUserData stored = new StoreUserData(RuntimeEnvironment.getApplication());

    private ActivityBase start(Intent intent) {
        ActivityBase a = Robolectric.buildActivity(ActivityBase.class, intent).setup().get();
        // Waits for a dialog that has been shown and then closed, not just for any dialog; the
        // first condition alone would pass while the check is still running.
        server.awaitMain(() -> !ShadowDialog.getShownDialogs().isEmpty() && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        return a;
    }

    private static RecyclerView drawer(ActivityBase a) {
        // The drawer fragment is looked up in the framework FragmentManager, while screens are
        // found through the support one in shown, so the two lookups use different managers.
        return (RecyclerView) a.getFragmentManager().findFragmentById(R.id.fragment_drawer).getView();
    }

    /** Taps the drawer row with this label. */
    private static void tap(ActivityBase a, String label) {
        RecyclerView list = drawer(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.item_name);
            // Labels must match the full row text exactly, and a label missing from the visible
            // rows clicks nothing. Idling the main looper afterwards lets the click's fragment
            // change or activity start take effect before the caller asserts.
            if (row.getText().toString().equals(label)) list.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(ActivityBase a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void storedLoginIsRecheckedAndHomeShown() {
        server.login("nurse1");
        stored.setString("client_key", "old");
        ActivityBase a = start(new Intent());
        // The stale key set before start must have been replaced, proving the re-check ran and
        // stored a new client key.
        assertNotEquals("old", stored.getString("client_key"));
        assertTrue(shown(a) instanceof Home);
        assertEquals("Hello,\nNina Patel", ActivityBase.tv_username.getText().toString());
        assertEquals(a.getString(R.string.app_name), ActivityBase.hader_title.getText().toString());
    }

    @Test
    public void refusedStoredLoginIsShownThenLoggedOut() {
        server.login("nurse1");
        stored.setString("current_password", "changed elsewhere");
        ActivityBase a = Robolectric.buildActivity(ActivityBase.class).setup().get();
        // The activity is built without the start helper because the dialog shown here stays open;
        // awaitDialog returns its text once it appears.
        assertEquals(a.getString(R.string.message_check_login), awaitDialog(server));
        click(ShadowDialog.getLatestDialog(), R.id.btnPositive);
        assertEquals(LoginActivity.class.getName(), className(awaitStarted(server)));
        assertEquals("", stored.getString("USER_ID"));
    }

    @Test
    public void drawerRoutesItsItemsAndTheLiveSessionExtra() {
        server.login("nurse1");
        ActivityBase a = start(new Intent());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawer(a).getChildCount(); i++)
            labels.add(((TextView) drawer(a).getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        // Fixes the order and text of all six drawer rows, so adding or renaming an item means
        // updating this list.
        assertEquals("[Home, Profile, Search Case, New Case, Forms, Logout]", labels.toString());

        tap(a, "Profile");
        assertTrue(shown(a) instanceof Profile);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(a) instanceof Home);
        tap(a, "Search Case");
        assertEquals(Search_ticket.class.getName(), className(nextStarted()));
        tap(a, "New Case");
        assertEquals(AddActivity.class.getName(), className(nextStarted()));

        ActivityBase live = start(new Intent().putExtra("fragment", "Live Session"));
        assertTrue(shown(live) instanceof Tickets);
        assertEquals("Live Session", ActivityBase.hader_title.getText().toString());
        click(live, R.id.search_ticket);
        assertEquals(Search_ticket.class.getName(), className(nextStarted()));
        click(live, R.id.create_ticket);
        assertEquals(AddActivity.class.getName(), className(nextStarted()));
        // Two back presses, with the looper idled between them, are needed before isFinishing
        // holds.
        live.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        live.onBackPressed();
        assertTrue(live.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndShowsLogin() {
        server.login("nurse1");
        ActivityBase a = start(new Intent());
        tap(a, "Logout");
        // Logout asks for confirmation first. Confirming then clears USER_ID, shows a toast,
        // starts LoginActivity and finishes this screen.
        assertEquals("Do you want to logout?", dialogText());
        click(ShadowDialog.getLatestDialog(), R.id.btnPositive);
        assertEquals(LoginActivity.class.getName(), className(awaitStarted(server)));
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("", stored.getString("USER_ID"));
        assertTrue(a.isFinishing());
    }
}
