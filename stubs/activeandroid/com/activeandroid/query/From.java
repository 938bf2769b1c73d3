// Stand-in for ActiveAndroid's From (com.activeandroid.query.From): the clauses of a Select or
// Delete, run on SQLite with the where-values bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private String[] args;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... values) {
        where = clause;
        args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            args[i] = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy.trim();
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    /** Runs the query: the matching rows for a Select, an empty list after a Delete. */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(table);
        List<T> rows = new ArrayList<>();
        if (delete) {
            ActiveAndroid.getDatabase().delete(info.tableName, where, args);
            return rows;
        }
        Cursor cursor = ActiveAndroid.getDatabase()
                .query(info.tableName, null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) rows.add(info.<T>load(cursor));
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        limit = "1";
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
