// Part of the ActiveAndroid stand-in: reads a Model class's @Table/@Column annotations, creates its
// table the first time the class is used, and copies fields to and from SQLite rows.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sTables = new ConcurrentHashMap<>();

    public final String tableName;
    public final String idName;
    private final Class<?> type;
    private final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) throw new IllegalArgumentException(type + " has no @Table");
        this.type = type;
        tableName = table.name();
        idName = table.id();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
    }

    static void clear() {
        sTables.clear();
    }

    /** The table of a model class, created in the database on the first call. */
    public static TableInfo of(Class<?> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            synchronized (sTables) {
                info = sTables.get(type);
                if (info == null) {
                    info = new TableInfo(type);
                    // This stub creates a table the first time a model class is used.
                    // ActiveAndroid creates the tables of its model classes when it creates the
                    // database.
                    ActiveAndroid.getDatabase().execSQL(info.createSql());
                    sTables.put(type, info);
                }
            }
        }
        return info;
    }

    private String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName)
                .append("\" (\"").append(idName).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            Column column = f.getAnnotation(Column.class);
            sql.append(", \"").append(column.name()).append("\" ").append(sqlType(f.getType()));
            if (column.notNull()) sql.append(" NOT NULL");
            if (column.unique()) sql.append(" UNIQUE");
        }
        return sql.append(")").toString();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        // This stub throws for any other field type. ActiveAndroid also stores fields such as
        // dates through type serializers, and Model references as foreign keys.
        throw new IllegalArgumentException("Unsupported column type " + t);
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields) {
                String name = f.getAnnotation(Column.class).name();
                Object v = f.get(model);
                if (v == null) values.putNull(name);
                else if (v instanceof String) values.put(name, (String) v);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Integer || v instanceof Long) values.put(name, ((Number) v).longValue());
                else values.put(name, ((Number) v).doubleValue());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Builds a model from the cursor's current row. A NULL leaves a primitive field at 0/false. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor) {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = (T) constructor.newInstance();
            model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(idName));
            for (Field f : fields) {
                int i = cursor.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
                if (cursor.isNull(i)) {
                    if (!f.getType().isPrimitive()) f.set(model, null);
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) f.set(model, cursor.getString(i));
                else if (t == int.class || t == Integer.class) f.set(model, cursor.getInt(i));
                else if (t == long.class || t == Long.class) f.set(model, cursor.getLong(i));
                else if (t == boolean.class || t == Boolean.class) f.set(model, cursor.getInt(i) != 0);
                else if (t == double.class || t == Double.class) f.set(model, cursor.getDouble(i));
                else f.set(model, cursor.getFloat(i));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
