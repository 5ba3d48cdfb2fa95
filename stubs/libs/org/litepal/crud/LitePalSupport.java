// Stand-in for LitePal's LitePalSupport (see org/litepal/LitePal.java): a model that saves itself as a new row.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.columns(getClass())) values.put(field.getName(), (String) field.get(this));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return LitePal.database().insert(LitePal.table(getClass()), null, values) != -1;
    }
}
