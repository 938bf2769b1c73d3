package octopus.eticketingsystem.com.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the shell screen tests. */
final class Shell {
    private Shell() {
    }

    /** The text of the latest dialog shown (ApplicationHelper's message dialog or a plain AlertDialog). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing() || d instanceof ProgressDialog) return null;
        TextView message = d.findViewById(R.id.dialogMessage);
        if (message != null) return message.getText().toString();
        return String.valueOf(shadowOf((AlertDialog) d).getMessage());
    }

    /** Waits (idling the main looper) until a dialog with text shows, and returns that text. */
    static String awaitDialog(ServerRule server) {
        server.awaitMain(() -> dialogText() != null, 10000);
        return dialogText();
    }

    /** The next activity the app started, leaving out the permission requests. */
    static Intent nextStarted() {
        Intent next;
        do next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && next.getComponent() == null && next.getAction().endsWith("REQUEST_PERMISSIONS"));
        return next;
    }

    /** Waits until the app starts another activity, and returns its intent. */
    static Intent awaitStarted(ServerRule server) {
        Intent[] next = new Intent[1];
        server.awaitMain(() -> (next[0] = nextStarted()) != null, 10000);
        return next[0];
    }

    /** Closes the latest dialog and lets its dismiss listener run. */
    static void closeDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String className(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }
}
