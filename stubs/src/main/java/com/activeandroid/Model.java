// Stand-in for the ActiveAndroid ORM, which can't be had here: base class of persisted rows, kept in SQLite.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row, or updates it when it already has an id. Returns the row id. */
    public final Long save() {
        // Unlike ActiveAndroid, this stub keeps no entity cache and sends no change notification
        // after writing, and insertOrThrow throws on failure where ActiveAndroid's insert gives
        // -1.
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = info.db();
        ContentValues values = info.toValues(this);
        if (mId != null) {
            int count = db.update("\"" + info.getTableName() + "\"", values,
                    TableInfo.ID_COLUMN + "=?", new String[]{mId.toString()});
            if (count > 0) {
                return mId;
            }
            // When no row has this id, the stub inserts the row under that id, whereas
            // ActiveAndroid only runs the update and inserts nothing.
            values.put(TableInfo.ID_COLUMN, mId);
        }
        mId = db.insertOrThrow("\"" + info.getTableName() + "\"", null, values);
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        delete(getClass(), mId);
        mId = null;
    }

    public static void delete(Class<? extends Model> type, long id) {
        TableInfo info = TableInfo.get(type);
        info.db().delete("\"" + info.getTableName() + "\"", TableInfo.ID_COLUMN + "=?",
                new String[]{String.valueOf(id)});
    }

    static Model load(Class<? extends Model> type, long id) {
        TableInfo info = TableInfo.get(type);
        Cursor cursor = info.db().rawQuery("SELECT * FROM \"" + info.getTableName() + "\" WHERE "
                + TableInfo.ID_COLUMN + "=?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? info.fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
