// Stand-in for ActiveAndroid's entry point (com.activeandroid.ActiveAndroid): opens the app's
// SQLite database that the Model classes are stored in.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    /** Opens (or creates) the database. Tables are created when a model class is first used. */
    public static synchronized void initialize(Context context) {
        if (sDatabase != null) sDatabase.close();
        TableInfo.clear();
        sDatabase = context.getApplicationContext()
                .openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null) throw new IllegalStateException("ActiveAndroid.initialize was not called");
        return sDatabase;
    }
}
