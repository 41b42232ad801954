/*
 * Stand-in for LitePal's LitePalSupport (org.litepal is not served): save() inserts the model's
 * fields as a new row and writes the new row id into its "id" field. Called members only.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /**
     * Always inserts a new row, unlike LitePal, which updates a model that is already saved.
     */
    public boolean save() {
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field field : LitePal.fields(getClass())) {
                Object value = field.get(this);
                if (field.getName().equals("id")) {
                    idField = field;
                } else if (value == null) {
                    values.putNull(field.getName().toLowerCase());
                } else {
                    values.put(field.getName().toLowerCase(), value.toString());
                }
            }
            long id = LitePal.database(getClass()).insert(getClass().getSimpleName().toLowerCase(), null, values);
            if (id != -1 && idField != null) {
                idField.set(this, id);
            }
            return id != -1;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
