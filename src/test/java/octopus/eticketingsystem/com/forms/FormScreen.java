package octopus.eticketingsystem.com.forms;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.ServerRule;
import octopus.eticketingsystem.com.main.DynamicFormActivity;
import octopus.eticketingsystem.com.main.SignatureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives a DynamicFormActivity the way a user does: rows by their tags, taps, pickers and alerts. */
class FormScreen {
    final ServerRule server;
    final DynamicFormActivity activity;
    final TableLayout table;

    /** Opens the form as the forms list does and waits for its rows (none to wait for when questions is 0). */
    FormScreen(ServerRule server, String formId, int questions) {
        this.server = server;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicFormActivity.class)
                .putExtra("formId", formId).putExtra("formTitle", "Form " + formId);
        activity = Robolectric.buildActivity(DynamicFormActivity.class, intent).setup().get();
        table = activity.findViewById(R.id.tableLayout);
        if (questions > 0)
            assertTrue(server.awaitMain(() -> table.findViewWithTag("TableLayout_tableRow_" + (questions - 1)) != null, 10000));
    }

    View row(int position) {
        return table.findViewWithTag("TableLayout_tableRow_" + position);
    }

    /** The hidden container of the questions nested under a row's option. */
    static View nested(View row, String option) {
        return row.findViewById(R.id.optionsLayout).findViewWithTag(option.replace(" ", "_"));
    }

    /** The container's own row at this position (rows nested deeper reuse the same tags). */
    static View nestedRow(View container, int position) {
        ViewGroup rows = (ViewGroup) container;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (("LinearLayout_tableRow_" + position).equals(rows.getChildAt(i).getTag())) return rows.getChildAt(i);
        return null;
    }

    static void type(View row, String text) {
        ((EditText) row.findViewById(R.id.editText)).setText(text);
    }

    static String value(View row) {
        return ((TextView) row.findViewById(R.id.tvValue)).getText().toString();
    }

    /** Taps the radio button or check box with this label, or selects it in the row's spinner. */
    void choose(View row, String label) {
        // The row's own choices sit in its first linCheck; nested rows come later, in optionsLayout.
        ViewGroup choices = row.findViewById(R.id.linCheck);
        if (choices.getChildAt(0) instanceof Spinner) {
            Spinner spinner = (Spinner) choices.getChildAt(0);
            for (int i = 0; i < spinner.getCount(); i++)
                if (spinner.getItemAtPosition(i).equals(label)) spinner.setSelection(i);
        } else {
            if (!(choices.getChildAt(0) instanceof CompoundButton)) choices = (ViewGroup) choices.getChildAt(0);
            for (int i = 0; i < choices.getChildCount(); i++)
                if (((CompoundButton) choices.getChildAt(i)).getText().toString().equals(label)) choices.getChildAt(i).performClick();
        }
        server.awaitMain(() -> true, 0);
    }

    /** Taps a file slot, picks "Gallery" and returns this photo from the picker. */
    void attach(TextView slot, File photo) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        slot.performClick();
        android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Taps a signature row's image, signs on the real SignatureActivity and returns its result. */
    void sign(View row) {
        row.findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SignatureActivity.class.getName(), started.intent.getComponent().getClassName());
        SignatureActivity signature = SignatureActivityTest.open(started.intent);
        SignatureActivityTest.signAndSave(signature);
        shadowOf(activity).receiveResult(started.intent, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
    }

    /** Taps Submit and returns the message of the alert it leads to (after the server's answer), closing it. */
    String submit() {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.btnSubmit).performClick();
        server.awaitMain(() -> isNewAlert(before), 10000);
        if (!isNewAlert(before)) return null;
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        server.awaitMain(() -> true, 0);
        return message;
    }

    private static boolean isNewAlert(AlertDialog before) {
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != null && latest != before && !(latest instanceof ProgressDialog);
    }

    static File photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }
}
