package octopus.eticketingsystem.com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import octopus.eticketingsystem.com.R;

/**
 * Dialogs, the status-bar colour and the clean-up of old files.
 */
public class ApplicationHelper {
    /**
     * Files older than this are removed by clearOldFiles.
     */
    private static final long OLD_FILE_AGE = 7L * 24 * 60 * 60 * 1000;

    public ApplicationHelper() {
    }

    public ApplicationHelper(Context context) {
    }

    /**
     * A "please wait" dialog, not yet shown: callers show and dismiss it themselves.
     */
    public Dialog showProgressDialog(Context context, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.msg_please_wait));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Shows a message on the logout_dialog layout. A button whose text is null is hidden; a click
     * dismisses the dialog and then calls that button's listener when it has one.
     */
    public static Dialog showDialog(Context context, String message, String positiveText, final View.OnClickListener positive,
                                    String negativeText, final View.OnClickListener negative) {
        View view = LayoutInflater.from(context).inflate(R.layout.logout_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
        ((TextView) view.findViewById(R.id.dialogMessage)).setText(message);
        setButton(dialog, (Button) view.findViewById(R.id.btnPositive), positiveText, positive);
        setButton(dialog, (Button) view.findViewById(R.id.btnNegative), negativeText, negative);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private static void setButton(final Dialog dialog, Button button, String text, final View.OnClickListener listener) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(view);
            }
        });
    }

    /**
     * A message with a single OK button.
     */
    public static void showValidationMessage(Context context, String message) {
        showDialog(context, message, context.getString(android.R.string.ok), null, null, null);
    }

    public static void changeStatusColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    /**
     * Deletes week-old files from the profile camera folder and the log folder on external
     * storage. Photos of notes are left alone: queued offline notes still point at them.
     */
    public void clearOldFiles() {
        File root = Environment.getExternalStorageDirectory();
        deleteOlderFiles(new File(root, "Sample App/.Sent/Image"));
        deleteOlderFiles(new File(root, "Field Service/Logs"));
    }

    private void deleteOlderFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        long limit = System.currentTimeMillis() - OLD_FILE_AGE;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < limit)
                file.delete();
        }
    }
}
