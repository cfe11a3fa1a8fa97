// Stand-in for the ActiveAndroid ORM, which can't be had here: reflection over a Model class's @Table/@Column,
// table creation on first use, and row <-> object mapping.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TableInfo {
    public static final String ID_COLUMN = "Id";

    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<Class<?>, TableInfo>();
    private static final Set<Class<?>> sCreated = new HashSet<Class<?>>();

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final List<Field> mFields = new ArrayList<Field>();
    private final List<String> mColumns = new ArrayList<String>();

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        Class<?> c = type;
        while (c != null && c != Model.class) {
            for (Field field : c.getDeclaredFields()) {
                // Only the column name is read from @Column; ActiveAndroid also applies the
                // annotation's constraints, such as notNull, unique and onDelete, when it creates
                // the table.
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    mFields.add(field);
                    mColumns.add(column.name());
                }
            }
            c = c.getSuperclass();
        }
    }

    static synchronized void clearCreated() {
        sCreated.clear();
    }

    /** Returns the table info of the class, creating its table in the open database when first used. */
    public static synchronized TableInfo get(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        // The table is created on the first use of its class after each initialize, unlike
        // ActiveAndroid, which creates the tables of all its model classes when the database is
        // first created.
        if (!sCreated.contains(type)) {
            ActiveAndroid.getDatabase().execSQL(info.createSql());
            sCreated.add(type);
        }
        return info;
    }

    public String getTableName() {
        return mTableName;
    }

    private String createSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS \"").append(mTableName).append("\" (")
                .append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < mFields.size(); i++) {
            sql.append(", \"").append(mColumns.get(i)).append("\" ").append(sqlType(mFields.get(i).getType()));
        }
        sql.append(")");
        return sql.toString();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                String name = mColumns.get(i);
                Class<?> t = field.getType();
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (Model.class.isAssignableFrom(t)) {
                    Long id = ((Model) value).getId();
                    if (id == null) {
                        values.putNull(name);
                    } else {
                        values.put(name, id);
                    }
                } else if (t == boolean.class || t == Boolean.class) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (t == int.class || t == Integer.class) {
                    values.put(name, (Integer) value);
                } else if (t == long.class || t == Long.class) {
                    values.put(name, (Long) value);
                } else if (t == short.class || t == Short.class) {
                    values.put(name, (Short) value);
                } else if (t == byte.class || t == Byte.class) {
                    values.put(name, (Byte) value);
                } else if (t == double.class || t == Double.class) {
                    values.put(name, (Double) value);
                } else if (t == float.class || t == Float.class) {
                    values.put(name, (Float) value);
                } else if (t == byte[].class) {
                    values.put(name, (byte[]) value);
                } else {
                    // Any other type, such as an enum or a date, is written as its toString text.
                    // ActiveAndroid instead stores an enum by its name and a date through its type
                    // serializers.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Builds a new instance from the cursor's current row. */
    @SuppressWarnings("unchecked")
    Model fromCursor(Cursor cursor) {
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Model model = constructor.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN)));
            for (int i = 0; i < mFields.size(); i++) {
                Field field = mFields.get(i);
                int index = cursor.getColumnIndex(mColumns.get(i));
                if (index < 0) {
                    continue;
                }
                Class<?> t = field.getType();
                boolean isNull = cursor.isNull(index);
                if (isNull) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (Model.class.isAssignableFrom(t)) {
                    // The related row is loaded as a new object on every read, whereas
                    // ActiveAndroid first looks the entity up in its cache.
                    field.set(model, Model.load((Class<? extends Model>) t, cursor.getLong(index)));
                } else if (t == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    field.set(model, (byte) cursor.getInt(index));
                } else if (t == double.class || t == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (t == char.class || t == Character.class) {
                    String s = cursor.getString(index);
                    if (s.length() > 0) {
                        field.set(model, s.charAt(0));
                    }
                } else if (t == byte[].class) {
                    // A field of any type not matched above is left at its default when read,
                    // while ActiveAndroid restores enums and serialized types such as dates.
                    field.set(model, cursor.getBlob(index));
                }
            }
            return model;
        } catch (Exception e) {
            throw new RuntimeException("Cannot read a " + mType.getName() + " row", e);
        }
    }

    SQLiteDatabase db() {
        return ActiveAndroid.getDatabase();
    }
}
