/*
 * Stand-in for LitePal (org.litepal is not served): one table per model class, named after the
 * class, with an "id" primary key and one column per field (String or long, as the models hold), on
 * android.database.sqlite. Called members only.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps each model class in a table named after its lowercased simple name, created when database
 * first sees the class.
 */
public class LitePal {

    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    public static void initialize(Context context) {
        // Name and version are fixed and onUpgrade does nothing, whereas LitePal reads both from
        // litepal.xml and upgrades its tables when the version rises.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        created.clear();
    }

    /** The stored fields of a model: every non-static, non-transient field of its classes. */
    public static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static String table(Class<?> type) {
        return type.getSimpleName().toLowerCase();
    }

    /** The database, with the model's table created on first use. */
    public static synchronized SQLiteDatabase database(Class<?> type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(type)
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(type)) {
                if (!field.getName().equals("id")) {
                    // Non-String fields all become INTEGER columns read back via getLong, whereas
                    // LitePal picks a column type per Java type.
                    String kind = field.getType() == String.class ? "TEXT" : "INTEGER";
                    sql.append(", ").append(field.getName().toLowerCase()).append(' ').append(kind);
                }
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    public static <T> List<T> findAll(Class<T> type) {
        List<T> found = new ArrayList<>();
        try (Cursor cursor = database(type).query(table(type), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = type.getDeclaredConstructor().newInstance();
                for (Field field : fields(type)) {
                    int column = cursor.getColumnIndex(field.getName().toLowerCase());
                    if (column < 0 || cursor.isNull(column)) {
                        continue;
                    }
                    if (field.getType() == String.class) {
                        field.set(model, cursor.getString(column));
                    } else {
                        field.set(model, cursor.getLong(column));
                    }
                }
                found.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    public static int update(Class<?> type, ContentValues values, long id) {
        return database(type).update(table(type), values, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int delete(Class<?> type, long id) {
        return database(type).delete(table(type), "id = ?", new String[]{String.valueOf(id)});
    }
}
