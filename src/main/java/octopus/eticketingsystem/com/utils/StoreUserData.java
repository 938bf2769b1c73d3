package octopus.eticketingsystem.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session and settings, kept in the app's SharedPreferences. A missing string
 * reads as "", a missing int as 0 and a missing boolean as false.
 */
public class StoreUserData {
    private static final String PREFS_NAME = "StoreUserData";
    private final SharedPreferences preferences;

    public StoreUserData(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * A null value removes the key, so it reads back as "".
     */
    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Removes every stored key, the session included.
     */
    public void clearData(Context context) {
        preferences.edit().clear().apply();
    }
}
