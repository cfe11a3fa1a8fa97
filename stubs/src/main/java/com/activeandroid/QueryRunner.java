// Stand-in for the ActiveAndroid ORM, which can't be had here: builds and runs the SQL of Select/Delete.
package com.activeandroid;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class QueryRunner {

    private QueryRunner() {
    }

    public static List<Model> select(Class<? extends Model> type, String where, List<Object> args,
                                     String orderBy, String limit) {
        TableInfo info = TableInfo.get(type);
        List<String> bound = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(info.getTableName()).append("\"");
        if (where != null) {
            sql.append(" WHERE ").append(bindClause(where, args, bound));
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        Cursor cursor = info.db().rawQuery(sql.toString(), bound.toArray(new String[bound.size()]));
        List<Model> rows = new ArrayList<Model>();
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new instance, whereas ActiveAndroid hands back the object it
                // has already cached for that id.
                rows.add(info.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public static void delete(Class<? extends Model> type, String where, List<Object> args) {
        TableInfo info = TableInfo.get(type);
        List<String> bound = new ArrayList<String>();
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(info.getTableName()).append("\"");
        if (where != null) {
            sql.append(" WHERE ").append(bindClause(where, args, bound));
        }
        info.db().execSQL(sql.toString(), bound.toArray());
    }

    /**
     * Turns the arguments into bindable strings. A null argument can't be bound as a string, so
     * its '?' is replaced by the literal NULL.
     */
    private static String bindClause(String where, List<Object> args, List<String> bound) {
        StringBuilder out = new StringBuilder();
        int arg = 0;
        for (int i = 0; i < where.length(); i++) {
            char c = where.charAt(i);
            if (c == '?' && arg < args.size()) {
                Object value = args.get(arg++);
                if (value == null) {
                    out.append("NULL");
                    continue;
                }
                bound.add(toSqlString(value));
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String toSqlString(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Model) {
            return String.valueOf(((Model) value).getId());
        }
        return value.toString();
    }
}
