/*
 * Static helpers for the case tests. They read the message of the latest dialog, wait on a
 * ServerRule with a failure message that includes that dialog, answer a dialog through its
 * positive button, and switch the shadow network on or off. They also take the next started
 * activity and open a case the way a tap on a search result does. idle, answer, next, list and
 * openCase all run the main looper before reading views or started intents, so posted work has
 * run.
 */
package octopus.eticketingsystem.com.main.cases;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import octopus.eticketingsystem.com.Pojo.MyTicketsPojo;
import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.main.user_profile.Overdue_ticket;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the case tests share: dialogs, the connection, started screens, and opening a case. */
final class Cases {
    /**
     * Ten seconds, the time limit for every await.
     */
    static final long WAIT = 10000;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog shown last, while it shows: an alert's or the app's two-button dialog's. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        // Looks for the app's own dialogMessage view first, then the platform's message view;
        // returns null when no dialog is showing or neither view is a TextView.
        View t = d.findViewById(R.id.dialogMessage);
        if (t == null) t = d.findViewById(android.R.id.message);
        return t instanceof TextView ? ((TextView) t).getText().toString() : null;
    }

    static void await(ServerRule server, BooleanSupplier condition) {
        // Fails the test if the condition is not met within WAIT; the failure message carries the
        // text of any showing dialog.
        assertTrue("last dialog: " + dialogText(), server.awaitMain(condition, WAIT));
    }

    /** Waits for the dialog with this message, then closes it with its positive button. */
    static void answer(ServerRule server, String message) {
        // Matches by suffix, so callers may pass only the end of a message.
        await(server, () -> dialogText() != null && dialogText().endsWith(message));
        Dialog d = ShadowDialog.getLatestDialog();
        // Tries the app dialog's btnPositive, then a platform AlertDialog's positive button, then
        // a support AlertDialog's; any other dialog is simply dismissed.
        if (d.findViewById(R.id.btnPositive) != null) d.findViewById(R.id.btnPositive).performClick();
        else if (d instanceof AlertDialog) ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else if (d instanceof android.support.v7.app.AlertDialog) ((android.support.v7.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else d.dismiss();
        // Idles so the button's handler, and whatever it posts, has run before the caller
        // continues.
        idle();
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // On sets a connected Wi-Fi NetworkInfo; off sets the active network to null.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static Intent next() {
        // Idling first records starts that were posted to the main looper; each call consumes one
        // start and returns null when there is none.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The search result list as Search_ticket starts it, for one last name. */
    static Overdue_ticket search(String lastName) {
        // Every other search field is empty, so only the last name narrows the results.
        Intent i = new Intent(app(), Overdue_ticket.class).putExtra("name", "Search Case").putExtra("ticket_type", "search_tickets")
                .putExtra("activity_number", "").putExtra("start_date", "").putExtra("end_date", "").putExtra("first_name", "")
                .putExtra("last_name", lastName).putExtra("dob", "").putExtra("phone_no", "");
        return Robolectric.buildActivity(Overdue_ticket.class, i).setup().get();
    }

    /** A list once laid out. */
    static RecyclerView list(android.app.Activity a, int id) {
        idle();
        return a.findViewById(id);
    }

    /** Searches the case by last name and taps its card; the ticket that Edit_ticket is started with. */
    static MyTicketsPojo.Data openCase(ServerRule server, String lastName) {
        Overdue_ticket list = search(lastName);
        // The adapter is set only once the search results are in.
        await(server, () -> list.<RecyclerView>findViewById(R.id.recycler_view).getAdapter() != null);
        // Taps the first card, so the search must return at least one case.
        list(list, R.id.recycler_view).getChildAt(0).findViewById(R.id.item_main).performClick();
        Intent i = next();
        assertTrue(i.getComponent().getClassName().endsWith("Edit_ticket"));
        return (MyTicketsPojo.Data) i.getSerializableExtra("data");
    }
}
