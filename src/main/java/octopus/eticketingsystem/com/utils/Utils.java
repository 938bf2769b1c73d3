package octopus.eticketingsystem.com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.Manifest;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import octopus.eticketingsystem.com.R;
import octopus.eticketingsystem.com.connection.RetrofitAPI;
import octopus.eticketingsystem.com.connection.RetrofitHelper;

/**
 * Shared helpers: the Gson API, connectivity, alerts, the one shared progress dialog, permissions,
 * addresses, paths and dates.
 */
public class Utils {
    /**
     * The progress dialog that showProgress opens and dismissProgress closes, whichever screen
     * opened it.
     */
    private static Dialog progress;

    /**
     * The Gson-backed API, so Call&lt;Object&gt; bodies arrive as LinkedTreeMap.
     */
    public static RetrofitAPI callApi() {
        return new RetrofitHelper().gsonAPI;
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void internetAlert(Context context) {
        showAlert(context, context.getString(R.string.msg_no_internet));
    }

    public static void showProgress(Context context) {
        dismissProgress();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.msg_please_wait));
        dialog.setCancelable(false);
        dialog.show();
        progress = dialog;
    }

    /**
     * Safe to call when nothing is showing or when the screen that opened it is gone.
     */
    public static void dismissProgress() {
        Dialog dialog = progress;
        progress = null;
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A modal message with an OK button; the shown dialog is returned.
     */
    public static Dialog showAlert(Context context, String message) {
        return showAlert(context, null, message, null);
    }

    public static void showAlert(Context context, String message, DialogInterface.OnDismissListener listener) {
        showAlert(context, null, message, listener);
    }

    public static void showAlert(Context context, String title, String message) {
        showAlert(context, title, message, null);
    }

    private static Dialog showAlert(Context context, String title, String message, DialogInterface.OnDismissListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(listener);
        dialog.show();
        return dialog;
    }

    public static void showError(Context context, int httpCode) {
        showError(context, httpCode, null);
    }

    /**
     * The alert for a reply whose HTTP status is not 200.
     */
    public static void showError(Context context, int httpCode, DialogInterface.OnDismissListener listener) {
        String message;
        if (httpCode == 400)
            message = context.getString(R.string.msg_error_400);
        else if (httpCode == 401 || httpCode == 403)
            message = context.getString(R.string.msg_error_401);
        else if (httpCode == 404)
            message = context.getString(R.string.msg_error_404);
        else if (httpCode >= 500)
            message = context.getString(R.string.msg_error_500);
        else
            message = context.getString(R.string.msg_error_other, httpCode);
        showAlert(context, message, listener);
    }

    public static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The coarse location permission, the companion of the fine location check at every caller.
     */
    public static boolean checkPermission(Context context) {
        return hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context);
    }

    /**
     * Whether Google Play services can serve location; when not, its error dialog is shown (as
     * AddNote's own check does).
     */
    public static boolean isGooglePlayServicesAvailable(Activity activity) {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (status == ConnectionResult.SUCCESS)
            return true;
        GooglePlayServicesUtil.getErrorDialog(status, activity, 0).show();
        return false;
    }

    /**
     * The address of the given coordinates as text, or "00" (the app's no-location placeholder)
     * when they do not parse or no address is found. rowId names the note it is for, in the log.
     */
    public static String getCompleteAddressString(Context context, String lat, String lng, String rowId) {
        try {
            return getCompleteAddressString(Double.parseDouble(lat), Double.parseDouble(lng), context);
        } catch (NumberFormatException e) {
            android.util.Log.d("Utils", "getCompleteAddressString: note " + rowId + " has no location");
            return "00";
        }
    }

    public static String getCompleteAddressString(double lat, double lng, Context context) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (text.length() > 0)
                        text.append(", ");
                    text.append(address.getAddressLine(i));
                }
                return text.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00";
    }

    /**
     * The local path of a content: or file: URI, or of a plain path with no scheme; null when it
     * cannot be resolved.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst())
                    return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reformats a date; text that does not parse (null, "Closed") is returned as it is.
     */
    public static String getFormatedDate(String value, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
