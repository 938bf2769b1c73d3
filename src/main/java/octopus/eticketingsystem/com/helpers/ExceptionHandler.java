/*
 * Writes exception stack traces to a text file on external storage and, for exceptions no code
 * caught, ends the app process. Once registered as a thread's uncaught-exception handler,
 * uncaughtException turns the throwable into text, prints it to standard error and hands it to
 * appendLog(String, String). That method makes the Logs folder and file when they are absent, then
 * appends an entry stamped with the current date and time. appendLog(Exception) writes the same
 * kind of entry for exceptions the caller has already caught, and it does not end the process.
 */
package octopus.eticketingsystem.com.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Used only to reach the package manager for this app's package.
     */
    private final Context myContext;

    /**
     * Constructor for ExceptionHandler.
     *
     * @param context the app context.
     */
    public ExceptionHandler(Context context) {
        myContext = context;
    }

    /**
     * Writes the stack trace to the log file and terminates the process.
     *
     * @param thread the thread that threw
     * @param exception the uncaught throwable
     */
    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // The stack trace is rendered into a string once, so the same text can go to standard
        // error and to the log file.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        exception.printStackTrace(printWriter);
        System.err.println(result);
        exception.printStackTrace();

        String version = "";
        try
        {
            version  = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0 ).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // The entry is written before the process is killed, because nothing after killProcess can
        // be counted on to run.
        appendLog("ERROR  + " + result.toString(), "Field Service");
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Same prefix and same file as uncaughtException, but the app keeps running afterwards.
     */
    public static void appendLog(Exception e) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        System.err.println(result);
        e.printStackTrace();
        appendLog("ERROR  + " + result.toString(), "Field Service");
    }

    @SuppressLint("SimpleDateFormat")
    public static void appendLog(String text, String filename) {
        Log.d("appendLog", text);
        File logFile;
        // mkdirs also creates any missing parent folders, and its boolean result is ignored.
        if (!new File(Environment.getExternalStorageDirectory().getPath() + "/Field Service/Logs/").exists()) {
            new File(Environment.getExternalStorageDirectory().getPath() + "/Field Service/Logs/").mkdirs();
        }
        logFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Field Service/Logs/" + filename + ".txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The true flag opens the file for appending, so earlier entries are kept.
            // Try-with-resources flushes and closes the writer even if the append fails.
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                // The stamp has the day, the abbreviated month name in the default locale, the
                // four-digit year and 24-hour time. The "\n" plus newLine leaves a blank line
                // after each entry.
                buf.append(new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime()) + " -> " + text + "\n");
                buf.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
