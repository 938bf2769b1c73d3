// Stand-in for ActiveAndroid's Model (com.activeandroid.Model): a row of the table named by the
// subclass's @Table, with its @Column fields; save() inserts it or updates it by its row key.
package com.activeandroid;

public abstract class Model {
    /** Row key, null until the row is first saved. */
    Long mId;

    public final Long getId() {
        return mId;
    }

    public final void save() {
        TableInfo info = TableInfo.of(getClass());
        if (mId == null) {
            // Like SQLiteDatabase.insert, a broken constraint stores nothing and leaves the id null.
            long id = ActiveAndroid.getDatabase().insert(info.tableName, null, info.toValues(this));
            mId = id == -1 ? null : id;
        } else {
            ActiveAndroid.getDatabase().update(info.tableName, info.toValues(this),
                    info.idName + " = ?", new String[]{String.valueOf(mId)});
        }
    }
}
