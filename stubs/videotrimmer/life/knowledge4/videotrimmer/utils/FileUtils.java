// Stand-in for the k4l video trimmer's FileUtils (life.knowledge4.videotrimmer.utils): the local file
// path behind a content: or file: URI, as Edit_ticket.getPath finds it; "googleFile" for a file that
// lives in a Google app (Photos, Drive) rather than on the device.
package life.knowledge4.videotrimmer.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class FileUtils {
    private FileUtils() {
    }

    /** The path, "googleFile", or null when the URI has no local file. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (!"content".equalsIgnoreCase(uri.getScheme())) return null;
        String authority = uri.getAuthority();
        if (authority != null && authority.startsWith("com.google.android.apps.")) return "googleFile";
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            cursor.close();
        }
    }
}
